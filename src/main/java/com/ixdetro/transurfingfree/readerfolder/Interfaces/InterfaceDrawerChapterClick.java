/*
 * Callback that receives the tapped position as an int through drawerTitleClicker.
 */
package com.ixdetro.transurfingfree.readerfolder.Interfaces;

public interface InterfaceDrawerChapterClick {
    void drawerTitleClicker(int pos);
}

/*
 * Single query whose answer comes back as an int from isMenuClick.
 */
package com.ixdetro.transurfingfree.readerfolder.Interfaces;

public interface IsMenuClick {
    int isMenuClick();
}

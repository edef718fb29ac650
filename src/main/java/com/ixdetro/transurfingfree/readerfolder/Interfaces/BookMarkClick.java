package com.ixdetro.transurfingfree.readerfolder.Interfaces;

/**
 * Callback for a bookmark tap, with the list position and a float bookmark position.
 */
public interface BookMarkClick {
    void bookmarkClick(int position, float bookmarkPosition);
}

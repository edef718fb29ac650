package com.ixdetro.transurfingfree.readerfolder.Interfaces;

/**
 * Callback for a bookmark tap, with the bookmark's chapter position and its scroll fraction.
 */
public interface BookMarkClick {
    void bookmarkClick(int chapterPosition, float bookMarkScroll);
}

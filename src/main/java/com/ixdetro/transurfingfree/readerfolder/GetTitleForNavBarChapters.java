package com.ixdetro.transurfingfree.readerfolder;

/**
 * Supplies the chapter titles of the book's table of contents, in pager order, for the drawer's
 * chapter list.
 */
public interface GetTitleForNavBarChapters {
    String[] getTitlesChapters();
}

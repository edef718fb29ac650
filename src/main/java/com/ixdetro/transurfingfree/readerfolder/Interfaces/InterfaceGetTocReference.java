/*
 * Maps a chapter number to that chapter's HTML text, returned as a String.
 */
package com.ixdetro.transurfingfree.readerfolder.Interfaces;

public interface InterfaceGetTocReference {
    String getHtmlTextForChapter(int chapterNumber);
}

/*
 * Declares one no-argument callback, changeChapter, which passes no data to the implementer.
 */
package com.ixdetro.transurfingfree.readerfolder.Interfaces;

public interface InterfaceChangeChapterViaDrawerChapters {
    void changeChapter();
}

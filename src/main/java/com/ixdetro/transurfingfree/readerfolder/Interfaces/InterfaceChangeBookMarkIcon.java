package com.ixdetro.transurfingfree.readerfolder.Interfaces;

/**
 * Receives the book percent whenever the bookmark icon should be updated.
 */
public interface InterfaceChangeBookMarkIcon {
    void changeBookMarkIcon(double bookPercent);
}

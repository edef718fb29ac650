package com.ixdetro.transurfingfree.readerfolder.Interfaces;

/**
 * Receives a double offset whenever the bookmark icon should be updated.
 */
public interface InterfaceChangeBookMarkIcon {
    void changeBookMarkIcon(double offset);
}

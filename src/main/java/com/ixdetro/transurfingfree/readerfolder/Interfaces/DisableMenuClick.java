/*
 * Declares one no-argument callback, disableMenuClick, for a host class to implement.
 */
package com.ixdetro.transurfingfree.readerfolder.Interfaces;

public interface DisableMenuClick {
    void disableMenuClick();
}

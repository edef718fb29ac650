/*
 * Declares a single no-argument onReady callback for an implementer to receive.
 */
package com.ixdetro.transurfingfree.readerfolder.Interfaces;

public interface InterfaceFragmentBookmarksReady {
    void onReady();
}

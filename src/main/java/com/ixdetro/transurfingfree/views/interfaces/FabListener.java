/*
 * Contract with one call to show the fab and one to hide it.
 */
package com.ixdetro.transurfingfree.views.interfaces;

public interface FabListener {
    void showFab();
    void hideFab();
}

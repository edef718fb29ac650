/*
 * Single query that answers, as a boolean, whether the fragment at the given index is current.
 */
package com.ixdetro.transurfingfree.readerfolder.Interfaces;

public interface InterfaceCheckCurrentFragmentIsPrimary {
    boolean fragmentIsCurrent(int index);
}

/*
 * Single-method callback that reports the list position of a clicked audio item.
 */
package com.ixdetro.transurfingfree.views.interfaces;

public interface AudioItemClickListener {
    void audioItemClicked(int position);
}

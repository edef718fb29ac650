/*
 * Single accessor that returns the ViewPagerChapter held by the implementer.
 */
package com.ixdetro.transurfingfree.readerfolder.Interfaces;

import com.ixdetro.transurfingfree.readerfolder.ViewPagerChapter;

public interface InterfaceGetMainViewPager {
    ViewPagerChapter getMainViewPager();
}

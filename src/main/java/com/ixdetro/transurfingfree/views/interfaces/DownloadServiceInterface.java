/*
 * Callbacks that let download code raise a free-space alert, toggle loading, and mark a downloaded
 * position.
 */
package com.ixdetro.transurfingfree.views.interfaces;

public interface DownloadServiceInterface {
    void alertFreeSpace();
    void showloading(boolean isShow);
    void underlinedownloaded(int position);
    void destryoydownload();
}

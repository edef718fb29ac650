/*
 * Holds one bookmark: a chapter index, the book percent shown in the list, the creation time in
 * milliseconds, a scroll position and a name that stays null until setName is called. It is
 * Serializable so it can go through Java serialization.
 */
package com.ixdetro.transurfingfree.readerfolder;

import java.io.Serializable;

public class DataBookMark implements Serializable {
    int chapter_number;
    double bookPercent;
    long time;
    String name;
    float webViewPos;

    public DataBookMark(int fragmentPos, double bookPercent, long time, float scrollY) {
        this.chapter_number = fragmentPos;
        this.bookPercent = bookPercent;
        this.time = time;
        this.webViewPos = scrollY;
    }

    public long getTime() {
        return time;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public double getBookPercent() {
        return bookPercent;
    }

    public int getChapter_number() {
        return chapter_number;
    }

    public float getWebViewPos() {
        return webViewPos;
    }
}

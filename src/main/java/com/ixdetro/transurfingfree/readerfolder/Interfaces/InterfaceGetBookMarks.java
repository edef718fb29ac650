/*
 * Supplies every bookmark at once as an ArrayList of DataBookMark through one method.
 */
package com.ixdetro.transurfingfree.readerfolder.Interfaces;

import com.ixdetro.transurfingfree.readerfolder.DataBookMark;

import java.util.ArrayList;

public interface InterfaceGetBookMarks {
    ArrayList<DataBookMark> getAllBookMarkData();
}

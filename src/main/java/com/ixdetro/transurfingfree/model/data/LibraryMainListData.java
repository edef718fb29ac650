/*
 * Groups three book lists and the slider list into one object so they can be passed together; the
 * lists are stored and returned by reference, not copied.
 */
package com.ixdetro.transurfingfree.model.data;

import java.util.ArrayList;

public class LibraryMainListData {

    private ArrayList<Book> mBestSellerBooks;
    private ArrayList<Book> mNoveltyBooks;
    private ArrayList<Book> mEditorsChoiceBooks;
    private ArrayList<Slider> mSliders;

    /**
     * Parameters come in the order novelty, editors' choice, best seller, sliders, which differs
     * from the field order, so callers must follow the parameter order.
     */
    public LibraryMainListData(ArrayList<Book> noveltyBooks,
                               ArrayList<Book> editorsChoiceBooks,
                               ArrayList<Book> bestSellerBoos,
                               ArrayList<Slider> sliders) {
        mNoveltyBooks = noveltyBooks;
        mEditorsChoiceBooks = editorsChoiceBooks;
        mBestSellerBooks = bestSellerBoos;
        mSliders = sliders;
    }

    public ArrayList<Book> getBestSellerBooks() {
        return mBestSellerBooks;
    }

    public ArrayList<Book> getNoveltyBooks() {
        return mNoveltyBooks;
    }

    public ArrayList<Book> getEditorsChoiceBooks() {
        return mEditorsChoiceBooks;
    }

    public ArrayList<Slider> getSliders() {
        return mSliders;
    }
}

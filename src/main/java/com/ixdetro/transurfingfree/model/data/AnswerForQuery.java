/*
 * Holds the books, authors and categories found for one search as three lists kept by reference,
 * and reports their combined size.
 */
package com.ixdetro.transurfingfree.model.data;

import java.util.ArrayList;

public class AnswerForQuery {

    private ArrayList<Book> mBooksByQuery;
    private ArrayList<Author> mAuthorsByQuery;
    private ArrayList<Category> mCategoriesByQuery;

    public AnswerForQuery(ArrayList<Book> listBook, ArrayList<Author> listAuthor,
                          ArrayList<Category> listCategories) {
        mBooksByQuery = listBook;
        mAuthorsByQuery = listAuthor;
        mCategoriesByQuery = listCategories;
    }

    public ArrayList<Author> getAuthorsByQuery() {
        return mAuthorsByQuery;
    }

    public ArrayList<Category> getCategoriesByQuery() {
        return mCategoriesByQuery;
    }

    public ArrayList<Book> getBooksByQuery() {
        return mBooksByQuery;
    }

    /**
     * Adds the three list sizes, so 3 books, 1 author and 0 categories give 4; a null list throws
     * NullPointerException.
     */
    public int getCountResults() {
        return mBooksByQuery.size() + mAuthorsByQuery.size() + mCategoriesByQuery.size();
    }
}

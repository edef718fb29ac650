/*
 * Bundles one book with two related book lists, a description and three status flags; the
 * description and the file flag are set after construction through their setters.
 */
package com.ixdetro.transurfingfree.model.data;

import java.util.ArrayList;

public class BookAllInformation {

    private Book mCurrentBook;
    private ArrayList<Book> mBooksAuthor;
    private ArrayList<Book> mSimilarBooks;
    private String mCurrentBookDescription;
    private boolean mCurrentBookPurchased;
    private boolean mCurrentAudioPurchased;
    private boolean mCurrentBookStoredInMemory;

    /**
     * The description starts as an empty string and the stored-in-memory flag as false until
     * setBookFileExistState runs; these purchase flags are separate from the Book's own purchase
     * fields, and neither updates the other.
     */
    public BookAllInformation(Book currentBook,
                              ArrayList<Book> booksAuthor,
                              ArrayList<Book> similarBooks,
                              boolean bookPurchased,
                              boolean audioPurchased){
        mCurrentBook = currentBook;
        mBooksAuthor = booksAuthor;
        mSimilarBooks = similarBooks;
        mCurrentBookDescription = "";
        mCurrentBookPurchased = bookPurchased;
        mCurrentAudioPurchased = audioPurchased;
    }

    /**
     * The only way to change the file flag after construction; isCurrentBookFileIsExist reads it
     * back.
     */
    public void setBookFileExistState(boolean state){
        mCurrentBookStoredInMemory = state;
    }

    public Book getCurrentBook() {
        return mCurrentBook;
    }

    public ArrayList<Book> getBooksAuthor() {
        return mBooksAuthor;
    }

    public ArrayList<Book> getSimilarBooks() {
        return mSimilarBooks;
    }

    public String getCurrentBookDescription() {
        return mCurrentBookDescription;
    }

    public void setCurrentBookDescription(String currentBookDescription) {
        mCurrentBookDescription = currentBookDescription;
    }

    public boolean currentBookIsPurchased() {
        return mCurrentBookPurchased;
    }

    public boolean currentAudioIsPurchased() {
        return mCurrentAudioPurchased;
    }

    public boolean isCurrentBookFileIsExist() {
        return mCurrentBookStoredInMemory;
    }
}

/*
 * Parcelable record of a listening state in one book: a book id, an int position, and progress and
 * duration stored as longs. The static strings name a table and its columns, and the Parcel
 * constructor and writeToParcel keep the same field order.
 */
package com.ixdetro.transurfingfree.model.data;

import android.os.Parcel;
import android.os.Parcelable;

public class AudioProgress implements Parcelable {

    /**
     * TAG_PROGRESS maps to the progress_position column, while the field itself is called
     * progress.
     */
    public static String TABLE_NAME = "progress_audio";
    public static String TAG_BOOK_ID = "bookId";
    public static String TAG_POSITION = "position";
    public static String TAG_PROGRESS = "progress_position";

    public static String TAG_DURATION = "duration";

    private int bookId;
    private int position;
    private long progress;
    private long duration;


    public int getBookId() {
        return bookId;
    }

    public void setBookId(int bookId) {
        this.bookId = bookId;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public long getProgress() {
        return progress;
    }

    public void setProgress(long progress) {
        this.progress = progress;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }



    /**
     * Values are stored as given, with no range checks.
     */
    public AudioProgress(int bookId, int position, long progress, long duration) {
        this.bookId = bookId;
        this.position = position;
        this.progress = progress;
        this.duration = duration;
    }

    /**
     * Reads two ints and then two longs, in the order writeToParcel uses; a mismatch here would
     * swap or corrupt progress and duration.
     */
    public AudioProgress(Parcel in) {
        bookId = in.readInt();
        position = in.readInt();
        progress = in.readLong();
        duration = in.readLong();
    }

    public static final Creator CREATOR = new Creator() {
        @Override
        public AudioProgress createFromParcel(Parcel in) {
            return new AudioProgress(in);
        }

        @Override
        public AudioProgress[] newArray(int size) {
            return new AudioProgress[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(bookId);
        dest.writeInt(position);
        dest.writeLong(progress);
        dest.writeLong(duration);
    }
}

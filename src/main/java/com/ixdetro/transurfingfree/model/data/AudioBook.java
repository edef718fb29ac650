/*
 * Parcelable model of an audiobook: its id, title, avtor text, URL, list of AudioData tracks and
 * an optional AudioProgress that stays null until it is set. Instances are rebuilt from a Parcel
 * through CREATOR and the private Parcel constructor.
 */
package com.ixdetro.transurfingfree.model.data;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class AudioBook implements Parcelable {

    private int idBook;
    private String nameBook;
    private String avtor;
    private String url;
    private List<AudioData> audioDatas;
    private AudioProgress audioProgress = null;

    public AudioBook(int idBook, String nameBook, String avtor, List<AudioData> audioData, String url) {
        this.idBook = idBook;
        this.nameBook = nameBook;
        this.avtor = avtor;
        audioDatas = new ArrayList<AudioData>();
        this.audioDatas = audioData;
        this.url = url;
    }

    public int getIdBook() {
        return idBook;
    }

    public String getNameBook() {
        return nameBook;
    }

    public String getAvtor() {
        return avtor;
    }

    public String getUrl() {
        return url;
    }

    public List<AudioData> getAudioDatas() {
        return audioDatas;
    }

    public AudioProgress getAudioProgress() {
        return audioProgress;
    }

    /**
     * Replaces the stored progress object, and passing null clears it.
     */
    public void setBookProgress(AudioProgress audioProgress) {
        this.audioProgress = audioProgress;
    }

    public static final Creator CREATOR = new Creator() {
        @Override
        public AudioBook createFromParcel(Parcel in) {
            return new AudioBook(in);
        }

        @Override
        public AudioBook[] newArray(int size) {
            return new AudioBook[size];
        }
    };


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeInt(idBook);
        parcel.writeString(nameBook);
        parcel.writeString(avtor);
        parcel.writeList(audioDatas);
        parcel.writeString(url);
        parcel.writeParcelable(audioProgress, i);
    }

    private AudioBook(Parcel in) {
        idBook = in.readInt();
        nameBook = in.readString();
        avtor = in.readString();
        // Tracks are read with AudioData's class loader so that its CREATOR can be found, and the
        // result is an ArrayList.
        audioDatas = in.readArrayList(AudioData.class.getClassLoader());
        url = in.readString();
        audioProgress = in.readParcelable(AudioProgress.class.getClassLoader());
    }
}

/*
 * Parcelable model of one audio track: an id, a name, a duration text and a size, plus three flags
 * for availability, download state and selection. Only the flags can change after construction.
 */
package com.ixdetro.transurfingfree.model.data;

import android.os.Parcel;
import android.os.Parcelable;

public class AudioData implements Parcelable {

    private int audio_id;
    private String name;
    private String duration;
    private int size;
    private boolean available;
    private boolean downloaded;
    private boolean selected;

    /**
     * New tracks start out available, not downloaded and not selected.
     */
    public AudioData(int id, String name, String duration, int size) {
        selected = false;
        downloaded = false;
        available = true;
        this.audio_id = id;
        this.name = name;
        this.duration = duration;
        this.size = size;
    }

    /**
     * Reads the fields in the order writeToParcel writes them; each flag is one byte, and only the
     * value 1 counts as true.
     */
    public AudioData(Parcel parcel) {
        audio_id = parcel.readInt();
        name = parcel.readString();
        duration = parcel.readString();
        size = parcel.readInt();
        available = parcel.readByte() == 1;
        downloaded = parcel.readByte() == 1;
        selected = parcel.readByte() == 1;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public boolean isDownloaded() {
        return downloaded;
    }

    public void setDownloaded(boolean downloaded) {
        this.downloaded = downloaded;
    }

    public boolean isAvailable() {
        return available;
    }

    public void setAvailable(boolean available) {
        this.available = available;
    }

    /**
     * Returns audio_id, the id that was passed to the constructor.
     */
    public int getId() {
        return audio_id;
    }

    public String getName() {
        return name;
    }

    public String getDuration() {
        return duration;
    }

    public int getSize() {
        return size;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeInt(audio_id);
        parcel.writeString(name);
        parcel.writeString(duration);
        parcel.writeInt(size);
        // The three booleans are packed as bytes of 1 or 0, matching the reads in the Parcel
        // constructor.
        parcel.writeByte((byte) (available ? 1 : 0));
        parcel.writeByte((byte) (downloaded ? 1 : 0));
        parcel.writeByte((byte) (selected ? 1 : 0));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator CREATOR = new Creator() {
        @Override
        public AudioData createFromParcel(Parcel in) {
            return new AudioData(in);
        }

        @Override
        public AudioData[] newArray(int size) {
            return new AudioData[size];
        }
    };

}

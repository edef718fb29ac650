/*
 * Draws the rows of an audio track list for an ArrayAdapter, each with a name, a duration and a
 * downloaded marker. Callers control the look through public state: selectedTrack highlights one
 * row, lock_player greys rows from that index on, and downloaded lists the positions whose marker
 * may show. getView reuses a recycled row through the holder stored in its tag. It then restyles
 * every part of the row on each call, so nothing carries over from the row's previous position.
 * Rows whose duration is empty get their own bold style.
 */
package com.ixdetro.transurfingfree.views.adapters;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.ixdetro.transurfingfree.R;
import com.ixdetro.transurfingfree.model.data.AudioData;

import java.util.ArrayList;

public class CustomAdapter extends ArrayAdapter<AudioData> {
    /**
     * Caches a row's views in that row's tag, so each inflated row looks them up only once.
     */
    public static class ViewHolder {
        private LinearLayout mainLay;
        private TextView name;
        private TextView duration;
        private LinearLayout linearLayout;
    }

    /**
     * -1 means no row is highlighted.
     */
    public int selectedTrack = -1;
    /**
     * At the default of -1 every position is at or above it, so every row except the selected one
     * is drawn grey until setLock is called.
     */
    public int lock_player = -1;
    /**
     * Holds row positions rather than track ids; contains compares them with the boxed position.
     */
    public ArrayList<Integer> downloaded = new ArrayList<>();
    public ArrayList<AudioData> data;
    public final LayoutInflater inflater;
    public float density;

    public CustomAdapter(Context context,ArrayList<AudioData> data) {

        // The list is kept by the superclass and also in the data field; getView reads the field.
        super(context, R.layout.audio_item, data);
        this.data = data;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Uses the system display density, so at density 2.75 the 29 indent below becomes 79 px.
        density = Resources.getSystem().getDisplayMetrics().density;

    }

    @NonNull
    @Override
    public View getView(final int position, View convertView, @NonNull ViewGroup parent) {
        ViewHolder holder;
        // Only a fresh row is inflated and given a holder; a recycled row already carries its
        // holder in the tag.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.audio_item, parent, false);
            holder = new ViewHolder();
            holder.mainLay = (LinearLayout) convertView.findViewById(R.id.layoutParent);
            holder.name = (TextView) convertView.findViewById(R.id.name);
            holder.duration = (TextView) convertView.findViewById(R.id.duration);
            holder.linearLayout = (LinearLayout) convertView.findViewById(R.id.downloaded);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.name.setText(data.get(position).getName());
        holder.duration.setText(data.get(position).getDuration());
        // The marker shows only when the position is listed and the duration text is not empty.
        // For example, position 2 in downloaded with an empty duration stays hidden. INVISIBLE
        // keeps the marker's space, so the row layout does not shift.
        if (downloaded.contains(position)) {
            if (!holder.duration.getText().toString().equals("")) {
                holder.linearLayout.setVisibility(View.VISIBLE);
            } else {
                holder.linearLayout.setVisibility(View.INVISIBLE);
            }
        } else {
            holder.linearLayout.setVisibility(View.INVISIBLE);
        }
        // Tracks at or after the lock index are greyed out
        if (selectedTrack == position) {
            holder.mainLay.setBackgroundResource(R.color.yacheika);
            holder.name.setTextColor(Color.parseColor("#363639"));
            holder.duration.setTextColor(Color.parseColor("#363639"));
        } else if (lock_player <= position) {
            holder.mainLay.setBackgroundColor(Color.WHITE);
            holder.name.setTextColor(Color.parseColor("#AAAAAA"));
            holder.duration.setTextColor(Color.parseColor("#AAAAAA"));
        } else {
            holder.mainLay.setBackgroundColor(Color.WHITE);
            holder.name.setTextColor(Color.parseColor("#363639"));
            holder.duration.setTextColor(Color.parseColor("#363639"));
        }
        // Rows without a duration are drawn bold with a smaller indent
        if (data.get(position).getDuration().equals("")) {
            holder.name.setPadding((int) (19 * density), 0, 0, 0);
            holder.name.setTypeface(null, Typeface.BOLD);
        } else {
            holder.name.setPadding((int) (29 * density), 0, 0, 0);
            holder.name.setTypeface(null, Typeface.NORMAL);
        }
        return convertView;
    }

    /**
     * The setters only store a value; rows already on screen keep their old look until getView
     * runs for them again.
     */
    public void setSelectedTrack(int selectedTrack) {
        this.selectedTrack = selectedTrack;
    }

    public int getSelectedTrack() {
        return selectedTrack;
    }

    /**
     * Keeps the caller's list itself, so later changes the caller makes to it show on the next
     * redraw.
     */
    public void setDownloaded(ArrayList<Integer> downloaded) {
        this.downloaded = downloaded;
    }

    public void setLock(int lock) {
        this.lock_player = lock;

    }
}

/*
 * Shows the tracks of one audio book as rows and keeps at most one of them selected.
 * onBindViewHolder reads each track's downloaded, available, selected and duration values to pick
 * the row's marker, colours, indent, typeface and click handler. A click goes to setSelected,
 * which moves the selected flag between AudioData entries, redraws the affected rows and reports
 * the position to the host context. lastclickedItem and the selected flags on the tracks are
 * shared state, so setSelected and deleteSelected must keep them in step.
 */
package com.ixdetro.transurfingfree.views.adapters;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ixdetro.transurfingfree.R;
import com.ixdetro.transurfingfree.model.data.AudioBook;
import com.ixdetro.transurfingfree.model.data.AudioData;
import com.ixdetro.transurfingfree.views.interfaces.AudioItemClickListener;

public class AudioAdapter extends RecyclerView.Adapter<AudioAdapter.ItemViewHolder> {

    private Context mContext;
    private AudioBook mAudioBook;
    private AudioItemClickListener audioItemClickListener;
    private float density;

    /**
     * Index of the selected track, or -2 when none is selected; setSelected compares against it to
     * find the row to clear.
     */
    private int lastclickedItem=-2;


    public AudioAdapter(Context context,
                        AudioBook audioBook) {
        mAudioBook=audioBook;
        mContext = context;
        // This is the screen density, used as a pixels-per-dp factor. For example, density 2.75
        // makes the 29 dp indent 79 px.
        density=Resources.getSystem().getDisplayMetrics().density;
        // The host context is cast here, so construction throws ClassCastException if it does not
        // implement AudioItemClickListener.
        audioItemClickListener=(AudioItemClickListener) mContext;
    }

    @Override
    public AudioAdapter.ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final LayoutInflater inflater = LayoutInflater.from(mContext);

        View view = inflater.inflate(R.layout.audio_item, parent, false);

        return new AudioAdapter.ItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(AudioAdapter.ItemViewHolder holder, final int position) {

        holder.name.setText(mAudioBook.getAudioDatas().get(position).getName());
        holder.duration.setText(mAudioBook.getAudioDatas().get(position).getDuration());
        // INVISIBLE rather than GONE keeps the marker's space, so rows line up whether or not the
        // track is downloaded.
        if(mAudioBook.getAudioDatas().get(position).isDownloaded())
            holder.linearLayout.setVisibility(View.VISIBLE);
        else
            holder.linearLayout.setVisibility(View.INVISIBLE);
        // Only available tracks with a non-empty duration get a click handler. The other branches
        // set null explicitly, because a recycled holder may still carry the listener from an
        // earlier row.
        if(mAudioBook.getAudioDatas().get(position).isAvailable()) {
            if(!mAudioBook.getAudioDatas().get(position).getDuration().equals("")) {
                // inform is true here, so a tap reaches the host's audioItemClicked.
                holder.mainLay.setOnClickListener(view -> setSelected(position, true));
            }else{
                holder.mainLay.setOnClickListener(null);
            }
        }else{
            holder.mainLay.setOnClickListener(null);

        }

        // Selection is checked first, so a selected row gets the highlight even if it is also
        // unavailable. Unavailable rows that are not selected get grey text.
        if(mAudioBook.getAudioDatas().get(position).isSelected()){
            holder.mainLay.setBackgroundResource(R.color.yacheika);
            holder.name.setTextColor(Color.parseColor("#363639"));
            holder.duration.setTextColor(Color.parseColor("#363639"));
        }else if(!mAudioBook.getAudioDatas().get(position).isAvailable()){
            holder.mainLay.setBackgroundColor(Color.WHITE);
            holder.name.setTextColor(Color.parseColor("#AAAAAA"));
            holder.duration.setTextColor(Color.parseColor("#AAAAAA"));
        }else{
            holder.mainLay.setBackgroundColor(Color.WHITE);
            holder.name.setTextColor(Color.parseColor("#363639"));
            holder.duration.setTextColor(Color.parseColor("#363639"));
        }

        // Rows with an empty duration are drawn bold with a 19 dp indent, and other rows normal
        // with 29 dp. Both branches set both values, so a recycled view never keeps the wrong
        // style.
        if(mAudioBook.getAudioDatas().get(position).getDuration().equals("")){
            holder.name.setPadding((int)(density*19),0,0 , 0 );
            holder.name.setTypeface(null, Typeface.BOLD);
        }else{
            holder.name.setPadding((int)(density*29),0,0 , 0 );
            holder.name.setTypeface(null, Typeface.NORMAL);
        }

    }

    @Override
    public int getItemCount() {

        return mAudioBook.getAudioDatas().size();
    }


    /**
     * Marks one track as downloaded and redraws only that row; position must be a valid index.
     */
    public void setDownloaded(int position){
        mAudioBook.getAudioDatas().get(position).setDownloaded(true);
        notifyItemChanged(position);

    }

    public void deleteDownloaded(){
        for (AudioData audioData : mAudioBook.getAudioDatas()) audioData.setDownloaded(false);
        notifyDataSetChanged();
    }

    /**
     * With nothing selected (-2), setSelected(3) flags row 3, redraws it and reports 3. A later
     * setSelected(5) clears row 3, redraws it, then flags and redraws row 5. Calling
     * setSelected(5) again does nothing and reports nothing. inform=false selects without calling
     * the listener.
     */
    public void setSelected(int position, boolean inform) {
        if(lastclickedItem==-2){
            lastclickedItem=position;
            mAudioBook.getAudioDatas().get(lastclickedItem).setSelected(true);
            notifyItemChanged(lastclickedItem);
            if (inform) audioItemClickListener.audioItemClicked(position);
        }else if(lastclickedItem!=position){
            mAudioBook.getAudioDatas().get(lastclickedItem).setSelected(false);
            notifyItemChanged(lastclickedItem);
            lastclickedItem=position;
            mAudioBook.getAudioDatas().get(lastclickedItem).setSelected(true);
            notifyItemChanged(lastclickedItem);
            if (inform) audioItemClickListener.audioItemClicked(position);

        }
    }

    /**
     * Returns -2 when no track is selected.
     */
    public int getSelected() {
        return lastclickedItem;
    }

    /**
     * Clears the selected flag on every track and redraws all rows. lastclickedItem goes back to
     * -2, so any track can be chosen again.
     */
    public void deleteSelected() {
        for (int i = 0; i < mAudioBook.getAudioDatas().size(); i++) {
            mAudioBook.getAudioDatas().get(i).setSelected(false);
        }
        lastclickedItem=-2;
        notifyDataSetChanged();

    }

    /**
     * Holds the row's views; mainLay is the root that takes the click and the background, and
     * linearLayout is the downloaded marker.
     */
    public class ItemViewHolder extends androidx.recyclerview.widget.RecyclerView.ViewHolder {
        private TextView name;
        private TextView duration;
        private LinearLayout linearLayout;
        private LinearLayout mainLay;

        private ItemViewHolder(final View itemView) {
            super(itemView);
            mainLay=(LinearLayout)itemView.findViewById(R.id.layoutParent);
            name = itemView.findViewById(R.id.name);
            duration = itemView.findViewById(R.id.duration);
            linearLayout=itemView.findViewById(R.id.downloaded);

        }
    }

}

package com.ixdetro.transurfingfree.readerfolder;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ixdetro.transurfingfree.R;
import com.ixdetro.transurfingfree.readerfolder.Interfaces.BookMarkClick;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

/**
 * Binds bookmarks to drawer rows showing the name, the whole percent and the creation time, and
 * passes a tapped row's chapter and scroll position to the host through BookMarkClick. The adapter
 * keeps the list it is given rather than a copy, so addElement and removeElement change the
 * caller's list too; updateData swaps in a new list.
 */
public class FragmentNavBarBookmarksAdapter extends RecyclerView.Adapter<FragmentNavBarBookmarksAdapter.ViewHolder> {
    ArrayList<DataBookMark> mRecordDataList;
    BookMarkClick bookMarkClick;
    Context context;
    /**
     * One formatter and one Calendar serve every row and are reused on each bind; the date text
     * follows the device locale.
     */
    SimpleDateFormat dateFormat = new SimpleDateFormat("dd MMMM yyyy HH:mm", Locale.getDefault());
    Calendar calendar = Calendar.getInstance();

    public FragmentNavBarBookmarksAdapter(ArrayList<DataBookMark> dataBookMarks, Context context) {
        mRecordDataList = dataBookMarks;
        this.context = context;
        // The context must implement BookMarkClick, or this cast throws ClassCastException.
        bookMarkClick = (BookMarkClick) context;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.reader_bookmark_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int position) {
        DataBookMark recentRecord = mRecordDataList.get(position);
        viewHolder.name.setText(recentRecord.getName());
        // The cast drops the fraction, so 24.5 shows as 24%.
        viewHolder.percent.setText((int) recentRecord.getBookPercent() + "%");
        calendar.setTimeInMillis(recentRecord.getTime());
        viewHolder.date.setText(dateFormat.format(calendar.getTime()));
    }


    @Override
    public int getItemCount() {
        return mRecordDataList.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView date;
        TextView name;
        TextView percent;

        ViewHolder(View view) {
            super(view);
            view.setOnClickListener(this);
            name = view.findViewById(R.id.name);
            percent = view.findViewById(R.id.bookPercent);
            date = view.findViewById(R.id.date);
        }

        @Override
        public void onClick(View view) {
            // A row being removed has no position any more, so its tap is dropped.
            if (getAdapterPosition() == RecyclerView.NO_POSITION) return;
            bookMarkClick.bookmarkClick(mRecordDataList.get(getAdapterPosition()).getChapter_number(), mRecordDataList.get(getAdapterPosition()).getWebViewPos());
        }
    }

    public void removeElement(int pos) {
        mRecordDataList.remove(pos);
        // Only the removed row is notified, so the change animates. pos must be a valid index, or
        // remove throws IndexOutOfBoundsException.
        notifyItemRemoved(pos);
    }

    public void addElement(DataBookMark dataBookMark) {
        mRecordDataList.add(dataBookMark);
        // New bookmarks always go at the end, so the inserted index is size - 1.
        notifyItemInserted(mRecordDataList.size() - 1);
    }

    public void updateData(ArrayList<DataBookMark> dataBookMarks) {
        mRecordDataList = dataBookMarks;
        // The whole list is redrawn, since the new list may differ at any position.
        notifyDataSetChanged();
    }
}

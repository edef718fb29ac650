/*
 * Shows categories as RecyclerView rows, each with the category name and its book count, and opens
 * the book list for a category when its row is tapped. onCreateViewHolder inflates a row, and its
 * holder looks up the row's views once. onBindViewHolder fills those views from the category at
 * that position and attaches a new click listener carrying that category's id and name. The
 * adapter reads the list it was given on every bind and size query, so changes to that list appear
 * only when the RecyclerView redraws its rows.
 */
package com.ixdetro.transurfingfree.views.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.ixdetro.transurfingfree.R;
import com.ixdetro.transurfingfree.model.data.Category;
import com.ixdetro.transurfingfree.model.data.OrderType;
import com.ixdetro.transurfingfree.views.activities.ListBooksByOrderActivity;

import java.util.ArrayList;

public class CategoriesAdapter extends RecyclerView.Adapter<CategoriesAdapter.ItemViewHolder> {
    /**
     * Holds the caller's list itself, so its size sets the row count.
     */
    private ArrayList<Category> mCategories;
    /**
     * Used by the click listeners to start the next activity.
     */
    private Context mContext;

    public CategoriesAdapter(ArrayList<Category> categories, Context context) {
        mCategories = categories;
        mContext = context;
    }

    @NonNull
    @Override
    public ItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        LayoutInflater inflater = LayoutInflater.from(context);
        View contactView = inflater.inflate(R.layout.item_category, parent, false);
        return new ItemViewHolder(contactView);
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(@NonNull ItemViewHolder holder, int position) {
        Category item = mCategories.get(position);
        String title = item.getName();
        // A fresh listener on each bind makes a recycled row open the category it now shows, not
        // the one it showed before.
        holder.vLayoutParent.setOnClickListener(new OnItemClickListener(item.getId(), title));
        holder.vTextCategoryName.setText(title);
        // Concatenating with an empty string turns the count into text; passing the int itself to
        // setText would make Android read it as a string resource id.
        holder.vTextCategoryCountBooks.setText("" + item.getCountBooks());
    }

    @Override
    public int getItemCount() {
        return mCategories.size();
    }

    static class ItemViewHolder extends RecyclerView.ViewHolder {
        protected RelativeLayout vLayoutParent;
        private ImageView vImageCategoryIcon;
        protected TextView vTextCategoryName;
        protected TextView vTextCategoryCountBooks;

        public ItemViewHolder(View view) {
            super(view);

            vLayoutParent = view.findViewById(R.id.layoutCategory);
            vTextCategoryName = (TextView) view.findViewById(R.id.textCategoryName);
            vTextCategoryCountBooks = (TextView) view.findViewById(R.id.textCategoryCountBooks);
        }
    }

    /**
     * Keeps the id and title captured at bind time, so a tap uses the values the row was last
     * bound with.
     */
    class OnItemClickListener implements View.OnClickListener {
        private int mId;
        private String mTitle;

        public OnItemClickListener(int id, String title) {
            mId = id;
            mTitle = title;
        }

        /**
         * Opens ListBooksByOrderActivity in category mode with the category's title and id; the
         * empty string fills the created-date argument, which CollectionAdapter fills with a real
         * date.
         */
        @Override
        public void onClick(View view) {
            // 3 selects the category list mode
            mContext.startActivity(ListBooksByOrderActivity.newIntent(mContext, OrderType.CATEGORY_ID, mTitle, "", mId));
        }
    }
}

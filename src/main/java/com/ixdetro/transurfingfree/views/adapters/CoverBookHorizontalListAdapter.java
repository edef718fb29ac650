/*
 * Shows book covers in a horizontal RecyclerView and opens a book's info screen when its cover is
 * tapped. The constructor prepares Glide options with a flat colour placeholder. Each bind loads
 * the book's image address as given and attaches a click listener holding the book id. Creating a
 * row also sets the list's own height to the height of the cover image.
 */
package com.ixdetro.transurfingfree.views.adapters;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;
import com.ixdetro.transurfingfree.R;
import com.ixdetro.transurfingfree.model.data.Book;
import com.ixdetro.transurfingfree.views.activities.CurrentBookInfoActivity;

import java.util.ArrayList;

public class CoverBookHorizontalListAdapter extends RecyclerView.Adapter<CoverBookHorizontalListAdapter.ItemViewHolder> {
    private Context mContext;
    private ArrayList<Book> mBooks;
    private RequestOptions requestOptions;

    public CoverBookHorizontalListAdapter(Context context, ArrayList<Book> books) {
        mContext = context;
        mBooks = books;

        // The colour is parsed once here rather than on every bind; the ColorDrawable built from
        // it fills the image view until the cover arrives.
        int placeholderColor = Color.parseColor("#DCDFE1");
        requestOptions = new RequestOptions()
                .placeholder(new ColorDrawable(placeholderColor))
                .fitCenter();
    }

    @NonNull
    @Override
    public ItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        LayoutInflater inflater = LayoutInflater.from(context);
        View contactView = inflater.inflate(R.layout.item_horizontal_list_cover_book, parent, false);
        ItemViewHolder viewHolder = new ItemViewHolder(contactView);

        // Copies the cover's layout height onto the parent list, so the strip is one cover tall.
        // This works only for a fixed height in the layout, because WRAP_CONTENT or MATCH_PARENT
        // would be copied as their negative constants. It runs again for each new holder and
        // writes the same value each time.
        parent.getLayoutParams().height = viewHolder.vImageBook.getLayoutParams().height;
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull ItemViewHolder holder, int position) {
        Book item = mBooks.get(position);
        // A new listener on each bind keeps a recycled row pointing at the book it now shows.
        holder.vViewBlackout.setOnClickListener(new OnBookClickListener(item.getId()));

        // Unlike the collection covers, the image address is loaded exactly as the book returns
        // it, with no host added.
        Glide.with(mContext)
                .load(item.getImageUrl())
                .apply(requestOptions)
                .transition(DrawableTransitionOptions.withCrossFade())
                .into(holder.vImageBook);
    }

    @Override
    public int getItemCount() {
        return mBooks.size();
    }

    protected static class ItemViewHolder extends RecyclerView.ViewHolder {
        private View vViewBlackout;
        protected ImageView vImageBook;

        public ItemViewHolder(View itemView) {
            super(itemView);

            vViewBlackout = itemView.findViewById(R.id.viewBlackout);
            vImageBook = (ImageView) itemView.findViewById(R.id.imageBook);
        }
    }

    class OnBookClickListener implements View.OnClickListener {
        private int mBookId;

        public OnBookClickListener(int bookId) {
            mBookId = bookId;
        }

        @Override
        public void onClick(View view) {
            // Always passes false as the third argument; MyBooksVerticalListAdapter sets that
            // argument from the book's purchase state instead.
            mContext.startActivity(CurrentBookInfoActivity.getIntent(mContext, mBookId, false));
        }
    }
}

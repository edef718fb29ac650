/*
 * Fills a horizontal strip of book cards from a list of Book objects. Each card loads its cover
 * through Glide, shows the name and authors, and shows a price line. The book type id chooses the
 * price pair: types 0 and 2 use the book prices, and type 1 uses the audio prices. An active
 * promotion (actionId equal to Book.ACTION_ID) shows the promotional price, with the first price
 * in the struck-through view. A shown price of "0" is replaced by the text_27 string in red.
 * Tapping a card's overlay view opens CurrentBookInfoActivity for that book's id.
 */
package com.ixdetro.transurfingfree.views.adapters;

import android.content.Context;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;
import com.ixdetro.transurfingfree.R;
import com.ixdetro.transurfingfree.model.data.Book;
import com.ixdetro.transurfingfree.views.activities.CurrentBookInfoActivity;

import java.util.ArrayList;

public class BookHorizontalListAdapter extends RecyclerView.Adapter<BookHorizontalListAdapter.ItemViewHolder> {

    private Context mContext;
    private ArrayList<Book> mBooks;

    /**
     * Built once in the constructor and reused for every cover load.
     */
    private RequestOptions requestOptions;

    public BookHorizontalListAdapter(Context context, ArrayList<Book> books) {
        mContext = context;
        mBooks = books;

        // The placeholder shows until the cover arrives, and fitCenter scales the whole cover to
        // fit inside the image view.
        requestOptions = new RequestOptions()
                .placeholder(R.drawable.book_placeholder)
                .fitCenter();
    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        final ItemViewHolder ItemViewHolder = new ItemViewHolder(inflater.inflate(R.layout.item_horizontal_list_book, parent, false));
        // Strike-through is added once per holder, and OR keeps the view's other paint flags. The
        // flag then stays through every rebind of that holder.
        ItemViewHolder.vTextOldPrice.setPaintFlags(ItemViewHolder.vTextOldPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        // Sets the list's own height to the cover image's declared height, so the strip is as tall
        // as one cover. Each new holder sets it again.
        parent.getLayoutParams().height = ItemViewHolder.vImageBook.getLayoutParams().height;

        return ItemViewHolder;
    }

    @Override
    public void onBindViewHolder(ItemViewHolder holder, int position) {

        Book book = mBooks.get(position);
//      bookType   0 - Книга; 1 - Аудио; 2 - Книга и аудио

        holder.vViewBlackout.setOnClickListener(new OnBookClickListener(book.getId()));

        // Glide ties the load to mContext. Loading into a recycled ImageView replaces the request
        // made for its earlier book.
        Glide.with(mContext)
                .load(book.getImageUrl())
                .apply(requestOptions)
                .transition(DrawableTransitionOptions.withCrossFade())
                .into(holder.vImageBook);

        holder.vTextBookName.setText(book.getName());
        holder.vTextBookAuthors.setText(book.getAuthorsString());

            // All four formatted prices are read up front; the type and the promotion decide which
            // one is shown.
            String firstBookPrice = book.getFormattedBookFirstPrice();
            String bookActionPrice = book.getFormattedBookActionPrice();
            String firstAudioPrice = book.getFormattedAudioPrice();
            String AudioActionPrice = book.getFormattedAudioActionPrice();
            int actionId=book.getActionId();
            // The audio label is hidden only for type 0 and shown for every other type.
            if(book.getBookTypeId()==0){
                holder.audio.setVisibility(View.GONE);
            }else{
                holder.audio.setVisibility(View.VISIBLE);
            }
            if(book.getBookTypeId()==0){
                // The zero test uses the price that would be shown. Example: with an active
                // promotion, bookActionPrice "0" and firstBookPrice "500", the card shows text_27
                // in colorRed2 and no old price. Only the exact string "0" counts.
                if (((actionId==Book.ACTION_ID) && (bookActionPrice.equals("0")))||((actionId!=Book.ACTION_ID) && (firstBookPrice.equals("0")))) {
                    holder.vTextCurrentPrice.setText(mContext.getString(R.string.text_27));
                    holder.vTextCurrentPrice.setTextColor(ContextCompat.getColor(mContext,R.color.colorRed2));
                    holder.vTextOldPrice.setText("");
                }else {
                    // With a promotion, the current price is the promotional one and the first
                    // price goes into the struck-through view. Without one, the old-price view is
                    // emptied so a recycled card shows no stale value.
                    if (actionId==Book.ACTION_ID) {
                        holder.vTextCurrentPrice.setText(bookActionPrice);
                        holder.vTextCurrentPrice.setTextColor(ContextCompat.getColor(mContext,R.color.bereza));
                        holder.vTextOldPrice.setText(firstBookPrice);
                    } else {
                        holder.vTextCurrentPrice.setText(firstBookPrice);
                        holder.vTextCurrentPrice.setTextColor(ContextCompat.getColor(mContext,R.color.bereza));
                        holder.vTextOldPrice.setText("");
                    }
                }
                } else if(book.getBookTypeId()==1){
                // Same rules as type 0, but using the two audio prices.
                if (((actionId==Book.ACTION_ID) && (AudioActionPrice.equals("0"))) ||((actionId!=Book.ACTION_ID) && (firstAudioPrice.equals("0")))) {
                    holder.vTextCurrentPrice.setText(mContext.getString(R.string.text_27));
                    holder.vTextCurrentPrice.setTextColor(ContextCompat.getColor(mContext,R.color.colorRed2));
                    holder.vTextOldPrice.setText("");
                } else {
                    if (actionId==Book.ACTION_ID) {
                        holder.vTextCurrentPrice.setText(AudioActionPrice);
                        holder.vTextCurrentPrice.setTextColor(ContextCompat.getColor(mContext,R.color.bereza));
                        holder.vTextOldPrice.setText(firstAudioPrice);
                    } else {
                        holder.vTextCurrentPrice.setText(firstAudioPrice);
                        holder.vTextCurrentPrice.setTextColor(ContextCompat.getColor(mContext,R.color.bereza));
                        holder.vTextOldPrice.setText("");
                    }
                }
                } else if(book.getBookTypeId()==2){
                // Type 2 uses the book prices, exactly as type 0 does.
                if (((actionId==Book.ACTION_ID) && (bookActionPrice.equals("0"))) ||((actionId!=Book.ACTION_ID) && (firstBookPrice.equals("0")))) {
                    holder.vTextCurrentPrice.setText(mContext.getString(R.string.text_27));
                    holder.vTextCurrentPrice.setTextColor(ContextCompat.getColor(mContext,R.color.colorRed2));
                    holder.vTextOldPrice.setText("");
                } else {
                    if (actionId==Book.ACTION_ID) {
                        holder.vTextCurrentPrice.setText(bookActionPrice);
                        holder.vTextCurrentPrice.setTextColor(ContextCompat.getColor(mContext,R.color.bereza));
                        holder.vTextOldPrice.setText(firstBookPrice);
                    } else {
                        holder.vTextCurrentPrice.setText(firstBookPrice);
                        holder.vTextCurrentPrice.setTextColor(ContextCompat.getColor(mContext,R.color.bereza));
                        holder.vTextOldPrice.setText("");
                    }
                }
            }
    }

    @Override
    public int getItemCount() {

        return mBooks.size();
    }

    /**
     * Holds one card's views. vViewBlackout is the view that takes the tap, and audio is the label
     * that is hidden for type 0.
     */
    protected static class ItemViewHolder extends androidx.recyclerview.widget.RecyclerView.ViewHolder {
        private View vViewBlackout;
        protected ImageView vImageBook;

        protected TextView vTextBookName;
        protected TextView vTextBookAuthors;
        protected TextView vTextBookType;


        protected TextView vTextCurrentPrice;
        protected TextView vTextOldPrice;


        protected ImageView audio;

        public ItemViewHolder(View itemView) {
            super(itemView);

            vViewBlackout = itemView.findViewById(R.id.viewBlackout);
            vImageBook = (ImageView) itemView.findViewById(R.id.imageBook);
            vTextBookName = (TextView) itemView.findViewById(R.id.textBookName);
            vTextBookAuthors = (TextView) itemView.findViewById(R.id.textBookAuthors);
            vTextBookType = (TextView) itemView.findViewById(R.id.textBookType);
            vTextCurrentPrice = (TextView) itemView.findViewById(R.id.textCurrentPrice);
            vTextOldPrice = (TextView) itemView.findViewById(R.id.textOldPrice);
            audio=(ImageView) itemView.findViewById(R.id.audio_label);

        }


    }

    /**
     * Opens the detail screen for one book id. The id is fixed when the listener is built in
     * onBindViewHolder.
     */
    class OnBookClickListener implements View.OnClickListener {

        private int mBookId;

        public OnBookClickListener(int bookId) {
            mBookId = bookId;
        }

        @Override
        public void onClick(View v) {
            // Starts the activity from the adapter's context and passes false as the third
            // argument of getIntent.
            mContext.startActivity(CurrentBookInfoActivity.getIntent(mContext, mBookId, false));

        }
    }
}

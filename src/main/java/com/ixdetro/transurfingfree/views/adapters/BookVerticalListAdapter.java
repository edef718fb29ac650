/*
 * Fills a vertical list of books that may have a header at position 0. The header's id decides the
 * layout: VOID_TITLE_ID means no header, TITLE_AND_DATE means a collection header with a title and
 * a created date, and any other id means a title-only header. getItemCount adds one row for the
 * header, getItemViewType picks the layout, and onBindViewHolder shifts the position back by one
 * to index mBooks. Book rows show the cover, name, authors and a promotion label, with an icon and
 * colour taken from the Book. When isShowPrice is set, they also show the same price rules as the
 * horizontal list. A tap on a row opens CurrentBookInfoActivity for that book.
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
import com.ixdetro.transurfingfree.model.data.ListHeader;
import com.ixdetro.transurfingfree.views.activities.CurrentBookInfoActivity;

import java.util.ArrayList;

public class BookVerticalListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * View-type codes. getItemViewType returns only the first three, and onCreateViewHolder builds
     * holders for those three.
     */
    private static final int TYPE_DEFAULT_HEADER = 0;
    private static final int TYPE_COLLECTIONS_HEADER = 1;
    private static final int TYPE_ITEM = 2;
    private static final int TYPE_VIEW_PAGER = 3;

    private Context mContext;
    private ArrayList<Book> mBooks;
    /**
     * Fixed at construction. When false, binding leaves the price views and the audio label as the
     * layout defines them.
     */
    private boolean isShowPrice;
    /**
     * Its id is read on every count, type and bind call, so it decides whether position 0 is a
     * header and which header it is.
     */
    private ListHeader mHeader;

    private RequestOptions requestOptions;

    public BookVerticalListAdapter(Context context, ArrayList<Book> books, boolean isShowPrice, ListHeader header) {
        mContext = context;
        mBooks = books;
        this.isShowPrice = isShowPrice;
        mHeader = header;

        requestOptions = new RequestOptions()
                .placeholder(R.drawable.book_placeholder)
                .fitCenter();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        if (viewType == TYPE_ITEM){
            final LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            final ItemViewHolder ItemViewHolder = new ItemViewHolder(inflater.inflate(R.layout.item_vertical_list_book, parent, false));
            // Strike-through is set once per holder, and OR keeps the other paint flags, so the
            // old price stays crossed out on every rebind.
            ItemViewHolder.vTextOldPrice.setPaintFlags(ItemViewHolder.vTextOldPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            return ItemViewHolder;
        } else if (viewType == TYPE_COLLECTIONS_HEADER){
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.recycler_view_collections_header, parent, false);
            return new CollectionsHeaderViewHolder(view);
        } else if (viewType == TYPE_DEFAULT_HEADER){
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.recycler_view_default_header, parent, false);
            return new DefaultHeaderViewHolder(view);
        }

        // Any other view type, including TYPE_VIEW_PAGER, ends here with an exception.
        throw new RuntimeException("there is no type that matches the type "
                + viewType + " + make sure your using types correctly");


    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        // Dispatch goes by holder class, which matches the layout onCreateViewHolder built for the
        // view type.
        if(holder instanceof ItemViewHolder) {

            final ItemViewHolder itemHolder = (ItemViewHolder) holder;

            int headerId = mHeader.getId();
            // Example with a header: position 0 is the header, position 1 binds mBooks[0], and
            // position mBooks.size() binds the last book.
            int newPosition = (headerId != ListHeader.VOID_TITLE_ID) ? (position - 1) : position; // "-1" - because header

            Book book = mBooks.get(newPosition);

            // actionName stays empty when the book's id equals DEFAULT_RESOURCE_ID, so getString
            // is only called with a real id.
            int actionNameId = book.getActionNameId();
            String actionName = "";
            if (actionNameId != Book.DEFAULT_RESOURCE_ID) {
                actionName = mContext.getString(actionNameId);
            }

            itemHolder.vViewBlackout.setOnClickListener(new OnBookClickListener(book.getId()));

            Glide.with(mContext)
                    .load(book.getImageUrl())
                    .apply(requestOptions).transition(DrawableTransitionOptions.withCrossFade())
                    .into(itemHolder.vImageBook);

            itemHolder.vTextBookName.setText(book.getName());
            itemHolder.vTextBookAuthors.setText(book.getAuthorsString());
            itemHolder.vTextBookType.setText(actionName);
            // The book's icon goes on the start side only; 0 for the other three sides means no
            // drawable.
            itemHolder.vTextBookType.setCompoundDrawablesWithIntrinsicBounds(
                    book.getListActionImageId(),
                    0,
                    0,
                    0
            );

            // getListActionTextColorId is treated as a colour resource id and resolved through
            // ContextCompat.
            itemHolder.vTextBookType.setTextColor(ContextCompat.getColor(mContext,book.getListActionTextColorId()));
            if (isShowPrice) {
                String firstBookPrice = book.getFormattedBookFirstPrice();
                String bookActionPrice = book.getFormattedBookActionPrice();
                String firstAudioPrice = book.getFormattedAudioPrice();
                String AudioActionPrice = book.getFormattedAudioActionPrice();
                int actionId=book.getActionId();

                // The audio label is hidden only for type 0 and shown for every other type.
                if(book.getBookTypeId()==0){
                    itemHolder.audio.setVisibility(View.GONE);
                }else{
                    itemHolder.audio.setVisibility(View.VISIBLE);
                }

                if(book.getBookTypeId()==0){
                    // The zero test uses the price that would be shown. Example: with no promotion
                    // and firstBookPrice "0", the row shows text_27 in colorRed2 and an empty old
                    // price. Only the exact string "0" counts.
                    if (((actionId==Book.ACTION_ID) && (bookActionPrice.equals("0")))||((actionId!=Book.ACTION_ID) && (firstBookPrice.equals("0")))) {
                        itemHolder.vTextCurrentPrice.setText(mContext.getString(R.string.text_27));
                        itemHolder.vTextCurrentPrice.setTextColor(ContextCompat.getColor(mContext,R.color.colorRed2));
                        itemHolder.vTextOldPrice.setText("");
                    }else {
                        // With a promotion, the promotional price is current and the first price
                        // goes into the struck-through view. Otherwise the old-price view is
                        // emptied so recycled rows show no stale value.
                        if (actionId==Book.ACTION_ID) {
                            itemHolder.vTextCurrentPrice.setText(bookActionPrice);
                            itemHolder.vTextCurrentPrice.setTextColor(ContextCompat.getColor(mContext,R.color.bereza));
                            itemHolder.vTextOldPrice.setText(firstBookPrice);
                        } else {
                            itemHolder.vTextCurrentPrice.setText(firstBookPrice);
                            itemHolder.vTextCurrentPrice.setTextColor(ContextCompat.getColor(mContext,R.color.bereza));
                            itemHolder.vTextOldPrice.setText("");
                        }
                    }
                } else if(book.getBookTypeId()==1){
                    // Same rules as type 0, but using the two audio prices.
                    if (((actionId==Book.ACTION_ID) && (AudioActionPrice.equals("0"))) ||((actionId!=Book.ACTION_ID) && (firstAudioPrice.equals("0")))) {
                        itemHolder.vTextCurrentPrice.setText(mContext.getString(R.string.text_27));
                        itemHolder.vTextCurrentPrice.setTextColor(ContextCompat.getColor(mContext,R.color.colorRed2));
                        itemHolder.vTextOldPrice.setText("");
                    } else {
                        if (actionId==Book.ACTION_ID) {
                            itemHolder.vTextCurrentPrice.setText(AudioActionPrice);
                            itemHolder.vTextCurrentPrice.setTextColor(ContextCompat.getColor(mContext,R.color.bereza));
                            itemHolder.vTextOldPrice.setText(firstAudioPrice);
                        } else {
                            itemHolder.vTextCurrentPrice.setText(firstAudioPrice);
                            itemHolder.vTextCurrentPrice.setTextColor(ContextCompat.getColor(mContext,R.color.bereza));
                            itemHolder.vTextOldPrice.setText("");
                        }
                    }
                } else if(book.getBookTypeId()==2){
                    // Type 2 uses the book prices, exactly as type 0 does.
                    if (((actionId==Book.ACTION_ID) && (bookActionPrice.equals("0"))) ||((actionId!=Book.ACTION_ID) && (firstBookPrice.equals("0")))) {
                        itemHolder.vTextCurrentPrice.setText(mContext.getString(R.string.text_27));
                        itemHolder.vTextCurrentPrice.setTextColor(ContextCompat.getColor(mContext,R.color.colorRed2));
                        itemHolder.vTextOldPrice.setText("");
                    } else {
                        if (actionId==Book.ACTION_ID) {
                            itemHolder.vTextCurrentPrice.setText(bookActionPrice);
                            itemHolder.vTextCurrentPrice.setTextColor(ContextCompat.getColor(mContext,R.color.bereza));
                            itemHolder.vTextOldPrice.setText(firstBookPrice);
                        } else {
                            itemHolder.vTextCurrentPrice.setText(firstBookPrice);
                            itemHolder.vTextCurrentPrice.setTextColor(ContextCompat.getColor(mContext,R.color.bereza));
                            itemHolder.vTextOldPrice.setText("");
                        }
                    }
                }


            }

        } else if(holder instanceof DefaultHeaderViewHolder){
            // The default header shows only the title, and the collection header below also shows
            // the created date.
            DefaultHeaderViewHolder headerHolder = (DefaultHeaderViewHolder)holder;
            headerHolder.vTextTitle.setText(mHeader.getTitle());
        } else if(holder instanceof CollectionsHeaderViewHolder){
            CollectionsHeaderViewHolder headerHolder = (CollectionsHeaderViewHolder)holder;
            headerHolder.vTextTitle.setText(mHeader.getTitle());
            headerHolder.vTextCreatedDate.setText(mHeader.getCreatedDate());

        }
    }

    @Override
    public int getItemCount() {

        // Example: 10 books with a header give 11 rows, and 10 books without one give 10.
        return (mHeader.getId() != ListHeader.VOID_TITLE_ID) ? mBooks.size() + 1 : mBooks.size(); // "+1" - because header
    }

    @Override
    public int getItemViewType(int position) {

        int headerId = mHeader.getId();

        // Position 0 becomes a header only when the header id is not VOID_TITLE_ID; otherwise it
        // is an ordinary book row.
        if(isPositionHeader(position) && headerId != ListHeader.VOID_TITLE_ID){

            // header id 2 marks a collection header
            if (headerId == ListHeader.TITLE_AND_DATE){
                return TYPE_COLLECTIONS_HEADER;
            } else {
                return TYPE_DEFAULT_HEADER;
            }

        }
        return TYPE_ITEM;
    }

    /**
     * True for position 0 whether or not a header exists, so callers must also check the header
     * id, as getItemViewType does.
     */
    public static boolean isPositionHeader(int position){
        return position == 0;
    }

    /**
     * Holds one book row's views; vTextBookType shows the promotion name and its icon.
     */
    protected static class ItemViewHolder extends androidx.recyclerview.widget.RecyclerView.ViewHolder {
        protected View vViewBlackout;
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
     * Holds the title-only header built for TYPE_DEFAULT_HEADER.
     */
    protected static class DefaultHeaderViewHolder extends androidx.recyclerview.widget.RecyclerView.ViewHolder {

        private TextView vTextTitle;

        public DefaultHeaderViewHolder(View itemView) {
            super(itemView);

            vTextTitle = (TextView) itemView.findViewById(R.id.textTitle);

        }
    }

    /**
     * Holds the collection header built for TYPE_COLLECTIONS_HEADER, with the title and the
     * created date.
     */
    protected static class CollectionsHeaderViewHolder extends androidx.recyclerview.widget.RecyclerView.ViewHolder {

        private TextView vTextTitle;
        private TextView vTextCreatedDate;

        public CollectionsHeaderViewHolder(View itemView) {
            super(itemView);

            vTextTitle = (TextView) itemView.findViewById(R.id.textTitle);
            vTextCreatedDate = (TextView) itemView.findViewById(R.id.textCreatedDate);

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

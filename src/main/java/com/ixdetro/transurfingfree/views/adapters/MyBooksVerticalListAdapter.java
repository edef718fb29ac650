/*
 * Lists the user's books vertically with a cover, name, authors, a type line and an ownership
 * line, and opens a book's info screen when its row is tapped. The constructor resolves the two
 * ownership labels, their icons and their colours once. Each bind picks one label, icon and colour
 * according to whether the book or its audio is purchased. The same ownership flag goes in the
 * click listener to the info screen, and the tap is reported to YandexMetrica before that screen
 * is started.
 */
package com.ixdetro.transurfingfree.views.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;
import com.ixdetro.transurfingfree.R;
import com.ixdetro.transurfingfree.model.data.Book;
import com.ixdetro.transurfingfree.views.activities.CurrentBookInfoActivity;
import com.yandex.metrica.YandexMetrica;

import java.util.ArrayList;

public class MyBooksVerticalListAdapter extends RecyclerView.Adapter<MyBooksVerticalListAdapter.ItemViewHolder> {
    private Context mContext;
    private ArrayList<Book> mBooks;
    private RequestOptions requestOptions;

    /**
     * The labels, icons and colours for the ownership line do not change while the adapter exists,
     * so they are resolved here once instead of on every bind.
     */
    private final String mPurchased;
    private final String mFragment;

    /**
     * These are drawable resource ids, not loaded drawables;
     * setCompoundDrawablesWithIntrinsicBounds loads them at bind time.
     */
    private final int mPurchasedIconId;
    private final int mFragmentIconId;

    private final int mGreenColor;
    private final int mBlueColor;

    public MyBooksVerticalListAdapter(Context context, ArrayList<Book> books) {
        mContext = context;
        mBooks = books;

        mPurchased = mContext.getString(R.string.text_47);
        mFragment = mContext.getString(R.string.text_48);

        mPurchasedIconId = R.drawable.ic_check;
        mFragmentIconId = R.drawable.ic_fragment;

        mGreenColor = ContextCompat.getColor(mContext, R.color.colorGreen);
        mBlueColor = ContextCompat.getColor(mContext, R.color.bereza);

        requestOptions = new RequestOptions()
                .placeholder(R.drawable.book_placeholder)
                .fitCenter();
    }

    @NonNull
    @Override
    public ItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        LayoutInflater inflater = LayoutInflater.from(context);
        View contactView = inflater.inflate(R.layout.item_vertical_list_my_book, parent, false);
        return new ItemViewHolder(contactView);
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(@NonNull ItemViewHolder holder, int position) {
        Book item = mBooks.get(position);
        // The type label, its icon and its text colour all come from resource ids that the Book
        // itself supplies.
        String bookTypeString = mContext.getString(item.getActionNameId());

        // A book counts as owned when either the book or its audio is purchased. For example,
        // isPurchased false with isPurchasedAudio true still gives the purchased label, the check
        // icon and the green colour.
        boolean hasBook = item.isPurchased();
        if (!hasBook) {
            hasBook = item.isPurchasedAudio();
        }
        boolean finalHasBook = hasBook;

        // The ownership flag becomes the loadSavedBooks argument of the info screen.
        holder.vViewBlackout.setOnClickListener(new OnBookClickListener(item.getId(), finalHasBook));
        Glide.with(mContext).load(item.getImageUrl()).apply(requestOptions).transition(DrawableTransitionOptions.withCrossFade()).into(holder.vImageBook);
        holder.vTextBookName.setText(item.getName());
        holder.vTextBookAuthors.setText(item.getAuthorsString());
        holder.vTextBookType.setText(bookTypeString);
        // Passing 0 for the other three positions leaves only a left icon.
        holder.vTextBookType.setCompoundDrawablesWithIntrinsicBounds(item.getListActionImageId(), 0, 0, 0);
        holder.vTextBookType.setTextColor(ContextCompat.getColor(mContext, item.getListActionTextColorId()));
        // Text, icon and colour are all set from the same flag on every bind, so a recycled row
        // never mixes the state of two books.
        holder.vTextState.setText(finalHasBook ? mPurchased : mFragment);
        holder.vTextState.setCompoundDrawablesWithIntrinsicBounds(finalHasBook ? mPurchasedIconId : mFragmentIconId, 0, 0, 0);
        holder.vTextState.setTextColor(finalHasBook ? mGreenColor : mBlueColor);
    }

    @Override
    public int getItemCount() {
        return mBooks.size();
    }

    protected static class ItemViewHolder extends RecyclerView.ViewHolder {
        protected View vViewBlackout;
        protected ImageView vImageBook;
        protected TextView vTextBookName;
        protected TextView vTextBookAuthors;
        protected TextView vTextBookType;
        protected TextView vTextState;

        public ItemViewHolder(View itemView) {
            super(itemView);

            vViewBlackout = itemView.findViewById(R.id.viewBlackout);
            vImageBook = (ImageView) itemView.findViewById(R.id.imageBook);
            vTextBookName = (TextView) itemView.findViewById(R.id.textBookName);
            vTextBookAuthors = (TextView) itemView.findViewById(R.id.textBookAuthors);
            vTextBookType = (TextView) itemView.findViewById(R.id.textBookType);
            vTextState = (TextView) itemView.findViewById(R.id.textState);
        }
    }

    class OnBookClickListener implements View.OnClickListener {
        private int mBookId;
        private boolean mLoadSavedBooks;

        public OnBookClickListener(int bookId, boolean loadSavedBooks) {
            mBookId = bookId;
            mLoadSavedBooks = loadSavedBooks;
        }

        @Override
        public void onClick(View view) {
            // The report is sent before the activity is started, so it goes out even if starting
            // the screen throws.
            YandexMetrica.reportEvent("Страница Мои книги", "{\"Открытие книги  *тап\":\"Открытие книги  *тап\"}");
            mContext.startActivity(CurrentBookInfoActivity.getIntent(mContext, mBookId, mLoadSavedBooks));
        }
    }
}

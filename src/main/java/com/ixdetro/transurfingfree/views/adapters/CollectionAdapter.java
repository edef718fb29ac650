/*
 * Shows collections as RecyclerView rows, each with a title and the covers of up to three of its
 * books, and opens a collection's book list on tap. The constructor builds one set of Glide
 * options that every cover load shares: a placeholder image, fit-centre scaling and rounded
 * corners. onBindViewHolder fills the title and sets a click listener carrying the collection's
 * name, creation date and id. It then loads the first books' covers into three fixed image slots.
 * Tapping a row also reports an analytics event through YandexMetrica.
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
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.FitCenter;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;
import com.ixdetro.transurfingfree.R;
import com.ixdetro.transurfingfree.handlers.ServiceClient;
import com.ixdetro.transurfingfree.model.data.Book;
import com.ixdetro.transurfingfree.model.data.Collection;
import com.ixdetro.transurfingfree.model.data.OrderType;
import com.ixdetro.transurfingfree.readerfolder.ReaderAppUtil;
import com.ixdetro.transurfingfree.views.activities.ListBooksByOrderActivity;
import com.yandex.metrica.YandexMetrica;

import java.util.ArrayList;

public class CollectionAdapter extends RecyclerView.Adapter<CollectionAdapter.ItemViewHolder> {
    private Context mContext;
    private ArrayList<Collection> mCollections;
    /**
     * Built once and reused for every cover, so a bind never has to rebuild the same options.
     */
    private RequestOptions requestOptions;

    public CollectionAdapter(Context context, ArrayList<Collection> collections) {
        mContext = context;
        mCollections = collections;

        // The transform pair scales each cover to fit and then rounds its corners, using
        // ReaderAppUtil.dpToPx(3) pixels as the radius.
        requestOptions = new RequestOptions()
                .placeholder(R.drawable.book_placeholder)
                .fitCenter()
                .transform(new FitCenter(), new RoundedCorners(ReaderAppUtil.dpToPx(3)));
    }

    @NonNull
    @Override
    public ItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        LayoutInflater inflater = LayoutInflater.from(context);
        View contactView = inflater.inflate(R.layout.item_collection, parent, false);
        return new ItemViewHolder(contactView);
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(@NonNull ItemViewHolder holder, int position) {
        Collection item = mCollections.get(position);
        // The listener is replaced on each bind, so a recycled row opens the collection it
        // currently shows.
        holder.vLayoutParent.setOnClickListener(new OnItemClickListener(item.getName(), item.getCreatedDateString(), item.getId()));
        holder.vTextTitle.setText(item.getName());

        // The three slots below follow one rule: slot n shows book n when the collection has more
        // than n books, and otherwise the placeholder. For example, two books fill the first and
        // second slots and leave the placeholder in the third. A slot left empty first clears
        // the load that a recycled row may still have running for it.
        ArrayList<Book> items = item.getBooks();
        // getBooks must return a list here, because size is called on it directly; an empty list
        // leaves all three slots on the placeholder.
        int length = items.size();
        // The crossfade animates the change from the placeholder to the loaded cover.
        if (length > 0) {
            // The book's image path (url_img as stored, relative) is appended to the image host.
            Glide.with(mContext)
                    .load(ServiceClient.server("http://app-host.example/" + items.get(0).getImageUrl()))
                    .apply(requestOptions)
                    .transition(DrawableTransitionOptions.withCrossFade())
                    .into(holder.vImageFirstBook);
        } else {
            Glide.with(mContext).clear(holder.vImageFirstBook);
            holder.vImageFirstBook.setImageResource(R.drawable.book_placeholder);
        }
        // Index 1 needs at least two books, so a one-book collection takes the else branch here.
        if (length > 1) {
            Glide.with(mContext)
                    .load(ServiceClient.server("http://app-host.example/" + items.get(1).getImageUrl()))
                    .apply(requestOptions)
                    .transition(DrawableTransitionOptions.withCrossFade())
                    .into(holder.vImageSecondBook);
        } else {
            Glide.with(mContext).clear(holder.vImageSecondBook);
            holder.vImageSecondBook.setImageResource(R.drawable.book_placeholder);
        }
        // A collection of five books still shows only three covers, because no slot reads past
        // index 2.
        if (length > 2) {
            Glide.with(mContext)
                    .load(ServiceClient.server("http://app-host.example/" + items.get(2).getImageUrl()))
                    .apply(requestOptions)
                    .transition(DrawableTransitionOptions.withCrossFade())
                    .into(holder.vImageThirdBook);
        } else {
            Glide.with(mContext).clear(holder.vImageThirdBook);
            holder.vImageThirdBook.setImageResource(R.drawable.book_placeholder);
        }
    }

    @Override
    public int getItemCount() {
        // One row per collection, however many books each one holds.
        return mCollections.size();
    }

    /**
     * Looks up the row's views once when the holder is created, so each bind only has to set their
     * contents.
     */
    protected static class ItemViewHolder extends RecyclerView.ViewHolder {
        protected View vLayoutParent;
        protected TextView vTextTitle;
        protected ImageView vImageFirstBook;
        protected ImageView vImageSecondBook;
        protected ImageView vImageThirdBook;

        public ItemViewHolder(View itemView) {
            super(itemView);

            vLayoutParent = itemView.findViewById(R.id.layoutParent);
            vTextTitle = (TextView) itemView.findViewById(R.id.textTitle);
            vImageFirstBook = (ImageView) itemView.findViewById(R.id.imageFirstBook);
            vImageSecondBook = (ImageView) itemView.findViewById(R.id.imageSecondBook);
            vImageThirdBook = (ImageView) itemView.findViewById(R.id.imageThirdBook);
        }
    }

    class OnItemClickListener implements View.OnClickListener {
        private String mTitle;
        private String mCreatedDate;
        private int mCollectionId;

        protected OnItemClickListener(String title, String createdDate, int collectionId) {
            mTitle = title;
            mCreatedDate = createdDate;
            mCollectionId = collectionId;
        }

        /**
         * Passes the collection's creation date to the list screen along with its title and id, so
         * that screen receives all three values.
         */
        @Override
        public void onClick(View view) {
            // 1 selects the collection list mode
            mContext.startActivity(ListBooksByOrderActivity.newIntent(mContext, OrderType.COLLECTION_ID, mTitle, mCreatedDate, mCollectionId));
            // Runs after startActivity returns; startActivity only queues the new screen, so the
            // event is sent before that screen appears.
            YandexMetrica.reportEvent("Страница Подборки", "{\"Открытие подборки\":\"Открытие подборки\"}");
        }
    }
}

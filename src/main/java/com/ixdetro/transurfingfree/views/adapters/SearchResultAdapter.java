/*
 * Flattens a search answer's books, authors and categories into one RecyclerView list in that
 * order, each non-empty section laid out as a header followed by its items with a separator
 * between consecutive items. The constructor takes the three lists and their sizes once, so
 * getItemCount, getItemViewType and onBindViewHolder all compute from the same fixed section
 * offsets: books start at row 0, authors at twice the book count, and categories at twice the book
 * count plus twice the author count. getItemViewType picks a row kind from the position,
 * onCreateViewHolder inflates the matching layout, and onBindViewHolder maps the position back to
 * a list index. Tapping a book opens its info screen; tapping an author or category opens a book
 * list filtered by that id.
 */
package com.ixdetro.transurfingfree.views.adapters;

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
import com.ixdetro.transurfingfree.model.data.AnswerForQuery;
import com.ixdetro.transurfingfree.model.data.Author;
import com.ixdetro.transurfingfree.model.data.Book;
import com.ixdetro.transurfingfree.model.data.Category;
import com.ixdetro.transurfingfree.model.data.OrderType;
import com.ixdetro.transurfingfree.readerfolder.ReaderAppUtil;
import com.ixdetro.transurfingfree.views.activities.CurrentBookInfoActivity;
import com.ixdetro.transurfingfree.views.activities.ListBooksByOrderActivity;

import java.util.ArrayList;

public class SearchResultAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * View-type codes returned by getItemViewType and switched on in onCreateViewHolder; any other
     * value makes onCreateViewHolder throw.
     */
    private static final int ITEM_TYPE_BOOK = 0;
    private static final int ITEM_TYPE_AUTHOR = 1;
    private static final int ITEM_TYPE_CATEGORY = 2;
    private static final int ITEM_TYPE_HEADER = 3;
    private static final int ITEM_TYPE_SEPARATOR = 4;

    private ArrayList<Book> mBooksByQuery;
    private ArrayList<Author> mAuthorsByQuery;
    private ArrayList<Category> mCategoriesByQuery;

    private RequestOptions requestOptions;

    /**
     * Total row count, starting at 0 and growing by twice each non-empty section's size: for
     * example, 3 books, 0 authors and 2 categories give 6 + 0 + 4 = 10 rows.
     */
    private int mItemCount;
    private Context mContext;

    /**
     * The book and author counts fix where the author and category sections begin; the category
     * count is only needed for mItemCount, so it stays a local.
     */
    private int mBooksSize;
    private int mAuthorSize;
    /**
     * Section titles are read from resources once here, so binding a header only sets text.
     */
    private String mTitleBooksString;
    private String mTitleAuthorString;
    private String mTitleCategoryString;


    public SearchResultAdapter(Context context, AnswerForQuery answer) {

        this.mContext = context;

        this.mBooksByQuery=answer.getBooksByQuery();
        this.mAuthorsByQuery=answer.getAuthorsByQuery();
        this.mCategoriesByQuery=answer.getCategoriesByQuery();

        mBooksSize=mBooksByQuery.size();
        mAuthorSize=mAuthorsByQuery.size();
        int categorySize=mCategoriesByQuery.size();

        // each section takes a header/separator slot per item
        if (mBooksSize>0) {
            // n items need one header plus n-1 separators, which is exactly 2n rows; with 3 books
            // the rows are header, book, separator, book, separator, book.
            mItemCount+=mBooksSize*2;
        }
        if (mAuthorSize>0) {
            mItemCount+=mAuthorSize*2;
        }
        if (categorySize>0) {
            mItemCount+=categorySize*2;
        }


        mTitleBooksString = mContext.getString(R.string.text_33);
        mTitleAuthorString = mContext.getString(R.string.text_34);
        mTitleCategoryString = mContext.getString(R.string.text_35);


        // Shared Glide options for every book cover: a placeholder while loading, then fit-center
        // scaling and corners rounded by ReaderAppUtil.dpToPx(2).
        requestOptions = new RequestOptions()
                .placeholder(R.drawable.book_placeholder)
                .fitCenter()
                .transform(new FitCenter(), new RoundedCorners(ReaderAppUtil.dpToPx(2)));

    }



    /**
     * Each view type gets its own layout and holder; inflating with attachToRoot false leaves
     * attaching the view to RecyclerView.
     */
    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        if (viewType == ITEM_TYPE_SEPARATOR) {

            View view = LayoutInflater.from(mContext).inflate(R.layout.item_separator, parent, false);
            return new SeparatorViewHolder(view);
        }
        else if (viewType==ITEM_TYPE_BOOK) {

            View view = LayoutInflater.from(mContext).inflate(R.layout.item_query_book, parent, false);
            return new BookViewHolder(view);

        }
        else if (viewType == ITEM_TYPE_HEADER){

            View view = LayoutInflater.from(mContext).inflate(R.layout.item_query_title, parent, false);
            return new HeaderViewHolder(view);

        }
        else if (viewType == ITEM_TYPE_AUTHOR){

            View view = LayoutInflater.from(mContext).inflate(R.layout.item_query_author, parent, false);
            return new AuthorViewHolder(view);

        }
        else if (viewType == ITEM_TYPE_CATEGORY){

            View view = LayoutInflater.from(mContext).inflate(R.layout.item_category, parent, false);
            return new CategoryViewHolder(view);

        }

        // Reached only for a type outside the five constants, which getItemViewType never returns.
        throw new RuntimeException("there is no type that matches the type " + viewType + " + make sure your using types correctly");

    }

    /**
     * Separators have nothing to bind. Every other item row finds its index by subtracting its
     * section's start and header row, then halving, since items sit on every second row.
     */
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {

        if ((holder instanceof BookViewHolder)) {

            BookViewHolder bookViewHolder=(BookViewHolder) holder;

            // Books occupy odd rows starting at 1, so row 5 gives (5-1)/2 = 2, the third book.
            int num=(position-1)/2;
            Book currentBook = mBooksByQuery.get(num);

            Glide.with(mContext)
                    .load(currentBook.getImageUrl())
                    .apply(requestOptions)
                    .transition(DrawableTransitionOptions.withCrossFade())
                    .into(bookViewHolder.vImageBookCover);

            // The cover and the whole row both open the same book.
            bookViewHolder.vImageBookCover.setOnClickListener(new OnClickBookListener(currentBook.getId()));

            bookViewHolder.vTextBookName.setText(currentBook.getName());
            // New listeners are set on every bind, so a recycled holder opens the book it now
            // shows.
            bookViewHolder.vLayoutBook.setOnClickListener(new OnClickBookListener(currentBook.getId()));

        }

        else if (holder instanceof AuthorViewHolder){

            AuthorViewHolder authorViewHolder=(AuthorViewHolder) holder;

            // With 2 books the author section starts at row 4 with its header, so row 7 gives
            // (7-4-1)/2 = 1, the second author.
            int num=(position-(mBooksSize*2)-1)/2;
            Author currentAuthor = mAuthorsByQuery.get(num);

            authorViewHolder.vTextAuthorName.setText(currentAuthor.getName());
            // The author's name becomes the list title, and the author id is passed under
            // OrderType.AUTHOR_ID.
            authorViewHolder.vTextAuthorName.setOnClickListener(new OnClickOpenListListener(OrderType.AUTHOR_ID, currentAuthor.getName(), currentAuthor.getId()));

        }

        else if (holder instanceof CategoryViewHolder){

            CategoryViewHolder categoryViewHolder=(CategoryViewHolder) holder;

            // With 1 book and 1 author, categories start at row 4, so row 5 gives (5-2-2-1)/2 = 0.
            int num=(position-(mBooksSize*2)-(mAuthorSize*2)-1)/2;
            Category currentCategory = mCategoriesByQuery.get(num);

            categoryViewHolder.vTextCategoryName.setText(currentCategory.getName());
            // The count view of item_category is hidden on every bind, so no search row shows it.
            categoryViewHolder.mTextCategoryCountBooks.setVisibility(View.GONE);
            categoryViewHolder.mLayoutCategory.setOnClickListener(new OnClickOpenListListener(OrderType.CATEGORY_ID, currentCategory.getName(), currentCategory.getId()));

        }

        else if (holder instanceof HeaderViewHolder){

            HeaderViewHolder headerViewHolder=(HeaderViewHolder) holder;

            // A header at row 0 belongs to the first non-empty section. A later header gets the
            // author title only when books exist and it sits at 2*mBooksSize; any other header
            // falls through to categories. For example, with 2 books, no authors and 1 category,
            // the header at row 4 gets the category title.
            if (mBooksSize>0 && position==0){
                headerViewHolder.vTextTitle.setText(mTitleBooksString);
            }
            else if (mAuthorSize>0 && (mBooksSize==0 && position==0 || (mBooksSize!=0 && position==mBooksSize*2))){
                headerViewHolder.vTextTitle.setText(mTitleAuthorString);
            }
            else {
                headerViewHolder.vTextTitle.setText(mTitleCategoryString);
            }

        }


    }

    @Override
    public int getItemCount() {
        return mItemCount;
    }

    /**
     * Headers are tested first because section starts are even rows that would otherwise read as
     * separators. An empty section makes two offsets equal, so it adds no header. Other even rows
     * are separators, and odd rows are sorted by range: with 2 books and 1 author, row 5 is not
     * below 4, so it is not a book, but it is below 6, so it is an author.
     */
    @Override
    public int getItemViewType(int position) {

        if (position==0 || position==(mBooksSize*2) || position==(mBooksSize*2)+(mAuthorSize*2)){
            return ITEM_TYPE_HEADER;
        }

        else if (position%2==0){
            return ITEM_TYPE_SEPARATOR;
        }
        else if (position<mBooksSize*2){
            return ITEM_TYPE_BOOK;
        }
        else if (position<mBooksSize*2+mAuthorSize*2){
            return ITEM_TYPE_AUTHOR;
        }
        else {
            return ITEM_TYPE_CATEGORY;
        }

    }


    protected static class HeaderViewHolder extends RecyclerView.ViewHolder {

        private TextView vTextTitle;

        public HeaderViewHolder(View view) {
            super(view);
            vTextTitle=view.findViewById(R.id.textTitle);
        }
    }

    /**
     * Looks up the name, book-count and clickable root views of item_category once per inflation.
     */
    protected static class CategoryViewHolder extends RecyclerView.ViewHolder {

        private TextView vTextCategoryName;
        private ImageView mImageCategoryIcon;
        private View mLayoutCategory;
        private View mTextCategoryCountBooks;

        public CategoryViewHolder(View view) {
            super(view);
            vTextCategoryName=view.findViewById(R.id.textCategoryName);
            mTextCategoryCountBooks=view.findViewById(R.id.textCategoryCountBooks);
            mLayoutCategory=view.findViewById(R.id.layoutCategory);
        }
    }

    protected static class AuthorViewHolder extends RecyclerView.ViewHolder {

        private TextView vTextAuthorName;

        public AuthorViewHolder(View view) {
            super(view);
            vTextAuthorName=view.findViewById(R.id.textAuthorName);
        }
    }

    /**
     * Cover, title and row root are looked up once per inflation, so binding only sets data and
     * listeners.
     */
    protected static class BookViewHolder extends RecyclerView.ViewHolder {

        private ImageView vImageBookCover;
        private TextView vTextBookName;
        private View vLayoutBook;

        public BookViewHolder(View view) {
            super(view);
            vImageBookCover=view.findViewById(R.id.imageBookCover);
            vTextBookName=view.findViewById(R.id.textBookName);
            vLayoutBook=view.findViewById(R.id.layoutBook);

        }
    }

    /**
     * item_separator carries no data, so this holder keeps no views.
     */
    protected static class SeparatorViewHolder extends RecyclerView.ViewHolder {

        public SeparatorViewHolder(View view) {
            super(view);

        }
    }

    /**
     * Captures the order type, title and id at bind time; as an inner class it launches through
     * the adapter's mContext.
     */
    class OnClickOpenListListener implements View.OnClickListener {
        private int mOrderTypeId;
        private String mTitle;
        private int mDataId;

        public OnClickOpenListListener(int orderTypeId, String title, int DataId) {
            this.mOrderTypeId = orderTypeId;
            this.mTitle=title;
            this.mDataId=DataId;
        }

        @Override
        public void onClick(View v) {
            mContext.startActivity(ListBooksByOrderActivity.newIntent(mContext, mOrderTypeId, mTitle, "", mDataId));
        }
    }


    /**
     * Opens the info screen for the book id captured at bind time.
     */
    class OnClickBookListener implements View.OnClickListener {
        private int mBookId;

        public OnClickBookListener(int bookId) {
            this.mBookId = bookId;
        }

        @Override
        public void onClick(View v) {
            mContext.startActivity(CurrentBookInfoActivity.getIntent(mContext, mBookId, false));
        }
    }

}

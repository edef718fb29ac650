/*
 * Book holds one catalogue entry that can be both a paper book and an audio book, each with its
 * own prices, purchase flag, SKU and library visibility, and defines the SQL schema of two tables
 * that persist it. The *_TAG strings are column names shared by both create queries, so renaming
 * one changes the schema. The action id decides which of two prices is used and which label, icon
 * and colour go with the entry. SKUs and purchase state are not constructor arguments and stay
 * blank until their setters run.
 */
package com.ixdetro.transurfingfree.model.data;

import com.ixdetro.transurfingfree.R;

import java.util.ArrayList;

public class Book {
    /**
     * Column names used by the create queries below; names must stay distinct within a table,
     * since a duplicate column name makes CREATE TABLE fail.
     */
    public static final String ID_TAG = "id_book";
    public static final String NAME_TAG = "name_book";
    public static final String NAME_UPPER_CASE_TAG = "name_book_upper_case";
    public static final String FORMATTED_BOOK_PRICE_TAG = "formatted_price_book";
    public static final String FORMATTED_BOOK_ACTION_PRICE_TAG = "formatted_price_action_book";
    public static final String FORMATTED_AUDIO_PRICE_TAG = "formatted_price_audio";
    public static final String FORMATTED_AUDIO_ACTION_PRICE_TAG = "formatted_price_action_audio";
    public static final String COUNT_PAGE_TAG = "count_page";
    public static final String PURCHASES_ENABLED_TAG = "purchase_enabled";
    public static final String AUDIO_PURCHASES_ENABLED_TAG = "audio_purchase_enabled";
    public static final String IMAGE_URL_TAG = "url_img";
    public static final String ACTION_ID_TAG = "action";
    public static final String CATEGORY_ID_TAG = "id_category";
    public static final String AUTHOR_ID_TAG = "id_author";
    public static final String PUBLISHER_ID_TAG = "id_publisher";
    public static final String AUDIO_DURATION_TAG = "audio_duration";
    public static final String BOOK_TYPE_ID_TAG = "book_type";
    public static final String AUDIO_SIZE_TAG = "audio_size";
    public static final String SHOW_BOOK_IN_LIBRARY_TAG = "show_in_my_book";
    public static final String SHOW_AUDIO_BOOK_IN_LIBRARY_TAG = "audio_show_in_my_book";
    /**
     * Appears only in saved_books, where it is the autoincrement primary key.
     */
    public static final String SORTED_VALUE_TAG = "SORTED_VALUE";

    /**
     * Both SKU columns exist in both tables, but the two purchase flags are columns only of
     * saved_books.
     */
    public static final String BOOK_PURCHASED_TAG = "book_purchased";
    public static final String SKU_BOOK_TAG = "sku_book_purchased";
    public static final String SKU_AUDIO_BOOK_TAG = "sku_audio_book";
    public static final String AUDIO_BOOK_PURCHASED_TAG = "audio_book_purchased";


    /**
     * Action ids compared against mActionId; only 0, 1 and 4 get their own label, icon and colour
     * below, while 2, 3 and unknown ids get the fallbacks.
     */
    public static int ACTION_ID = 0;
    public static int ACTION_NOVELTY_ID = 1;
    public static int ACTION_EDITORS_CHOICE_ID = 2;
    public static int ACTION_VOID_ID = 3;
    public static int ACTION_BEST_SELLER_ID = 4;

    /**
     * Book type ids, stored in the book_type column; nothing in this class branches on them.
     */
    public static int TYPE_BOOK_ID = 0;
    public static int TYPE_AUDIO_BOOK_ID = 1;
    public static int TYPE_BOOK_AND_AUDIO_BOOK_ID = 2;

    private int mId;
    private String mName;
    private ArrayList<Author> mAuthors;
    /**
     * Prices are kept as already formatted strings, so nothing here parses or compares amounts.
     */
    private String mFormattedBookFirstPrice;
    private String mFormattedBookActionPrice;
    private String mFormattedAudioPrice;
    private String mFormattedAudioActionPrice;
    private int mCountPage;
    /**
     * Purchasing is enabled separately per format; both short constructors set both flags to true.
     */
    private boolean mPurchasesEnabled;
    private boolean mAudioPurchasesEnabled;
    private String mImageUrl;
    private int mActionId;
    private ArrayList<Integer> mCategoriesId;
    private String mAudioDuration;
    private int mPublisherId;
    private int mBookTypeId;
    /**
     * Held as an int, so the largest size it can hold is 2147483647 bytes.
     */
    private int mAudioSizeInBytes;
    private boolean mShowBookInLibrary;
    private boolean mShowAudioBookInLibrary;


    /**
     * These four fields start as empty strings and false in the main constructor and change only
     * through their setters.
     */
    private String mBookSku;
    private String mBookSkuAudio;
    private boolean mBookPurchased;
    private boolean mAudioPurchased;

    /**
     * Builds a placeholder that has only an image URL: id 0, empty strings, null author and
     * category lists, action ACTION_ID and both purchases enabled. Because mAuthors is null,
     * getAuthorsString and addAuthor throw NullPointerException on such an object.
     */
    public Book(String imageUrl){
        this(0, "", null, null, "", "", "", "", 0, true, true,
                imageUrl, "", 0, ACTION_ID, 0, 0, false, false);
    }

    /**
     * Same placeholder values as the image constructor, but keyed by id with an empty image URL;
     * the author list is null here too.
     */
    public Book(int id){
            this(id, "", null, null, "", "", "", "", 0, true, true,
                     "", "", 0, ACTION_ID, 0, 0, false, false);
    }


    /**
     * Stores every argument as given; the author and category lists are kept by reference, so
     * changes made later by the caller or by addAuthor are seen on both sides.
     */
    public Book(int id, String name,
                ArrayList<Author> authors,
                ArrayList<Integer> categoriesId,
                String formattedBookPrice,
                String formattedBookActionPrice,
                String formattedAudioPrice,
                String formattedAudioActionPrice,
                int countPage,
                boolean purchasesEnabled,
                boolean audioPurchasesEnabled,
                String imageUrl,
                String audioDuration,
                int publisherId,
                int actionId,
                int bookTypeId,
                int audioSizeInBytes,
                boolean showInLibrary,
                boolean showAudioBookInLibrary){
        mBookSku = "";
        mBookSkuAudio = "";
        mBookPurchased = false;
        mAudioPurchased = false;
        mId = id;
        mName = name;
        mAuthors = authors;
        mCategoriesId = categoriesId;
        mFormattedBookFirstPrice = formattedBookPrice;
        mFormattedBookActionPrice = formattedBookActionPrice;
        mFormattedAudioPrice = formattedAudioPrice;
        mFormattedAudioActionPrice = formattedAudioActionPrice;
        mCountPage = countPage;
        mPurchasesEnabled = purchasesEnabled;
        mAudioPurchasesEnabled = audioPurchasesEnabled;
        mImageUrl = imageUrl;
        mAudioDuration = audioDuration;
        mPublisherId = publisherId;
        mActionId = actionId;
        mBookTypeId = bookTypeId;
        mAudioSizeInBytes = audioSizeInBytes;
        mShowBookInLibrary = showInLibrary;
        mShowAudioBookInLibrary = showAudioBookInLibrary;
    }

    public void setBookSku(String sku){
        mBookSku = sku;
    }

    public String getBookSku(){
        return mBookSku;
    }

    public String getAudioSku(){
        return mBookSkuAudio;
    }

    public void setAudioSku(String sku){
        mBookSkuAudio = sku;
    }

    public int getId() {
        return mId;
    }

    public String getName() {
        return mName;
    }

    public ArrayList<Author> getAuthors() {
        return mAuthors;
    }

    /**
     * Joins author names with a comma and a space and no trailing separator: authors A, B, C give
     * "A, B, C", one author gives just that name, and an empty list gives "".
     */
    public String getAuthorsString() {
        StringBuilder sb = new StringBuilder("");
        int authorsCount = mAuthors.size();

        for (int i = 0; i < authorsCount; i++){
            sb.append(mAuthors.get(i).getName());
            // Leaves out the separator only after the last name.
            if (i != authorsCount - 1){
                sb.append(", ");
            }

        }
        return sb.toString();
    }

    public void setBookPurchasedState(boolean state){
        mBookPurchased = state;
    }

    public boolean isPurchased(){
        return mBookPurchased;
    }

    public void setAudioPurchased(boolean state){
        mAudioPurchased = state;
    }

    public boolean isPurchasedAudio(){
        return mAudioPurchased;
    }

    public String getImageUrl() {
        return mImageUrl;
    }

    public String getFormattedBookActionPrice() {
        return mFormattedBookActionPrice;
    }

    public String getFormattedBookFirstPrice(){
        return mFormattedBookFirstPrice;
    }

    /**
     * Returns the action price when the action id equals ACTION_ID (0), otherwise the first price;
     * with a first price "10" and an action price "8", action 1 yields "10" and action 0 yields
     * "8".
     */
    public String getFormattedBookUsingPrice(){
        if (mActionId == ACTION_ID){
            return mFormattedBookActionPrice;
        } else {
            return mFormattedBookFirstPrice;
        }
    }

    /**
     * Same rule for the audio edition: ACTION_ID picks the audio action price, and any other id
     * picks the regular audio price.
     */
    public String getAudioBookUsingPrice(){
        if (mActionId == ACTION_ID){
            return mFormattedAudioActionPrice;
        } else {
            return mFormattedAudioPrice;
        }
    }

    public int getActionId() {
        return mActionId;
    }

    public ArrayList<Integer> getCategoriesId(){
        return mCategoriesId;
    }

    public String getFormattedAudioPrice() {
        return mFormattedAudioPrice;
    }

    public String getFormattedAudioActionPrice() {
        return mFormattedAudioActionPrice;
    }

    public int getCountPage() {
        return mCountPage;
    }

    public boolean isPurchasesEnabled() {
        return mPurchasesEnabled;
    }

    public boolean isAudioPurchasesEnabled() {
        return mAudioPurchasesEnabled;
    }

    public String getAudioDuration() {
        return mAudioDuration;
    }

    public int getPublisherId() {
        return mPublisherId;
    }

    public int getBookTypeId() {
        return mBookTypeId;
    }

    public int getAudioSize(){
        return mAudioSizeInBytes;
    }

    public boolean isShowBookInLibrary(){
        return mShowBookInLibrary;
    }

    public boolean isShowAudioBookInLibrary(){
        return mShowAudioBookInLibrary;
    }

    /**
     * The two tables share almost the same columns; saved_books also has the two purchase flags
     * and a sort key.
     */
    public static final String SAVED_TABLE_NAME = "saved_books";

    public static final String TABLE_NAME = "books";

    /**
     * Booleans are stored as INTEGER columns and the table has no primary key, so inserting the
     * same book twice gives two rows.
     */
    public static final String TABLE_CREATE_QUERY = "CREATE TABLE " + TABLE_NAME +
            "(" + ID_TAG + " INTEGER, " +
            NAME_TAG + " TEXT, " +
            NAME_UPPER_CASE_TAG + " TEXT, " +
            FORMATTED_BOOK_PRICE_TAG + " TEXT, " +
            FORMATTED_BOOK_ACTION_PRICE_TAG + " TEXT, " +
            FORMATTED_AUDIO_PRICE_TAG + " TEXT, " +
            FORMATTED_AUDIO_ACTION_PRICE_TAG + " TEXT, " +
            COUNT_PAGE_TAG + " INTEGER, " +
            PURCHASES_ENABLED_TAG + " INTEGER, " +
            AUDIO_PURCHASES_ENABLED_TAG + " INTEGER, " +
            IMAGE_URL_TAG + " TEXT, " +
            AUDIO_DURATION_TAG + " TEXT, " +
            ACTION_ID_TAG + " INTEGER, " +
            BOOK_TYPE_ID_TAG + " INTEGER, " +
            AUDIO_SIZE_TAG + " INTEGER, " +
            SHOW_BOOK_IN_LIBRARY_TAG + " INTEGER, " +
            SHOW_AUDIO_BOOK_IN_LIBRARY_TAG + " INTEGER," +
            SKU_BOOK_TAG + " TEXT, " +
            SKU_AUDIO_BOOK_TAG + " TEXT " +
            ");";

    /**
     * Unlike books, this table ends with an INTEGER PRIMARY KEY AUTOINCREMENT column, so each
     * inserted row gets a key larger than any used before in the table, which records insertion
     * order.
     */
    public static final String SAVED_TABLE_CREATE_QUERY = "CREATE TABLE " + SAVED_TABLE_NAME +
            "(" + ID_TAG + " INTEGER, " +
            NAME_TAG + " TEXT, " +
            NAME_UPPER_CASE_TAG + " TEXT, " +
            FORMATTED_BOOK_PRICE_TAG + " TEXT, " +
            FORMATTED_BOOK_ACTION_PRICE_TAG + " TEXT, " +
            FORMATTED_AUDIO_PRICE_TAG + " TEXT, " +
            FORMATTED_AUDIO_ACTION_PRICE_TAG + " TEXT, " +
            COUNT_PAGE_TAG + " INTEGER, " +
            PURCHASES_ENABLED_TAG + " INTEGER, " +
            AUDIO_PURCHASES_ENABLED_TAG + " INTEGER, " +
            IMAGE_URL_TAG + " TEXT, " +
            AUDIO_DURATION_TAG + " TEXT, " +
            ACTION_ID_TAG + " INTEGER, " +
            BOOK_TYPE_ID_TAG + " INTEGER, " +
            AUDIO_SIZE_TAG + " INTEGER, " +
            SHOW_BOOK_IN_LIBRARY_TAG + " INTEGER, " +
            SHOW_AUDIO_BOOK_IN_LIBRARY_TAG + " INTEGER, "
            +BOOK_PURCHASED_TAG + " INTEGER, "
            + AUDIO_BOOK_PURCHASED_TAG + " INTEGER, "
            +SKU_BOOK_TAG + " TEXT, "
            +SKU_AUDIO_BOOK_TAG + " TEXT, "
            + SORTED_VALUE_TAG + " INTEGER PRIMARY KEY AUTOINCREMENT"
            + ");";

    //string resource id of the action label
    public int getActionNameId(){
        // ACTION_ID maps to text_15, the novelty id to text_16 and the best seller id to text_17;
        // editors' choice, void and any unknown id fall through to text_void.
        if (mActionId == ACTION_ID){
            return R.string.text_15;
        } else if (mActionId == ACTION_NOVELTY_ID){
            return R.string.text_16;
        } else if (mActionId == ACTION_BEST_SELLER_ID){
            return R.string.text_17;
        }
        return R.string.text_void;
    }

    /**
     * Returned when an action has no image; Android never assigns 0 as a resource id, so callers
     * can test for it.
     */
    public static int DEFAULT_RESOURCE_ID = 0;

    /**
     * Gives the promo, new or bestseller drawable for actions 0, 1 and 4, otherwise
     * DEFAULT_RESOURCE_ID.
     */
    public int getListActionImageId(){
        if (mActionId == ACTION_ID){
            return R.drawable.promo_icon;
        } else if (mActionId == ACTION_NOVELTY_ID){
            return R.drawable.new_icon;
        } else if (mActionId == ACTION_BEST_SELLER_ID){
            return R.drawable.bestseller;
        }
        return DEFAULT_RESOURCE_ID;
    }

    /**
     * Same mapping as getListActionImageId, but returning the round icon drawables.
     */
    public int getCurrentBookActionImageId(){
        if (mActionId == ACTION_ID){
            return R.drawable.promo_book_round_icon;
        } else if (mActionId == ACTION_NOVELTY_ID){
            return R.drawable.new_book_round_icon;
        } else if (mActionId == ACTION_BEST_SELLER_ID){
            return R.drawable.bestseller_round_blue_icon;
        }
        return DEFAULT_RESOURCE_ID;
    }

    /**
     * Unlike the image methods, the fallback here is colorRed2, the same colour as ACTION_ID, so
     * every action id yields a real colour resource.
     */
    public int getListActionTextColorId(){
        if (mActionId == ACTION_ID){
            return R.color.colorRed2;
        } else if (mActionId == ACTION_NOVELTY_ID){
            return R.color.colorYellow2;
        } else if (mActionId == ACTION_BEST_SELLER_ID){
            return R.color.colorBlue3;
        }
        return R.color.colorRed2;
    }

    /**
     * Appends to the list given to the constructor; it needs a non-null author list, which neither
     * short constructor supplies.
     */
    public void addAuthor(Author author){
        mAuthors.add(author);
    }

}

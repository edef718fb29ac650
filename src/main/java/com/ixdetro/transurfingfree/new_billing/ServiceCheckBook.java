/*
 * Verifies one purchased book with the remote server on a worker thread and, when the server
 * confirms it, records the book as purchased in the local database. The caller packs every input
 * into the intent action as one string, in this order: response-data marker, purchase JSON,
 * signature marker, signature, book-type marker, type, SKU marker, SKU. The SKU finds the local
 * book id. The JSON, signature, type and id are then posted as a form, and a JSON reply with
 * status "0" triggers the database write.
 */
package com.ixdetro.transurfingfree.new_billing;

import android.app.IntentService;
import android.content.Intent;
import android.os.IBinder;

import com.ixdetro.transurfingfree.handlers.ServiceClient;
import com.ixdetro.transurfingfree.model.data.BookAllInformation;
import com.ixdetro.transurfingfree.model.data.RestoreBook;
import com.ixdetro.transurfingfree.model.persistent.DBManager;
import com.ixdetro.transurfingfree.model.persistent.PreferencesManager;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class ServiceCheckBook extends IntentService {
    /**
     * These markers separate the fields inside the intent action. onHandleIntent skips each one by
     * a hard-coded length, 17 for the response marker and 13 for the others, so changing a
     * marker's text means changing those offsets too.
     */
    public  static final String TAG_SKU = "this_book_sku";
    public  static final String TAG_RESPONCE_DATA = "response_data_pro";
    public static final String TAG_SIGNATURE = "signature_pro";
    public static final String TAG_BOOK_TYPE = "book_type_pro";

    private final String TAG = "trans2018";
    DBManager dbManager;
    PreferencesManager preferencesManager;

    public ServiceCheckBook() {
        super(ServiceCheckBook.class.getName());

    }

    /**
     * Runs before any intent is handled, so the preferences and database helpers are ready in
     * onHandleIntent.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        preferencesManager = new PreferencesManager(this);
        dbManager = DBManager.getInstance(this);
    }



    @Override
    protected void onHandleIntent(Intent intent) {
        // Without an action there is nothing to parse.
        if(intent.getAction() == null) return;

        // The SKU is everything after the last SKU marker, e.g. an action ending in
        // "this_book_skucom.ixdetro.transurfingfree.b3" yields "com.ixdetro.transurfingfree.b3".
        String whoIsBook = intent.getAction().substring(intent.getAction().lastIndexOf(TAG_SKU) + 13,intent.getAction().length());

        dbManager.open();
        BookAllInformation book = dbManager.getBookAllInformationBySku(whoIsBook, true);
        dbManager.close();
        // An unknown SKU has no local book to verify, so nothing is sent.
        if (book == null) return;
        String idBook = String.valueOf(book.getCurrentBook().getId());
        // Each field runs from the end of its marker to the start of the next marker, matching the
        // order in which the action was concatenated.
        String responce = intent.getAction().substring(intent.getAction().lastIndexOf(TAG_RESPONCE_DATA) + 17,intent.getAction().indexOf(TAG_SIGNATURE));
        String signature  = intent.getAction().substring(intent.getAction().lastIndexOf(TAG_SIGNATURE) + 13,intent.getAction().indexOf(TAG_BOOK_TYPE));
        String bookType  = intent.getAction().substring(intent.getAction().lastIndexOf(TAG_BOOK_TYPE) + 13,intent.getAction().lastIndexOf(TAG_SKU));

        HttpClient httpclient = new DefaultHttpClient();

        // Создаем HttpPost
        HttpPost httppost = new HttpPost(ServiceClient.server("https://app.vendor.example/android/verifyandroidbilling"));

        // Добавляем нужные данные
        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
        nameValuePairs.add(new BasicNameValuePair("app_id", String.valueOf(51)));
        nameValuePairs.add(new BasicNameValuePair("hash", preferencesManager.getUserHash()));
        nameValuePairs.add(new BasicNameValuePair("book_type", bookType));
        nameValuePairs.add(new BasicNameValuePair("id_book", idBook));
        nameValuePairs.add(new BasicNameValuePair("response_data", responce));
        nameValuePairs.add(new BasicNameValuePair("signature", signature));


        try {
            // If encoding fails, the request still goes out, without a form body.
            httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        String result;
        try {
            HttpResponse resp = httpclient.execute(httppost);
            // Получаем ответ от сервера
            result = EntityUtils.toString(resp.getEntity());

            // An empty reply counts as no answer, and nothing is recorded.
            if (!result.equals("")) {
                try {
                    JSONObject jo = new JSONObject(result);
                    boolean isSuccess = false;
                    String idBookCheck;
                    String type;
                    // Only status "0" counts as success. book_type and id_book are read even on
                    // failure, and a missing key raises JSONException, which skips the write.
                    if (jo.getString("status").equals("0")) {
                        isSuccess = true;
                    }
                    type = jo.getString("book_type");
                    idBookCheck = jo.getString("id_book");
                    if (isSuccess) {
                        //добавляем в бд купленные книги
                        RestoreBook restoreBook = new RestoreBook(Integer.valueOf(idBookCheck),Integer.valueOf(type) );
                        // The record uses the id and type returned by the server, not the locally
                        // derived values.
                        dbManager.addPurchasedBooksByIdsAndBookType(restoreBook);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public IBinder onBind(Intent arg0) {
        return null;
    }
}

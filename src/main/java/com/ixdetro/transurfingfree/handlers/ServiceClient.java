/*
 * Static HTTP client for the bookstore backend. Endpoint templates are built from BASE_URL and
 * APP_ID. Most calls fill a template with String.format, fetch it through sendGetRequest and hand
 * the body text to JsonParser. Purchase checks post form fields instead. Book download encrypts a
 * time-stamped id into the URL and streams the response into a private file. Transport failures
 * come back as empty strings or false rather than exceptions.
 */
package com.ixdetro.transurfingfree.handlers;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.ixdetro.transurfingfree.R;
import com.ixdetro.transurfingfree.model.data.Book;
import com.ixdetro.transurfingfree.model.data.JsonResult;
import com.ixdetro.transurfingfree.model.data.RecommendedApplication;
import com.ixdetro.transurfingfree.model.data.RestoreBook;
import com.ixdetro.transurfingfree.reader.Base64;
import com.ixdetro.transurfingfree.reader.Base64DecoderException;
import com.ixdetro.transurfingfree.utils.AESHelper;
import com.ixdetro.transurfingfree.utils.AppUtil;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

public class ServiceClient {

    /**
     * Sent to the server in every template and POST as app_id.
     */
    public static final int APP_ID = 51;
    /**
     * Computed once when the class loads, so the transurfing.server property must be set before
     * ServiceClient is first used; a later change does not alter these constants.
     */
    public static final String BASE_URL = server("http://app.ebookstore.example");
    /**
     * Placeholders such as %1$s are positional and filled in by String.format.
     */
    public static final String GETID_BY_KEY = BASE_URL + "/api4/GetBookIdByProductKey?key=%1$s&app_id=" + APP_ID;

    public static final String LOAD_MAIN_DATA_URL = BASE_URL + "/api4/data?app_id=" + APP_ID + "&date=0";

    public static final String CHECK_BOOK_PURCHASE_URL = BASE_URL + "/android/verifyandroidbilling";

    public static final String GET_SERVER_UNIX_TIME = BASE_URL + "/api4/time";

    /**
     * Milliseconds; it is applied only as a connect timeout, and reading uses the connection's
     * default read timeout.
     */
    public static final int TIME_OUT = 1000;

    /**
     * The device id is appended raw to this URL.
     */
    private static final String INIT_DEVICE_URL = BASE_URL + "/api4/checkUDID?UDID=";
    private static final String REGISTER_TEMP_USER = BASE_URL + "/api4/registertemp?app_id=" + APP_ID + "&udid=%1$s";
    /**
     * The query ends with an empty timezone parameter; only the email is URL-encoded by callers.
     */
    private static final String REGISTER_NEW_USER_URL = BASE_URL + "/api4/register?login=%1$s&password=%2$s&hash=%3$s&app_id=" + APP_ID + "&timezone=";
    private static final String RESTORE_PASSWORD_URL = BASE_URL + "/api4/restorepassword?login=%1$s";
    private static final String AUTHORIZATION_USER_URL = BASE_URL + "/api4/login?login=%1$s&password=%2$s&app_id=" + APP_ID;

    private static final String GET_BOOK_DESCRIPTION_URL = BASE_URL + "/api4/getbookdata?app_id=" + APP_ID + "&id_book=%1$s&date=0";
    /**
     * book_type 0 selects an ebook and 1 an audio book; the same two templates serve both SKU
     * lookup and adding a free book.
     */
    private static final String GET_BOOK_SKU_URL = BASE_URL + "/api4/beforePurchase?hash=%1$s&app_id=" + APP_ID + "&book_type=0&id_book=%2$s&";
    private static final String GET_AUDIO_SKU_URL = BASE_URL + "/api4/beforePurchase?hash=%1$s&app_id=" + APP_ID + "&book_type=1&id_book=%2$s&";

    private static final String GET_MY_BOOKS_URL = BASE_URL + "/api4/restore?hash=%1$s&udid=%2$s&app_id=" + APP_ID;
    private static final String GET_RECOMMENDATION_APPS_URL = BASE_URL + "/api4/getrecommendations?date=0&device=%1$s&app_id=" + APP_ID + "&platform=android";
    private static final String LOAD_BOOK_BY_ID_URL = BASE_URL + "/api4/epub?id_book=%1$s";

    private static final String GET_REQUEST_TAG = "GET";
    private static final int BUFFER_LENGTH = 1024;

    /**
     * The one server setting: when the system property transurfing.server holds a base address
     * (e.g. http://127.0.0.1:8080), it replaces the scheme, host and port of url, keeping the path.
     * Read at call time; unset, url is returned unchanged.
     */
    public static String server(String url) {
        String base = System.getProperty("transurfing.server");
        if (base == null || base.isEmpty()) {
            return url;
        }
        // Drops a trailing slash so that appending a path such as "/api4/time" does not give "//".
        if (base.endsWith("/")) {
            base = base.substring(0, base.length() - 1);
        }
        int hostStart = url.indexOf("://");
        int pathStart = url.indexOf('/', hostStart < 0 ? 0 : hostStart + 3);
        return pathStart < 0 ? base : base + url.substring(pathStart);
    }

    /* Method for send GET and POST http request and return server answer*/
    public static String sendGetRequest(String url) {
        // readLine drops line breaks, so a multi-line body comes back joined. On an IOException,
        // including the one getInputStream throws for an error status, whatever was read so far
        // (usually "") is returned.
        StringBuilder answer = new StringBuilder();
        HttpURLConnection connection;
        try {
            URL object = new URL(url);
            connection = (HttpURLConnection) object.openConnection();
            connection.setRequestMethod(GET_REQUEST_TAG);
            connection.setConnectTimeout(TIME_OUT);
            BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
            String line;
            while ((line = reader.readLine()) != null) {
                answer.append(line);
            }
            reader.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return answer.toString();
    }

    /**
     * Behaves the same as sendGetRequest.
     */
    public static String sendGetRequestForGoogle(String url) {
        StringBuilder answer = new StringBuilder();
        HttpURLConnection connection = null;
        try {
            URL object = new URL(url);
            connection = (HttpURLConnection) object.openConnection();
            connection.setRequestMethod(GET_REQUEST_TAG);
            connection.setConnectTimeout(TIME_OUT);
            BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
            String line;
            while ((line = reader.readLine()) != null) {
                answer.append(line);
            }
            reader.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return answer.toString();
    }

    /**
     * Posts form-encoded purchase data for verification, with book_type set to Book.TYPE_BOOK_ID;
     * String.valueOf turns a null hash into "null".
     */
    public static String sendPostRequest(String responsData, String signature, String userHash, int bookId) {
        HttpClient httpclient = new DefaultHttpClient();
        HttpPost httpPost = new HttpPost(CHECK_BOOK_PURCHASE_URL);
        List<NameValuePair> parameters = new ArrayList<NameValuePair>();
        parameters.add(new BasicNameValuePair("app_id", String.valueOf(APP_ID)));
        parameters.add(new BasicNameValuePair("hash", String.valueOf(userHash)));
        parameters.add(new BasicNameValuePair("book_type", String.valueOf(Book.TYPE_BOOK_ID)));
        parameters.add(new BasicNameValuePair("id_book", String.valueOf(bookId)));
        parameters.add(new BasicNameValuePair("response_data", responsData));
        parameters.add(new BasicNameValuePair("signature", signature));
        try {
            httpPost.setEntity(new UrlEncodedFormEntity(parameters));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        try {
            // On an IOException the method returns "", which the check methods treat as failure.
            return EntityUtils.toString(httpclient.execute(httpPost).getEntity());
        } catch (IOException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Differs from sendPostRequest only in sending Book.TYPE_AUDIO_BOOK_ID as book_type.
     */
    public static String sendPostRequestAudio(String responsData, String signature, String userHash, int bookId) {
        HttpClient httpclient = new DefaultHttpClient();
        HttpPost httpPost = new HttpPost(CHECK_BOOK_PURCHASE_URL);
        List<NameValuePair> parameters = new ArrayList<NameValuePair>();
        parameters.add(new BasicNameValuePair("app_id", String.valueOf(APP_ID)));
        parameters.add(new BasicNameValuePair("hash", String.valueOf(userHash)));
        parameters.add(new BasicNameValuePair("book_type", String.valueOf(Book.TYPE_AUDIO_BOOK_ID)));
        parameters.add(new BasicNameValuePair("id_book", String.valueOf(bookId)));
        parameters.add(new BasicNameValuePair("response_data", responsData));
        parameters.add(new BasicNameValuePair("signature", signature));
        try {
            httpPost.setEntity(new UrlEncodedFormEntity(parameters));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        try {
            return EntityUtils.toString(httpclient.execute(httpPost).getEntity());
        } catch (IOException e) {
            e.printStackTrace();
        }
        return "";
    }

    /* ****Not Asynk Methods for call from asynk task***** */

    //device register methods
    public static String initDevice(String deviceId) {
        String answer = sendGetRequest(INIT_DEVICE_URL + deviceId);
        return JsonParser.parseResultInitDevice(answer);
    }

    public static JsonResult registerNewUser(String email, String passHash, String userHash) {
        // Uri.encode protects characters such as "@" and "+" in the email; passHash and userHash
        // go in unencoded.
        String answer = sendGetRequest(String.format(REGISTER_NEW_USER_URL, Uri.encode(email), passHash, userHash));
        return JsonParser.parseResultRegisterNewUser(answer);
    }

    public static JsonResult registerTempUser(String deviceId) {
        String answer = sendGetRequest(String.format(REGISTER_TEMP_USER, deviceId));
        return JsonParser.parseResultRegisterTempUser(answer);
    }

    public static JsonResult authorizationUser(String email, String passHash) {
        String answer = sendGetRequest(String.format(AUTHORIZATION_USER_URL, Uri.encode(email), passHash));
        return JsonParser.parseResultAuthorizationUser(answer);
    }

    public static JsonResult restorePass(String email) {
        String answer = sendGetRequest(String.format(RESTORE_PASSWORD_URL, Uri.encode(email)));
        return JsonParser.parseRestorePass(answer);
    }

    //books concrete methods
    public static String getBookDescription(int id) {
        String answer = sendGetRequest(String.format(GET_BOOK_DESCRIPTION_URL, id));
        return JsonParser.parseBookDescription(answer);
    }

    public static ArrayList<RecommendedApplication> getRecommendedApplications(Context context) {
        // device is 1 on a phone and 0 otherwise. The URL gets device ^ 1, which is 0 for a phone
        // and 1 for a tablet, while the parser gets true for a phone.
        int device = context.getResources().getBoolean(R.bool.device_is_phone) ? 1 : 0;
        String answer = sendGetRequest(String.format(GET_RECOMMENDATION_APPS_URL, device ^ 1));
        return JsonParser.parseRecommendedApplications(answer, device != 0);
    }

    //books(epub & audio) loader method
    public static boolean loadBookById(Context context, int id) throws Base64DecoderException {
        // Builds "<server time>_<id>" (for id 42, "<time>_42"), then encrypts it with AESHelper
        // and Base64-encodes it.
        String serverUnixTime = sendGetRequest(GET_SERVER_UNIX_TIME);
        String idEncode = JsonParser.parseServerUnixTime(serverUnixTime) + "_" + id;
        idEncode = Base64.encode(AESHelper.encrypt(idEncode, "YOUR_SECRET_KEY_"));
        char[] chars = idEncode.toCharArray();
        StringBuilder result = new StringBuilder();
        for (char cha : chars) {
            // percent-encode characters that are not safe in the query string
            if (AESHelper.isSpecialCharacter(cha)) {
                result.append('%').append(AESHelper.charToHex(cha));
            } else {
                result.append(cha);
            }
        }
        // The encoded token becomes id_book, and the result is whether the download fully
        // succeeded.
        String url = String.format(LOAD_BOOK_BY_ID_URL, result.toString());
        return loadBookByUrl(context, url, id);
    }

    public static boolean loadBookByUrl(Context context, String url, int id) {

        // The download target comes from AppUtil.getPrivateBookFileById, so each book id maps to
        // its own file.
        File privetBookFile = AppUtil.getPrivateBookFileById(context, id);
        int count;
        try {
            // This replaces the process-wide default cookie handler with one that accepts all
            // cookies, affecting later HttpURLConnections in the app.
            CookieHandler.setDefault(new CookieManager(null, CookiePolicy.ACCEPT_ALL));
            URL myFileUrl = new URL(url);
            URLConnection conection = myFileUrl.openConnection();
            conection.setConnectTimeout(TIME_OUT);
            conection.connect();
            // The bytes are read from a stream opened by myFileUrl.openStream(), buffered at 8 KB
            // and copied in 1 KB chunks until read returns -1.
            InputStream input = new BufferedInputStream(myFileUrl.openStream(), BUFFER_LENGTH * 8);
            OutputStream output = new FileOutputStream(privetBookFile);
            byte data[] = new byte[BUFFER_LENGTH];
            while ((count = input.read(data)) != -1) {
                output.write(data, 0, count);
            }
            output.flush();
            output.close();
            input.close();
        } catch (Exception e) {
            e.printStackTrace();
            if (privetBookFile.isFile() && privetBookFile.exists()) {
                privetBookFile.delete();

            }
            return false;
        }
        return true;

    }

    //bookstore methods
    public static String getPurchaseSkuByBookId(String hash, int bookId) {
        // Returns whatever JsonParser.parseBookSku extracts from the beforePurchase answer.
        String answer = sendGetRequest(String.format(GET_BOOK_SKU_URL, hash, bookId));
        return JsonParser.parseBookSku(answer);
    }

    public static String getPurchaseSkuByAudioId(String hash, int bookId) {
        String answer = sendGetRequest(String.format(GET_AUDIO_SKU_URL, hash, bookId));
        return JsonParser.parseBookSku(answer);
    }

    public static boolean checkPurchasedBookIsSuccess(String responsData, String signature, String hash, int bookId) {
        String answer = sendPostRequest(responsData, signature, hash, bookId);
        // An empty answer means the POST failed or the server returned nothing, and it counts as
        // not verified.
        if (TextUtils.isEmpty(answer)) {
            return false;
        }
        return JsonParser.parseCheckPurchasedBookIsSuccess(answer);
    }

    public static boolean checkPurchasedAudioIsSuccess(String responsData, String signature, String hash, int bookId) {
        String answer = sendPostRequestAudio(responsData, signature, hash, bookId);
        if (TextUtils.isEmpty(answer)) {
            return false;
        }
        return JsonParser.parseCheckPurchasedBookIsSuccess(answer);
    }

    public static boolean addFreeBookToMyBookInServer(String hash, int bookId) {
        // Calls the same endpoint as getPurchaseSkuByBookId but reads the answer as a free-book
        // add result.
        String answer = sendGetRequest(String.format(GET_BOOK_SKU_URL, hash, bookId));
        if (TextUtils.isEmpty(answer)) {
            return false;
        }
        return JsonParser.parseAddedFreeBookIsSuccess(answer);
    }

    public static boolean addFreeBookToMyBookInServerAudio(String hash, int bookId) {
        String answer = sendGetRequest(String.format(GET_AUDIO_SKU_URL, hash, bookId));
        if (TextUtils.isEmpty(answer)) {
            return false;
        }
        return JsonParser.parseAddedFreeBookIsSuccess(answer);
    }

    public static ArrayList<RestoreBook> loadMyBooksId(String userHash, String deviceId) {
        // The result may be null or empty; RestorePurchasedService checks for both.
        String answer = sendGetRequest(String.format(GET_MY_BOOKS_URL, userHash, deviceId));
        return JsonParser.parseMyBooksId(answer);
    }

    public static boolean checkPurchasedBookIsSuccessMulti(String responsData, String signature, String hash, Book book, String bookSku) {
        String answer = "";
        // Picks the audio route only when bookSku equals the book's audio SKU; any other value
        // goes to the ebook route. bookSku must not be null.
        if (bookSku.equals(book.getAudioSku())) {
            answer = sendPostRequestAudio(responsData, signature, hash, book.getId());
        } else {
            answer = sendPostRequest(responsData, signature, hash, book.getId());
        }
        if (TextUtils.isEmpty(answer)) {
            return false;
        }
        return JsonParser.parseCheckPurchasedBookIsSuccess(answer);
    }
}

/*
 * Runs one full data refresh on a background worker thread. It first makes sure a device id and a
 * temporary user hash exist in preferences. It then downloads a single JSON response, parses it
 * into books, categories, authors, collections, sliders, publishers and book sort orders, and
 * writes each list into the database in that order. Progress is reported through broadcasts that
 * carry a phase id and a percentage. The device id is also mirrored in a text file on external
 * storage, so it can be read back when preferences hold none.
 */
package com.ixdetro.transurfingfree.handlers;

import android.app.IntentService;
import android.content.Intent;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import com.ixdetro.transurfingfree.model.data.Author;
import com.ixdetro.transurfingfree.model.data.Book;
import com.ixdetro.transurfingfree.model.data.BookSort;
import com.ixdetro.transurfingfree.model.data.Category;
import com.ixdetro.transurfingfree.model.data.Collection;
import com.ixdetro.transurfingfree.model.data.JsonResult;
import com.ixdetro.transurfingfree.model.data.Publisher;
import com.ixdetro.transurfingfree.model.data.Slider;
import com.ixdetro.transurfingfree.model.persistent.DBManager;
import com.ixdetro.transurfingfree.model.persistent.PreferencesManager;
import com.ixdetro.transurfingfree.utils.DateUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.ArrayList;

public class UpdateMainDataService extends IntentService {

    /**
     * Receivers must register for this action; every broadcast carries its extras under the two
     * keys below.
     */
    public static final String BROADCAST_ACTION_TAG = "com.ixdetro.transurfingfree.UpdateMainDataReceiverAction";

    public static final String CURRENT_PHASE_ID_TAG = "current_phase_id";
    public static final String EXECUTED_PERCENTAGE = "executed_percentage";

    /**
     * Phases are sent in the order 1 to 6, and phase 5 covers collections, sliders, publishers and
     * book sort together.
     */
    public static final int PHASE_LOADING_LIBRARY_ID = 1;
    public static final int PHASE_SAVED_BOOKS_ID = 2;
    public static final int PHASE_SAVED_CATEGORIES_ID = 3;
    public static final int PHASE_SAVED_AUTHORS_ID = 4;
    public static final int PHASE_SAVED_COLLECTIONS_ID = 5;
    public static final int PHASE_FINISH_ID = 6;

    public UpdateMainDataService(String name) {
        super(name);
    }

    /**
     * The system creates services through a public no-argument constructor, so this one passes the
     * class name as the worker thread name.
     */
    public UpdateMainDataService() {
        super(UpdateMainDataService.class.getName());
    }

    @Override
    protected void onHandleIntent(Intent intent) {

        // The first broadcast goes out with 0 before any network or disk work starts.
        sendMessageToActivity(PHASE_LOADING_LIBRARY_ID, 0);

        // init device or user hash
        PreferencesManager preferencesManager = new PreferencesManager(this);
        String savedUdid = preferencesManager.getDeviceUDID();
        String userHash = preferencesManager.getUserHash();
        // The device id is looked up in preferences first, then in the shared file, and only then
        // requested from the server; the result is written to the file and saved to preferences.
        if (savedUdid.equals("")) {
            savedUdid = readFile();
            if (savedUdid.equals("")) {
                // initDevice is only reached with an empty value, when neither preferences nor the
                // file had an id.
                savedUdid = ServiceClient.initDevice(savedUdid);
            }
            writeToFile(savedUdid);

            preferencesManager.setDeviceUDID(savedUdid);
        }
        // This runs after the device id is settled because registration sends it; if registration
        // does not succeed, the hash stays empty and the next run tries again.
        if (TextUtils.isEmpty(userHash)) {
            JsonResult registerTempUserJsonResult = ServiceClient.registerTempUser(savedUdid);
            if (registerTempUserJsonResult.isResultIsSuccess()) {
                preferencesManager.setUserHash(registerTempUserJsonResult.getNewUserHash());
            }
        }

        // get data from server
        String queryData = ServiceClient.server("http://app.example/api4/data?app_id=YOUR_APP_ID&date=0");
        // This single response string is fetched once and every parser below reads from it.
        String jsonFullResponse = ServiceClient.sendGetRequest(queryData);

        // save data to db
        DBManager database = DBManager.getInstance(this);
        // The database must be open before the update calls and is closed only after the last one;
        // an exception before close also skips the date key and the finish broadcast.
        database.open();

        // saved books
        sendMessageToActivity(PHASE_SAVED_BOOKS_ID, 0);
        // Each dataset reports 0 before parsing and 50 after parsing, before it is written.
        ArrayList<Book> bookList = JsonParser.parseBooks(jsonFullResponse);
        sendMessageToActivity(PHASE_SAVED_BOOKS_ID, 50);
        database.updateBooks(bookList);

        // saved categories
        sendMessageToActivity(PHASE_SAVED_CATEGORIES_ID, 0);
        ArrayList<Category> listCategory = JsonParser.parseCategories(jsonFullResponse);
        sendMessageToActivity(PHASE_SAVED_CATEGORIES_ID, 50);
        database.updateCategories(listCategory);

        // saved authors
        sendMessageToActivity(PHASE_SAVED_AUTHORS_ID, 0);
        ArrayList<Author> authorsList = JsonParser.parseAuthors(jsonFullResponse);
        sendMessageToActivity(PHASE_SAVED_AUTHORS_ID, 50);
        database.updateAuthors(authorsList);

        // saved collections
        sendMessageToActivity(PHASE_SAVED_COLLECTIONS_ID, 0);
        ArrayList<Collection> listCollection = JsonParser.parseCollections(jsonFullResponse);
        sendMessageToActivity(PHASE_SAVED_COLLECTIONS_ID, 25);
        database.updateCollections(listCollection);

        // saved sliders
        sendMessageToActivity(PHASE_SAVED_COLLECTIONS_ID, 15);
        ArrayList<Slider> listSlider = JsonParser.parseSliders(jsonFullResponse);
        sendMessageToActivity(PHASE_SAVED_COLLECTIONS_ID, 30);
        database.updateSliders(listSlider);

        // saved publishers
        sendMessageToActivity(PHASE_SAVED_COLLECTIONS_ID, 45);
        ArrayList<Publisher> listPublisher = JsonParser.parsePublisher(jsonFullResponse);
        sendMessageToActivity(PHASE_SAVED_COLLECTIONS_ID, 60);
        database.updatePublishers(listPublisher);

        // saved books sort
        sendMessageToActivity(PHASE_SAVED_COLLECTIONS_ID, 75);
        ArrayList<BookSort> booksSortsList = JsonParser.parseBooksSort(jsonFullResponse);
        sendMessageToActivity(PHASE_SAVED_COLLECTIONS_ID, 90);
        database.updateBooksSort(booksSortsList);

        database.close();

        // The date key is stored only after all data has been written, so it marks a completed
        // load.
        preferencesManager.setDateKeyLastLoadedData(DateUtil.getCurrentDateKey());

        sendMessageToActivity(PHASE_FINISH_ID, 100);
    }

    /**
     * Returns an empty string when the file is absent; lines are joined without separators, so
     * "ab" and "cd" on two lines give "abcd".
     */
    public String readFile() {
        String rootPath = Environment.getExternalStorageDirectory().getPath();
        File parentFile = new File(rootPath + "/.SharedAppData");
        File file = new File(parentFile, "transurfing.txt");
        String udid = "";
        if(file.exists()) {
            StringBuilder text = new StringBuilder();
            try {
                BufferedReader br = new BufferedReader(new FileReader(file));
                String line;
                while ((line = br.readLine()) != null) {
                    text.append(line);
                }
                br.close();
            } catch (IOException e) {
                // read errors are ignored; whatever was read so far is returned
            }

            udid = text.toString();
        }
        return  udid;
    }

    /**
     * Creates the folder if needed and writes only when the file does not exist yet, so an id
     * already in the file is never replaced; write failures are only logged.
     */
    public void writeToFile(String udid) {
        String rootPath = Environment.getExternalStorageDirectory().getPath();
        File parentFile = new File(rootPath+"/.SharedAppData");
        if (!parentFile.exists()) {
            parentFile.mkdirs();
        }

        File file = new File(parentFile.getAbsolutePath(), "transurfing.txt");

        if(!file.exists()){
            try {
                file.createNewFile();
                FileOutputStream fos=new FileOutputStream(file);
                OutputStreamWriter outputStreamWriter = new OutputStreamWriter(fos);
                outputStreamWriter.append(udid);
                outputStreamWriter.close();
                fos.flush();
                fos.close();
            } catch (IOException e) {
                Log.e("Exception", "File write failed: " + e.toString());
            }
        }
    }

    /**
     * Sends one broadcast per call, and the percentage is passed on without any range check.
     */
    public void sendMessageToActivity(int currentPhaseId, int executedPercentage) {
        Intent intentToSend = new Intent(BROADCAST_ACTION_TAG);
        intentToSend.putExtra(CURRENT_PHASE_ID_TAG, currentPhaseId);
        intentToSend.putExtra(EXECUTED_PERCENTAGE, executedPercentage);
        sendBroadcast(intentToSend);
    }

}

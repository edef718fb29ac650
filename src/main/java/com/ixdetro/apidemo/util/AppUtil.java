/*
 * Static helpers the panel uses for identity and housekeeping. getAdId settles the advertising id
 * by checking, in order, a text file on external storage, the stored profile fields and Google
 * Play services. It then writes the id back to whichever of the file and the profile lacked it.
 * The other helpers read manifest meta-data, find which installed app's provider answers for the
 * ad id, build SHA-1 session ids, show a result toast and read the app version.
 */
package com.ixdetro.apidemo.util;

import android.Manifest;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.ixdetro.apidemo.OwlyPanel;
import com.ixdetro.apidemo.custom.enums.ProfileFields;
import com.ixdetro.apidemo.data.AppInfo;
import com.ixdetro.apidemo.data.OwlyPanelProfile;
import com.ixdetro.apidemo.model.db.tables.RecordProfileFields;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class AppUtil {
    /**
     * A static synchronized method locks on the AppUtil class, so concurrent calls run one at a
     * time over the file and the profile.
     */
    public synchronized static String getAdId(OwlyPanel owlyPanel) {
        String result = null;
        boolean existsInFile = false;
        if (ContextCompat.checkSelfPermission(owlyPanel.mContext,
                Manifest.permission.READ_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED) {
            File file = new File(Environment.getExternalStorageDirectory().toString()
                    .concat("/.IxdeTro/owlyapiadid.txt"));
            if (file.exists()) {
                StringBuilder text = new StringBuilder();
                try (BufferedReader br = new BufferedReader(new FileReader(file))) {
                    String line;
                    while ((line = br.readLine()) != null) {
                        text.append(line);
                    }
                    // An empty file counts as absent here, but because it still exists, the write
                    // step below leaves it as it is.
                    existsInFile = text.length() > 0;
                    if (existsInFile) {
                        result = text.toString();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        boolean existsInDB = false;
        List<RecordProfileFields> profileFields = owlyPanel.dataBase.
                recordProfileFieldsDao().getAllProfileFields();
        // existsInDB is set by any owlyAdID row, but that row's value is used only when the file
        // gave nothing.
        for (RecordProfileFields rec : profileFields) {
            switch (rec.name) {
                case "owlyAdID": {
                    existsInDB = true;
                    if (result == null) result = rec.value;
                    break;
                }
            }
        }

        // Play services is asked only when neither the file nor the profile held an id; if it
        // throws one of the caught exceptions, result stays null.
        if (result == null) {
            try {
                AdvertisingIdClient.Info advertisingIdInfo =
                        AdvertisingIdClient.getAdvertisingIdInfo(owlyPanel.mContext);
                result = advertisingIdInfo.getId();
            } catch (GooglePlayServicesNotAvailableException | GooglePlayServicesRepairableException | IOException e) {
                e.printStackTrace();
            }
        }

        // Assigned before the profile save below, whose update-profile request sends it. Assigned
        // even when result is null, clearing any earlier value.
        owlyPanel.userAdID = result;
        // Nothing is saved for a null id, and null is returned.
        if (result != null) {
            //SAVE PROCESS
            if (!existsInFile && ContextCompat.checkSelfPermission(owlyPanel.mContext,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    == PackageManager.PERMISSION_GRANTED) {
                String filePath = Environment.getExternalStorageDirectory().getPath().concat("/.IxdeTro");
                File dir = new File(filePath);
                boolean isDirCreated = dir.exists();
                if (!isDirCreated) {
                    isDirCreated = dir.mkdirs();
                }
                if (isDirCreated) {
                    File myFile = new File(dir.getAbsolutePath(), "owlyapiadid.txt");
                    if (!myFile.exists()) {
                        try {
                            boolean isFileCreated = myFile.createNewFile();
                            if (isFileCreated) {
                                FileOutputStream fOut = new FileOutputStream(myFile);
                                OutputStreamWriter outputStreamWriter = new OutputStreamWriter(fOut);
                                outputStreamWriter.append(result);
                                outputStreamWriter.close();
                                fOut.flush();
                                fOut.close();
                            }
                        } catch (IOException e) {
                            Log.e("Exception", "File write failed: " + e.toString());
                        }
                    }
                }
            }

            // The id is saved to the profile only when no owlyAdID row existed, so an id found in
            // the file or in Play services is copied in once.
            if (!existsInDB) {
                new OwlyPanelProfile.Builder().setField(ProfileFields.owlyAdID, result).save();
            }
        }
        return result;
    }


    /**
     * Reads the manifest meta-data string stored under the OwlyApi key; null when that key is
     * absent.
     */
    public static String getDeveloperToken(Context context) {
        return getManifestMetaData(context, "OwlyApi");
    }

    /**
     * Returns the provider authority to use: the first other app's owlypanelprovider authority
     * whose owlyAdID query returns a row, else this app's own. For package com.example.app with no
     * match, that gives com.example.app.owlypanelprovider.
     */
    public static String getDeveloperIdentifier(Context context) {
        ArrayList<String> identifiers = new ArrayList<>();
        PackageManager pm = context.getPackageManager();
        try {
            // providers is null for apps that declare none, hence the skip; any exception ends the
            // scan but keeps the authorities already found.
            final List<PackageInfo> packages = pm.getInstalledPackages(PackageManager.GET_PROVIDERS);
            for (final PackageInfo packageInfo : packages) {

                final ProviderInfo[] providers = packageInfo.providers;
                if (providers == null) continue;

                for (final ProviderInfo providerInfo : providers) {
                    if (providerInfo != null && providerInfo.authority != null) {
                        if (providerInfo.authority.contains("owlypanelprovider")) {
                            // This app's own authority is left out so that only other apps are
                            // probed; it serves as the fallback at the end.
                            if (!providerInfo.authority.equals(context.getPackageName()
                                    .concat(".")
                                    .concat("owlypanelprovider"))) {
                                identifiers.add(providerInfo.authority);
                            }
                        }
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            //ignore
        }

        // Authorities are tried in the order the package manager listed them; the first whose
        // cursor has at least one row wins.
        for (String identifier : identifiers) {
            Uri uri = Uri.parse("content://"
                    .concat(identifier).concat("/")
                    .concat("owlyPanelPath").concat("/")
                    .concat(String.valueOf(ProfileFields.owlyAdID)));
            try {
                Cursor cursor = context.getContentResolver().query(uri,
                        new String[]{"param_value"},
                        null, null, null);
                if (cursor != null) {
                    if (cursor.moveToFirst()) {
                        cursor.close();
                        return identifier;
                    }
                    cursor.close();
                }
            } catch (IllegalArgumentException ex) {
                ex.printStackTrace();
                //ignore
            }
        }
        return context.getPackageName()
                .concat(".")
                .concat("owlypanelprovider");
    }

    /**
     * Returns the string this app's manifest holds under key; a missing key or a non-string value
     * also gives null.
     */
    public static String getManifestMetaData(Context context, String key) {
        String value = null;
        try {
            ApplicationInfo ai = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            // Stays null when the package lookup fails or the manifest has no meta-data.
            value = ai.metaData == null ? null : ai.metaData.getString(key);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return value;
    }

    /**
     * Hashes the epoch milliseconds followed by two seven-digit random numbers into 40 hex
     * characters; for example, 12345 ms with 1000000 and 2000000 hashes 1234510000002000000.
     */
    public static String generateSessionId() {
        Random rand = new Random();
        String cacheString = String.valueOf(System.currentTimeMillis())
                .concat(String.valueOf(generateRandom(1000000, 9999999, rand)))
                .concat(String.valueOf(generateRandom(1000000, 9999999, rand)));
        return getSha1Hex(cacheString);
    }

    public static String getSha1Hex(String clearString) {
        try {
            MessageDigest messageDigest = MessageDigest.getInstance("SHA-1");
            messageDigest.update(clearString.getBytes("UTF-8"));
            byte[] bytes = messageDigest.digest();
            StringBuilder buffer = new StringBuilder();
            for (byte b : bytes) {
                // Adding 0x100 forces three hex digits, and substring(1) keeps the last two: byte
                // 0x0A gives 266, then 10a, then 0a; byte -1 masks to 255, then 1ff, then ff.
                buffer.append(Integer.toString((b & 0xff) + 0x100, 16).substring(1));
            }
            return buffer.toString();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Returns a value from aStart inclusive to aEnd exclusive, so 1000000 and 9999999 give 1000000
     * to 9999998; aEnd must exceed aStart or nextInt throws.
     */
    public static long generateRandom(int aStart, int aEnd, Random randomV) {
        long fraction = randomV.nextInt(aEnd - aStart);
        return fraction + aStart;
    }

    public static void showToastResult(OwlyPanel owlyPanel, String text, boolean res) {
        // The Russian word for success or failure is appended with no space, so the caller's text
        // has to end with its own separator.
        Toast.makeText(owlyPanel.mContext, text + (res ? "успешно" : "неуспешно"), Toast.LENGTH_SHORT).show();
    }

    /**
     * Returns the installed version name and version code as strings, or undefined for both if the
     * package is not found.
     */
    public static AppInfo getAppInfo(OwlyPanel pan) {
        try {
            PackageInfo pInfo = pan.mContext.getPackageManager().getPackageInfo(pan.mContext.getPackageName(), 0);
            return new AppInfo(pInfo.versionName, String.valueOf(pInfo.versionCode));
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return new AppInfo("undefined","undefined");
        }
    }
}

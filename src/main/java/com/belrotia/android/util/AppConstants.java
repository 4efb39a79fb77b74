/*
 * Holds app-wide constants and stateless helpers: the server address and auth header, database
 * names and versions, and role, election-type, status-code and request-code numbers. The helpers
 * validate email, hide the soft keyboard, reformat UTC timestamps, abbreviate large counts,
 * Base64-encode images as JPEG, save a bitmap as a PNG file and read a bundled JSON asset. Apart
 * from the read-only suffix table used by format, the helpers keep no state. Most of them catch
 * their exceptions and return null or the unchanged input rather than throwing.
 */
package com.belrotia.android.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.util.Base64;
import android.util.Log;
import android.util.Patterns;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.NavigableMap;
import java.util.TimeZone;
import java.util.TreeMap;

public class AppConstants {

    public static final String BASE_URL = "https://api.example/";

    /**
     * Holds an entire Authorization value, with the Basic scheme word included.
     */
    public static final String AUTHORIZATION_TOKEN = "Basic YOUR_AUTHORIZATION_TOKEN";

    /**
     * Absolute path of the databases directory inside this package's private data area.
     */
    public final static String DBLOCATION = "/data/data/com.belrotia.android/databases/";

    public static final int PRESIDENTIAL = 1;
    public static final int GOVERNORSHIP = 2;

    public static final int ROLE_APP_USER = 2;
    public static final int ROLE_SUPER_AGENT = 3;

    public static final int INVALID = 400;
    public static final int UNAUTHORIZED = 401;
    public static final int OUTDATED_VERSION = 406;
    public static final int RESULT_LOCKED = 409;
    public static final int SERVER_ERROR = 500;
    public static final int SHOW_LOADER = 226;
    public static final int SUCCESS = 200;
    public static final int SUCCESS_NO_CONTENT = 204;

    public static final String APP_VERSION = "1.0.5";

    public static final String APP_DATABASE_NAME = "AppDB.sqlite";
    public static final int APP_DATABASE_VERSION = 1;

    public static final String PU_DATABASE_NAME = "PUDB.sqlite";
    public static final int PU_DATABASE_VERSION = 1;

    public static final String SMS = "08000000000";

    public static final int MOST_RECENT = 1;
    public static final int MOST_TALKED = 2;
    public static final int MOST_VIEWS = 3;

    /**
     * Index i holds the label for sort value i + 1, so this order must stay aligned with
     * MOST_RECENT, MOST_TALKED and MOST_VIEWS.
     */
    public static String[] sortByArray = {
            "Most recent",
            "Most talked",
            "Most views"
    };

    public static int IMAGE = 1;
    public static int VIDEO = 2;

    public static final int REQUEST_CODE_SELECT_IMAGE = 21;
    public static final int REQUEST_CODE_TAKE_IMAGE = 22;
    public static final int REQUEST_CODE_SELECT_VIDEO = 23;
    public static final int REQUEST_CODE_TAKE_VIDEO = 24;

    public static final int INCIDENT_LIMIT = 10;

    public static final int FILTER_REQUEST_CODE = 31;
    public static final int INCIDENT_TYPE_REQUEST_CODE = 11;
    public static final int STATE_REQUEST_CODE = 12;
    public static final int LGA_REQUEST_CODE = 13;
    public static final int WARD_REQUEST_CODE = 14;
    public static final int POLLING_UNIT_REQUEST_CODE = 15;

    /**
     * The pattern has no required integer digit and at most two fraction digits. So 3.14159
     * formats as 3.14, 2.0 as 2 and 0.5 as .5, with DecimalFormat's default half-even rounding.
     */
    public static final DecimalFormat df2 = new DecimalFormat(".##");

    /**
     * A null input is rejected up front. Anything else must match the platform email pattern in
     * full, not merely contain an address.
     */
    public static final boolean isValidEmail(CharSequence target) {
        if (target == null) {
            return false;
        } else {
            return Patterns.EMAIL_ADDRESS.matcher(target).matches();
        }
    }

    /**
     * Hides the soft keyboard by asking the input method service to close it for the window of the
     * focused view.
     */
    public static void hideKeyboard(Activity activity) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(
                Activity.INPUT_METHOD_SERVICE);
        //Find the currently focused view, so we can grab the correct window token from it.
        View view = activity.getCurrentFocus();
        //If no view currently has focus, create a new one, just so we can grab a window token from it
        if (view == null) {
            // The fallback view gives the call a token source when nothing has focus, so
            // hideSoftInputFromWindow is still reached instead of dereferencing null.
            view = new View(activity);
        }
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    @SuppressLint("SimpleDateFormat")
    public static String convertDate(String dateString) {
        // The trailing Z is matched as literal text, not parsed as an offset, so the UTC zone set
        // below is what places the instant correctly. Input without the three millisecond digits
        // fails to parse.
        SimpleDateFormat inputFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
        inputFormat.setTimeZone(TimeZone.getTimeZone("UTC"));

        Date date = null;
        try {
            date = inputFormat.parse(dateString);

            // The output formatter keeps the device's default zone and locale, so the instant
            // renders as local time on a 12-hour clock with an AM/PM marker.
            SimpleDateFormat outputFormat = new SimpleDateFormat("MMM dd, yyyy hh:mm a");

            return outputFormat.format(date);
        } catch (ParseException e) {
            e.printStackTrace();
            // Unparseable text is returned unchanged so the caller can still display it.
            return dateString;
        }
    }

    @SuppressLint("SimpleDateFormat")
    public static String convertDateComment(String dateString) {
        SimpleDateFormat inputFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
        inputFormat.setTimeZone(TimeZone.getTimeZone("UTC"));

        Date date = null;
        try {
            date = inputFormat.parse(dateString);

            SimpleDateFormat outputFormat = new SimpleDateFormat("MMM dd, yyyy hh:mm a");

            return outputFormat.format(date);
        } catch (ParseException e) {
            e.printStackTrace();
            return dateString;
        }
    }

    @SuppressLint("SimpleDateFormat")
    public static String convertUTCDate(String incidentDateTime) {
        try {
            SimpleDateFormat inputFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
            inputFormat.setTimeZone(TimeZone.getTimeZone("UTC"));

            SimpleDateFormat outputFormat = new SimpleDateFormat("MMM dd, yyyy hh:mm a");
            outputFormat.setTimeZone(TimeZone.getDefault());

            return outputFormat.format(inputFormat.parse(incidentDateTime));
        } catch (Exception e) {
            return incidentDateTime;
        }
    }

    /**
     * Abbreviation thresholds, each a power of 1000 mapped to its suffix. A TreeMap is used so
     * floorEntry can pick the largest threshold not above a value.
     */
    private static final NavigableMap<Long, String> suffixes = new TreeMap<Long, String>();
    static {
        suffixes.put(1_000L, "K");
        suffixes.put(1_000_000L, "M");
        suffixes.put(1_000_000_000L, "G");
        suffixes.put(1_000_000_000_000L, "T");
        suffixes.put(1_000_000_000_000_000L, "P");
        suffixes.put(1_000_000_000_000_000_000L, "E");
    }

    public static String format(long value) {
        // Negating Long.MIN_VALUE overflows back to itself, so the value is nudged up by one
        // before the sign is stripped on the next line.
        if (value == Long.MIN_VALUE) return format(Long.MIN_VALUE + 1);
        if (value < 0) return "-" + format(-value);
        if (value < 1000) return Long.toString(value); //deal with easy case

        // For 1234 the floor entry is 1000/K. For 999999 it is still 1000/K, which ends up as
        // 999K.
        Map.Entry<Long, String> e = suffixes.floorEntry(value);
        Long divideBy = e.getKey();
        String suffix = e.getValue();

        // Dividing by a tenth of the threshold keeps one extra digit: 1234 / 100 = 12, read as 1.2
        // before the suffix, and 123456 / 100 = 1234.
        long truncated = value / (divideBy / 10); //the number part of the output times 10
        // A decimal is shown only for results under 10 whose tenths digit is nonzero. 12 gives
        // 1.2K; 50 gives 5K because 5.0 equals 5; 1234 gives 123K with the fraction dropped.
        boolean hasDecimal = truncated < 100 && (truncated / 10d) != (truncated / 10);
        return hasDecimal ? (truncated / 10d) + suffix : (truncated / 10) + suffix;
    }

    public static String getStringFile(String pictureAbsolutePath) {
        String encodedFile = null;
        try {
            // BitmapFactory returns null for a missing or undecodable file. The
            // NullPointerException that compress then throws is caught, so the method returns
            // null.
            Bitmap bitmap = BitmapFactory.decodeFile(pictureAbsolutePath);
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            // Re-encodes as JPEG at quality 100 whatever the source format was. Base64.DEFAULT
            // output contains line breaks.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
            byte[] b = baos.toByteArray();
            encodedFile = Base64.encodeToString(b, Base64.DEFAULT);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return encodedFile;
    }

    /**
     * Same encoding as the path overload, but starting from an in-memory bitmap. A null bitmap
     * also ends in null.
     */
    public static String getStringFile(Bitmap bitmap) {
        String encodedFile = null;
        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
            byte[] b = baos.toByteArray();
            encodedFile = Base64.encodeToString(b, Base64.DEFAULT);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return encodedFile;
    }

    @SuppressLint("SimpleDateFormat")
    public static String createImageFromBitmap(Bitmap bitmap) {
        String fileUploadDirectory = Environment.getExternalStorageDirectory().toString();
        String myDir = fileUploadDirectory + "/Zabe/Uploads";
        File folder = new File(myDir);
        // The folder under external storage is created if needed. The timestamp has one-second
        // resolution, so two saves in the same second target the same name and the later one
        // overwrites the file.
        folder.mkdirs();
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date());

        File file = new File(folder, "IMG_" + timeStamp + ".png");

        Log.e("myDir", folder.toString());
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // PNG is lossless, so the quality argument has no effect. The whole image is buffered in
        // memory before any file is opened.
        bitmap.compress(Bitmap.CompressFormat.PNG, 0 /*ignored for PNG*/, bytes);
        byte[] bitmapData = bytes.toByteArray();

        //write the bytes in file
        try (FileOutputStream fos = new FileOutputStream(file)) {
            fos.write(bitmapData);
            fos.flush();
            // Returns the written file's path. Try-with-resources closes the stream on success and
            // failure alike, and either caught exception yields null.
            return file.toString();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return null;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    public static String loadJSONFromAsset(Context applicationContext) {
        String json = null;
        try {
            // Reads the bundled asset named PU Data.json in one pass, sizing the buffer from
            // available(), and decodes it as UTF-8. Any IOException gives null.
            InputStream is = applicationContext.getAssets().open("PU Data.json");
            int size = is.available();
            byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();
            json = new String(buffer, "UTF-8");
        } catch (IOException ex) {
            ex.printStackTrace();
            return null;
        }
        return json;
    }
}

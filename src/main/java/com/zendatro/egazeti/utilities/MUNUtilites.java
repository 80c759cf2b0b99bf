/*
 * Static helpers for date and YouTube-duration formatting, Tanzanian phone number checks,
 * single-key preference stores, asset copying and directory deletion, AES text encryption, JSON
 * flattening, money formatting and local broadcasts. Each setter clears its own SharedPreferences
 * file before writing, so every file holds one key, and the matching getter falls back to an empty
 * string or 0.
 */
package com.zendatro.egazeti.utilities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.util.Base64;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.zendatro.egazeti.models.CategoryItem;
import com.zendatro.egazeti.models.MUNDatabaseAdapter;
import com.valrevio.or_dvir.easysettings.pojos.EasySettings;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.TimeZone;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONException;
import org.json.JSONObject;

public class MUNUtilites extends Activity {
    /**
     * A pool of 36 characters, lowercase letters and digits, that getRandomString draws from.
     */
    private static final String ALLOWED_CHARACTERS = "0123456789qwertyuiopasdfghjklzxcvbnm";

    /**
     * Formats the current time with the given pattern in the default locale and time zone; an
     * invalid pattern makes the SimpleDateFormat constructor throw IllegalArgumentException.
     */
    public static String getDateTime(String dateFormat){

        SimpleDateFormat sdf = new SimpleDateFormat(dateFormat, Locale.getDefault());
        return sdf.format(new Date());
    }
    /**
     * Deletes dir and everything under it depth first and returns whether dir itself was deleted.
     * A missing dir yields false. When listFiles returns null, as for a plain file, it returns
     * true without deleting anything. Failed child deletions leave dir non-empty, so the final
     * delete fails.
     */
    public static boolean deleteAllFilesInGivenDirectory(File dir) {
        if (dir.exists()) {
            File[] files = dir.listFiles();

            if (files == null) {
                return true;
            }
            for (int i = 0; i < files.length; i++) {
                if (files[i].isDirectory()) {
                    deleteAllFilesInGivenDirectory(files[i]);
                } else {
                    files[i].delete();
                }
            }
        }
        return (dir.delete());
    }

    /**
     * Builds a string of the given length by picking uniformly from ALLOWED_CHARACTERS with
     * java.util.Random. A size of zero gives an empty string, and a negative size makes the
     * StringBuilder constructor throw.
     */
    public static String getRandomString(int sizeOfRandomString) {
        Random random = new Random();
        StringBuilder sb = new StringBuilder(sizeOfRandomString);
        for (int i = 0; i < sizeOfRandomString; ++i)
            sb.append(ALLOWED_CHARACTERS.charAt(random.nextInt(ALLOWED_CHARACTERS.length())));
        return sb.toString();
    }

    /**
     * clear() wipes whatever this file held, so it only ever has this one key. The disk write
     * happens later, but getPublicationLanguage sees the new value at once.
     */
    public static void configurePublicationLanguage(Context context, String language) {
        SharedPreferences sharedPref = context.getSharedPreferences
                ("clickePublicationLanguagePrefs", Context
                        .MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.clear();
        editor.putString("clickedPublicationLanguage", language);

        // Use apply() instead of commit()
        editor.apply();
    }

    public static String getPublicationLanguage(Context context) {
        SharedPreferences sharedPref = context.getSharedPreferences
                ("clickePublicationLanguagePrefs", Context
                        .MODE_PRIVATE);
        return sharedPref.getString("clickedPublicationLanguage", "");

    }

    /**
     * Same single-key pattern as the language store. The getter returns 0 when no id was saved, so
     * a stored 0 can't be told apart from an unset value.
     */
    public static void configureClickedPublication(Context context, int providerId) {
        SharedPreferences sharedPref = context.getSharedPreferences("clickedPublicationPrefs",
                Context
                .MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.clear();
        editor.putInt("clickedPublicationId", providerId);

        // Use apply() instead of commit()
        editor.apply();
    }

    public static int getClickedPublicationId(Context context) {
        SharedPreferences sharedPref = context.getSharedPreferences("clickedPublicationPrefs",
                Context
                .MODE_PRIVATE);
        return sharedPref.getInt("clickedPublicationId", 0);

    }

    /**
     * Saves the current page; the getter below falls back to 0 when none is stored.
     */
    public static void configureCurrentPageNumber(Context context, int pageNumber) {
        SharedPreferences sharedPref = context.getSharedPreferences("currentPageNumberPrefs",
                Context
                .MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.clear();
        editor.putInt("currentPageNumber", pageNumber);

        // Use apply() instead of commit()
        editor.apply();
    }

    public static int getCurrentPageNumber(Context context) {
        SharedPreferences sharedPref = context.getSharedPreferences("currentPageNumberPrefs", Context.MODE_PRIVATE);
        return sharedPref.getInt("currentPageNumber", 0);
    }

    /**
     * Paired with getPublicationCategory further down, which reads the same file and key and
     * defaults to an empty string.
     */
    public static void setPublicationCategory(Context context, String category) {
        SharedPreferences sharedPref = context.getSharedPreferences("clickedPublicationCategoryPrefs",
                Context
                .MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.clear();
        editor.putString("clickedPublicationCategory", category);

        // Use apply() instead of commit()
        editor.apply();
    }

    public static void setPublicationUri(Context context, String uri) {
        SharedPreferences sharedPref = context.getSharedPreferences("configurePublicationUriPrefs",
                Context
                .MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.clear();
        editor.putString("configuredPubUri", uri);

        // Use apply() instead of commit()
        editor.apply();
    }

    public static String getPublicationUri(Context context) {
        SharedPreferences sharedPref = context.getSharedPreferences("configurePublicationUriPrefs", Context
                .MODE_PRIVATE);
        return sharedPref.getString("configuredPubUri", "");
    }

    /**
     * Stored under the currentPubName key in currentPublicationNamePrefs; getPublicationFullPath
     * must use that same file and key to read it back.
     */
    public static void setPublicationFullPath(Context context, String fullPath) {
        SharedPreferences sharedPref = context.getSharedPreferences("currentPublicationNamePrefs",
                Context
                .MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.clear();
        editor.putString("currentPubName", fullPath);

        // Use apply() instead of commit()
        editor.apply();
    }

    public static String getPublicationFullPath(Context context) {
        SharedPreferences sharedPref = context.getSharedPreferences("currentPublicationNamePrefs", Context
                .MODE_PRIVATE);
        return sharedPref.getString("currentPubName", "");
    }

    public static String getPublicationCategory(Context context) {
        SharedPreferences sharedPref = context.getSharedPreferences
                ("clickedPublicationCategoryPrefs", Context
                        .MODE_PRIVATE);
        return sharedPref.getString("clickedPublicationCategory", "");

    }

    /**
     * Parses a UTC timestamp with milliseconds and a trailing Z and returns only its
     * year-month-day. The output formatter runs in the default time zone, so it prints the local
     * day of that instant. Text that doesn't parse is returned unchanged.
     */
    public static String removeTFromDate(String dateStr){
        TimeZone tz = TimeZone.getTimeZone("UTC");
        SimpleDateFormat inputFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
        SimpleDateFormat outputFormat = new SimpleDateFormat("yyyy-MM-dd");
        inputFormat.setTimeZone(tz);
        String result = "";
        Date date;
        try {
            date = inputFormat.parse(dateStr);
            result = outputFormat.format(date);
        } catch (ParseException e) {
            e.printStackTrace();
            // return line received
            result = dateStr;
        }

        return result;
    }

    /**
     * Reads versionName of this app's own package; any exception yields an empty string.
     */
    public static String currentAppVersionName(Context context){
        String currentVersion = "";
        try {
            currentVersion = context.getPackageManager().getPackageInfo(
                    context.getPackageName(),
                    0).versionName;
        } catch (Exception e) {
            currentVersion = "";
        }
        return currentVersion;
    }

    /**
     * Parses the same UTC timestamp format as removeTFromDate but returns Date.toString() in the
     * default time zone. Unparseable input gives an empty string, not the input.
     */
    public static String formatDate(String dateString) {
        SimpleDateFormat datePattern = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");

        datePattern.setTimeZone(TimeZone.getTimeZone("UTC"));
        try {

            Date date = datePattern.parse(dateString);

            return date.toString();
        }
        catch (ParseException e) {
            return "";
        }
    }

    /**
     * Reads the boolean under settings_language_key from the EasySettings preference store,
     * returning false when the key was never set.
     */
    public static boolean iSwahiliLanguage(Context context){
        boolean is_swahili_language_selected = false;
        SharedPreferences settings = EasySettings.retrieveSettingsSharedPrefs(context);
        is_swahili_language_selected = settings.getBoolean("settings_language_key", false);

        return is_swahili_language_selected;
    }

    /**
     * Parses a local timestamp without milliseconds or zone and prints the day name, day, month
     * name and year. SimpleDateFormat.parse needs only a matching prefix, so trailing text such as
     * fractional seconds is ignored. Input that doesn't match is returned as is.
     */
    public final static String formatDateToNormal(String inDate) {
        DateFormat inputFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
        DateFormat outputFormat = new SimpleDateFormat("EEE, dd MMM yyyy");
        String outputText = "";
        Date date = null;
        try {
            date = inputFormat.parse(inDate);
        } catch (ParseException e) {
            e.printStackTrace();
            // return line received
            return inDate;
        }
        outputText = outputFormat.format(date);
        return outputText;
    }

    /**
     * Turns the +255 prefix into a leading 0, so +255 followed by nine digits becomes 0 followed
     * by those nine digits; other strings pass through unchanged.
     */
    public static String formatPhoneNumber(String phone) {
      return (phone.startsWith("+255")) ? "0" + phone.substring(4) : phone;
    }

    /**
     * Hashes the string's bytes in the platform default charset with MD5 and appends each byte
     * through Integer.toHexString. It returns an empty string only when MD5 is unavailable.
     */
    public static String MD5_Hash(String s) {
        MessageDigest digest = null;
        try {
            digest = MessageDigest.getInstance("MD5");
            digest.update(s.getBytes());
            byte[] hash = digest.digest();
            StringBuilder hex = new StringBuilder();

            for (byte value : hash) {
                hex.append(Integer.toHexString(0xFF & value));
            }

            return hex.toString();

        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Flattens a JSON object into out, recursing into nested objects so their keys land at the top
     * level; a later key overwrites an earlier one with the same name. For example, status ok with
     * data holding message Done yields status=ok and message=Done. Returns the map it was given.
     */
    public static Map<String,String> parse(JSONObject json, Map<String,String> out) throws JSONException {
        Iterator<String> keys = json.keys();
        while(keys.hasNext()){
            String key = keys.next();
            String val = null;
            try{
                // getJSONObject throws for any value that isn't an object, and the catch below
                // takes that as the cue to store the value with getString instead.
                JSONObject value = json.getJSONObject(key);
                parse(value,out);
            }catch(Exception e){
                val = json.getString(key);
            }

            if(val != null){
                out.put(key,val);
            }
        }
        return out;
    }

    public static String getStringFromCursor(Cursor cursor,String colName){
        return cursor.getString(cursor.getColumnIndex(colName));
    }
    /**
     * Looks in the asset root for GazetiSample.pdf, matched ignoring case, and copies it to
     * /sdcard under the same name. It returns after the first successful copy; an open or write
     * error is logged and the loop moves on.
     */
    public static void CopyAssetsbrochure(Context context) {
        AssetManager assetManager = context.getAssets();

        String[] files = null;
        try {
            files = assetManager.list("");
        } catch (IOException e) {
            Log.e("tag", e.getMessage());
        }
        for (int i = 0; i < files.length; i++) {
            if (files[i].equalsIgnoreCase("GazetiSample.pdf")) {

                try (InputStream in = assetManager.open(files[i]);
                     OutputStream out = new FileOutputStream("/sdcard/" + files[i])) {
                    copyFile(in, out);
                    out.flush();
                    return;
                } catch (Exception e) {
                    Log.e("tag", e.getMessage());
                }
            }
        }
    }

    /**
     * Copies in 1024-byte chunks until read returns -1, writing only the bytes actually read.
     * Neither stream is closed here; the caller owns them.
     */
    private static void copyFile(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[1024];
        int read;
        while((read = in.read(buffer)) != -1){
            out.write(buffer, 0, read);
        }
    }

    /**
     * Base64-encodes the plain text, encrypts those bytes with AES using the key string's bytes as
     * the raw key, then Base64-encodes the output. A key that isn't 16, 24 or 32 bytes makes init
     * throw, and that or any other failure returns an empty string.
     */
    public static String encryptText(String cryptKey, String plainText) {
        String encryptedText="";
        try {
            String encodedText = Base64.encodeToString(plainText.getBytes(), Base64.DEFAULT);
            SecretKeySpec keySpec = new SecretKeySpec(cryptKey.getBytes(), "AES");
            Cipher cipher = Cipher.getInstance("AES");
            cipher.init(Cipher.ENCRYPT_MODE, keySpec);
            encryptedText = Base64.encodeToString(cipher.doFinal(encodedText.getBytes()),
                    Base64.DEFAULT);
        } catch (Exception e) {
            encryptedText = "";
        }

        return encryptedText;

    }

    /**
     * Sends two local broadcasts that carry the message under localNotificationStatus: first the
     * tab-switching one, then mainScreenLoadingNotification. Only receivers registered with
     * LocalBroadcastManager in this process get them.
     */
    public static void postMainScreenLoadingNotification(Context context, String message) {
        switchTabUIUpdate(context, message);
        Intent intent = new Intent("mainScreenLoadingNotification");
        // You can also include some extra data.
        intent.putExtra("localNotificationStatus", message);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    private static void switchTabUIUpdate(Context context, String message) {
        Intent intent = new Intent("tabsSwitchingLoadingNotification");
        intent.putExtra("localNotificationStatus", message);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    /**
     * Reverses encryptText: it Base64-decodes the input, decrypts it with the same raw AES key,
     * then Base64-decodes the result again. A wrong key, bad padding or malformed Base64 all give
     * an empty string.
     */
    public static String decryptText(String cryptKey, String cipherText) {
        String decryptedText = "";
        try {
            Cipher cipher = Cipher.getInstance("AES");
            SecretKeySpec keySpec = new SecretKeySpec(cryptKey.getBytes(), "AES");
            cipher.init(Cipher.DECRYPT_MODE, keySpec);
            byte[] decryptedData = cipher.doFinal(Base64.decode(cipherText, Base64.DEFAULT));
            String strDecrypted = new String(decryptedData);
            decryptedText = new String(Base64.decode(strDecrypted, Base64.DEFAULT));
        } catch (Exception e) {
            decryptedText = "";
        }
        return decryptedText;
    }

    /**
     * Passes the column name, the item's id and the purchases table name to checkItemById and
     * returns its answer.
     */
    public static boolean purchased(CategoryItem item, MUNDatabaseAdapter sqdb){
        return sqdb.checkItemById("publication_id", item
                .getItemId(), "user_purchased_publication_tracker_tb");
    }

    /**
     * Formats a whole amount with the default locale's currency pattern, using Tsh as the symbol,
     * comma grouping and no fraction digits. Where that pattern puts the symbol first, 15000
     * becomes Tsh 15,000.
     */
    public static String moneyFormat(int amount) {

        NumberFormat numberFormat = DecimalFormat.getCurrencyInstance();

        DecimalFormatSymbols decimalFormatSymbols = new DecimalFormatSymbols();
        decimalFormatSymbols.setCurrencySymbol("Tsh ");
        decimalFormatSymbols.setGroupingSeparator(',');
        decimalFormatSymbols.setMonetaryDecimalSeparator('.');

        numberFormat.setMaximumFractionDigits(0);

        ((DecimalFormat) numberFormat).setDecimalFormatSymbols(decimalFormatSymbols);

        return numberFormat.format(amount);
    }

    /**
     * Turns PT1H40M44S into 1:40:44. It drops the first two characters, then takes off hours,
     * minutes and seconds in that order. Minutes get two digits only when there are hours, seconds
     * always do, and a missing part becomes 0 or 00. So PT5M3S gives 5:03 and PT1H5S gives
     * 1:00:05.
     */
    public static String youtubeDurationTimeFormatter(String youTubeDuration){
        String sHour = "";
        String sMin = "";
        String sSec = "";
        String result = "";

        youTubeDuration =youTubeDuration.substring(2);
        int unitIndex = youTubeDuration.indexOf("H");
        if (unitIndex > -1){
            sHour = youTubeDuration.substring(0,unitIndex);
            youTubeDuration =youTubeDuration.substring(unitIndex);
            youTubeDuration =youTubeDuration.replace("H",""); //"PT1H40M44S"
        }

        unitIndex = youTubeDuration.indexOf("M");
        if (unitIndex > -1){
            sMin = youTubeDuration.substring(0,unitIndex);
            youTubeDuration =youTubeDuration.substring(unitIndex);
            youTubeDuration =youTubeDuration.replace("M",""); //"PT40M44S"
            if ((sHour.length() > 0) && (sMin.length() == 1)){
                sMin =0 + sMin;
            }
        }
        else
        {
            if (sHour.length() > 0){
                sMin ="00";
            }
            else
            {
                sMin = "0";
            }
        }
        unitIndex = youTubeDuration.indexOf("S");
        if (unitIndex > -1){
            sSec = youTubeDuration.substring(0,unitIndex);
            youTubeDuration =youTubeDuration.substring(unitIndex); //"PT44S"
            youTubeDuration =youTubeDuration.replace("S","");
            if (sSec.length() == 1){
                sSec = 0 + sSec ;
            }
        }
        else
        {
            sSec ="00";
        }


        if (sHour.length() > 0){
            result = sHour + ":" + sMin + ":" + sSec;
        }
        else
            result = sMin + ":" + sSec;

        return result;
    }


    /**
     * Accepts 12 digits starting with 255, 10 digits starting with 0, or 13 characters with a
     * leading + and digits after it. The outer test passes non-digit strings through to the inner
     * check, where only the + form can match. A 9-digit number fails.
     */
    public static boolean isValidPhoneNo(CharSequence phone) {
        boolean check;
        if ((phone.length() >= 10 && phone.length() <= 14) || !(phone.toString().matches("\\d+"))) {
            check = ((phone.toString().startsWith("255") && (phone.length() == 12)  && (phone.toString().matches ("\\d+"))) || ((phone.length() == 10) && (phone.toString().startsWith("0")) && (phone.toString().matches("\\d+"))) || ((phone.length() == 13) && (phone.toString().startsWith("+"))) && (phone.toString().substring(1).matches("\\d+")));
        } else {
            check = false;
        }
        return check;
    }

    /**
     * Returns a +255 form or Invalid. +255 needs 13 characters, 255 needs 12 and gets a + added,
     * and a leading 0 needs 10 and is replaced by +255. Any 9-character string gets +255 in front.
     * A wrong length with a known prefix shows a toast, and an unknown prefix shows the
     * Tanzania-only toast unless it starts with punctuation or a space.
     */
    public static String checkPhoneNumberValidity(Context context, String phone){
        String status = "Invalid";

        if (phone.startsWith("+255")){
            if (phone.length() == 13){
                status = phone;
            }
            else
            {
                MUNMessage.message(context, "Namba si sahihi, tafadhali jaribu tena");
            }
        }
        else if (phone.startsWith("255")){
            if (phone.length() == 12){
                status = "+" + phone;
            }
            else
            {
                MUNMessage.message(context, "Namba si sahihi, tafadhali jaribu tena");
            }
        }
        else if (phone.startsWith("0")){
            if (phone.length() == 10){
                status = "+255" + phone.substring(1);
            }
            else
            {
                MUNMessage.message(context, "Namba si sahihi, tafadhali jaribu tena");
            }
        }
        else if (phone.length() == 9){
            status = "+255" + phone;
        }
        else
        {
            if (phone.startsWith(".") || phone.startsWith(" ") || phone.startsWith("-") || phone.startsWith("_") || phone.startsWith(",")){
                MUNMessage.message(context, "Namba si sahihi, tafadhali jaribu tena");
            }
            else {
                MUNMessage.message(context, "Only Tanzania phone numbers are supported by now");
            }
        }
        return status;
    }
}

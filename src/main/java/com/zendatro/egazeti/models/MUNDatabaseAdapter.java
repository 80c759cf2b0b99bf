/*
 * Keeps the app's local data in one SQLite database: the nested helper holds the table DDL, builds
 * the schema in onCreate and steps an older stored version forward in onUpgrade, and the outer
 * adapter runs its inserts, updates, deletes and queries through the helper's single shared
 * instance. Writes copy a model's getters into ContentValues and return a row id or a changed-row
 * count; reads walk a Cursor and fill models through setters. Many methods take the table name as
 * an argument, since many publication tables share one column template. Two private mappers,
 * picked by argument order, build CategoryItem lists, and some calls add a missing language column
 * and retry.
 */
package com.zendatro.egazeti.models;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import com.zendatro.egazeti.utilities.MUNMessage;
import com.zendatro.paymentplans.models.SubscriptionItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Every adapter gets the same MUNDatabase from getInstance, so adapters built from different
 * contexts work on one helper and see each other's writes at once.
 */
public class MUNDatabaseAdapter {

    /**
     * Public so callers can reach the helper directly; it is the process-wide instance, not one
     * per adapter, so anything done to it through one adapter is seen by all of them.
     */
    public MUNDatabase helper;
    /**
     * Kept as given, which may be an Activity; within this class only deleteLastOldDataFromTable
     * uses it, to build an ImageHandler.
     */
    Context context;


    /**
     * The helper is looked up once here. On the first lookup in the process, getInstance keeps the
     * application context of this context, not the context itself, and later lookups ignore the
     * context they pass.
     */
    public MUNDatabaseAdapter(Context context) {
        helper = MUNDatabase.getInstance(context);
        this.context = context;
    }

    /**
     * Records one purchase row: the item id goes to publication_id and the provider id to
     * author_id, matching the columns of user_purchased_publication_tracker_tb.
     * SQLiteDatabase.insert returns the new _id, or -1 when the insert fails, for example when
     * table_name lacks one of these columns; created_at is filled by its default.
     */
    public long trackPurchase(CategoryItem item, String table_name) {

        ContentValues values = new ContentValues();
        values.put(MUNDatabase.COLUMN_PUBLICATION_ID, item.getItemId());
        values.put(MUNDatabase.COLUMN_AUTHOR_ID, item.getProviderId());
        values.put(MUNDatabase.COLUMN_PRICE, item.getPrice());
        return helper.getWritableDatabase().insert(table_name, null, values);
    }

    /**
     * Deletes every row whose column equals id, not only the first, and returns how many went. The
     * column name is pasted into the clause while the value is bound as an argument; a null id
     * becomes the text null through String.valueOf, so it never matches a SQL NULL.
     */
    public int deleteRowInTable(String table_name, String column_name, String id) {

        String where_clause = column_name + "=?";
        return helper.getWritableDatabase().delete(table_name, where_clause, new String[]{String.valueOf(id)});
    }

    /**
     * Sets the preference flag of the row whose _id is id; 1 marks it preferred, which is the
     * value getInternalStoredFiles filters on and maps to true. The id is an int concatenated into
     * the clause, so no binding is needed; the result is true only when at least one row changed,
     * false when no row has that _id.
     */
    public boolean updateSelectedDocumentPreferenceOnRow(int id, int status, String table_name) {

        ContentValues contentValues = new ContentValues();
        contentValues.put(MUNDatabase.COLUMN_INTERNAL_DOCUMENT_PREFERENCE_STATUS, status);
        return helper.getReadableDatabase().update(table_name, contentValues, "_id" + "=" + id, null) > 0;
    }


    /**
     * Builds DeviceFileItems from a device-files table, sorted by file name. status picks the
     * filter: preferred rows only, rows of one document type given by format, or every row; format
     * is used only by the second choice.
     */
    public ArrayList<DeviceFileItem> getInternalStoredFiles(String status, String format, String table_name) {

        String selection = null;
        String[] selectionArgs = null;
        // Any status outside the three labels leaves selection null and so returns every row, like
        // allBooksOnDevice; a null status throws NullPointerException, because a switch on a
        // String calls hashCode.
        switch (status) {
            case "userCurentPreferedReadings":
                // populateInternalFiles stores the Boolean preference, which SQLite keeps as 1 or
                // 0, so the literal 1 selects exactly the preferred rows.
                selection = MUNDatabase.COLUMN_INTERNAL_DOCUMENT_PREFERENCE_STATUS + "=1";
                break;
            case "userSelectedFormat":
                selection = MUNDatabase.COLUMN_DOCUMENT_TYPE + "=?";
                selectionArgs = new String[]{String.valueOf(format)};
                break;
            case "allBooksOnDevice":
                selection = null;

                break;
        }
        String columns[] = {MUNDatabase.UID_NAME, MUNDatabase.COLUMN_INTERNAL_FILE_PATH_NAME, MUNDatabase.COLUMN_INTERNAL_DOCUMENT_PREFERENCE_STATUS, MUNDatabase.COLUMN_INTERNAL_FILE_NAME, MUNDatabase.COLUMN_INTERNAL_FILE_HASH, MUNDatabase.COLUMN_DOCUMENT_TYPE};

        // Ordering by file_name ASC uses SQLite's default binary collation, so upper-case names
        // sort before lower-case ones, e.g. Zeta comes before alpha.
        Cursor cursor = helper.getReadableDatabase().query(table_name, columns, selection, selectionArgs, null, null, MUNDatabase.COLUMN_INTERNAL_FILE_NAME + " ASC");
        ArrayList<DeviceFileItem> downloadsList = new ArrayList<>();
        while (cursor.moveToNext()) {
            DeviceFileItem downloadedItem = new DeviceFileItem();
            String file_path_name = cursor.getString(cursor.getColumnIndex(MUNDatabase.COLUMN_INTERNAL_FILE_PATH_NAME));
            int uid = cursor.getInt(cursor.getColumnIndex(MUNDatabase.UID_NAME));
            String file_name = cursor.getString(cursor.getColumnIndex(MUNDatabase.COLUMN_INTERNAL_FILE_NAME));
            int preference_status = cursor.getInt(cursor.getColumnIndex(MUNDatabase.COLUMN_INTERNAL_DOCUMENT_PREFERENCE_STATUS));
            String doc_type = cursor.getString(cursor.getColumnIndex(MUNDatabase.COLUMN_DOCUMENT_TYPE));
            String hash = cursor.getString(cursor.getColumnIndex(MUNDatabase.COLUMN_INTERNAL_FILE_HASH));

            downloadedItem.setFilePathName(file_path_name);
            downloadedItem.setFileName(file_name);
            downloadedItem.setHash(hash);
            downloadedItem.setDocumentType(doc_type);
            // The row's _id becomes the preference id, which is the key
            // updateSelectedDocumentPreferenceOnRow matches when the flag is changed later.
            downloadedItem.setPreferenceId(uid);

            // Only the stored value 1 counts as preferred; 0 and any other number give false.
            if (preference_status == 1) {
                downloadedItem.setPreference(true);

            } else {
                downloadedItem.setPreference(false);
            }

            downloadsList.add(downloadedItem);

        }
        return downloadsList;
    }

    /**
     * Executes the statement unchanged, so whether an existing table is an error depends on the
     * caller's SQL carrying IF NOT EXISTS; a failing statement throws SQLException out of this
     * method.
     */
    public void createTableIfNotExist(String query) {
        helper.getWritableDatabase().execSQL(query);
    }

    /**
     * Opening the writable database first runs onCreate or onUpgrade when needed, so on success
     * the value returned is DATABASE_VERSION; a failed upgrade throws here instead of returning.
     */
    public int getDatabaseVersion() {
        return helper.getWritableDatabase().getVersion();

    }

    /**
     * Copies an AudioBook into one row with the column names of audio_book_tb. Its provider
     * constant is the same string provider_id used by the publication tables. Returns the new _id,
     * or -1 if the insert fails.
     */
    public long trackAudioBooks(AudioBook audioBook,String table_name) {

        ContentValues values = new ContentValues();

        values.put(MUNDatabase.AUDIO_ID, audioBook.getAudioId());
        values.put(MUNDatabase.AUDIO_NUMBER_OF_DOWNLOADS, audioBook.getNumberOfDownloads());
        values.put(MUNDatabase.COLUMN_AUDIO_BOOK_NAME, audioBook.getFileName());
        values.put(MUNDatabase.COLUMN_CORRESPONDING_PUBLICATIONS_ID, audioBook.getPublicationId());
        values.put(MUNDatabase.COLUMN_AUDIO_PROVIDER_ID, audioBook.getProviderId());
        values.put(MUNDatabase.COLUMN_COVER_URL, audioBook.getCoverUrl());
        values.put(MUNDatabase.COLUMN_READABLE_AUDIO_URL, audioBook.getAudioUrl());
        values.put(MUNDatabase.COLUMN_AUDIO_REQUEST_UUID, audioBook.getRequestUuid());
        return helper.getWritableDatabase().insert(table_name, null, values);
    }


    /**
     * Copies one static ad into a row with the names of static_ads_tb, where price is INTEGER and
     * both dates are kept as whatever strings the item holds. Rows are only appended, so
     * getCurrentStaticAds also walks earlier ads unless the table is cleared first.
     */
    public long poplulateStaticAds(StaticAdsItem adsItem, String table_name) {


        ContentValues values = new ContentValues();
        values.put(MUNDatabase.COLUMN_AD_REFERALURL, adsItem.getReferealUrl());
        values.put(MUNDatabase.COLUMN_AD_PHOTOURL, adsItem.getPhotoUrl());
        values.put(MUNDatabase.COLUMN_AD_ID, adsItem.getAdsId());
        values.put(MUNDatabase.COLUMN_AD_PRICE, adsItem.getPrice());
        values.put(MUNDatabase.COLUMN_AD_STARTDATE, adsItem.getStartDate());
        values.put(MUNDatabase.COLUMN_AD_ENDDATE, adsItem.getEndDate());
        return helper.getWritableDatabase().insert(table_name, null, values);
    }


    /**
     * Copies one promotion into a row with the promotions table's column names; nothing here
     * prevents a second row carrying the same promotion_id.
     */
    public long populatePromotionTypes(PromotionItem promotionItem, String table_name) {


        ContentValues values = new ContentValues();
        values.put(MUNDatabase.COLUMN_PROMOTION_ID, promotionItem.getId());
        values.put(MUNDatabase.COLUMN_PROMOTION_NAME, promotionItem.getName());
        values.put(MUNDatabase.COLUMN_PROMOTION_AMOUNT, promotionItem.getAmount());
        values.put(MUNDatabase.COLUMN_NUMBER_OF_DAYS_FOR_PROMOTION, promotionItem.getNumberOfDays());
        values.put(MUNDatabase.COLUMN_PROMOTION_PHOTO_URL, promotionItem.getPhotoUrl());
        return helper.getWritableDatabase().insert(table_name, null, values);
    }

    /**
     * Copies the profile into one row. The avatar goes to avatar_data, a column the ALTER
     * statements add to user_profile_tb, whose CREATE text has avatar_path instead; email is read
     * from the public field rather than through a getter.
     */
    public long saveUserProfileDetails(UserProfile userProfile, String table_name) {


        ContentValues values = new ContentValues();
        values.put(MUNDatabase.COLUMN_PROFILE_PHONE, userProfile.getPhone());
        values.put(MUNDatabase.COLUMN_PROFILE_FIRST_NAME, userProfile.getFirstName());
        values.put(MUNDatabase.COLUMN_PROFILE_LAST_NAME, userProfile.getLastName());
        values.put(MUNDatabase.COLUMN_PROFILE_EMAIL, userProfile.email);
        values.put(MUNDatabase.COLUMN_PROFILE_DATE_OF_BIRTH, userProfile.getDateOfBirth());
        values.put(MUNDatabase.COLUMN_PROFILE_REGION, userProfile.getRegionOfLiving());
        values.put(MUNDatabase.COLUMN_PROFILE_DISTRICT, userProfile.getDistrictOfLiving());
        values.put(MUNDatabase.COLUMN_PROFILE_GENDER, userProfile.getGender());
        values.put(MUNDatabase.COLUMN_AVATAR_DATA, userProfile.getAvatarData());
        values.put(MUNDatabase.COLUMN_PROFILE_REQUEST_UUID, userProfile.getRequestUUID());
        return helper.getWritableDatabase().insert(table_name, null, values);
    }


    /**
     * Returns true when at least one row has column equal to id. The id is an int written straight
     * into the clause, so no quoting or binding is needed; the column name is pasted in too and
     * must exist, or query throws SQLiteException.
     */
    public boolean checkItemById(String column_name, int id, String table_name) {
        String where_clause = column_name + "=" + id;
        boolean status = false;
        String columns[] = {MUNDatabase.UID_NAME, column_name};
        Cursor cursor = helper.getReadableDatabase().query(table_name, columns, where_clause, null, null, null, null);

        if (cursor.moveToFirst()) {
            // This loop only runs the cursor to its end; the answer was already settled by
            // moveToFirst, so two matches give the same true as one.
            while (cursor.moveToNext()) {
            }
            status = true;
        }

        if (!cursor.isClosed()) {
            cursor.close();
        }
        return status;
    }



    /**
     * Appends the token to the uuid column. getStoredUserInfo with key uuid reads the first row
     * back, and with no ORDER BY that is whichever row SQLite yields first, so clearing the table
     * with deleteOldUUID before storing keeps that read unambiguous.
     */
    public long populateDeviceNotificationToken(String token, String table_name) {


        ContentValues values = new ContentValues();
        values.put(MUNDatabase.COLUMN_UUID, token);
        return helper.getWritableDatabase().insert(table_name, null, values);
    }

    /**
     * Thin public entry to configTableInfo; screen ends up as the row's publication_category.
     */
    public long inserContentToDB(String screen, CategoryItem categoryItem, String table_name) {

        return configTableInfo(screen, categoryItem, table_name);
    }

    /**
     * Maps a CategoryItem onto the shared publication template plus the language column. That
     * column exists only after one of the ALTER statements or configureMissingColumnNames has run
     * on the table; without it SQLiteDatabase.insert logs the error and returns -1 instead of
     * throwing.
     */
    private long configTableInfo(String screen, CategoryItem categoryItem, String table_name) {
        ContentValues values = new ContentValues();

        values.put(MUNDatabase.COLUMN_PUBLICATION_LANGUAGE, categoryItem.getLanguage());
        values.put(MUNDatabase.COLUMN_PUBLICATION_CATEGORY, screen);
        values.put(MUNDatabase.COLUMN_CATEGORY_ID, categoryItem.getCategoryId());
        values.put(MUNDatabase.COLUMN_PROVIDER_ID, categoryItem.getProviderId());
        values.put(MUNDatabase.COLUMN_PUBLICATION_ID, categoryItem.getItemId());
        values.put(MUNDatabase.COLUMN_PUBLICATION_PDF_URL, categoryItem.getPdfContentURL());
        values.put(MUNDatabase.COLUMN_PUBLICATION_FRONT_COVER_URL, categoryItem.getFrontCoverURL());
        values.put(MUNDatabase.COLUMN_PUBLICATION_BACK_COVER_URL, categoryItem.getBackCoverURL());
        values.put(MUNDatabase.COLUMN_PUBLICATION_LOCAL_IMAGE_PATH, categoryItem.getLocalImagePath());
        values.put(MUNDatabase.COLUMN_PUBLICATION_PRICE, categoryItem.getPrice());
        values.put(MUNDatabase.COLUMN_PUBLICATION_CREATION_DATE, categoryItem.getDate());
        values.put(MUNDatabase.COLUMN_PUBLICATION_DATE, categoryItem.getPublicationDate());
        values.put(MUNDatabase.COLUMN_PUBLICATION_FILE_NAME, categoryItem.getPublicationName());
        values.put(MUNDatabase.COLUMN_PUBLICATION_TITLE, categoryItem.getTitle());
        values.put(MUNDatabase.COLUMN_STAR_ONE, categoryItem.getOneStar());
        values.put(MUNDatabase.COLUMN_STAR_TWO, categoryItem.getTwoStar());
        values.put(MUNDatabase.COLUMN_STAR_THREE, categoryItem.getThreeStar());
        values.put(MUNDatabase.COLUMN_STAR_FOUR, categoryItem.getFourStar());
        values.put(MUNDatabase.COLUMN_STAR_FIVE, categoryItem.getFiveStar());
        return helper.getWritableDatabase().insert(table_name, null, values);
    }



    /**
     * The column names match both subscription tables created in onCreate, so table_name chooses
     * which one is filled; updated_at is written here but getSubscriptionTypes does not read it
     * back.
     */
    public long populateSubscriptionTypes(SubscriptionItem item, String table_name) {


        ContentValues values = new ContentValues();
        values.put(MUNDatabase.COLUMN_SUBSCRIPTION_TYPE_ID, item.getId());
        values.put(MUNDatabase.COLUMN_SUBSCRIPTION_TYPE_NAME, item.getName());
        values.put(MUNDatabase.COLUMN_SUBSCRIPTION_PRICE, item.getPrice());
        values.put(MUNDatabase.COLUMN_SUBSCRIPTION_META_DATA, item.getMetaDataInfo());
        values.put(MUNDatabase.COLUMN_SUBSCRIPTION_UPDATED_AT, item.getUpdatedAt());
        return helper.getWritableDatabase().insert(table_name, null, values);
    }

    /**
     * A null where clause deletes all rows but keeps the table. Because _id is AUTOINCREMENT,
     * SQLite keeps the largest id used in sqlite_sequence, so new rows continue numbering above
     * the deleted ones.
     */
    public void deleteOldData(String table_name) {

        helper.getWritableDatabase().delete(table_name, null, null);
    }

    /**
     * Always writes to user_info and only appends; storeUserInfo clears the table first so the
     * first-row reads in getStoredUserInfo see this entry. The login type goes to a column that
     * DATABASE_ALTER_USERINFO_TABLE adds.
     */
    public long storePhoneAndCode(UserItem userItem) {

        ContentValues values = new ContentValues();
        values.put(MUNDatabase.COLUMN_USER_PHONE_OR_EMAIL, userItem.getPhoneOrEmail());
        values.put(MUNDatabase.COLUMN_USER_AUTH_CODE_OR_PASSWORD, userItem.getAuthCodeOrPassword());
        values.put(MUNDatabase.COLUMN_LOGIN_TYPE, userItem.getLoginType());
        values.put(MUNDatabase.COLUMN_NOTIFICATION_TOKEN, userItem.getNotificationToken());
        return helper.getWritableDatabase().insert(MUNDatabase.TABLE_NAME_USER_INFO, null, values);
    }

    /**
     * Stores a paragraph under its utterance id so getParagraphByUtteranceId can find the text
     * again from the id alone.
     */
    public long storeTtsById(String text, String utterance_id) {

        ContentValues values = new ContentValues();
        values.put(MUNDatabase.COLUMN_DT_TTS_PARAGRAPH, text);
        values.put(MUNDatabase.COLUMN_DT_TTS_UTTERANCE_ID, utterance_id);
        return helper.getWritableDatabase().insert(MUNDatabase.TABLE_NAME_DT_TTS_TRACKER, null, values);
    }

    /**
     * Returns the paragraph stored under utterance_id, or an empty string when no row matches; if
     * several rows share the id, the first one SQLite yields wins. The id is bound, so any text
     * can serve as an id.
     */
    public String getParagraphByUtteranceId(String utterance_id, String table_name) {

        String paragraph = "";
        String where_clause = MUNDatabase.COLUMN_DT_TTS_UTTERANCE_ID + "=?";

        String columns[] = {MUNDatabase.UID_NAME, MUNDatabase.COLUMN_DT_TTS_PARAGRAPH, MUNDatabase.COLUMN_DT_TTS_UTTERANCE_ID};

        Cursor cursor = helper.getReadableDatabase().query(table_name, columns, where_clause, new String[]{String.valueOf(utterance_id)}, null, null, null);
        if (cursor.moveToFirst()) {
            paragraph = cursor.getString(cursor.getColumnIndex(MUNDatabase.COLUMN_DT_TTS_PARAGRAPH));
        }
        if (!cursor.isClosed()) {
            cursor.close();
        }
        return paragraph;
    }


    /**
     * Clears notification_tracker completely, the table populateDeviceNotificationToken appends
     * to.
     */
    public void deleteOldUUID() {

        helper.getWritableDatabase().delete(MUNDatabase.TABLE_NAME_NOTIFICATION_TRACKER, null, null);
    }


    /**
     * Builds one search row; screen decides what fills item_id. by_publication stores the
     * publication id, by_provider stores the provider type, and any other screen leaves item_id
     * out so that row holds NULL there. A null screen throws NullPointerException at the switch.
     */
    public long insertSearchItemIntoDB(SearchItem item, String screen, String table_name) {

        ContentValues values = new ContentValues();

        switch (screen) {
            case "by_publication":
                values.put(MUNDatabase.COLUMN_ITEM_ID, item.getPublicationId());
                break;
            case "by_provider":
                values.put(MUNDatabase.COLUMN_ITEM_ID, item.getProviderType());
                break;
        }

        values.put(MUNDatabase.COLUMN_SEARCH_ITEM, item.getTitle());
        values.put(MUNDatabase.COLUMN_SEARCH_METADATA, item.getMetaData());
        return helper.getWritableDatabase().insert(table_name, null, values);
    }


    /**
     * Removes every row of the downloads table, the table savePurchaseIntoDb fills and
     * getUserDownloads reads.
     */
    public void deleteAllPurchases() {

        helper.getWritableDatabase().delete(MUNDatabase.DOWNLOADS_TABLE_NAME, null, null);
    }

    /**
     * Same full delete as deleteOldData, but an SQLException, for instance from a missing table,
     * is caught and dropped, so the caller gets no sign that nothing was deleted.
     */
    public void deleteOldOperatorData(String table_name) {
        try {
            helper.getWritableDatabase().delete(table_name, null, null);
        } catch (SQLException e) {
        }
    }

    /**
     * Empties search_contents, which insertSearchItemIntoDB fills and getSearchableITemListFromDB
     * reads.
     */
    public void deleteAllSearchItems() {

        helper.getWritableDatabase().delete(MUNDatabase.TABLE_NAME_SEARCH_CONTENTS, null, null);
    }

    /**
     * Removes downloads rows whose item_id and pdf_content_file_name both match; the arguments are
     * bound in placeholder order, itemId first. item_id is a VARCHAR column that
     * savePurchaseIntoDb fills with text, so the id is compared as text.
     */
    public void deletePurchasedItem(String fileName, String itemId) {

        this.helper.getReadableDatabase().delete(MUNDatabase.DOWNLOADS_TABLE_NAME
                , MUNDatabase.COLUMN_ITEM_ID + "=?" + " and " + MUNDatabase.COLUMN_PUBLICATION_FILE_NAME + "=?"
                , new String[]{String.valueOf(itemId), String.valueOf(fileName)});
    }

    /**
     * Writes a purchase in the downloads layout: screen goes to meta_data and the publication date
     * to release_date, which getUserDownloads later maps back to the publication date. item_id is
     * stored as text to fit the VARCHAR column and the text compare in deletePurchasedItem.
     */
    public long savePurchaseIntoDb(CategoryItem item, String screen, String table_name) {


        ContentValues values = new ContentValues();
        values.put(MUNDatabase.COLUMN_ITEM_ID, String.valueOf(item.getItemId()));
        values.put(MUNDatabase.TITLE, item.getTitle());
        values.put(MUNDatabase.COLUMN_PUBLICATION_FILE_NAME, item.getPublicationName());
        values.put(MUNDatabase.COLUMN_META_DATA, screen);
        values.put(MUNDatabase.COLUMN_RELEASE_DATE, item.getPublicationDate());
        values.put(MUNDatabase.COLUMN_PRICE, item.getPrice());
        values.put(MUNDatabase.COLUMN_CATEGORY_TYPE, item.getPublicationCategory());
        values.put(MUNDatabase.COLUMN_PUBLICATION_FRONT_COVER_URL, item.getFrontCoverURL());
        // ContentValues holds one value per key, so this second put of COLUMN_PRICE replaces the
        // first with the same value.
        values.put(MUNDatabase.COLUMN_PRICE, item.getPrice());
        // The title goes to both title and publication_title; the downloads reader takes
        // publication_title.
        values.put(MUNDatabase.COLUMN_PUBLICATION_TITLE, item.getTitle());
        values.put(MUNDatabase.COLUMN_PROVIDER_ID, item.getProviderId());
        values.put(MUNDatabase.COLUMN_PUBLICATION_LANGUAGE, item.getLanguage());
        return helper.getWritableDatabase().insert(table_name, null, values);
    }

    /**
     * Appends one ad row; click_counter is added to ads_tbl by
     * DATABASE_ALTER_SG_MOBILE_ADS_TABLE_NAME and is absent from its CREATE text.
     */
    public long populateAds(int id, String name, String unit_code, int click_counter,String table_name) {


        ContentValues values = new ContentValues();
        values.put(MUNDatabase.COLUMN_ADS_ID, id);
        values.put(MUNDatabase.COLUMN_ADS_NAME, name);
        values.put(MUNDatabase.COLUMN_ADS_UNIT_CODE, unit_code);
        values.put(MUNDatabase.COLUMN_AD_CLICK_COUNTER, click_counter);
        return helper.getWritableDatabase().insert(table_name, null, values);
    }


    /**
     * Reads one user field by key from the first row of table_name: uuid, phone, token or code,
     * each from its own column. An empty table or an unknown key gives an empty string.
     */
    public String getStoredUserInfo(String key, String table_name) {

        String result = "";
        Cursor cursor = null;
        switch (key) {
            case "uuid":
                cursor = helper.getReadableDatabase().query(table_name, new String[]{MUNDatabase.UID_NAME, MUNDatabase.COLUMN_UUID}, null, null, null, null, null);
                if (cursor.moveToFirst()) {
                    result = cursor.getString(cursor.getColumnIndex(MUNDatabase.COLUMN_UUID));
                }
                break;
            case "phone":
                cursor = helper.getReadableDatabase().query(table_name, new String[]{MUNDatabase.UID_NAME, MUNDatabase.COLUMN_USER_PHONE_OR_EMAIL}, null, null, null, null, null);
                if (cursor.moveToFirst()) {
                    result = cursor.getString(cursor.getColumnIndex(MUNDatabase.COLUMN_USER_PHONE_OR_EMAIL));
                }
                break;
            case "token":
                cursor = helper.getReadableDatabase().query(table_name, new String[]{MUNDatabase.UID_NAME, MUNDatabase.COLUMN_NOTIFICATION_TOKEN}, null, null, null, null, null);
                if (cursor.moveToFirst()) {
                    result = cursor.getString(cursor.getColumnIndex(MUNDatabase.COLUMN_NOTIFICATION_TOKEN));
                }
                break;
            case "code":
                cursor = helper.getReadableDatabase().query(table_name, new String[]{MUNDatabase.UID_NAME, MUNDatabase.COLUMN_USER_AUTH_CODE_OR_PASSWORD}, null, null, null, null, null);
                if (cursor.moveToFirst()) {
                    result = cursor.getString(cursor.getColumnIndex(MUNDatabase.COLUMN_USER_AUTH_CODE_OR_PASSWORD));
                }
                break;
        }
        // cursor stays null when the key matched no case, hence the null check before closing.
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
        return result;
    }


    /**
     * Returns null for an empty table; otherwise each row overwrites the item, so the last row
     * SQLite yields wins. login_type is not selected, so the returned item carries no login type.
     */
    public UserItem getUserDetails(String table_name) {

        UserItem userItem = null;
        String columns[] = {MUNDatabase.UID_NAME, MUNDatabase.COLUMN_USER_PHONE_OR_EMAIL, MUNDatabase.COLUMN_USER_AUTH_CODE_OR_PASSWORD, MUNDatabase.COLUMN_NOTIFICATION_TOKEN};
        Cursor cursor = helper.getReadableDatabase().query(table_name, columns, null, null, null, null, null);
        while (cursor.moveToNext()) {
            userItem = new UserItem();
            String phone = cursor.getString(cursor.getColumnIndex(MUNDatabase.COLUMN_USER_PHONE_OR_EMAIL));
            String auth_code = cursor.getString(cursor.getColumnIndex(MUNDatabase.COLUMN_USER_AUTH_CODE_OR_PASSWORD));
            String notification_token = cursor.getString(cursor.getColumnIndex(MUNDatabase.COLUMN_NOTIFICATION_TOKEN));
            userItem.setPhoneOrEmail(phone);
            userItem.setAuthCodeOrPassword(auth_code);
            userItem.setNotificationToken(notification_token);
        }
        if (!cursor.isClosed()) {

            cursor.close();
        }
        return userItem;
    }

    /**
     * Finds the audio book for a publication id. The id is quoted as a text literal, e.g. '42';
     * because corresponding_publication_id is an INTEGER column, SQLite converts that literal to
     * 42 before comparing, so integer rows match. Returns null when nothing matches and the last
     * matching row when several do; request_uuid is not read.
     */
    public AudioBook getAudioBookByGiven(String table_name, int id) {
        AudioBook audioBook = null;
        String where_clause = MUNDatabase.COLUMN_CORRESPONDING_PUBLICATIONS_ID + "=" + "'" + id + "'";

        String columns[] = {MUNDatabase.UID_NAME, MUNDatabase.AUDIO_ID, MUNDatabase.AUDIO_NUMBER_OF_DOWNLOADS,
                MUNDatabase.COLUMN_CORRESPONDING_PUBLICATIONS_ID, MUNDatabase.COLUMN_AUDIO_PROVIDER_ID,
                MUNDatabase.COLUMN_COVER_URL, MUNDatabase.COLUMN_READABLE_AUDIO_URL, MUNDatabase.COLUMN_AUDIO_BOOK_NAME};

        Cursor cursor = helper.getReadableDatabase().query(table_name, columns, where_clause, null, null, null, null);

        while (cursor.moveToNext()) {
            audioBook = new AudioBook();
            int audio_id = cursor.getInt(cursor.getColumnIndex(MUNDatabase.AUDIO_ID));
            int downloads = cursor.getInt(cursor.getColumnIndex(MUNDatabase.AUDIO_NUMBER_OF_DOWNLOADS));
            int corresponding_pub_id = cursor.getInt(cursor.getColumnIndex(MUNDatabase.COLUMN_CORRESPONDING_PUBLICATIONS_ID));
            int audio_provider_id = cursor.getInt(cursor.getColumnIndex(MUNDatabase.COLUMN_AUDIO_PROVIDER_ID));
            String cover_url = cursor.getString(cursor.getColumnIndex(MUNDatabase.COLUMN_COVER_URL));
            String audio_url = cursor.getString(cursor.getColumnIndex(MUNDatabase.COLUMN_READABLE_AUDIO_URL));
            String audio_file_name = cursor.getString(cursor.getColumnIndex(MUNDatabase.COLUMN_AUDIO_BOOK_NAME));

            audioBook.setAudioId(audio_id);
            audioBook.setNumberOfDownloads(downloads);
            audioBook.setPublicationId(corresponding_pub_id);
            audioBook.setProviderId(audio_provider_id);
            audioBook.setCoverUrl(cover_url);
            audioBook.setAudioUrl(audio_url);
            audioBook.setFileName(audio_file_name);
        }
        if (!cursor.isClosed()) {

            cursor.close();
        }
        return audioBook;
    }

    /**
     * moveToLast puts the cursor on the final row; the do body reads it once and moveToNext then
     * fails, ending the loop. The result is the publication_date of the row SQLite yields last for
     * this unordered scan, not a comparison of dates, and an empty string when the table has no
     * rows.
     */
    public String getLatestPublicationDate(String table_name) {

        String pub_date = "";
        String columns[] = {MUNDatabase.UID_NAME, MUNDatabase.COLUMN_PUBLICATION_DATE};
        Cursor cursor = helper.getReadableDatabase().query(table_name, columns, null, null, null, null, null);
        if (cursor != null && cursor.moveToLast()) {
            do {
                pub_date = cursor.getString(cursor.getColumnIndex(MUNDatabase.COLUMN_PUBLICATION_DATE));
            } while (cursor.moveToNext());
        }
        if (cursor != null && !cursor.isClosed()) {

            cursor.close();
        }
        return pub_date;
    }


    /**
     * Clears user_info; storeUserInfo calls this before each new insert.
     */
    public void deleteOldUserInfo() {

        helper.getWritableDatabase().delete(MUNDatabase.TABLE_NAME_USER_INFO, null, null);
    }

    /**
     * Replaces the stored login: delete first, then insert, so user_info ends with just this row,
     * while the reverse order would delete the new row too. The two steps are not in a
     * transaction, so a failed insert leaves the table empty.
     */
    public void storeUserInfo(UserItem userItem) {
        deleteOldUserInfo();
        storePhoneAndCode(userItem);
    }

    /**
     * count(*) always yields exactly one row, so moveToFirst finds data and a count of 0 means
     * empty. The name is pasted into raw SQL, and a missing table makes rawQuery throw
     * SQLiteException rather than return true.
     */
    public boolean isTableEmpty(String table_name) {

        boolean table_is_empty = false;
        Cursor cursor;
        String query = "SELECT count(*) FROM  " + table_name;
        cursor = helper.getWritableDatabase().rawQuery(query, null);
        cursor.moveToFirst();
        int count = cursor.getInt(0);
        if (!cursor.isClosed()) {
            cursor.close();
        }
        if (count <= 0) {
            table_is_empty = true;
        }
        return table_is_empty;
    }

    public void updateValueStringOnDB(String column_name, String value, String table_name) {
        // No where clause: every row of the table is updated, also rows still holding NULL in
        // that column (a profile row saved without its avatar, or an avatar row without a name).
        String where_clause = null;

        ContentValues cv = new ContentValues();
        cv.put(column_name, value);
        // The ALTER runs only for the message naming language, that is when column_name is
        // language and the table lacks it; any other SQLiteException is dropped and no row
        // changes.
        try {
            helper.getReadableDatabase().update(table_name, cv, where_clause, null);
        } catch (SQLiteException e) {
            String error = e.toString();
            if (error.contains("no such column: language")) {
                String sql = "ALTER TABLE " + table_name + " ADD COLUMN language string;";
                helper.getReadableDatabase().execSQL(sql);
                helper.getReadableDatabase().update(table_name, cv, where_clause, null);
            }
        }
    }

    private boolean doesColumnExistInTable(String tableName, String columnToCheck) {
        String[] projection = new String[]{MUNDatabase.UID_NAME, columnToCheck};
        Cursor cursor = helper.getReadableDatabase().query(tableName, projection, null, null, null, null, null);
        try {
            return cursor.getColumnIndex(columnToCheck) != -1;
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Returns null for an empty profile table; otherwise the last row SQLite yields wins, since
     * each row replaces the profile. A NULL avatar_data becomes an empty string so callers get a
     * non-null avatar; the other fields are passed through as read.
     */
    public UserProfile getUserProfileDetails(String table_name) {

        UserProfile userProfile = null;
        String columns[] = {MUNDatabase.UID_NAME, MUNDatabase.COLUMN_PROFILE_PHONE, MUNDatabase.COLUMN_PROFILE_FIRST_NAME, MUNDatabase.COLUMN_PROFILE_LAST_NAME, MUNDatabase.COLUMN_PROFILE_DATE_OF_BIRTH, MUNDatabase.COLUMN_PROFILE_EMAIL, MUNDatabase.COLUMN_PROFILE_REGION, MUNDatabase.COLUMN_PROFILE_DISTRICT, MUNDatabase.COLUMN_PROFILE_GENDER, MUNDatabase.COLUMN_AVATAR_DATA, MUNDatabase.COLUMN_PROFILE_REQUEST_UUID};
        Cursor cursor = helper.getReadableDatabase().query(table_name, columns, null, null, null, null, null);
        while (cursor.moveToNext()) {
            userProfile = new UserProfile();
            String phone = cursor.getString(cursor.getColumnIndex(MUNDatabase.COLUMN_PROFILE_PHONE));
            String firstName = cursor.getString(cursor.getColumnIndex(MUNDatabase.COLUMN_PROFILE_FIRST_NAME));
            String last_name = cursor.getString(cursor.getColumnIndex(MUNDatabase.COLUMN_PROFILE_LAST_NAME));
            String date_of_birth = cursor.getString(cursor.getColumnIndex(MUNDatabase.COLUMN_PROFILE_DATE_OF_BIRTH));
            String email = cursor.getString(cursor.getColumnIndex(MUNDatabase.COLUMN_PROFILE_EMAIL));
            String region = cursor.getString(cursor.getColumnIndex(MUNDatabase.COLUMN_PROFILE_REGION));
            String district = cursor.getString(cursor.getColumnIndex(MUNDatabase.COLUMN_PROFILE_DISTRICT));
            String profile_gender = cursor.getString(cursor.getColumnIndex(MUNDatabase.COLUMN_PROFILE_GENDER));
            String profile_avatar_data = cursor.getString(cursor.getColumnIndex(MUNDatabase.COLUMN_AVATAR_DATA));
            String request_uuid = cursor.getString(cursor.getColumnIndex(MUNDatabase.COLUMN_PROFILE_REQUEST_UUID));

            userProfile.setPhone(phone);
            userProfile.setFirstName(firstName);
            userProfile.setLastName(last_name);
            userProfile.setDateOfBirth(date_of_birth);
            userProfile.setEmail(email);
            userProfile.setRegionOfLiving(region);
            userProfile.setDistrictOfLiving(district);
            userProfile.setGender(profile_gender);
            if (profile_avatar_data != null) {
                userProfile.setAvatarData(profile_avatar_data);
            } else {
                userProfile.setAvatarData("");
            }

            userProfile.setRequestUUID(request_uuid);
        }
        if (!cursor.isClosed()) {

            cursor.close();
        }
        return userProfile;
    }

    /**
     * Lists downloads newest first by _id, which AUTOINCREMENT makes rise with each insert.
     * Passing table_name first selects the (String, Cursor) mapper, whose downloads branch reads
     * exactly the purchase columns selected here, so this projection fits only when table_name is
     * downloads.
     */
    public List<CategoryItem> getUserDownloads(String table_name) {

        String columns[] = {MUNDatabase.UID_NAME,
                MUNDatabase.COLUMN_PUBLICATION_CATEGORY,
                MUNDatabase.COLUMN_CATEGORY_TYPE,
                MUNDatabase.COLUMN_CATEGORY_ID,
                MUNDatabase.COLUMN_PROVIDER_ID,
                MUNDatabase.COLUMN_PUBLICATION_FRONT_COVER_URL,
                MUNDatabase.TITLE,
                MUNDatabase.COLUMN_RELEASE_DATE,
                MUNDatabase.COLUMN_PUBLICATION_LOCAL_IMAGE_PATH,
                MUNDatabase.COLUMN_PUBLICATION_PRICE,
                MUNDatabase.COLUMN_PUBLICATION_DATE,
                MUNDatabase.COLUMN_RELEASE_DATE,
                MUNDatabase.COLUMN_PUBLICATION_LANGUAGE,
                MUNDatabase.COLUMN_PUBLICATION_FILE_NAME,
                MUNDatabase.COLUMN_PUBLICATION_TITLE,
                MUNDatabase.COLUMN_META_DATA};

        Cursor cursor = helper.getReadableDatabase().query(table_name, columns, null, null, null, null, MUNDatabase.UID_NAME + " DESC");
        List<CategoryItem> categoryItems = processPublicationByGiven(table_name, cursor);
        if (!cursor.isClosed()) {

            cursor.close();
        }
        return categoryItems;
    }

    /**
     * Returns every subscription type in scan order; price and id are read as ints, and updated_at
     * is selected but left off the item.
     */
    public ArrayList<SubscriptionItem> getSubscriptionTypes(String table_name) {

        String columns[] = {MUNDatabase.UID_NAME, MUNDatabase.COLUMN_SUBSCRIPTION_TYPE_ID, MUNDatabase.COLUMN_SUBSCRIPTION_TYPE_NAME, MUNDatabase.COLUMN_SUBSCRIPTION_PRICE, MUNDatabase.COLUMN_SUBSCRIPTION_META_DATA, MUNDatabase.COLUMN_SUBSCRIPTION_UPDATED_AT};
        Cursor cursor = helper.getReadableDatabase().query(table_name, columns, null, null, null, null, null);
        ArrayList<SubscriptionItem> subscriptionItems = new ArrayList<>();
        while (cursor.moveToNext()) {
            SubscriptionItem item = new SubscriptionItem();
            String title = cursor.getString(cursor.getColumnIndex(MUNDatabase.COLUMN_SUBSCRIPTION_TYPE_NAME));
            String meta_data = cursor.getString(cursor.getColumnIndex(MUNDatabase.COLUMN_SUBSCRIPTION_META_DATA));
            int price = cursor.getInt(cursor.getColumnIndex(MUNDatabase.COLUMN_SUBSCRIPTION_PRICE));
            int type_id = cursor.getInt(cursor.getColumnIndex(MUNDatabase.COLUMN_SUBSCRIPTION_TYPE_ID));
            item.setName(title);
            item.setMetaDataInfo(meta_data);
            item.setPrice(price);
            item.setId(type_id);
            subscriptionItems.add(item);
        }

        if (!cursor.isClosed()) {

            cursor.close();
        }
        return subscriptionItems;
    }

    /**
     * Returns only the search titles, in the order SQLite yields them; item_id and metadata are
     * selected but not used.
     */
    public List<String> getSearchableITemListFromDB() {

        List<String> list = new ArrayList<>();
        String columns[] = {MUNDatabase.UID_NAME, MUNDatabase.COLUMN_SEARCH_ITEM, MUNDatabase.COLUMN_ITEM_ID, MUNDatabase.COLUMN_SEARCH_METADATA};
        Cursor cursor = helper.getReadableDatabase().query(MUNDatabase.TABLE_NAME_SEARCH_CONTENTS, columns, null, null, null, null, null);
        while (cursor.moveToNext()) {
            String title = cursor.getString(cursor.getColumnIndex(MUNDatabase.COLUMN_SEARCH_ITEM));
            list.add(title);
        }
        if (!cursor.isClosed()) {

            cursor.close();
        }
        return list;
    }

    /**
     * Always returns an item, never null: with no rows it is a freshly constructed StaticAdsItem,
     * and with several rows each one overwrites the fields so the last row wins. A NULL referral
     * URL becomes an empty string; the photo URL and dates are passed through.
     */
    public StaticAdsItem getCurrentStaticAds(String table_name) {


        StaticAdsItem adsItem = new StaticAdsItem();
        String columns[] = {MUNDatabase.UID_NAME, MUNDatabase.COLUMN_AD_REFERALURL, MUNDatabase.COLUMN_AD_PHOTOURL, MUNDatabase.COLUMN_AD_ID, MUNDatabase.COLUMN_AD_PRICE, MUNDatabase.COLUMN_AD_STARTDATE, MUNDatabase.COLUMN_AD_ENDDATE};
        Cursor cursor = helper.getReadableDatabase().query(table_name, columns, null, null, null, null, null);
        while (cursor.moveToNext()) {
            int id = cursor.getInt(cursor.getColumnIndex(MUNDatabase.COLUMN_AD_ID));
            String referal_url = cursor.getString(cursor.getColumnIndex(MUNDatabase.COLUMN_AD_REFERALURL));
            String photo_url = cursor.getString(cursor.getColumnIndex(MUNDatabase.COLUMN_AD_PHOTOURL));
            int price = cursor.getInt(cursor.getColumnIndex(MUNDatabase.COLUMN_AD_PRICE));
            String start_date = cursor.getString(cursor.getColumnIndex(MUNDatabase.COLUMN_AD_STARTDATE));
            String end_date = cursor.getString(cursor.getColumnIndex(MUNDatabase.COLUMN_AD_ENDDATE));

            adsItem.setAdsId(id);
            if (referal_url != null) {
                adsItem.setReferealUrl(referal_url);
            } else {
                adsItem.setReferealUrl("");
            }
            adsItem.setPhotoUrl(photo_url);
            adsItem.setPrice(price);
            adsItem.setStartDate(start_date);
            adsItem.setEndDate(end_date);
        }
        if (!cursor.isClosed()) {

            cursor.close();
        }
        return adsItem;
    }

    /**
     * Reads a whole publication table ordered by publication_id descending. If the table lacks a
     * selected column, configureMissingColumnNames adds language and the query runs once more, so
     * this repairs only a missing language column.
     */
    public List<CategoryItem> getListOfBooks(String table_name) {

        String orderBy = MUNDatabase.COLUMN_PUBLICATION_ID + " " + "DESC" + " ";
        String columns[] = {MUNDatabase.UID_NAME,
                MUNDatabase.COLUMN_PUBLICATION_CATEGORY,
                MUNDatabase.COLUMN_CATEGORY_ID,
                MUNDatabase.COLUMN_PROVIDER_ID,
                MUNDatabase.COLUMN_PUBLICATION_ID,
                MUNDatabase.COLUMN_PUBLICATION_LANGUAGE,
                MUNDatabase.COLUMN_PUBLICATION_PDF_URL,
                MUNDatabase.COLUMN_PUBLICATION_FRONT_COVER_URL,
                MUNDatabase.COLUMN_PUBLICATION_BACK_COVER_URL,
                MUNDatabase.COLUMN_PUBLICATION_LOCAL_IMAGE_PATH,
                MUNDatabase.COLUMN_PUBLICATION_PRICE,
                MUNDatabase.COLUMN_PUBLICATION_DATE,
                MUNDatabase.COLUMN_PUBLICATION_CREATION_DATE,
                MUNDatabase.COLUMN_PUBLICATION_FILE_NAME,
                MUNDatabase.COLUMN_PUBLICATION_TITLE,
                MUNDatabase.COLUMN_STAR_ONE,
                MUNDatabase.COLUMN_STAR_TWO,
                MUNDatabase.COLUMN_STAR_THREE,
                MUNDatabase.COLUMN_STAR_FOUR,
                MUNDatabase.COLUMN_STAR_FIVE};
        Cursor cursor = null;
        try {
            cursor = helper.getReadableDatabase().query(table_name, columns, null, null, null, null, orderBy);
        } catch (SQLiteException e) {

            if (e.toString().contains("no such column")) {
                configureMissingColumnNames(table_name);
                cursor = helper.getReadableDatabase().query(table_name, columns, null, null, null, null, orderBy);
            }
            e.printStackTrace();
        }
        // This is the (Cursor, String) mapper, which shuffles the list for the book tables it
        // names, so the descending order survives only for other tables.
        List<CategoryItem> categoryItems = processPublicationByGiven(cursor, table_name);
        if (!cursor.isClosed()) {

            cursor.close();
        }
        return categoryItems;
    }

    /**
     * Maps every promotion row in scan order; amount and days are read as ints.
     */
    public List<PromotionItem> getListOfPromotions(String table_name) {

        String columns[] = {MUNDatabase.UID_NAME, MUNDatabase.COLUMN_PROMOTION_ID, MUNDatabase.COLUMN_PROMOTION_NAME, MUNDatabase.COLUMN_PROMOTION_AMOUNT, MUNDatabase.COLUMN_NUMBER_OF_DAYS_FOR_PROMOTION, MUNDatabase.COLUMN_PROMOTION_PHOTO_URL};
        Cursor cursor = helper.getReadableDatabase().query(table_name, columns, null, null, null, null, null);
        List<PromotionItem> promotionItems = new ArrayList<>();
        while (cursor.moveToNext()) {
            PromotionItem item = new PromotionItem();
            int promotion_id = cursor.getInt(cursor.getColumnIndex(MUNDatabase.COLUMN_PROMOTION_ID));
            String promotion_name = cursor.getString(cursor.getColumnIndex(MUNDatabase.COLUMN_PROMOTION_NAME));
            int amount = cursor.getInt(cursor.getColumnIndex(MUNDatabase.COLUMN_PROMOTION_AMOUNT));
            int days = cursor.getInt(cursor.getColumnIndex(MUNDatabase.COLUMN_NUMBER_OF_DAYS_FOR_PROMOTION));
            String photo_url = cursor.getString(cursor.getColumnIndex(MUNDatabase.COLUMN_PROMOTION_PHOTO_URL));
            item.setId(promotion_id);
            item.setName(promotion_name);
            item.setAmount(amount);
            item.setPhotoUrl(photo_url);
            item.setNumberOfDays(days);
            promotionItems.add(item);
        }
        return promotionItems;
    }

    /**
     * Maps rows of a publication-template table into CategoryItems and needs every template column
     * plus language in the cursor. category_id, provider_id and publication_id are INTEGER columns
     * read as strings and parsed, so a NULL or non-numeric value makes Integer.parseInt throw
     * NumberFormatException.
     */
    private List<CategoryItem> processPublicationByGiven(Cursor cursor, String table_name) {
        List<CategoryItem> categoryItems = new ArrayList<>();
        while (cursor.moveToNext()) {
            CategoryItem item = new CategoryItem();
            String category_type = cursor.getString(cursor.getColumnIndex(MUNDatabase.COLUMN_PUBLICATION_CATEGORY));
            String category_id = cursor.getString(cursor.getColumnIndex(MUNDatabase.COLUMN_CATEGORY_ID));
            String provider_id = cursor.getString(cursor.getColumnIndex(MUNDatabase.COLUMN_PROVIDER_ID));
            String item_id = cursor.getString(cursor.getColumnIndex(MUNDatabase.COLUMN_PUBLICATION_ID));
            String pdf_url = cursor.getString(cursor.getColumnIndex(MUNDatabase.COLUMN_PUBLICATION_PDF_URL));
            String front_cover_url = cursor.getString(cursor.getColumnIndex(MUNDatabase.COLUMN_PUBLICATION_FRONT_COVER_URL));
            String back_cover_url = cursor.getString(cursor.getColumnIndex(MUNDatabase.COLUMN_PUBLICATION_BACK_COVER_URL));
            String local_image_path = cursor.getString(cursor.getColumnIndex(MUNDatabase.COLUMN_PUBLICATION_LOCAL_IMAGE_PATH));
            String price = cursor.getString(cursor.getColumnIndex(MUNDatabase.COLUMN_PUBLICATION_PRICE));
            String creation_date = cursor.getString(cursor.getColumnIndex(MUNDatabase.COLUMN_PUBLICATION_CREATION_DATE));
            String publication_date = cursor.getString(cursor.getColumnIndex(MUNDatabase.COLUMN_PUBLICATION_DATE));
            String title = cursor.getString(cursor.getColumnIndex(MUNDatabase.COLUMN_PUBLICATION_TITLE));
            int star_one = cursor.getInt(cursor.getColumnIndex(MUNDatabase.COLUMN_STAR_ONE));
            int star_two = cursor.getInt(cursor.getColumnIndex(MUNDatabase.COLUMN_STAR_TWO));
            int star_three = cursor.getInt(cursor.getColumnIndex(MUNDatabase.COLUMN_STAR_THREE));
            int star_four = cursor.getInt(cursor.getColumnIndex(MUNDatabase.COLUMN_STAR_FOUR));
            int star_five = cursor.getInt(cursor.getColumnIndex(MUNDatabase.COLUMN_STAR_FIVE));
            String language = cursor.getString(cursor.getColumnIndex(MUNDatabase.COLUMN_PUBLICATION_LANGUAGE));
            String file_name = cursor.getString(cursor.getColumnIndex(MUNDatabase.COLUMN_PUBLICATION_FILE_NAME));

            item.setPublicationCategory(category_type);
            item.setCategoryId(Integer.parseInt(category_id));
            item.setProviderId(Integer.parseInt(provider_id));
            item.setItemId(Integer.parseInt(item_id));
            item.setPdfContentURL(pdf_url);
            item.setFrontCoverURL(front_cover_url);
            item.setBackCoverURL(back_cover_url);
            item.setLocalImagePath(local_image_path);

            item.setOneStar(star_one);
            item.setTwoStar(star_two);
            item.setThreeStar(star_three);
            item.setFourStar(star_four);
            item.setFiveStar(star_five);
            item.setLanguage(language);
            // Drops a trailing .0 from whole prices: 150.0 goes through the double and the int
            // cast and becomes 150, while 150.5 is kept as stored. A NULL price makes endsWith
            // throw NullPointerException.
            if (price.endsWith(".0")) {

                int price_val = (int) Double.parseDouble(price);
                item.setPrice(String.valueOf(price_val));
            } else {
                item.setPrice(price);
            }

            item.setDate(creation_date);
            item.setPublicationDate(publication_date);
            item.setTitle(title);
            item.setPublicationName(file_name);
            categoryItems.add(item);
            // For the two book-table constants and the literal simgazetiBooks, the list built so
            // far is shuffled after each row is added. The last shuffle covers the full list, so
            // the order returned is random and the query's ORDER BY is lost for these tables.
            switch (table_name) {
                case MUNDatabase.TABLE_NAME_UWARIDI_BOOKS:
                case MUNDatabase.TABLE_NAME_SIMGAZETI_BOOKS:
                case "simgazetiBooks":
                    Collections.shuffle(categoryItems);
                    break;
            }
        }
        return categoryItems;
    }

    /**
     * Lists publications, optionally for one provider. dt_from_home_page reads every row with no
     * filter and no ordering and ignores id; any other value orders by parsed publication date,
     * newest first, and applies the provider filter when id is non-empty. id and from_home_page
     * must not be null, since isEmpty and the switch would throw.
     */
    public List<CategoryItem> getListOfPublications(String table_name, String id, String from_home_page) {

        String where_clause = null;
        String selection = null;
        if (id.isEmpty()) {

            where_clause = null;
        } else {

            where_clause = MUNDatabase.COLUMN_PROVIDER_ID + "=?";
        }
        // datetime() turns the stored text into a comparable timestamp; a value it cannot parse
        // becomes NULL, and NULLs sort after every date under DESC.
        String orderBy = "datetime" + "(" + MUNDatabase.COLUMN_PUBLICATION_DATE + ")" + " " + "DESC" + " ";
        Cursor cursor = null;
        String columns[] = {MUNDatabase.UID_NAME,
                MUNDatabase.COLUMN_PUBLICATION_CATEGORY,
                MUNDatabase.COLUMN_CATEGORY_ID,
                MUNDatabase.COLUMN_PROVIDER_ID,
                MUNDatabase.COLUMN_PUBLICATION_ID,
                MUNDatabase.COLUMN_PUBLICATION_PDF_URL,
                MUNDatabase.COLUMN_PUBLICATION_FRONT_COVER_URL,
                MUNDatabase.COLUMN_PUBLICATION_BACK_COVER_URL,
                MUNDatabase.COLUMN_PUBLICATION_LOCAL_IMAGE_PATH,
                MUNDatabase.COLUMN_PUBLICATION_PRICE,
                MUNDatabase.COLUMN_PUBLICATION_DATE,
                MUNDatabase.COLUMN_PUBLICATION_CREATION_DATE,
                MUNDatabase.COLUMN_PUBLICATION_FILE_NAME,
                MUNDatabase.COLUMN_PUBLICATION_TITLE,
                MUNDatabase.COLUMN_STAR_ONE,
                MUNDatabase.COLUMN_STAR_TWO,
                MUNDatabase.COLUMN_STAR_THREE,
                MUNDatabase.COLUMN_PUBLICATION_LANGUAGE,
                MUNDatabase.COLUMN_STAR_FOUR,
                MUNDatabase.COLUMN_STAR_FIVE};

        switch (from_home_page) {

            case "dt_from_home_page":
                try {
                    // DISTINCT removes nothing here: _id is in the projection and unique per row,
                    // so no two result rows are equal.
                    cursor = helper.getReadableDatabase().query(true, table_name, columns, null, null, null, null, null, null);
                } catch (SQLiteException e) {

                    String error = e.toString();
                    if (error.contains("no such column: language")) {

                        // the last word of the error message is used as the table name
                        String table = error.substring(error.lastIndexOf(" ") + 1);
                        // The language column goes onto the table named by the message, after
                        // which the same query runs again against table_name.
                        configureMissingColumnNames(table.trim());
                        cursor = helper.getReadableDatabase().query(true, table_name, columns, null, null, null, null, null, null);
                    }
                }
                break;
            case "dt_other_screens":
            default:
                // The provider id is bound as text; provider_id has INTEGER affinity, so a value
                // such as 7 still matches rows holding the integer 7.
                if (id.isEmpty()) {
                    selection = null;
                    cursor = helper.getReadableDatabase().query(table_name, columns, selection, null, null, null, orderBy);
                } else {
                    selection = where_clause;
                    cursor = helper.getReadableDatabase().query(table_name, columns, selection, new String[]{id}, null, null, orderBy);
                }
                break;
        }

        // Unlike getListOfBooks, this uses the (String, Cursor) mapper, which never shuffles, so
        // the date order above is kept.
        List<CategoryItem> categoryItems = processPublicationByGiven(table_name, cursor);
        if (!cursor.isClosed()) {

            cursor.close();
        }
        return categoryItems;
    }

    /*
     * Adds the language column to a table that lacks it.
     */
    public void configureMissingColumnNames(String table_name) {

        // A table that already has language makes the ALTER fail with a duplicate-column error,
        // which is printed and ignored, so a second call changes nothing. TEXT gives this column
        // text affinity, unlike the string type used by the ALTER constants.
        try {
            //alter the table
            String sql = "ALTER TABLE " + table_name + " ADD COLUMN language TEXT default null";

            helper.getReadableDatabase().execSQL(sql);
        } catch (SQLiteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Same row mapping as getInternalStoredFiles but over every row of tableName, in SQLite's own
     * order, with no filter or sort; this one closes its cursor afterwards.
     */
    public ArrayList<DeviceFileItem> getFileTitlesFromTable(String tableName) {

        String columns[] = {MUNDatabase.UID_NAME, MUNDatabase.COLUMN_INTERNAL_FILE_PATH_NAME, MUNDatabase.COLUMN_INTERNAL_DOCUMENT_PREFERENCE_STATUS, MUNDatabase.COLUMN_INTERNAL_FILE_NAME, MUNDatabase.COLUMN_INTERNAL_FILE_HASH, MUNDatabase.COLUMN_DOCUMENT_TYPE};

        Cursor cursor = helper.getReadableDatabase().query(tableName, columns, null, null, null, null, null);
        ArrayList<DeviceFileItem> downloadsList = new ArrayList<>();
        while (cursor.moveToNext()) {
            DeviceFileItem downloadedItem = new DeviceFileItem();
            String file_path_name = cursor.getString(cursor.getColumnIndex(MUNDatabase.COLUMN_INTERNAL_FILE_PATH_NAME));
            int uid = cursor.getInt(cursor.getColumnIndex(MUNDatabase.UID_NAME));
            String file_name = cursor.getString(cursor.getColumnIndex(MUNDatabase.COLUMN_INTERNAL_FILE_NAME));
            int preference_status = cursor.getInt(cursor.getColumnIndex(MUNDatabase.COLUMN_INTERNAL_DOCUMENT_PREFERENCE_STATUS));
            String doc_type = cursor.getString(cursor.getColumnIndex(MUNDatabase.COLUMN_DOCUMENT_TYPE));
            String hash = cursor.getString(cursor.getColumnIndex(MUNDatabase.COLUMN_INTERNAL_FILE_HASH));

            downloadedItem.setFilePathName(file_path_name);
            downloadedItem.setFileName(file_name);
            downloadedItem.setHash(hash);
            downloadedItem.setDocumentType(doc_type);
            downloadedItem.setPreferenceId(uid);

            if (preference_status == 1) {
                downloadedItem.setPreference(true);

            } else {
                downloadedItem.setPreference(false);
            }

            downloadsList.add(downloadedItem);

        }


        if (!cursor.isClosed()) {
            cursor.close();
        }
        return downloadsList;
    }

    /**
     * Stores one device file. The boolean preference becomes 1 or 0 in SQLite, the values
     * getInternalStoredFiles filters on and maps back; document_type exists only after
     * DATABASE_ALTER_DEVICE_PUBLICATIONS has run on the table.
     */
    public long populateInternalFiles(DeviceFileItem item, String table_name) {


        ContentValues values = new ContentValues();
        values.put(MUNDatabase.COLUMN_INTERNAL_FILE_PATH_NAME, item.getFilePathName());
        values.put(MUNDatabase.COLUMN_INTERNAL_DOCUMENT_PREFERENCE_STATUS, item.isPreference());
        values.put(MUNDatabase.COLUMN_INTERNAL_FILE_NAME, item.getFileName());
        values.put(MUNDatabase.COLUMN_INTERNAL_FILE_HASH, item.getHash());
        values.put(MUNDatabase.COLUMN_DOCUMENT_TYPE, item.getDocumentType());
        return helper.getWritableDatabase().insert(table_name, null, values);
    }

    /**
     * Sets counter_column to value on every row whose publication_id equals the item's id, which
     * is turned into text and bound; INTEGER affinity lets text such as 12 match the stored
     * integer. Returns true when any row changed, false when none had that id.
     */
    public boolean updateTableColumnByValue(CategoryItem categoryItem, String counter_column, int value, String tableName) {

        ContentValues cv = new ContentValues();
        cv.put(counter_column, value);
        String where = MUNDatabase.COLUMN_PUBLICATION_ID + " = ?";
        String whereArgs[] = {categoryItem.getItemId() + ""};
        return helper.getReadableDatabase().update(tableName, cv, where, whereArgs) > 0;
    }

    /**
     * Like updateTableColumnByValue but writes a string value, and puts the item id straight into
     * the clause as an integer literal instead of binding it.
     */
    public boolean updatePrice(CategoryItem categoryItem, String counter_column, String value, String tableName) {

        ContentValues cv = new ContentValues();
        cv.put(counter_column, value);
        String where = MUNDatabase.COLUMN_PUBLICATION_ID + " = " + categoryItem.getItemId();
        return helper.getReadableDatabase().update(tableName, cv, where, null) > 0;
    }

    /**
     * Second mapper, chosen over the other by argument order: it reads the columns common to both
     * layouts for every row, then branches on table_name. It never shuffles, and for downloads,
     * whose rows come from savePurchaseIntoDb, it reads no publication id or stars.
     */
    private List<CategoryItem> processPublicationByGiven(String table_name, Cursor cursor) {
        List<CategoryItem> categoryItems = new ArrayList<>();
        while (cursor.moveToNext()) {
            CategoryItem item = new CategoryItem();
            String category_type = cursor.getString(cursor.getColumnIndex(MUNDatabase.COLUMN_PUBLICATION_CATEGORY));
            String provider_id = cursor.getString(cursor.getColumnIndex(MUNDatabase.COLUMN_PROVIDER_ID));
            String front_cover_url = cursor.getString(cursor.getColumnIndex(MUNDatabase.COLUMN_PUBLICATION_FRONT_COVER_URL));
            String local_image_path = cursor.getString(cursor.getColumnIndex(MUNDatabase.COLUMN_PUBLICATION_LOCAL_IMAGE_PATH));
            String publication_date = cursor.getString(cursor.getColumnIndex(MUNDatabase.COLUMN_PUBLICATION_DATE));
            String title = cursor.getString(cursor.getColumnIndex(MUNDatabase.COLUMN_PUBLICATION_TITLE));
            String language = cursor.getString(cursor.getColumnIndex(MUNDatabase.COLUMN_PUBLICATION_LANGUAGE));
            String file_name = cursor.getString(cursor.getColumnIndex(MUNDatabase.COLUMN_PUBLICATION_FILE_NAME));

            // Only the exact name downloads takes the purchase layout; every other table name is
            // treated as a publication-template table.
            switch (table_name) {
                case MUNDatabase.DOWNLOADS_TABLE_NAME:

                    String meta_data = cursor.getString(cursor.getColumnIndex(MUNDatabase.COLUMN_META_DATA));
                    String release_date = cursor.getString(cursor.getColumnIndex(MUNDatabase.COLUMN_RELEASE_DATE));
                    String cat_type = cursor.getString(cursor.getColumnIndex(MUNDatabase.COLUMN_CATEGORY_TYPE));
                    // release_date holds what savePurchaseIntoDb took from getPublicationDate, so
                    // the round trip gives back the same date; category_type likewise stands in
                    // for publication_category, which is read above but not used in this branch.
                    item.setPublicationDate(release_date);
                    item.setMetaData(meta_data);
                    item.setLanguage(language);
                    item.setPublicationCategory(cat_type);
                    break;
                default:
                    int star_one = cursor.getInt(cursor.getColumnIndex(MUNDatabase.COLUMN_STAR_ONE));
                    int star_two = cursor.getInt(cursor.getColumnIndex(MUNDatabase.COLUMN_STAR_TWO));
                    int star_three = cursor.getInt(cursor.getColumnIndex(MUNDatabase.COLUMN_STAR_THREE));
                    int star_four = cursor.getInt(cursor.getColumnIndex(MUNDatabase.COLUMN_STAR_FOUR));
                    int star_five = cursor.getInt(cursor.getColumnIndex(MUNDatabase.COLUMN_STAR_FIVE));
                    String creation_date = cursor.getString(cursor.getColumnIndex(MUNDatabase.COLUMN_PUBLICATION_CREATION_DATE));
                    String item_id = cursor.getString(cursor.getColumnIndex(MUNDatabase.COLUMN_PUBLICATION_ID));
                    String back_cover_url = cursor.getString(cursor.getColumnIndex(MUNDatabase.COLUMN_PUBLICATION_BACK_COVER_URL));
                    String category_id = cursor.getString(cursor.getColumnIndex(MUNDatabase.COLUMN_CATEGORY_ID));
                    String pdf_url = cursor.getString(cursor.getColumnIndex(MUNDatabase.COLUMN_PUBLICATION_PDF_URL));
                    String price = cursor.getString(cursor.getColumnIndex(MUNDatabase.COLUMN_PUBLICATION_PRICE));

                    item.setOneStar(star_one);
                    item.setTwoStar(star_two);
                    item.setPublicationCategory(category_type);
                    item.setThreeStar(star_three);
                    item.setFourStar(star_four);
                    item.setLanguage(language);
                    item.setFiveStar(star_five);
                    item.setBackCoverURL(back_cover_url);
                    item.setItemId(Integer.parseInt(item_id));
                    item.setDate(creation_date);
                    item.setCategoryId(Integer.parseInt(category_id));
                    item.setPdfContentURL(pdf_url);
                    // Same trimming as the other mapper: 150.0 is set back as 150, other prices
                    // unchanged, and a NULL price throws NullPointerException.
                    if (price.endsWith(".0")) {

                        int price_val = (int) Double.parseDouble(price);
                        item.setPrice(String.valueOf(price_val));
                    } else {
                        item.setPrice(price);
                    }

                    item.setPublicationDate(publication_date);
                    break;
            }
            item.setPublicationName(file_name);
            // provider_id is parsed for every table; a downloads row gets it from
            // savePurchaseIntoDb, and a NULL there makes Integer.parseInt throw
            // NumberFormatException.
            item.setProviderId(Integer.parseInt(provider_id));
            item.setFrontCoverURL(front_cover_url);
            item.setLocalImagePath(local_image_path);
            item.setTitle(title);
            categoryItems.add(item);
        }

        return categoryItems;
    }

    /**
     * Tells whether a row with this pdf_content_file_name exists; table_name must have that column
     * and item_id, as downloads does, because both are named in the query.
     */
    public boolean checkIfItemExists(String column_val, String table_name) {

        String where_clause;
        boolean exists = false;
        where_clause = MUNDatabase.COLUMN_PUBLICATION_FILE_NAME + "=?";

        String columns[] = {MUNDatabase.UID_NAME, MUNDatabase.COLUMN_ITEM_ID};
        Cursor cursor;
        // column_val is matched against pdf_content_file_name, and one or more matches give true.
        cursor = helper.getReadableDatabase().query(table_name, columns, where_clause, new String[]{String.valueOf(column_val)}, null, null, null);

        if (cursor.moveToFirst()) {
            while (cursor.moveToNext()) {
            }

            exists = true;
        }

        if (!cursor.isClosed()) {
            cursor.close();
        }
        return exists;
    }

    /**
     * Tells whether any row has this publication id. The value is bound as text, and
     * publication_id's INTEGER affinity converts text such as 42 before comparing, so string ids
     * match stored integers.
     */
    public boolean checkIPublicationExistsInDB(String val, String table_name) {

        String where_clause = null;
        boolean exists = false;
        where_clause = MUNDatabase.COLUMN_PUBLICATION_ID + "=?";

        String columns[] = {MUNDatabase.UID_NAME, MUNDatabase.COLUMN_PUBLICATION_ID};
        Cursor cursor;
        cursor = helper.getReadableDatabase().query(table_name, columns, where_clause, new String[]{String.valueOf(val)}, null, null, null);

        if (cursor.moveToFirst()) {
            while (cursor.moveToNext()) {
            }

            exists = true;
        }

        if (!cursor.isClosed()) {
            cursor.close();
        }
        return exists;
    }

    /**
     * General form of the two checks above: column_name is pasted into the clause and the
     * projection, column_val is bound, and the result is true when one or more rows match.
     */
    public boolean checkIfItemExistsInTable(String table_name, String column_name, String column_val) {

        String where_clause;
        boolean exists = false;
        where_clause = column_name + "=?";

        String columns[] = {MUNDatabase.UID_NAME, column_name};
        Cursor cursor;
        cursor = helper.getReadableDatabase().query(table_name, columns, where_clause, new String[]{String.valueOf(column_val)}, null, null, null);

        if (cursor.moveToFirst()) {
            while (cursor.moveToNext()) {
            }

            exists = true;
        }

        if (!cursor.isClosed()) {
            cursor.close();
        }
        return exists;
    }


    /**
     * Removes the first row of a table and its stored cover image. The path is read before the
     * delete, since afterwards the row and its path are gone; the image is deleted only when a row
     * was actually removed, so an empty table, where the path is null, touches no file.
     */
    public void deleteLastOldDataFromTable(String table_name) {
        ImageHandler imageHandler = new ImageHandler(context);
        String path = getImagePathAtFirstTableRow(table_name);
        if (deleteFirstRowInTable(table_name) > 0) {
            imageHandler.deleteStoredImage(path);
        }
    }

    /**
     * DatabaseUtils.queryNumEntries runs SELECT count(*) on the table, the same total isTableEmpty
     * compares with zero.
     */
    public long getTotaRowsInTable(String table_name) {
        return DatabaseUtils.queryNumEntries(helper.getReadableDatabase(), table_name);
    }

    /**
     * Removes the first row the scan yields, found by its _id, and returns 1, or 0 for an empty
     * table. The null projection selects every column, though only _id is used.
     */
    public int deleteFirstRowInTable(String table_name) {

        int row_deleted = 0;
        SQLiteDatabase sqLiteDatabase = helper.getReadableDatabase();
        Cursor cursor = sqLiteDatabase.query(table_name,
                null, //Columns - null selects all columns
                null, null, null, null, null);
        if (cursor.moveToFirst()) {
            // The _id is read as a string and bound; _id's INTEGER affinity turns it back into a
            // number for the match.
            row_deleted = sqLiteDatabase.delete(table_name, MUNDatabase.UID_NAME + "=?", new String[]{cursor.getString(cursor.getColumnIndex(MUNDatabase.UID_NAME))});
        }

        if (!cursor.isClosed()) {
            cursor.close();
        }
        return row_deleted;
    }


    /**
     * Returns the local image path of the first row in scan order, or null when the table is
     * empty; deleteLastOldDataFromTable pairs it with deleteFirstRowInTable.
     */
    public String getImagePathAtFirstTableRow(String table_name) {

        String path = null;
        String columns[] = {MUNDatabase.UID_NAME, MUNDatabase.COLUMN_PUBLICATION_LOCAL_IMAGE_PATH};
        Cursor cursor = helper.getReadableDatabase().query(table_name, columns, null, null, null, null, null);
        if (cursor.moveToFirst()) {

            path = cursor.getString(cursor.getColumnIndex(MUNDatabase.COLUMN_PUBLICATION_LOCAL_IMAGE_PATH));
        }

        if (!cursor.isClosed()) {

            cursor.close();
        }
        return path;
    }

    /**
     * Looks up host_column for rows where column_name equals column_val. The do loop visits every
     * match and keeps overwriting val, so the last match in scan order wins, e.g. matches holding
     * a then b give b; no match gives an empty string.
     */
    public String munFindItemInTable(String table_name, String column_name, String column_val, String host_column) throws SQLException {

        String val = "";
        String columns[] = {MUNDatabase.UID_NAME, host_column};
        String where_clause = column_name + "=?";
        Cursor cursor = helper.getReadableDatabase().query(table_name, columns, where_clause, new String[]{String.valueOf(column_val)}, null, null, null);
        if (cursor.moveToFirst()) {
            do {

                val = cursor.getString(cursor.getColumnIndex(host_column));
            } while (cursor.moveToNext());
        }
        return val;
    }


    /**
     * SQLiteOpenHelper for the single database file. One instance is shared through getInstance;
     * Android calls onCreate when the file is new and onUpgrade when its stored version is below
     * DATABASE_VERSION.
     */
    static class MUNDatabase extends SQLiteOpenHelper {

        /**
         * Every table created here has this _id INTEGER PRIMARY KEY AUTOINCREMENT column, and the
         * adapter relies on it for projections, ordering and deleteFirstRowInTable.
         */
        private static final String UID_NAME = "_id";
        private static final String DATABASE_NAME = "dau_reader_database.db";
        /**
         * Raising this number makes onUpgrade run with the stored version. The switch has cases up
         * to 30 and its default does nothing for 29 and above, so a database stored at 31 would
         * reach only the default; new steps for it need a case 31 placed before default.
         */
        private static final int DATABASE_VERSION = 31;
        private static final String DOWNLOADS_TABLE_NAME = "downloads";
        private static final String COLUMN_ITEM_ID = "item_id";
        private static final String TITLE = "title";
        private static final String COLUMN_RELEASE_DATE = "release_date";
        private static final String COLUMN_META_DATA = "meta_data";
        private static final String COLUMN_SEARCH_ITEM = "search_item";
        private static final String COLUMN_SEARCH_METADATA = "search_metadata";
        /**
         * Points at pdf_content_file_name; downloads has it in its CREATE text, and older installs
         * get it through DATABASE_ALTER_USER_DOWNLOADS_ADD_PUBLICATION_FILE_NAME.
         */
        private static final String COLUMN_PUBLICATION_FILE_NAME = "pdf_content_file_name";
        private static final String COLUMN_CATEGORY_TYPE = "category_type";
        /**
         * Same string as COLUMN_PROFILE_PHONE; the two are told apart only by the table they are
         * used on.
         */
        private static final String COLUMN_USER_PHONE_OR_EMAIL = "phone";
        private static final String COLUMN_PUBLICATION_CATEGORY = "publication_category";
        private static final String COLUMN_CATEGORY_ID = "category_id";
        private static final String COLUMN_PROVIDER_ID = "provider_id";
        private static final String COLUMN_AUTHOR_ID = "author_id";
        private static final String COLUMN_PRICE = "price";
        private static final String COLUMN_PUBLICATION_ID = "publication_id";
        private static final String COLUMN_PUBLICATION_PDF_URL = "publication_pdf_url";
        private static final String COLUMN_PUBLICATION_FRONT_COVER_URL = "publication_front_cover_url";
        private static final String COLUMN_PUBLICATION_BACK_COVER_URL = "publication_back_cover_url";
        private static final String COLUMN_PUBLICATION_LOCAL_IMAGE_PATH = "publication_local_image_path";
        private static final String COLUMN_PUBLICATION_PRICE = "publication_price";
        private static final String COLUMN_PUBLICATION_CREATION_DATE = "creation_date";
        private static final String COLUMN_PUBLICATION_DATE = "publication_date";
        private static final String COLUMN_STAR_ONE = "one_star";
        private static final String COLUMN_STAR_TWO = "two_star";
        private static final String COLUMN_STAR_THREE = "three_star";
        private static final String COLUMN_PUBLICATION_TITLE = "publication_title";
        private static final String COLUMN_STAR_FOUR = "four_star";
        private static final String COLUMN_STAR_FIVE = "five_star";
        private static final String IMAGE_URLS_TABLE_NAME = "images";
        private static final String COLUMN_AUDIO_BOOK_NAME = "audio_file_name";
        private static final String AUDIO_ID = "audio_book_id";
        private static final String AUDIO_NUMBER_OF_DOWNLOADS = "number_of_downloads";
        private static final String COLUMN_CORRESPONDING_PUBLICATIONS_ID = "corresponding_publication_id";
        /**
         * Several constants share a string, like provider_id here and in COLUMN_PROVIDER_ID;
         * others are price, name, meta_data, photo_url and request_uuid. Each pairing works only
         * because the two are used on different tables.
         */
        private static final String COLUMN_AUDIO_PROVIDER_ID = "provider_id";
        private static final String COLUMN_COVER_URL = "front_cover_url";
        private static final String COLUMN_READABLE_AUDIO_URL = "actual_audio_url";
        private static final String COLUMN_AUDIO_REQUEST_UUID = "request_uuid";
        private static final String MAGAZINE_CATEGORIES_TABLE_NAME = "magazines_categories";
        private static final String NEWSPAPERS_CATEGORIES_TABLE_NAME = "newspapers_categories";
        private static final String BOOKS_CATEGORIES_TABLE_NAME = "books_categories";
        private static final String ARTICLES_CATEGORIES_TABLE_NAME = "articles_categories";
        private static final String CATEGORIES_TABLE_NAME = "categories";
        /**
         * Maps to code, declared VARCHAR(7) in user_info; SQLite does not enforce declared
         * lengths, so longer values are stored whole.
         */
        private static final String COLUMN_USER_AUTH_CODE_OR_PASSWORD = "code";
        private static final String TABLE_NAME_OPERATORS = "mno_services";
        private static final String COLUMN_LOGIN_TYPE = "login_type";
        private static final String COLUMN_NOTIFICATION_TOKEN = "notification_token";
        private static final String COLUMN_AVATAR_DATA = "avatar_data";
        /**
         * The ALTER constants declare their columns as string. SQLite finds none of INT, CHAR,
         * CLOB, TEXT, BLOB, REAL, FLOA or DOUB in that name, so these columns get NUMERIC
         * affinity: text that looks like a number, e.g. 12, is stored as the integer 12.
         */
        private static final String DATABASE_ALTER_USER_DOWNLOADS_TABLE = "ALTER TABLE downloads ADD COLUMN language string;";
        private static final String DATABASE_ALTER_USER_PROFILE_TABLE = "ALTER TABLE user_profile_tb ADD COLUMN avatar_data string;";
        private static final String DATABASE_ALTER_SEARCH_BY_ID_TABLE = "ALTER TABLE search_by_id_tb ADD COLUMN language string;";
        private static final String DATABASE_ALTER_FEATURED_BOOKS_TABLE = "ALTER TABLE featured_books_tb ADD COLUMN language string;";
        private static final String DATABASE_ALTER_INSTASCOOP_TABLE = "ALTER TABLE instascoop_tb ADD COLUMN language string;";
        private static final String DATABASE_ALTER_USER_DOWNLOADS_ADD_PUBLICATION_FILE_NAME = "ALTER TABLE downloads ADD COLUMN pdf_content_file_name string;";
        private static final String DATABASE_ALTER_USER_DOWNLOADS_ADD_CATEGORY = "ALTER TABLE downloads ADD COLUMN category_type string;";
        /**
         * ads_tbl's CREATE text has no click_counter; this ALTER adds it, in onCreate straight
         * after the table and in onUpgrade at the version 12 step.
         */
        private static final String DATABASE_ALTER_SG_MOBILE_ADS_TABLE_NAME = "ALTER TABLE ads_tbl ADD COLUMN click_counter INTEGER;";
        private static final String DATABASE_ALTER_MWANANCHI_TABLE = "ALTER TABLE publication_mwananchi ADD COLUMN language string;";
        private static final String DATABASE_ALTER_MAIN_PUBLICATIONS_TABLE = "ALTER TABLE main_screen_publications ADD COLUMN language string;";
        private static final String DATABASE_ALTER_MWANASPOTI_TABLE = "ALTER TABLE publication_mwanaspoti ADD COLUMN language string;";
        private static final String DATABASE_ALTER_SPECIALREPORT_TABLE = "ALTER TABLE special_report ADD COLUMN language string;";
        private static final String DATABASE_ALTER_THECITIZEN_TABLE = "ALTER TABLE publication_thecitizen ADD COLUMN language string;";
        private static final String DATABASE_ALTER_UWARIDI_TABLE = "ALTER TABLE uwaridi_books_tb ADD COLUMN language string;";
        private static final String DATABASE_ALTER_SIMGAZETI_TABLE = "ALTER TABLE publication_books ADD COLUMN language string;";
        private static final String DATABASE_ALTER_SEARCHER_TABLE = "ALTER TABLE publication_newspapers ADD COLUMN language string;";
        /**
         * Adds document_type, which the device-files CREATE text lacks but getInternalStoredFiles
         * and populateInternalFiles use.
         */
        private static final String DATABASE_ALTER_DEVICE_PUBLICATIONS = "ALTER TABLE device_stored_files_tb ADD COLUMN document_type string;";
        private static final String COLUMN_SUBSCRIPTION_TYPE_ID = "sub_type_id";
        private static final String COLUMN_SUBSCRIPTION_TYPE_NAME = "name";
        private static final String COLUMN_SUBSCRIPTION_META_DATA = "meta_data";
        private static final String COLUMN_SUBSCRIPTION_PRICE = "price";
        private static final String COLUMN_SUBSCRIPTION_UPDATED_AT = "updated_at";
        private static final String COLUMN_DOCUMENT_TYPE = "document_type";
        private static final String COLUMN_PUBLICATION_LANGUAGE = "language";
        private static final String COLUMN_DT_TTS_PARAGRAPH = "current_text";
        private static final String COLUMN_DT_TTS_UTTERANCE_ID = "utterance_id";
        /**
         * The only public constant here, so code outside the adapter can name the tracker table;
         * storeTtsById writes to it directly.
         */
        public static final String TABLE_NAME_DT_TTS_TRACKER = "dt_chitt_tracker_tb";
        private static final String TABLE_NAME_USER_INFO = "user_info";
        /**
         * These two names serve as case labels in the shuffling mapper, so they must stay
         * compile-time constants.
         */
        private static final String TABLE_NAME_UWARIDI_BOOKS = "uwaridi_books_tb";
        private static final String TABLE_NAME_SIMGAZETI_BOOKS = "publication_books";
        private static final String COLUMN_PROFILE_FIRST_NAME = "first_name";
        private static final String COLUMN_INTERNAL_FILE_NAME = "file_name";
        private static final String COLUMN_INTERNAL_FILE_HASH = "file_hash";
        private static final String COLUMN_INTERNAL_DOCUMENT_PREFERENCE_STATUS = "preference";
        private static final String COLUMN_INTERNAL_FILE_PATH_NAME = "file_path_name";
        private static final String COLUMN_PROFILE_PHONE = "phone";
        private static final String COLUMN_PROFILE_LAST_NAME = "last_name";
        private static final String COLUMN_PROFILE_DATE_OF_BIRTH = "date_of_birth";
        /**
         * user_info's CREATE text has only phone and code; these two ALTERs add login_type and
         * notification_token, both written by storePhoneAndCode.
         */
        private static final String DATABASE_ALTER_USERINFO_TABLE = "ALTER TABLE user_info ADD COLUMN login_type string;";
        private static final String DATABASE_ALTER_USER_TABLE = "ALTER TABLE user_info ADD COLUMN notification_token string;";
        private static final String COLUMN_AD_ENDDATE = "end_date";
        private static final String COLUMN_AD_STARTDATE = "start_date";
        private static final String COLUMN_AD_PRICE = "price";
        private static final String COLUMN_AD_PHOTOURL = "photo_url";
        private static final String COLUMN_AD_REFERALURL = "referal_url";
        private static final String COLUMN_AD_ID = "ads_id";
        private static final String TABLE_NAME_SEARCH_CONTENTS = "search_contents";
        private static final String COLUMN_ADS_UNIT_CODE = "unit_code";
        private static final String COLUMN_ADS_NAME = "name";
        private static final String COLUMN_ADS_ID = "ad_id";
        private static final String COLUMN_AD_CLICK_COUNTER = "click_counter";
        private static final String COLUMN_PROMOTION_NAME = "name";
        private static final String COLUMN_PROMOTION_PHOTO_URL = "photo_url";
        private static final String COLUMN_PROMOTION_AMOUNT = "amount";
        private static final String COLUMN_PROMOTION_ID = "promotion_id";
        private static final String COLUMN_NUMBER_OF_DAYS_FOR_PROMOTION = "number_of_days";
        private static final String TABLE_NAME_NOTIFICATION_TRACKER = "notification_tracker";
        private static final String COLUMN_UUID = "uuid";
        private static final String COLUMN_PROFILE_REGION = "region";
        private static final String COLUMN_PROFILE_DISTRICT = "district";
        private static final String COLUMN_PROFILE_GENDER = "gender";
        private static final String COLUMN_PROFILE_REQUEST_UUID = "request_uuid";
        //static ads
        private static final String T_STATIC_ADS = "CREATE TABLE static_ads_tb (_id INTEGER PRIMARY KEY AUTOINCREMENT, referal_url VARCHAR(500), photo_url VARCHAR(500), ads_id INTEGER, price INTEGER, start_date VARCHAR(50), end_date VARCHAR(50), created_at DATETIME DEFAULT CURRENT_TIMESTAMP);";
        //purchased publications tracker
        private static final String USER_PURCHASED_PUBLICATIONS = "CREATE TABLE user_purchased_publication_tracker_tb (_id INTEGER PRIMARY KEY AUTOINCREMENT, publication_id INTEGER, author_id INTEGER, price INTEGER, created_at DATETIME DEFAULT CURRENT_TIMESTAMP);";

        /**
         * Holds the single helper once getInstance has made it; it lives for the rest of the
         * process.
         */
        private static MUNDatabase mInstance = null;
        /**
         * Used only to show SQL errors through MUNMessage in onCreate and onUpgrade.
         */
        private Context context;
        private static final String COLUMN_PROFILE_EMAIL = "email";

        /**
         * Not final, unlike the constants above; within this class the DDL strings are only passed
         * to execSQL.
         */
        private static String LATEST_NEWS_TABLE_NAME = "CREATE TABLE latest_news (_id INTEGER PRIMARY KEY AUTOINCREMENT, author VARCHAR(100), title VARCHAR(300), details TEXT, url VARCHAR(300), publicationDate VARCHAR(50), imageUrl VARCHAR(300), created_at DATETIME DEFAULT CURRENT_TIMESTAMP);";
        /**
         * user_info starts with phone and code only; the other columns the adapter uses come from
         * ALTER statements.
         */
        private static String USER_INFO_TABLE_NAME = "CREATE TABLE user_info (_id INTEGER PRIMARY KEY AUTOINCREMENT, phone VARCHAR(15), code VARCHAR(7), created_at DATETIME DEFAULT CURRENT_TIMESTAMP);";
        private static String TABLE_NODAU__ADVERTISEMENT_TYPE = "CREATE TABLE advertisement_type (_id INTEGER PRIMARY KEY AUTOINCREMENT, advertisement_type_id VARCHAR(30), name VARCHAR(20), description VARCHAR(200), created_at DATETIME DEFAULT CURRENT_TIMESTAMP);";
        private static String TABLE_NODAU__APP_VERSION = "CREATE TABLE app_version_tracker (_id INTEGER PRIMARY KEY AUTOINCREMENT, name VARCHAR(100), version_name VARCHAR(100), status VARCHAR(5), description VARCHAR(100), message VARCHAR(100), created_at DATETIME DEFAULT CURRENT_TIMESTAMP);";
        /**
         * Backs storeTtsById and getParagraphByUtteranceId: one row per stored paragraph and its
         * utterance id.
         */
        private static String DT_TTS_TRACKER_TABLE_NAME = "CREATE TABLE dt_chitt_tracker_tb (_id INTEGER PRIMARY KEY AUTOINCREMENT, current_text TEXT, utterance_id VARCHAR(100), created_at DATETIME DEFAULT CURRENT_TIMESTAMP);";

        /**
         * Shared column list for the publication tables: statements that append it to CREATE TABLE
         * and a name get identical columns. It has no language column; the ALTER constants or
         * configureMissingColumnNames add it. publication_price is VARCHAR, giving it text
         * affinity, so a price like 150.0 stays the text the mappers trim.
         */
        private static String GENERAL_BOOKS_TB_PLACE_HOLDER = " (_id INTEGER PRIMARY KEY AUTOINCREMENT, publication_category VARCHAR(200), category_id INTEGER, provider_id INTEGER, publication_id INTEGER, publication_pdf_url VARCHAR(300), publication_front_cover_url VARCHAR(300), publication_back_cover_url VARCHAR(300), publication_local_image_path VARCHAR(300), publication_price VARCHAR(10), creation_date VARCHAR(50), publication_date VARCHAR(50), one_star INTEGER, two_star INTEGER, three_star INTEGER, four_star INTEGER, five_star INTEGER, publication_title VARCHAR(300), pdf_content_file_name VARCHAR(300), created_at DATETIME DEFAULT CURRENT_TIMESTAMP);";
        private static String T_NEWSPAPERS_TB = "CREATE TABLE publication_newspapers" + GENERAL_BOOKS_TB_PLACE_HOLDER;
        private static String T_MAIN_PUBLICATIONS = "CREATE TABLE main_screen_publications" + GENERAL_BOOKS_TB_PLACE_HOLDER;
        private static String T_MWANANCHI = "CREATE TABLE publication_mwananchi" + GENERAL_BOOKS_TB_PLACE_HOLDER;
        private static String T_SPECIAL_REPORT = "CREATE TABLE special_report" + GENERAL_BOOKS_TB_PLACE_HOLDER;
        private static String T_INSTASCOOP = "CREATE TABLE instascoop_tb" + GENERAL_BOOKS_TB_PLACE_HOLDER;
        private static String T_THE_CITIZEN = "CREATE TABLE publication_thecitizen" + GENERAL_BOOKS_TB_PLACE_HOLDER;
        private static String EAST_AFRICA_SUBSCRIPTION_TYPE_TABLE = "CREATE TABLE east_africa_sub_type_tb (_id INTEGER PRIMARY KEY AUTOINCREMENT, name VARCHAR(300), meta_data VARCHAR(700), sub_type_id INTEGER, price INTEGER, updated_at VARCHAR(50), created_at DATETIME DEFAULT CURRENT_TIMESTAMP);";
        private static String T_MWANASPOTI = "CREATE TABLE publication_mwanaspoti" + GENERAL_BOOKS_TB_PLACE_HOLDER;
        private static String T_TOP_DOWNLOADS_BOOKS_TB = "CREATE TABLE top_download_books_tb" + GENERAL_BOOKS_TB_PLACE_HOLDER;
        private static String T_BY_PROVIDER = "CREATE TABLE publication_by_provier_tb" + GENERAL_BOOKS_TB_PLACE_HOLDER;
        private static String T_BOOKS_TB = "CREATE TABLE publication_books" + GENERAL_BOOKS_TB_PLACE_HOLDER;
        private static String T_BOOKS_FEATURED = "CREATE TABLE featured_books_tb" + GENERAL_BOOKS_TB_PLACE_HOLDER;
        private static String T_UWARIDI_BOOKS = "CREATE TABLE uwaridi_books_tb" + GENERAL_BOOKS_TB_PLACE_HOLDER;
        private static String T_SEARCH_BY_ID = "CREATE TABLE search_by_id_tb" + GENERAL_BOOKS_TB_PLACE_HOLDER;
        /**
         * Created without document_type; DATABASE_ALTER_DEVICE_PUBLICATIONS adds it afterwards.
         */
        private static String DEVICE_STORED_FILES_TABLE_NAME = "CREATE TABLE device_stored_files_tb (_id INTEGER PRIMARY KEY AUTOINCREMENT, file_path_name TEXT, file_name TEXT, preference INTEGER, file_hash VARCHAR(500), created_at DATETIME DEFAULT CURRENT_TIMESTAMP);";
        private static String PROMOTION_TABLE_NAME = "CREATE TABLE promotions (_id INTEGER PRIMARY KEY AUTOINCREMENT, promotion_id INTEGER, name VARCHAR(100), photo_url TEXT, amount INTEGER, number_of_days INTEGER, created_at DATETIME DEFAULT CURRENT_TIMESTAMP);";
        /**
         * This categories table has a publication_date column, unlike the four category tables
         * built in onCreate.
         */
        private static String T_CATEGORIES_TB = "CREATE TABLE categories (_id INTEGER PRIMARY KEY AUTOINCREMENT, category_name VARCHAR(100), category_id VARCHAR(10), total_items INTEGER, publication_date VARCHAR(50), created_at DATETIME DEFAULT CURRENT_TIMESTAMP);";
        private static String T_JOB_TENDERS_TB = "CREATE TABLE jobs_actions_tenders (_id INTEGER PRIMARY KEY AUTOINCREMENT, item_id VARCHAR(30), item_type_and_title VARCHAR(200), content_id VARCHAR(20), description VARCHAR(300), release_date_and_page_numbers VARCHAR(100), publication_date VARCHAR(50), created_at DATETIME DEFAULT CURRENT_TIMESTAMP);";

        /**
         * ads_tbl begins without click_counter, which its ALTER adds.
         */
        private static String ADS_TABLE_NAME = "CREATE TABLE ads_tbl (_id INTEGER PRIMARY KEY AUTOINCREMENT, ad_id INTEGER, name VARCHAR(300), unit_code VARCHAR(300), created_at DATETIME DEFAULT CURRENT_TIMESTAMP);";
        private static String AIRTEL_PREFFIX_TABLE_NAME = "CREATE TABLE airtel_preffix_tb (_id INTEGER PRIMARY KEY AUTOINCREMENT, preffix_id INTEGER, preffix_name VARCHAR(10), status INTEGER, created_at DATETIME DEFAULT CURRENT_TIMESTAMP);";
        private static String TZ_ONLY_SUBSCRIPTION_TYPE_TABLE = "CREATE TABLE sub_type_tb (_id INTEGER PRIMARY KEY AUTOINCREMENT, name VARCHAR(300), meta_data VARCHAR(700), sub_type_id INTEGER, price INTEGER, updated_at VARCHAR(50), created_at DATETIME DEFAULT CURRENT_TIMESTAMP);";

        //        user profile table name
        private static String USER_PROFILE_TABLE_NAME = "CREATE TABLE user_profile_tb (_id INTEGER PRIMARY KEY AUTOINCREMENT, phone VARCHAR(30), first_name VARCHAR(100), last_name VARCHAR(100), email VARCHAR(100), date_of_birth VARCHAR(100), region VARCHAR(100), district VARCHAR(100), gender VARCHAR(100), avatar_path VARCHAR(100), request_uuid VARCHAR(100), created_at DATETIME DEFAULT CURRENT_TIMESTAMP);";
        //audio book table name
        private static String AUDIO_BOOKS_TABLE_NAME = "CREATE TABLE audio_book_tb (_id INTEGER PRIMARY KEY AUTOINCREMENT, audio_book_id INTEGER, number_of_downloads INTEGER, audio_file_name TEXT, corresponding_publication_id INTEGER, provider_id INTEGER, front_cover_url TEXT, actual_audio_url TEXT, request_uuid VARCHAR(100), created_at DATETIME DEFAULT CURRENT_TIMESTAMP);";

        /**
         * Package-private; other code goes through getInstance. The null CursorFactory selects the
         * default cursors.
         */
        MUNDatabase(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
            this.context = context;
        }

        public static MUNDatabase getInstance(Context context) {

            /**
             * Uses the application context so that an Activity context
             * is not leaked.
             */
            if (mInstance == null) {
                // Only the first caller's context is used; later calls return the same helper
                // whatever context they pass.
                mInstance = new MUNDatabase(context.getApplicationContext());
            }
            return mInstance;
        }

        /**
         * Runs once, when the database file is new. It creates every table in its oldest shape and
         * then applies the ALTER statements, so each ALTER has to come after the CREATE of its
         * table, e.g. the click_counter ALTER right after ads_tbl.
         */
        @Override
        public void onCreate(SQLiteDatabase db) {

            try {

                // downloads holds both the publication columns and the purchase columns that
                // savePurchaseIntoDb and getUserDownloads use; category_type and language are
                // added by ALTERs further down.
                db.execSQL("CREATE TABLE " + DOWNLOADS_TABLE_NAME + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, publication_category VARCHAR(200), category_id INTEGER, provider_id INTEGER, publication_id INTEGER, publication_pdf_url VARCHAR(300), publication_front_cover_url VARCHAR(300), publication_back_cover_url VARCHAR(300), publication_local_image_path VARCHAR(300), publication_price VARCHAR(10), creation_date VARCHAR(50), publication_date VARCHAR(50), publication_title VARCHAR(300), pdf_content_file_name VARCHAR(300), content_name VARCHAR(100), item_id VARCHAR(100), title VARCHAR(100), meta_data VARCHAR(100), release_date VARCHAR(100), price VARCHAR(5), created_at DATETIME DEFAULT CURRENT_TIMESTAMP);");
                db.execSQL("CREATE TABLE " + IMAGE_URLS_TABLE_NAME + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, image_name VARCHAR(100), title VARCHAR(200), price VARCHAR(5), created_at DATETIME DEFAULT CURRENT_TIMESTAMP);");

                db.execSQL("CREATE TABLE " + NEWSPAPERS_CATEGORIES_TABLE_NAME + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, category_name VARCHAR(100), category_id VARCHAR(10), total_items INTEGER, created_at DATETIME DEFAULT CURRENT_TIMESTAMP);");
                db.execSQL("CREATE TABLE " + MAGAZINE_CATEGORIES_TABLE_NAME + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, category_name VARCHAR(100), category_id VARCHAR(10), total_items INTEGER, created_at DATETIME DEFAULT CURRENT_TIMESTAMP);");
                db.execSQL("CREATE TABLE " + BOOKS_CATEGORIES_TABLE_NAME + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, category_name VARCHAR(100), category_id VARCHAR(10), total_items INTEGER, created_at DATETIME DEFAULT CURRENT_TIMESTAMP);");
                db.execSQL("CREATE TABLE " + ARTICLES_CATEGORIES_TABLE_NAME + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, category_name VARCHAR(100), category_id VARCHAR(10), total_items INTEGER, created_at DATETIME DEFAULT CURRENT_TIMESTAMP);");

                db.execSQL("CREATE TABLE " + TABLE_NAME_SEARCH_CONTENTS + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, item_id INTEGER, search_item VARCHAR(200), search_metadata VARCHAR(100), created_at DATETIME DEFAULT CURRENT_TIMESTAMP);");
                db.execSQL("CREATE TABLE " + TABLE_NAME_OPERATORS + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, operator_name VARCHAR(30), phone_number VARCHAR(13), created_at DATETIME DEFAULT CURRENT_TIMESTAMP);");
                db.execSQL("CREATE TABLE paypal_prices (_id INTEGER PRIMARY KEY AUTOINCREMENT, service_name VARCHAR(30), price INTEGER, created_at DATETIME DEFAULT CURRENT_TIMESTAMP);");
                db.execSQL(LATEST_NEWS_TABLE_NAME);
                db.execSQL(T_BOOKS_TB);
                db.execSQL(T_UWARIDI_BOOKS);
                db.execSQL(T_SEARCH_BY_ID);
                db.execSQL(T_BOOKS_FEATURED);
                db.execSQL(T_NEWSPAPERS_TB);
                db.execSQL(T_CATEGORIES_TB);
                db.execSQL(T_JOB_TENDERS_TB);
                db.execSQL(ADS_TABLE_NAME);
                db.execSQL(DATABASE_ALTER_SG_MOBILE_ADS_TABLE_NAME);

                db.execSQL(T_BY_PROVIDER);
                db.execSQL(AIRTEL_PREFFIX_TABLE_NAME);
                db.execSQL(T_TOP_DOWNLOADS_BOOKS_TB);
                db.execSQL(USER_PURCHASED_PUBLICATIONS);
                db.execSQL(DATABASE_ALTER_USER_DOWNLOADS_ADD_CATEGORY);
                db.execSQL(DEVICE_STORED_FILES_TABLE_NAME);
                db.execSQL(DATABASE_ALTER_DEVICE_PUBLICATIONS);
                db.execSQL(TZ_ONLY_SUBSCRIPTION_TYPE_TABLE);
                db.execSQL(EAST_AFRICA_SUBSCRIPTION_TYPE_TABLE);
                db.execSQL(T_MWANANCHI);
                db.execSQL(T_THE_CITIZEN);
                db.execSQL(T_MWANASPOTI);
                db.execSQL(T_MAIN_PUBLICATIONS);
                db.execSQL(T_SPECIAL_REPORT);
                db.execSQL(T_INSTASCOOP);
                db.execSQL(DT_TTS_TRACKER_TABLE_NAME);
                db.execSQL(TABLE_NODAU__APP_VERSION);
                db.execSQL(TABLE_NODAU__ADVERTISEMENT_TYPE);
                db.execSQL("CREATE TABLE " + TABLE_NAME_NOTIFICATION_TRACKER + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, uuid VARCHAR(200), created_at DATETIME DEFAULT CURRENT_TIMESTAMP);");
                db.execSQL(USER_INFO_TABLE_NAME);
                db.execSQL(DATABASE_ALTER_USERINFO_TABLE);
                db.execSQL(USER_PROFILE_TABLE_NAME);
                // Adds avatar_data, the column the adapter reads and writes; the CREATE text's
                // avatar_path is not used by the adapter.
                db.execSQL(DATABASE_ALTER_USER_PROFILE_TABLE);
                db.execSQL(T_STATIC_ADS);
                db.execSQL(DATABASE_ALTER_USER_TABLE);
                db.execSQL(AUDIO_BOOKS_TABLE_NAME);
                db.execSQL(PROMOTION_TABLE_NAME);

                // Each of these adds language to a table, which the publication template lacks;
                // configTableInfo and the publication readers need that column.
                db.execSQL(DATABASE_ALTER_MAIN_PUBLICATIONS_TABLE);
                db.execSQL(DATABASE_ALTER_SEARCHER_TABLE);
                db.execSQL(DATABASE_ALTER_MWANANCHI_TABLE);
                db.execSQL(DATABASE_ALTER_SPECIALREPORT_TABLE);
                db.execSQL(DATABASE_ALTER_MWANASPOTI_TABLE);
                db.execSQL(DATABASE_ALTER_THECITIZEN_TABLE);
                db.execSQL(DATABASE_ALTER_UWARIDI_TABLE);
                db.execSQL(DATABASE_ALTER_SIMGAZETI_TABLE);
                db.execSQL(DATABASE_ALTER_USER_DOWNLOADS_TABLE);
                db.execSQL(DATABASE_ALTER_FEATURED_BOOKS_TABLE);
                db.execSQL(DATABASE_ALTER_INSTASCOOP_TABLE);
                db.execSQL(DATABASE_ALTER_SEARCH_BY_ID_TABLE);

            } catch (SQLException e) {

                // The error is shown and swallowed: the statements after the failing one do not
                // run, and because onCreate returns normally the helper still commits what ran and
                // records the current version.
                MUNMessage.message(context, "" + e);
                e.printStackTrace();
            }
        }

        /** Runs one upgrade statement; see onUpgrade. */
        private interface UpgradeStatements {
            void execSQL(String sql);
        }

        /**
         * Called inside the helper's transaction with the version stored in the file; newVersion
         * is not read.
         */
        @Override
        public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {

            // Each statement runs on its own. The steps repeat one another, so a CREATE TABLE for
            // a table that already exists, an ALTER that adds a column already present, and an
            // ALTER of a table that a later step creates are passed over and the next statement
            // runs. Any other failure is shown and rethrown: the helper then keeps the old version
            // and the whole upgrade runs again on the next open.
            UpgradeStatements db = sql -> {
                try {
                    database.execSQL(sql);
                } catch (SQLException e) {
                    String error = String.valueOf(e);
                    // The three phrases are matched as substrings of the exception text; e.g.
                    // re-adding language to a table that has it fails with duplicate column name
                    // and is passed over.
                    if (!error.contains("already exists") && !error.contains("duplicate column name")
                            && !error.contains("no such table")) {
                        throw e;
                    }
                }
            };
            try {

                // The switch is keyed on the stored version only. Every case falls through into
                // the next, so an install at any version runs the steps of every later one.
                switch (oldVersion) {


                    // Versions 1 to 8 share this entry point and run on through every later case.
                    case 1:
                    case 2:
                    case 3:
                    case 4:
                    case 5:
                    case 6:
                    case 7:
                    case 8:
                        // These creates make the newer book tables; for a database that already
                        // has them they fail with already exists and are passed over.
                        db.execSQL(LATEST_NEWS_TABLE_NAME);
                        db.execSQL(T_BOOKS_TB);
                        db.execSQL(T_UWARIDI_BOOKS);
                        db.execSQL(T_SEARCH_BY_ID);
                        db.execSQL(T_BOOKS_FEATURED);
                    case 9:
                    case 10:
                    case 11:
                        // ads_tbl arrives here; the ALTER that adds its click_counter runs in the
                        // version 12 step.
                        db.execSQL(ADS_TABLE_NAME);
                        db.execSQL(T_BOOKS_TB);
                        db.execSQL(T_BOOKS_FEATURED);
                        db.execSQL(T_UWARIDI_BOOKS);
                        db.execSQL(T_SEARCH_BY_ID);
                    case 12:
                        // Dropping discards these tables' rows; the same step recreates the
                        // newspapers, tenders, categories, provider and book tables with the
                        // current template. publication_magazines and publication_articles are
                        // dropped but not recreated.
                        db.execSQL("DROP TABLE IF EXISTS publication_newspapers");
                        db.execSQL("DROP TABLE IF EXISTS publication_books");
                        db.execSQL("DROP TABLE IF EXISTS publication_magazines");
                        db.execSQL("DROP TABLE IF EXISTS publication_articles");
                        db.execSQL("DROP TABLE IF EXISTS jobs_actions_tenders");
                        db.execSQL("DROP TABLE IF EXISTS categories");
                        db.execSQL("DROP TABLE IF EXISTS publication_by_provier_tb");


                        // Where downloads already has the column, the ALTER fails with duplicate
                        // column name and is passed over; older downloads tables gain it.
                        db.execSQL(DATABASE_ALTER_USER_DOWNLOADS_ADD_PUBLICATION_FILE_NAME);
                        db.execSQL(DATABASE_ALTER_USER_DOWNLOADS_ADD_CATEGORY);
                        db.execSQL(T_NEWSPAPERS_TB);
                        db.execSQL(T_JOB_TENDERS_TB);
                        db.execSQL(T_CATEGORIES_TB);
                        db.execSQL(DATABASE_ALTER_SG_MOBILE_ADS_TABLE_NAME);
                        db.execSQL(T_BY_PROVIDER);
                        db.execSQL(DEVICE_STORED_FILES_TABLE_NAME);
                        db.execSQL(DATABASE_ALTER_DEVICE_PUBLICATIONS);
                        db.execSQL(T_BOOKS_TB);
                        db.execSQL(T_UWARIDI_BOOKS);
                        db.execSQL(T_SEARCH_BY_ID);
                        db.execSQL(T_BOOKS_FEATURED);
                    case 13:
                        db.execSQL(DATABASE_ALTER_USERINFO_TABLE);

                        db.execSQL(AIRTEL_PREFFIX_TABLE_NAME);
                        // A database coming from 12 or below already rebuilt these in the step
                        // above; they are dropped and recreated once more here, again with no
                        // rows.
                        db.execSQL("DROP TABLE IF EXISTS publication_newspapers");
                        db.execSQL("DROP TABLE IF EXISTS publication_books");
                        db.execSQL("DROP TABLE IF EXISTS publication_magazines");
                        db.execSQL("DROP TABLE IF EXISTS publication_articles");

                        db.execSQL("DROP TABLE IF EXISTS publication_by_provier_tb");


                        db.execSQL(T_NEWSPAPERS_TB);

                        db.execSQL(T_TOP_DOWNLOADS_BOOKS_TB);
                        db.execSQL(T_BY_PROVIDER);
                        // The purchase tracker, whose columns match what trackPurchase writes,
                        // first appears in this step.
                        db.execSQL(USER_PURCHASED_PUBLICATIONS);

                        db.execSQL(DEVICE_STORED_FILES_TABLE_NAME);
                        db.execSQL(DATABASE_ALTER_DEVICE_PUBLICATIONS);
                        db.execSQL(DATABASE_ALTER_USER_DOWNLOADS_ADD_CATEGORY);
                        db.execSQL(T_BOOKS_TB);
                        db.execSQL(T_BOOKS_FEATURED);
                        db.execSQL(T_UWARIDI_BOOKS);
                        db.execSQL(T_SEARCH_BY_ID);

                    case 14:
                        db.execSQL(DEVICE_STORED_FILES_TABLE_NAME);
                        db.execSQL(DATABASE_ALTER_DEVICE_PUBLICATIONS);
                        db.execSQL(T_BOOKS_TB);
                        db.execSQL(T_BOOKS_FEATURED);
                        db.execSQL(T_UWARIDI_BOOKS);
                        db.execSQL(T_SEARCH_BY_ID);

                    case 15:

                        db.execSQL(DATABASE_ALTER_DEVICE_PUBLICATIONS);
                        db.execSQL(T_BOOKS_TB);
                        db.execSQL(T_BOOKS_FEATURED);
                        db.execSQL(T_UWARIDI_BOOKS);
                        db.execSQL(T_SEARCH_BY_ID);

                    case 16:
                        // The profile table arrives at version 16; its avatar_data column is added
                        // at 19.
                        db.execSQL(USER_PROFILE_TABLE_NAME);

                    case 17:
                        // Three more template tables, which lack language until the ALTERs at 21
                        // and later.
                        db.execSQL(T_MWANANCHI);
                        db.execSQL(T_THE_CITIZEN);
                        db.execSQL(T_MWANASPOTI);
                        db.execSQL(T_BOOKS_TB);
                        db.execSQL(T_BOOKS_FEATURED);
                        db.execSQL(T_UWARIDI_BOOKS);
                        db.execSQL(T_SEARCH_BY_ID);


                    case 18:
                        db.execSQL(T_MAIN_PUBLICATIONS);

                        db.execSQL(T_BOOKS_TB);
                        db.execSQL(T_BOOKS_FEATURED);
                        db.execSQL(T_UWARIDI_BOOKS);
                        db.execSQL(T_SEARCH_BY_ID);

                    case 19:
                        db.execSQL(DATABASE_ALTER_USER_PROFILE_TABLE);
                        db.execSQL(T_BOOKS_TB);
                        db.execSQL(T_BOOKS_FEATURED);
                        db.execSQL(T_UWARIDI_BOOKS);
                        db.execSQL(T_SEARCH_BY_ID);

                    case 20:
                        db.execSQL(T_STATIC_ADS);
                        db.execSQL(T_BOOKS_TB);
                        db.execSQL(T_BOOKS_FEATURED);
                        db.execSQL(T_UWARIDI_BOOKS);
                        db.execSQL(T_SEARCH_BY_ID);
                        db.execSQL(AUDIO_BOOKS_TABLE_NAME);

                    case 21:
                        // notification_token is added here and again later in this case; the
                        // second attempt fails with duplicate column name and is passed over.
                        db.execSQL(DATABASE_ALTER_USER_TABLE);
                        db.execSQL(EAST_AFRICA_SUBSCRIPTION_TYPE_TABLE);
                        db.execSQL(T_INSTASCOOP);
                        db.execSQL(T_BOOKS_TB);
                        db.execSQL(T_BOOKS_FEATURED);
                        db.execSQL(T_UWARIDI_BOOKS);
                        db.execSQL(T_SEARCH_BY_ID);
                        db.execSQL(AUDIO_BOOKS_TABLE_NAME);
                        db.execSQL(DATABASE_ALTER_USER_TABLE);
                        db.execSQL(AUDIO_BOOKS_TABLE_NAME);
                        db.execSQL(DATABASE_ALTER_MAIN_PUBLICATIONS_TABLE);
                        db.execSQL(DATABASE_ALTER_SEARCHER_TABLE);
                        db.execSQL(DATABASE_ALTER_MWANANCHI_TABLE);
                        // special_report is first created in case 22, so starting from 21 or below
                        // this ALTER fails with no such table and is passed over; the same ALTER
                        // in case 22 then adds the column.
                        db.execSQL(DATABASE_ALTER_SPECIALREPORT_TABLE);
                        db.execSQL(DATABASE_ALTER_MWANASPOTI_TABLE);
                        db.execSQL(DATABASE_ALTER_THECITIZEN_TABLE);
                        db.execSQL(DATABASE_ALTER_UWARIDI_TABLE);
                        db.execSQL(DATABASE_ALTER_SIMGAZETI_TABLE);
                        db.execSQL(DATABASE_ALTER_USER_DOWNLOADS_TABLE);
                        db.execSQL(DATABASE_ALTER_FEATURED_BOOKS_TABLE);

                    case 22:
                        db.execSQL(T_SPECIAL_REPORT);
                        db.execSQL(EAST_AFRICA_SUBSCRIPTION_TYPE_TABLE);
                        db.execSQL(T_INSTASCOOP);
                        db.execSQL(T_BOOKS_TB);
                        db.execSQL(T_BOOKS_FEATURED);
                        db.execSQL(T_UWARIDI_BOOKS);
                        db.execSQL(T_SEARCH_BY_ID);
                        db.execSQL(AUDIO_BOOKS_TABLE_NAME);
                        db.execSQL(DATABASE_ALTER_USER_TABLE);
                        db.execSQL(AUDIO_BOOKS_TABLE_NAME);
                        db.execSQL(DATABASE_ALTER_MAIN_PUBLICATIONS_TABLE);
                        db.execSQL(DATABASE_ALTER_SEARCHER_TABLE);
                        db.execSQL(DATABASE_ALTER_MWANANCHI_TABLE);
                        db.execSQL(DATABASE_ALTER_SPECIALREPORT_TABLE);
                        db.execSQL(DATABASE_ALTER_MWANASPOTI_TABLE);
                        db.execSQL(DATABASE_ALTER_THECITIZEN_TABLE);
                        db.execSQL(DATABASE_ALTER_UWARIDI_TABLE);
                        db.execSQL(DATABASE_ALTER_SIMGAZETI_TABLE);
                        db.execSQL(DATABASE_ALTER_USER_DOWNLOADS_TABLE);
                        db.execSQL(DATABASE_ALTER_FEATURED_BOOKS_TABLE);
                        db.execSQL(DATABASE_ALTER_INSTASCOOP_TABLE);
                        db.execSQL(DATABASE_ALTER_SEARCH_BY_ID_TABLE);

                    // Cases 23 to 27 repeat the same creates and ALTERs; on a database that has
                    // them, each fails with already exists or duplicate column name and is passed
                    // over, so only the missing pieces change.
                    case 23:
                        db.execSQL(EAST_AFRICA_SUBSCRIPTION_TYPE_TABLE);
                        db.execSQL(T_INSTASCOOP);
                        db.execSQL(T_BOOKS_TB);
                        db.execSQL(T_BOOKS_FEATURED);
                        db.execSQL(T_UWARIDI_BOOKS);
                        db.execSQL(T_SEARCH_BY_ID);
                        db.execSQL(AUDIO_BOOKS_TABLE_NAME);
                        db.execSQL(DATABASE_ALTER_USER_TABLE);
                        db.execSQL(AUDIO_BOOKS_TABLE_NAME);
                        db.execSQL(DATABASE_ALTER_MAIN_PUBLICATIONS_TABLE);
                        db.execSQL(DATABASE_ALTER_SEARCHER_TABLE);
                        db.execSQL(DATABASE_ALTER_MWANANCHI_TABLE);
                        db.execSQL(DATABASE_ALTER_SPECIALREPORT_TABLE);
                        db.execSQL(DATABASE_ALTER_MWANASPOTI_TABLE);
                        db.execSQL(DATABASE_ALTER_THECITIZEN_TABLE);
                        db.execSQL(DATABASE_ALTER_UWARIDI_TABLE);
                        db.execSQL(DATABASE_ALTER_SIMGAZETI_TABLE);
                        db.execSQL(DATABASE_ALTER_USER_DOWNLOADS_TABLE);
                        db.execSQL(DATABASE_ALTER_FEATURED_BOOKS_TABLE);
                        db.execSQL(DATABASE_ALTER_INSTASCOOP_TABLE);
                        db.execSQL(DATABASE_ALTER_SEARCH_BY_ID_TABLE);

                    case 24:

                        db.execSQL(T_INSTASCOOP);
                        db.execSQL(EAST_AFRICA_SUBSCRIPTION_TYPE_TABLE);
                        db.execSQL(T_BOOKS_TB);
                        db.execSQL(T_BOOKS_FEATURED);
                        db.execSQL(T_UWARIDI_BOOKS);
                        db.execSQL(T_SEARCH_BY_ID);
                        db.execSQL(AUDIO_BOOKS_TABLE_NAME);
                        db.execSQL(DATABASE_ALTER_USER_TABLE);
                        db.execSQL(AUDIO_BOOKS_TABLE_NAME);
                        db.execSQL(DATABASE_ALTER_MAIN_PUBLICATIONS_TABLE);
                        db.execSQL(DATABASE_ALTER_SEARCHER_TABLE);
                        db.execSQL(DATABASE_ALTER_MWANANCHI_TABLE);
                        db.execSQL(DATABASE_ALTER_SPECIALREPORT_TABLE);
                        db.execSQL(DATABASE_ALTER_MWANASPOTI_TABLE);
                        db.execSQL(DATABASE_ALTER_THECITIZEN_TABLE);
                        db.execSQL(DATABASE_ALTER_UWARIDI_TABLE);
                        db.execSQL(DATABASE_ALTER_SIMGAZETI_TABLE);
                        db.execSQL(DATABASE_ALTER_USER_DOWNLOADS_TABLE);
                        db.execSQL(DATABASE_ALTER_FEATURED_BOOKS_TABLE);
                        db.execSQL(DATABASE_ALTER_INSTASCOOP_TABLE);
                        db.execSQL(DATABASE_ALTER_SEARCH_BY_ID_TABLE);

                    case 25:

                        db.execSQL(T_BOOKS_TB);
                        db.execSQL(T_BOOKS_FEATURED);
                        db.execSQL(T_UWARIDI_BOOKS);
                        db.execSQL(T_SEARCH_BY_ID);
                        db.execSQL(AUDIO_BOOKS_TABLE_NAME);
                        db.execSQL(DATABASE_ALTER_USER_TABLE);
                        db.execSQL(AUDIO_BOOKS_TABLE_NAME);
                        db.execSQL(DATABASE_ALTER_MAIN_PUBLICATIONS_TABLE);
                        db.execSQL(DATABASE_ALTER_SEARCHER_TABLE);
                        db.execSQL(DATABASE_ALTER_MWANANCHI_TABLE);
                        db.execSQL(DATABASE_ALTER_SPECIALREPORT_TABLE);
                        db.execSQL(DATABASE_ALTER_MWANASPOTI_TABLE);
                        db.execSQL(DATABASE_ALTER_THECITIZEN_TABLE);
                        db.execSQL(DATABASE_ALTER_UWARIDI_TABLE);
                        db.execSQL(DATABASE_ALTER_SIMGAZETI_TABLE);
                        db.execSQL(DATABASE_ALTER_USER_DOWNLOADS_TABLE);
                        db.execSQL(DATABASE_ALTER_FEATURED_BOOKS_TABLE);
                        db.execSQL(DATABASE_ALTER_INSTASCOOP_TABLE);
                        db.execSQL(DATABASE_ALTER_SEARCH_BY_ID_TABLE);
                    case 26:
                        db.execSQL(AUDIO_BOOKS_TABLE_NAME);
                        db.execSQL(DATABASE_ALTER_USER_TABLE);
                        db.execSQL(AUDIO_BOOKS_TABLE_NAME);
                        db.execSQL(DATABASE_ALTER_MAIN_PUBLICATIONS_TABLE);
                        db.execSQL(DATABASE_ALTER_SEARCHER_TABLE);
                        db.execSQL(DATABASE_ALTER_MWANANCHI_TABLE);
                        db.execSQL(DATABASE_ALTER_SPECIALREPORT_TABLE);
                        db.execSQL(DATABASE_ALTER_MWANASPOTI_TABLE);
                        db.execSQL(DATABASE_ALTER_THECITIZEN_TABLE);
                        db.execSQL(DATABASE_ALTER_UWARIDI_TABLE);
                        db.execSQL(DATABASE_ALTER_SIMGAZETI_TABLE);
                        db.execSQL(DATABASE_ALTER_USER_DOWNLOADS_TABLE);
                        db.execSQL(DATABASE_ALTER_FEATURED_BOOKS_TABLE);
                        db.execSQL(DATABASE_ALTER_INSTASCOOP_TABLE);
                        db.execSQL(DATABASE_ALTER_SEARCH_BY_ID_TABLE);
                    case 27:
                        db.execSQL(DATABASE_ALTER_USER_TABLE);
                        db.execSQL(AUDIO_BOOKS_TABLE_NAME);
                        db.execSQL(DATABASE_ALTER_MAIN_PUBLICATIONS_TABLE);
                        db.execSQL(DATABASE_ALTER_SEARCHER_TABLE);
                        db.execSQL(DATABASE_ALTER_MWANANCHI_TABLE);
                        db.execSQL(DATABASE_ALTER_SPECIALREPORT_TABLE);
                        db.execSQL(DATABASE_ALTER_MWANASPOTI_TABLE);
                        db.execSQL(DATABASE_ALTER_THECITIZEN_TABLE);
                        db.execSQL(DATABASE_ALTER_UWARIDI_TABLE);
                        db.execSQL(DATABASE_ALTER_SIMGAZETI_TABLE);
                        db.execSQL(DATABASE_ALTER_USER_DOWNLOADS_TABLE);
                        db.execSQL(DATABASE_ALTER_FEATURED_BOOKS_TABLE);
                        db.execSQL(DATABASE_ALTER_INSTASCOOP_TABLE);
                        db.execSQL(DATABASE_ALTER_SEARCH_BY_ID_TABLE);
                        // The TTS tracker arrives at 27 and is repeated by 28 and 29; only the
                        // first attempt on a given install can succeed.
                        db.execSQL(DT_TTS_TRACKER_TABLE_NAME);
                    case 28:
                        db.execSQL(DT_TTS_TRACKER_TABLE_NAME);
                    case 29:
                        db.execSQL(DT_TTS_TRACKER_TABLE_NAME);
                    case 30:
                        // Every stored version from 1 to 30 reaches this create, so each upgraded
                        // install gains the promotions table.
                        db.execSQL(PROMOTION_TABLE_NAME);

                    // Every case falls through into this block. Below 29 it repeats the tracker
                    // and promotions tables, which the cases above have already created.
                    default:
                        if (oldVersion < 29) {

                            db.execSQL(DT_TTS_TRACKER_TABLE_NAME);
                            db.execSQL(PROMOTION_TABLE_NAME);

                        }
                        break;
                }
            } catch (SQLException e) {

                MUNMessage.message(context, "" + e);
                throw e;
            }
        }
    }

}

/*
 * Tests MUNDatabaseAdapter against the app's database: storing and reading the user and profile
 * rows, listing publications by table, provider and category, the latest-date lookup, the row cap
 * that also deletes a cover file, and purchase tracking with downloads. assertUpgraded covers the
 * upgrade path: it writes a user into a reduced database file, sets the file's version, ends the
 * process, reopens the file through a new adapter and then uses tables and columns that later
 * versions add. The last test runs it on two older shapes, one cut down from the current schema
 * and one created from raw SQL.
 */
package com.zendatro.egazeti.models;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.zendatro.egazeti.AppRun;
import com.zendatro.egazeti.utilities.MUNUtilites;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.List;

/**
 * The database rules the jobs rest on, through MUNDatabaseAdapter on a fresh install schema, and
 * the upgrade of a file an older version left.
 */
@RunWith(RobolectricTestRunner.class)
public class MUNDatabaseAdapterTest {

    private Context context;
    private MUNDatabaseAdapter db;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        // Each test gets a new adapter over the application context, and tearDown calls
        // AppRun.endProcess after it.
        db = new MUNDatabaseAdapter(context);
    }

    @After
    public void tearDown() throws Exception {
        AppRun.endProcess();
    }

    /**
     * Title and file name derive from the id, and language is fixed: id 9 gives "title 9",
     * "file9.pdf" and swahili.
     */
    private static CategoryItem item(int id, int provider, String date, String price) {
        CategoryItem item = new CategoryItem();
        item.setItemId(id);
        item.setProviderId(provider);
        item.setTitle("title " + id);
        item.setPublicationDate(date);
        item.setPrice(price);
        item.setPublicationName("file" + id + ".pdf");
        item.setLanguage("swahili");
        return item;
    }

    @Test
    public void userInfoAndProfileAreStoredAndReadBack() {
        // Before any user is stored, the lookup returns an empty string rather than null.
        assertEquals("", db.getStoredUserInfo("phone", "user_info"));
        UserItem first = new UserItem();
        first.setPhoneOrEmail("255700000001");
        first.setAuthCodeOrPassword("1111");
        db.storeUserInfo(first);
        UserItem second = new UserItem();
        second.setPhoneOrEmail("255700000002");
        second.setAuthCodeOrPassword("2222");
        second.setNotificationToken("tok");
        db.storeUserInfo(second);

        // storeUserInfo keeps one row: the last credentials
        assertEquals("255700000002", db.getStoredUserInfo("phone", "user_info"));
        assertEquals("2222", db.getStoredUserInfo("code", "user_info"));
        assertEquals("tok", db.getStoredUserInfo("token", "user_info"));
        // The token can be read both as a single column and on the UserItem that getUserDetails
        // builds.
        assertEquals("tok", db.getUserDetails("user_info").getNotificationToken());
        db.deleteOldUserInfo();
        // After deleteOldUserInfo no row is left, and getUserDetails returns null rather than an
        // empty item.
        assertNull(db.getUserDetails("user_info"));

        UserProfile profile = new UserProfile();
        profile.setPhone("255700000002");
        profile.setFirstName("Asha");
        profile.setEmail("asha@example.org");
        profile.setRegionOfLiving("Arusha");
        db.saveUserProfileDetails(profile, "user_profile_tb");
        UserProfile stored = db.getUserProfileDetails("user_profile_tb");
        assertEquals("Asha", stored.getFirstName());
        assertEquals("asha@example.org", stored.getEmail());
        assertEquals("Arusha", stored.getRegionOfLiving());
        // An avatar that was never set reads back as an empty string.
        assertEquals("", stored.getAvatarData());
    }

    @Test
    public void publicationListsByTableProviderAndCategory() {
        db.inserContentToDB("Magazeti", item(1, 1519, "2024-03-01T06:00:00.000Z", "500.0"), "main_screen_publications");
        db.inserContentToDB("Magazeti", item(2, 1520, "2024-03-03T06:00:00.000Z", "600"), "main_screen_publications");
        db.inserContentToDB("Magazeti", item(3, 1519, "2024-03-02T06:00:00.000Z", "500"), "main_screen_publications");
        db.inserContentToDB("simgazetiBooks", item(4, 77, "2024-01-01T06:00:00.000Z", "3000"), "featured_books_tb");

        // by provider, newest publication first; the price stored as "500.0" reads back as "500"
        List<CategoryItem> mwananchi = db.getListOfPublications("main_screen_publications", "1519", "dt_other_screens");
        // Only provider 1519 rows are kept, ids 1 and 3, and id 3 (dated 2024-03-02) comes before
        // id 1 (dated 2024-03-01).
        assertEquals(2, mwananchi.size());
        assertEquals(3, mwananchi.get(0).getItemId());
        assertEquals(1, mwananchi.get(1).getItemId());
        assertEquals("500", mwananchi.get(1).getPrice());
        // The category string passed to inserContentToDB comes back on each item read.
        assertEquals("Magazeti", mwananchi.get(1).getPublicationCategory());

        // An empty provider together with dt_from_home_page returns all three rows in the table.
        assertEquals(3, db.getListOfPublications("main_screen_publications", "", "dt_from_home_page").size());
        assertTrue(db.checkIPublicationExistsInDB("2", "main_screen_publications"));
        // Id 4 went into featured_books_tb, so the existence check looks only in the table it is
        // given.
        assertFalse(db.checkIPublicationExistsInDB("4", "main_screen_publications"));

        List<CategoryItem> books = db.getListOfBooks("featured_books_tb");
        assertEquals(1, books.size());
        assertEquals("simgazetiBooks", books.get(0).getPublicationCategory());
        assertEquals("swahili", books.get(0).getLanguage());
    }

    @Test
    public void latestPublicationDateIsTheLastStoredRow() {
        // An empty table yields an empty string, not null.
        assertEquals("", db.getLatestPublicationDate("publication_mwananchi"));
        db.inserContentToDB("Magazeti", item(1, 1519, "2024-03-01T06:00:00.000Z", "500"), "publication_mwananchi");
        db.inserContentToDB("Magazeti", item(2, 1519, "2024-03-02T06:00:00.000Z", "500"), "publication_mwananchi");
        // The rows are inserted in date order, so the last stored row also holds the latest date.
        assertEquals("2024-03-02T06:00:00.000Z", db.getLatestPublicationDate("publication_mwananchi"));
    }

    @Test
    public void rowCapDeletesTheOldestRowAndItsCover() throws Exception {
        File cover = new File(context.getFilesDir(), "cover1.jpg");
        // createNewFile is true only if the file did not exist, so the test starts with no cover
        // left over.
        assertTrue(cover.createNewFile());
        CategoryItem oldest = item(1, 1520, "2024-03-01T06:00:00.000Z", "500");
        oldest.setLocalImagePath(cover.getPath());
        db.inserContentToDB("Magazeti", oldest, "publication_thecitizen");
        db.inserContentToDB("Magazeti", item(2, 1520, "2024-03-02T06:00:00.000Z", "500"), "publication_thecitizen");
        assertEquals(2, db.getTotaRowsInTable("publication_thecitizen"));

        // Expected to remove one row, the oldest, together with the file its local image path
        // names.
        db.deleteLastOldDataFromTable("publication_thecitizen");

        assertEquals(1, db.getTotaRowsInTable("publication_thecitizen"));
        assertFalse(db.checkIPublicationExistsInDB("1", "publication_thecitizen"));
        assertFalse(cover.exists());
    }

    @Test
    public void purchasesAndDownloads() {
        CategoryItem book = item(9, 77, "2024-02-01T06:00:00.000Z", "3000");
        book.setPublicationCategory("simgazetiBooks");
        // False until trackPurchase records the item, and true after it.
        assertFalse(MUNUtilites.purchased(book, db));
        db.trackPurchase(book, "user_purchased_publication_tracker_tb");
        assertTrue(MUNUtilites.purchased(book, db));

        db.savePurchaseIntoDb(book, "sample", "downloads");
        // The second argument of savePurchaseIntoDb is stored in meta_data, and the row is found
        // by its pdf_content_file_name, file9.pdf.
        assertEquals("sample", db.munFindItemInTable("downloads", "pdf_content_file_name", "file9.pdf", "meta_data"));
        List<CategoryItem> downloads = db.getUserDownloads("downloads");
        assertEquals(1, downloads.size());
        assertEquals("title 9", downloads.get(0).getTitle());
        assertEquals("simgazetiBooks", downloads.get(0).getPublicationCategory());
        assertEquals("2024-02-01T06:00:00.000Z", downloads.get(0).getPublicationDate());
        // The download keeps the category, date and provider of the CategoryItem it was saved
        // from.
        assertEquals(77, downloads.get(0).getProviderId());

        // Deleting by file name and id leaves the downloads list empty.
        db.deletePurchasedItem("file9.pdf", "9");
        assertTrue(db.getUserDownloads("downloads").isEmpty());
    }

    /**
     * Opens the file an older version left, holding a signed-in user, as the updated app does: the
     * user stays, and the tables and columns later versions added are there.
     */
    private void assertUpgraded(SQLiteDatabase file, int version) throws Exception {
        // Written straight into the old file using only the phone and code columns, which every
        // shape here has.
        file.execSQL("INSERT INTO user_info (phone, code) VALUES ('255700000001', '1111')");
        // The version written to the file is the old version the helper sees when the new adapter
        // opens it, and it decides which upgrade steps run.
        file.setVersion(version);
        // The process is ended and the file closed before a new adapter is built, so the file is
        // opened again at its set version.
        AppRun.endProcess();
        file.close();
        db = new MUNDatabaseAdapter(context);
        // The user written before the upgrade must survive it.
        assertEquals("255700000001", db.getStoredUserInfo("phone", "user_info"));
        db.savePurchaseIntoDb(item(9, 77, "2024-02-01T06:00:00.000Z", "3000"), "Newspapers", "downloads");
        // A download saved after the upgrade reads back language swahili from item(), so the
        // language column exists again in downloads.
        assertEquals("swahili", db.getUserDownloads("downloads").get(0).getLanguage());
        // Each of these calls uses a table that was dropped or never created (promotions,
        // audio_book_tb and dt_chitt_tracker_tb), so each succeeds only if the upgrade built that
        // table.
        assertTrue(db.getListOfPromotions("promotions").isEmpty());
        assertNull(db.getAudioBookByGiven("audio_book_tb", 9));
        db.storeTtsById("Habari", "1");
        assertEquals("Habari", db.getParagraphByUtteranceId("1", "dt_chitt_tracker_tb"));
    }

    @Test
    public void anOlderDatabaseGetsEveryLaterStepAndKeepsItsUser() throws Exception {
        // version 26: today's schema without what versions 26 to 31 added
        SQLiteDatabase file = db.helper.getWritableDatabase();
        // The current schema from db.helper is cut down in place: three tables are dropped, then
        // the notification_token column and the language columns are removed.
        file.execSQL("DROP TABLE audio_book_tb");
        file.execSQL("DROP TABLE dt_chitt_tracker_tb");
        file.execSQL("DROP TABLE promotions");
        file.execSQL("ALTER TABLE user_info DROP COLUMN notification_token");
        // language is dropped from each publication table, so the upgrade has to add it back to
        // all of them; downloads is checked through getUserDownloads.
        for (String table : new String[]{"main_screen_publications", "publication_newspapers", "publication_mwananchi",
                "special_report", "publication_mwanaspoti", "publication_thecitizen", "uwaridi_books_tb", "publication_books",
                "downloads", "featured_books_tb", "instascoop_tb", "search_by_id_tb"}) {
            file.execSQL("ALTER TABLE " + table + " DROP COLUMN language");
        }
        assertUpgraded(file, 26);

        // version 8: the user and downloads tables, downloads without the columns versions 12 and later added
        AppRun.endProcess();
        // The file is deleted after the process ends, so the next file starts empty and is built
        // only from the raw SQL below.
        context.deleteDatabase("dau_reader_database.db");
        file = context.openOrCreateDatabase("dau_reader_database.db", Context.MODE_PRIVATE, null);
        file.execSQL("CREATE TABLE user_info (_id INTEGER PRIMARY KEY AUTOINCREMENT, phone VARCHAR(15), code VARCHAR(7), created_at DATETIME DEFAULT CURRENT_TIMESTAMP);");
        // This downloads table lacks the pdf_content_file_name and language columns that the
        // adapter writes and reads, so the upgrade from version 8 has to add them.
        file.execSQL("CREATE TABLE downloads (_id INTEGER PRIMARY KEY AUTOINCREMENT, publication_category VARCHAR(200), category_id INTEGER, provider_id INTEGER, publication_id INTEGER, publication_pdf_url VARCHAR(300), publication_front_cover_url VARCHAR(300), publication_back_cover_url VARCHAR(300), publication_local_image_path VARCHAR(300), publication_price VARCHAR(10), creation_date VARCHAR(50), publication_date VARCHAR(50), publication_title VARCHAR(300), content_name VARCHAR(100), item_id VARCHAR(100), title VARCHAR(100), meta_data VARCHAR(100), release_date VARCHAR(100), price VARCHAR(5), created_at DATETIME DEFAULT CURRENT_TIMESTAMP);");
        assertUpgraded(file, 8);
    }
}

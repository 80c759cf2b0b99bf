package com.zendatro.egazeti.models;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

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
 * The database rules the jobs rest on, through MUNDatabaseAdapter on a fresh install schema.
 */
@RunWith(RobolectricTestRunner.class)
public class MUNDatabaseAdapterTest {

    private Context context;
    private MUNDatabaseAdapter db;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        db = new MUNDatabaseAdapter(context);
    }

    @After
    public void tearDown() throws Exception {
        AppRun.endProcess();
    }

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
        assertEquals("tok", db.getUserDetails("user_info").getNotificationToken());
        db.deleteOldUserInfo();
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
        assertEquals(2, mwananchi.size());
        assertEquals(3, mwananchi.get(0).getItemId());
        assertEquals(1, mwananchi.get(1).getItemId());
        assertEquals("500", mwananchi.get(1).getPrice());
        assertEquals("Magazeti", mwananchi.get(1).getPublicationCategory());

        assertEquals(3, db.getListOfPublications("main_screen_publications", "", "dt_from_home_page").size());
        assertTrue(db.checkIPublicationExistsInDB("2", "main_screen_publications"));
        assertFalse(db.checkIPublicationExistsInDB("4", "main_screen_publications"));

        List<CategoryItem> books = db.getListOfBooks("featured_books_tb");
        assertEquals(1, books.size());
        assertEquals("simgazetiBooks", books.get(0).getPublicationCategory());
        assertEquals("swahili", books.get(0).getLanguage());
    }

    @Test
    public void latestPublicationDateIsTheLastStoredRow() {
        assertEquals("", db.getLatestPublicationDate("publication_mwananchi"));
        db.inserContentToDB("Magazeti", item(1, 1519, "2024-03-01T06:00:00.000Z", "500"), "publication_mwananchi");
        db.inserContentToDB("Magazeti", item(2, 1519, "2024-03-02T06:00:00.000Z", "500"), "publication_mwananchi");
        assertEquals("2024-03-02T06:00:00.000Z", db.getLatestPublicationDate("publication_mwananchi"));
    }

    @Test
    public void rowCapDeletesTheOldestRowAndItsCover() throws Exception {
        File cover = new File(context.getFilesDir(), "cover1.jpg");
        assertTrue(cover.createNewFile());
        CategoryItem oldest = item(1, 1520, "2024-03-01T06:00:00.000Z", "500");
        oldest.setLocalImagePath(cover.getPath());
        db.inserContentToDB("Magazeti", oldest, "publication_thecitizen");
        db.inserContentToDB("Magazeti", item(2, 1520, "2024-03-02T06:00:00.000Z", "500"), "publication_thecitizen");
        assertEquals(2, db.getTotaRowsInTable("publication_thecitizen"));

        db.deleteLastOldDataFromTable("publication_thecitizen");

        assertEquals(1, db.getTotaRowsInTable("publication_thecitizen"));
        assertFalse(db.checkIPublicationExistsInDB("1", "publication_thecitizen"));
        assertFalse(cover.exists());
    }

    @Test
    public void purchasesAndDownloads() {
        CategoryItem book = item(9, 77, "2024-02-01T06:00:00.000Z", "3000");
        book.setPublicationCategory("simgazetiBooks");
        assertFalse(MUNUtilites.purchased(book, db));
        db.trackPurchase(book, "user_purchased_publication_tracker_tb");
        assertTrue(MUNUtilites.purchased(book, db));

        db.savePurchaseIntoDb(book, "sample", "downloads");
        assertEquals("sample", db.munFindItemInTable("downloads", "pdf_content_file_name", "file9.pdf", "meta_data"));
        List<CategoryItem> downloads = db.getUserDownloads("downloads");
        assertEquals(1, downloads.size());
        assertEquals("title 9", downloads.get(0).getTitle());
        assertEquals("simgazetiBooks", downloads.get(0).getPublicationCategory());
        assertEquals("2024-02-01T06:00:00.000Z", downloads.get(0).getPublicationDate());
        assertEquals(77, downloads.get(0).getProviderId());

        db.deletePurchasedItem("file9.pdf", "9");
        assertTrue(db.getUserDownloads("downloads").isEmpty());
    }
}

/*
 * Runs the app's home screen. Three horizontal shelves are filled at once from cached database
 * tables, a tab pager holds five publication fragments, and the toolbar, overflow and
 * bottom-navigation actions open the other screens. A first run or unaccepted terms sends the user
 * to the welcome screen and ends this one. Otherwise a background task starts the content
 * services, and a missing stored phone opens sign-up. The services answer through local broadcasts
 * carrying a "localNotificationStatus" extra; each receiver reloads its table and then unregisters
 * itself, so onResume and the refresh action must register them again.
 */
package com.zendatro.egazeti.activities;

import android.Manifest;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.zendatro.dt_sms_lib.ui.SignUpActivity;
import com.zendatro.egazeti.R;
import com.zendatro.egazeti.activities.forms.SearcherActivity;
import com.zendatro.egazeti.adapters.PublicationsAdapter;
import com.zendatro.egazeti.fragments.ByProviderFragment;
import com.zendatro.egazeti.fragments.HomeFragment;
import com.zendatro.egazeti.fragments.MwananchiFragment;
import com.zendatro.egazeti.fragments.MwanaspotiFragment;
import com.zendatro.egazeti.fragments.SettingsEN;
import com.zendatro.egazeti.fragments.TheCitizenFragment;
import com.zendatro.egazeti.fragments.SettingsSW;
import com.zendatro.egazeti.models.AppVersionChecker;
import com.zendatro.egazeti.models.CategoryItem;
import com.zendatro.egazeti.models.MUNDatabaseAdapter;
import com.zendatro.egazeti.models.PromotionItem;
import com.zendatro.egazeti.models.UserItem;
import com.zendatro.egazeti.networking.MUNConnect;
import com.zendatro.egazeti.services.AdManager;
import com.zendatro.egazeti.services.AudioBookService;
import com.zendatro.egazeti.services.AuthKyService;
import com.zendatro.egazeti.services.FeaturedSimgazetiBooksService;
import com.zendatro.egazeti.services.GeneralSearcherService;
import com.zendatro.egazeti.services.HomeScreenPublicationsService;
import com.zendatro.egazeti.services.IPAddressService;
import com.zendatro.egazeti.services.MwananchiService;
import com.zendatro.egazeti.services.MwanaspotiService;
import com.zendatro.egazeti.services.RegisterNotification;
import com.zendatro.egazeti.services.SpecialReportService;
import com.zendatro.egazeti.services.StaticAdsService;
import com.zendatro.egazeti.services.SubscriptionTypeService;
import com.zendatro.egazeti.services.TheCitizenService;
import com.zendatro.egazeti.services.TopSimgazetiBooksService;
import com.zendatro.egazeti.services.UwaridiBooksService;
import com.zendatro.egazeti.utilities.MUNMessage;
import com.zendatro.egazeti.utilities.MUNUtilites;
import com.zendatro.paymentplans.models.SubscriptionItem;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.tabs.TabLayout;
import com.google.firebase.messaging.FirebaseMessaging;
import com.gun0912.tedpermission.PermissionListener;
import com.gun0912.tedpermission.normal.TedPermission;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Acts as its own tab listener and as the click listener for the toolbar action views wired up in
 * onPrepareOptionsMenu.
 */
public class MainActivity extends AppCompatActivity implements TabLayout.OnTabSelectedListener, View.OnClickListener {
    private static final String TAG = "in sms";
   /**
    * Set by a row click in the support dialog and read by the permission listener once calling is
    * allowed. Being static, it outlives the instance and keeps its last value when a row other
    * than 0 or 1 is tapped.
    */
   static String selectedSupportNumber = "";
    /**
     * Assigned in onCreate before any receiver is registered; the receivers, sign-out and the
     * deletion task all read and change their tables through it.
     */
    private MUNDatabaseAdapter databaseAdapter;
    /**
     * Replaced by a new connection on every checkAppVersion call, which happens on each resume.
     */
    private MUNConnect connect;
    /**
     * Assigned only inside the deletion task, pointing at the purchases folder under the app's
     * external files directory.
     */
    private File dir;
    /**
     * The most recently started instance, set in onStart; it stays null until some instance has
     * started.
     */
    private static MainActivity current;
    SharedPreferences langPrefs;
    /**
     * Delay in milliseconds for the one-shot search updater alarm: 60000 ms fires about 60 seconds
     * after the alarm is set.
     */
    private static int UPDATE_SEARCHES_AFTER_1_MIN = 60000;


    ImageView actionButtonHelp;
    ImageView actionButtonSearch, actionRefresh, actionDeleteItems, actionXrayMode;
    TabLayout tabLayout;
    ViewPager viewPager;
    Toolbar toolbar;
    RecyclerView currentPublicationsRecyclerView;
    RecyclerView topBooksSimgazetiRecyclerView;
    RecyclerView featuredSimgazetiBooksRecycler;
    PublicationsAdapter currentNewspapersAdpater;
    PublicationsAdapter topBooksAdapter;
    PublicationsAdapter featuredBooksAdapter;
    ProgressBar infoProgressBar;
    TextView newsPapersTitle;
    List<PromotionItem> promotionItems;
    /**
     * Evaluated once when the activity object is built, so the deletion task uses the storage
     * state from that moment, not from the moment the user confirms.
     */
    Boolean isSDPresent = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    TextView hotBooksTitle;
    TextView mixBooksTitle;
    private ImageView noInternetImg;

    @Override
    protected void onStart() {
        super.onStart();
        current = this;
    }

    /**
     * The credential and loading receivers pass this instance to
     * LocalBroadcastManager.getInstance; any context works there because the manager is a single
     * application-wide instance.
     */
    public static MainActivity getCurrentContext() {
        return current;
    }


    /**
     * The shelves and toolbar are built before the first-run check, so a redirected instance still
     * reads the three tables. It never starts services, registers the credential receiver or
     * builds the pager.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        Toolbar toolbar = findViewById(R.id.app_bar_id);
        currentPublicationsRecyclerView = findViewById(R.id.currentNewspapersRecyclerView);
        topBooksSimgazetiRecyclerView = findViewById(R.id.topBooksRecyclerView);
        featuredSimgazetiBooksRecycler = findViewById(R.id.mixBooksRecyclerView);
        infoProgressBar = findViewById(R.id.infoProgressBar);
        newsPapersTitle = findViewById(R.id.newspaperTitleView);
        hotBooksTitle = findViewById(R.id.hotbooksView);
        mixBooksTitle = findViewById(R.id.mixBooksTitleView);
        // Each shelf gets its own layout manager because one layout manager can be attached to
        // only one RecyclerView.
        currentPublicationsRecyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        topBooksSimgazetiRecyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        featuredSimgazetiBooksRecycler.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        databaseAdapter = new MUNDatabaseAdapter(this);
        String publicationsTable = "main_screen_publications";
        String categoryName = "";
        String cacheResp = "dt_from_home_page";
        // Uses the same table, empty category and cache tag as currentNewpapersTracker, so the
        // shelf first shows what the last service run cached and is later reloaded from the same
        // rows.
        List<CategoryItem> listOfPublications = databaseAdapter.getListOfPublications(publicationsTable, categoryName, cacheResp);
        currentNewspapersAdpater = new PublicationsAdapter(this);
        currentNewspapersAdpater.configureDataSet(listOfPublications);
        currentPublicationsRecyclerView.setAdapter(currentNewspapersAdpater);
        //featured simgazeti
        String featuredBooksTbName = "featured_books_tb";
        // Featured books come from their own table, which featureBooksTracker reloads when its
        // service reports back.
        List<CategoryItem> featuredSimgazetiBooks = databaseAdapter.getListOfBooks(featuredBooksTbName);
        featuredBooksAdapter = new PublicationsAdapter(this);
        featuredBooksAdapter.configureDataSet(featuredSimgazetiBooks);
        featuredSimgazetiBooksRecycler.setAdapter(featuredBooksAdapter);
        //top books
        String topBooksTableName = "publication_books";
        // The top-books shelf reads the books table that booksLocalNotificationReceiver reloads
        // later.
        List<CategoryItem> topSimgazetiBooks = databaseAdapter.getListOfBooks(topBooksTableName);
        topBooksAdapter = new PublicationsAdapter(this);
        topBooksAdapter.configureDataSet(topSimgazetiBooks);
        topBooksSimgazetiRecyclerView.setAdapter(topBooksAdapter);
        configureBottomNavigation();

        // The toolbar found above becomes the action bar, and the options menu callbacks inflate
        // their items into it.
        setSupportActionBar(toolbar);
        toolbar.setTitleTextColor(Color.WHITE);
        // If no action bar is available, the trace is printed and the title is left unset; the
        // rest of onCreate still runs.
        try {
            getSupportActionBar().setTitle("eGazeti");
        } catch (NullPointerException npe) {
            npe.printStackTrace();
        }

        // The terms come first, and this screen goes: WelcomeActivity starts the main screen after them.
        if (firstTimeInstallRun()) {
            finish();
            return;
        }

        // Services are started from the task's worker thread. Its pre-execute step shows the
        // progress bar, which currentNewpapersTracker hides when main-screen results arrive.
        DTBackgroundHelper dtBackgroundHelper = new DTBackgroundHelper(getApplicationContext());
        dtBackgroundHelper.execute();
        //store user or license credentials
        LocalBroadcastManager.getInstance(getBaseContext()).registerReceiver(storeUserLoginTracker, new IntentFilter("dtStoreUserCredsNotification"));
        // Sign-up while no user is stored.
        if (databaseAdapter.getStoredUserInfo("phone", "user_info").isEmpty()) {
            showSignUpView();
        }

        tabLayout = findViewById(R.id.tabLayout);
        viewPager = findViewById(R.id.viewPager);
        // Pages appear in the order they are added, and that is also the tab order, since
        // setupWithViewPager takes each tab's title from getPageTitle.
        PublicationPagerAdapter pagerAdapter = new PublicationPagerAdapter(getSupportFragmentManager());
        pagerAdapter.addFragment(HomeFragment.newInstance(""), "eGazeti");
        pagerAdapter.addFragment(new MwananchiFragment(), "Mwananchi");
        pagerAdapter.addFragment(new TheCitizenFragment(), "The Citizen");
        pagerAdapter.addFragment(new MwanaspotiFragment(), "Mwanaspoti");
        pagerAdapter.addFragment(ByProviderFragment.newInstance("2733"), "Special Report");
        viewPager.setAdapter(pagerAdapter);
        // Tabs are created from the adapter's pages and titles; the listener added next only
        // receives selection events.
        tabLayout.setupWithViewPager(viewPager);
        tabLayout.addOnTabSelectedListener(this);
    }

    /*METHOD CONFIGURE BOTTOM NAIVIGATION*/
    private void configureBottomNavigation() {
        BottomNavigationView navigationView = findViewById(R.id.bottom_navigation);
        navigationView.setOnNavigationItemSelectedListener(new BottomNavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(@NonNull MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.action_settings:
                        // The settings screen is chosen per language, with the same check
                        // configureMainTitles uses.
                        if (MUNUtilites.iSwahiliLanguage(MainActivity.this)) {
                            startActivity(new Intent(MainActivity.this, SettingsSW.class));
                        } else {
                            startActivity(new Intent(MainActivity.this, SettingsEN.class));
                        }
                        break;
                    case R.id.action_downloads:
                        Intent downloadsAc = new Intent(MainActivity.this, DownloadsActivity.class);
                        // The downloads screen gets the same "fromWhichScreen" value as the
                        // overflow downloads item.
                        downloadsAc.putExtra("fromWhichScreen", "dt_other_screens");
                        startActivity(downloadsAc);
                        break;
                    case R.id.action_archives:
                        startActivity(new Intent(MainActivity.this, SearcherActivity.class));
                        break;
                }
                // Every item, including ids not matched above, returns true, which tells the
                // navigation view to show the tapped item as selected.
                return true;
            }
        });
    }

    /**
     * Picks the three shelf titles from Swahili or English string resources, depending on the
     * current language check.
     */
    private void configureMainTitles() {
        if (MUNUtilites.iSwahiliLanguage(MainActivity.this)) {
            newsPapersTitle.setText(R.string.main_newspaper_title_sw);
            hotBooksTitle.setText(R.string.featured_books_sw);
            mixBooksTitle.setText(R.string.main_mix_books_sw);

        } else {
            newsPapersTitle.setText(R.string.main_newspaper_title);
            hotBooksTitle.setText(R.string.featured_books);
            mixBooksTitle.setText(R.string.main_mix_books);
        }

    }


    @Override
    protected void onPostResume() {
        super.onPostResume();
        // Titles are reset on every resume, so a language change made on another screen shows as
        // soon as the user comes back here.
        configureMainTitles();
    }

    /*load all services in background*/
    private void loadServices() {
        // From Android O, AuthKyService is started as a foreground service and the others go
        // through their enqueueWork methods; older versions start the same services with
        // startService. This method runs on a worker thread from DTBackgroundHelper and on the UI
        // thread from the refresh action.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startForegroundService(new Intent(getApplicationContext(), AuthKyService.class));
            AdManager.enqueueWork(MainActivity.this, new Intent());
            HomeScreenPublicationsService.enqueueWork(MainActivity.this, new Intent());
            MwananchiService.enqueueWork(MainActivity.this, new Intent());
            TheCitizenService.enqueueWork(MainActivity.this, new Intent());
            MwanaspotiService.enqueueWork(MainActivity.this, new Intent());
            SpecialReportService.enqueueWork(MainActivity.this, new Intent());
            StaticAdsService.enqueueWork(MainActivity.this, new Intent());
            IPAddressService.enqueueWork(MainActivity.this, new Intent());
            SubscriptionTypeService.enqueueWork(MainActivity.this, new Intent());
            TopSimgazetiBooksService.enqueueWork(getApplicationContext(), new Intent());
            FeaturedSimgazetiBooksService.enqueueWork(getApplicationContext(), new Intent());
            UwaridiBooksService.enqueueWork(getApplicationContext(), new Intent());
            AudioBookService.enqueueWork(getApplicationContext(), new Intent());


        } else {
            startService(new Intent(getApplicationContext(), AuthKyService.class));
            startService(new Intent(MainActivity.this, AdManager.class));
            startService(new Intent(MainActivity.this, HomeScreenPublicationsService.class));
            startService(new Intent(MainActivity.this, MwananchiService.class));
            startService(new Intent(MainActivity.this, TheCitizenService.class));
            startService(new Intent(MainActivity.this, MwanaspotiService.class));
            startService(new Intent(MainActivity.this, SpecialReportService.class));
            startService(new Intent(MainActivity.this, StaticAdsService.class));
            startService(new Intent(MainActivity.this, IPAddressService.class));
            startService(new Intent(MainActivity.this, SubscriptionTypeService.class));
            startService(new Intent(MainActivity.this, TopSimgazetiBooksService.class));
            startService(new Intent(MainActivity.this, FeaturedSimgazetiBooksService.class));
            startService(new Intent(getBaseContext(), UwaridiBooksService.class));
            startService(new Intent(getBaseContext(), AudioBookService.class));
        }
    }

    /**
     * Returns true after launching the welcome screen when this is a first run or the terms flag
     * is unset. The defaults (first run true, terms false) send a fresh install this way. The
     * first-run flag is cleared on each redirect, but the user is still redirected until
     * "termsAndCondition" becomes true.
     */
    private boolean firstTimeInstallRun() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(MainActivity.this);
        boolean firstRun = prefs.getBoolean("firstTime", true);
        boolean acceptedTerms = prefs.getBoolean("termsAndCondition", false);
        if (firstRun || !acceptedTerms) {
            /*call Welcoming activity*/
            Intent welcomeIntent = new Intent(MainActivity.this, WelcomeActivity.class);
            startActivity(welcomeIntent);
            //save the info that the app has been running
            prefs.edit().putBoolean("firstTime", false).apply();
            return true;
        } else {
            return false;
        }

    }


    /*GET ACTUAL APP VERSION NAME-FROM SERVER*/
    private void checkAppVersion() {
        // A new connection object is created and kept in the field each time this runs.
        this.connect = new MUNConnect();
        String appVersionSource = "https://egazeti.example/api/v2/get_app_status_android.json";
        AppVersionChecker versionChecker = new AppVersionChecker(this, connect);
        // The stored phone is empty before sign-up, the same value onCreate treats as no user, and
        // it is passed to the server check unchanged.
        String userPhone = databaseAdapter.getStoredUserInfo("phone", "user_info");
        String currentAppVersion = MUNUtilites.currentAppVersionName(this);
        versionChecker.processServerAppVersionname(userPhone, currentAppVersion, appVersionSource);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Receivers unregister themselves after one broadcast, so they are registered again on
        // each resume, before the version check starts.
        registerForNotifications();
        checkAppVersion();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A screen destroyed before a service's broadcast or the sign-up releases its receivers,
        // so they neither keep it alive nor handle the broadcast beside the screen replacing it.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(booksLocalNotificationReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(currentNewpapersTracker);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(featureBooksTracker);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(generalSearchTracker);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(selectedSubscriptionTypeTracker);
        // storeUserLoginTracker may already have unregistered itself after verification;
        // unregistering a receiver that is not registered leaves the manager unchanged.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(storeUserLoginTracker);
    }

    /**
     * Sign-up is told the language as "swahili" or "english", following the same language check as
     * the rest of the screen.
     */
    private void showSignUpView() {
        String appLang = "";

        if (MUNUtilites.iSwahiliLanguage(this)) {
            appLang = "swahili";
        } else {
            appLang = "english";

        }
        Intent signUpIntent = new Intent(MainActivity.this, SignUpActivity.class);
        signUpIntent.putExtra("userSelectedLanguage", appLang);
        startActivity(signUpIntent);

    }


    /*register local broadcast*/
    private void registerForNotifications() {
        LocalBroadcastManager.getInstance(MainActivity.this).registerReceiver(booksLocalNotificationReceiver, new IntentFilter("notificationBooks"));
        LocalBroadcastManager.getInstance(MainActivity.this).registerReceiver(currentNewpapersTracker, new IntentFilter("notificationsMainScreen"));
        LocalBroadcastManager.getInstance(MainActivity.this).registerReceiver(featureBooksTracker, new IntentFilter("featuredBooksNotification"));
        // All these calls reach the same application-wide manager, so mixing MainActivity.this and
        // getBaseContext makes no difference to delivery.
        LocalBroadcastManager.getInstance(getBaseContext()).registerReceiver(generalSearchTracker, new IntentFilter("notificatinGeneralSearch"));
        // Removing any earlier registration first keeps this receiver registered once, so a single
        // subscription broadcast opens the operator selector only once.
        LocalBroadcastManager.getInstance(MainActivity.this).unregisterReceiver(selectedSubscriptionTypeTracker);
        LocalBroadcastManager.getInstance(MainActivity.this).registerReceiver(selectedSubscriptionTypeTracker, new IntentFilter("selectedSubcriptionTypeNotification"));


    }


    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        int tabPos = tab.getPosition();

    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {

    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {

    }


    /*STORE USER CREDENTIALS LOCALLY*/
    private void storePhoneNumberAndCode(final String phone, final String authCode, String token) {
        // The token is stored empty at first; getDeviceNotificationToken later writes the real one
        // into the stored user record.
        UserItem userItem = new UserItem();
        userItem.setNotificationToken(token);
        userItem.setAuthCodeOrPassword(authCode);
        userItem.setPhoneOrEmail(phone);
        databaseAdapter.storeUserInfo(userItem);
    }

    /*GET DEVICE TOKEN*/
    private void getDeviceNotificationToken() {
        // The token arrives asynchronously. On failure nothing is updated and RegisterNotification
        // is not started.
        FirebaseMessaging.getInstance().getToken().addOnCompleteListener(new OnCompleteListener<String>() {
            @Override
            public void onComplete(@NonNull Task<String> task) {
                if (!task.isSuccessful()) {
                    return;
                }
                // Get new FCM registration token
                String token = task.getResult();
                // A null record means no user row exists and the token is not saved, yet
                // RegisterNotification is still started below.
                UserItem storedUserInfo = databaseAdapter.getUserDetails("user_info");

                if (storedUserInfo != null) {
                    storedUserInfo.setNotificationToken(token);
                    databaseAdapter.storeUserInfo(storedUserInfo);

                }
                // On Android O and later a foreground start is used, the same way AuthKyService is
                // launched in loadServices.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    startForegroundService(new Intent(getBaseContext(), RegisterNotification.class));
                } else {
                    startService(new Intent(getBaseContext(), RegisterNotification.class));
                }
            }
        });
    }


    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // The menu is cleared first because onCreateOptionsMenu has already inflated the same
        // resource; without this the items would appear twice.
        menu.clear();
        getMenuInflater().inflate(R.menu.menu_main, menu);


        // Items are taken by position, so menu_main must keep ImageView action views at indexes 3
        // to 7 in this order, or the casts and setters below fail.
        MenuItem helpItem = menu.getItem(5);
        MenuItem refreshItem = menu.getItem(4);
        MenuItem searchItem = menu.getItem(3);
        MenuItem deleteItem = menu.getItem(6);
        MenuItem scannerItem = menu.getItem(7);

        actionButtonSearch = (ImageView) searchItem.getActionView();
        actionButtonHelp = (ImageView) helpItem.getActionView();
        actionRefresh = (ImageView) refreshItem.getActionView();
        actionDeleteItems = (ImageView) deleteItem.getActionView();
        actionXrayMode = (ImageView) scannerItem.getActionView();

        /*set padding*/
        int xPadding = (int) (8 * getResources().getDisplayMetrics().density);
        actionButtonSearch.setPadding(xPadding, 0, xPadding, 0);
        actionButtonSearch.setImageResource(android.R.drawable.ic_menu_search);

        actionButtonHelp.setPadding(xPadding, 0, xPadding, 0);
        actionButtonHelp.setImageResource(android.R.drawable.ic_menu_help);

        actionRefresh.setPadding(xPadding, 0, xPadding, 0);
        actionRefresh.setImageResource(android.R.drawable.stat_notify_sync);

        actionDeleteItems.setPadding(xPadding, 0, xPadding, 0);
        actionDeleteItems.setImageResource(android.R.drawable.ic_menu_delete);

        actionXrayMode.setPadding(xPadding, 0, xPadding, 0);

        actionXrayMode.setImageResource(R.drawable.ic_doc_scanner_24);
        // Listeners are set again each time the menu is prepared because every inflate creates new
        // action views.
        allowToolBarButtonsTohandleClicks();
        return super.onPrepareOptionsMenu(menu);
    }

    private void allowToolBarButtonsTohandleClicks() {
        actionButtonHelp.setOnClickListener(this);
        actionButtonSearch.setOnClickListener(this);
        actionRefresh.setOnClickListener(this);
        actionDeleteItems.setOnClickListener(this);
        actionXrayMode.setOnClickListener(this);
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    /**
     * Asks before deleting. The dialog cannot be dismissed with Back or an outside tap, and only
     * the positive button starts DeleteAllItemsAsync on a worker thread.
     */
    private void deleteAllContents() {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(MainActivity.this);
        String alertMsg = null;
        String positiveMsg = null;
        String negativeMsg = null;

        if (MUNUtilites.iSwahiliLanguage(MainActivity.this)) {
            alertMsg = "Futa machapisho yote, uliyopakua?";
            positiveMsg = "Futa";
            negativeMsg = "Acha";

        } else {
            alertMsg = "Are you sure, you want to DELETE ALL CACHED PUBLICATIONS?";
            positiveMsg = "Delete";
            negativeMsg = "Cancel";
        }

        alertDialog.setTitle(alertMsg);
        alertDialog.setCancelable(false)
                .setPositiveButton(positiveMsg, (dialog, id) -> {
                    new DeleteAllItemsAsync().execute();
                })
                .setNegativeButton(negativeMsg, (dialog, id) -> {
                    dialog.cancel();
                });

        AlertDialog alert = alertDialog.create();
        alert.show();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();


        switch (id) {
            case R.id.action_about:
                //show about screen
                Intent aboutIntent = new Intent(MainActivity.this, About.class);
                startActivity(aboutIntent);
                return true;
            // The same confirmation is also reached from the delete action view in onClick.
            case R.id.action_delete:
                deleteAllContents();
                return true;

            case R.id.action_logout:
                String msg = null;
                String postiveText = null;
                String negativeText = null;

                AlertDialog.Builder alertDialog = new AlertDialog.Builder(MainActivity.this);
                // The stored subscription status is removed as soon as the item is picked, before
                // the user answers, so it is gone even when the dialog is cancelled.
                PreferenceManager.getDefaultSharedPreferences(MainActivity.this).edit().remove("userSubscriptionStatus").apply();

                if (MUNUtilites.iSwahiliLanguage(MainActivity.this)) {
                    negativeText = "Acha";
                    postiveText = "Toka";
                    msg = "Ukitoka, utahitajika kuingiza namba ya simu tena kuendelea na huduma!";
                    alertDialog.setTitle("Je unataka kutoka?");
                } else {
                    negativeText = "Cancel";
                    postiveText = "Logout";
                    msg = "Phone number is needed after logout";
                    alertDialog.setTitle("Logout ?");
                }

                alertDialog.setMessage(msg);
                alertDialog.setCancelable(false)
                        .setPositiveButton(postiveText, (dialog, which) -> {
                            signOut();
                        })
                        .setNegativeButton(negativeText, (dialog, which) -> {
                            dialog.cancel();
                        });

                AlertDialog alert = alertDialog.create();
                alert.show();
                return true;

            case R.id.action_user_downloads:
                Intent downloadsAc = new Intent(MainActivity.this, DownloadsActivity.class);
                downloadsAc.putExtra("fromWhichScreen", "dt_other_screens");
                startActivity(downloadsAc);
                return true;
            default:
                break;
        }
        // Items not matched above fall through to the framework's default handling.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Lists support numbers from a string array resource. Tapping a row stores the matching number
     * and starts the permission check, while the dialog itself stays open.
     */
    private void showUserGuideDialog() {
        ArrayAdapter<CharSequence> adapterUserGuide = ArrayAdapter.createFromResource(this, R.array.support_number_array, android.R.layout.simple_list_item_1);
        androidx.appcompat.app.AlertDialog.Builder builderD = new androidx.appcompat.app.AlertDialog.Builder(this);
        final View v = this.getLayoutInflater().inflate(R.layout.user_guide_dialog, null);
        builderD.setView(v);
        ListView dialogListView = v.findViewById(R.id.userGuideListView);
        TextView userGuideTitleView = v.findViewById(R.id.userguideTitle);
        userGuideTitleView.setText("Kwa msaada zaidi piga");
        dialogListView.setAdapter(adapterUserGuide);
        dialogListView.setOnItemClickListener((parent, view, position, id) -> {
            // Rows 0 and 1 map to fixed numbers; any other row keeps whatever number was chosen
            // before, which starts out empty.
            switch (position) {
                case 0:
                    selectedSupportNumber = "255700000001";
                    break;
                case 1:
                    selectedSupportNumber = "255700000002";
                    break;
                default:
                    break;
            }
            makePhoneCall(MainActivity.this);
        });
        androidx.appcompat.app.AlertDialog alert = builderD.create();
        alert.setCancelable(true);
        alert.show();
    }

    /*make direct call*/
    public void makePhoneCall(Context context) {
        // Requests phone-state and call permissions through TedPermission; the result arrives in
        // permissionlistener, which either places the call or shows a message.
        TedPermission.create()
                .setPermissionListener(permissionlistener)
                .setDeniedMessage("Tafadhali iruhusu app, ili uweze kupiga simu bila kukopi namba ya simu\nPlease turn ON permissions\nAt [Setting] > [Permission]\n(Tafadhali ruhusu app iweze kupiga simu)")
                .setPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.CALL_PHONE)
                .check();
    }

    private PermissionListener permissionlistener = new PermissionListener() {
        @Override
        public void onPermissionGranted() {
            Intent callIntent = new Intent(Intent.ACTION_CALL);
            // The stored number has no leading plus, which this prefix adds; ACTION_CALL dials
            // directly, which is why CALL_PHONE is requested first.
            callIntent.setData(Uri.parse("tel:+" + selectedSupportNumber));
            startActivity(callIntent);
        }

        @Override
        public void onPermissionDenied(List<String> deniedPermissions) {
            MUNMessage.message(MainActivity.this, "Iruhusu app ili uweze kupiga simu direct hapa");

        }
    };


    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        getDelegate().onPostCreate(savedInstanceState);
        // Runs after onCreate: schedules the search updater alarm, then starts the general search
        // service with enqueueWork from Android O and startService before that.
        controlServiceLaunch();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            GeneralSearcherService.enqueueWork(this, new Intent());
        } else {
            startService(new Intent(this, GeneralSearcherService.class));
        }
    }

    /*schedule the search updater broadcast*/
    private void controlServiceLaunch() {
        // Setting the package limits the broadcast to receivers inside this app that match the
        // action.
        Intent searchUpdaterIntent = new Intent("SearchServiceUpdaterTracker").setPackage(getPackageName());
        PendingIntent pendingIntent;
        // From Android S a mutability flag must be given, so FLAG_MUTABLE is used there; below S
        // no flags are passed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            // Request code 0 with an equal intent yields the same PendingIntent, so a later call
            // replaces the pending alarm instead of adding a second one.
            pendingIntent = PendingIntent.getBroadcast(this, 0, searchUpdaterIntent, PendingIntent.FLAG_MUTABLE);
        } else {
            pendingIntent = PendingIntent.getBroadcast(this, 0, searchUpdaterIntent, 0);
        }
        AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        // ELAPSED_REALTIME counts time since boot and does not wake the device. The broadcast
        // fires once, about 60 s after this call, or at the next wake-up if the device is asleep
        // then.
        alarmManager.set(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime() + UPDATE_SEARCHES_AFTER_1_MIN, pendingIntent);
    }


    /*LOCAL BROADCAST TRACKER FOR BOOKS*/
    private BroadcastReceiver booksLocalNotificationReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            /*get local message status*/
            String notificationStatus = intent.getStringExtra("localNotificationStatus");
            // "Finished" and "Network Error" both reload the top-books table, so a failed download
            // still shows the rows cached earlier. "Data Error" only shows a code, and any other
            // status changes nothing. After the switch the receiver unregisters itself, so each
            // registration handles one broadcast.
            String booksTableName = "publication_books";
            List<CategoryItem> listOfBooks = null;
            switch (notificationStatus) {
                case "Finished":
                    listOfBooks = databaseAdapter.getListOfBooks(booksTableName);
                    topBooksAdapter.configureDataSet(listOfBooks);
                    // Setting the adapter again before notifyDataSetChanged makes the list rebind
                    // from the new data set.
                    topBooksSimgazetiRecyclerView.setAdapter(topBooksAdapter);
                    topBooksAdapter.notifyDataSetChanged();
                    break;
                case "Data Error":
                    MUNMessage.message(context, "Data error 5050");
                    break;
                case "Network Error":
                    listOfBooks = databaseAdapter.getListOfBooks(booksTableName);
                    topBooksAdapter.configureDataSet(listOfBooks);
                    topBooksSimgazetiRecyclerView.setAdapter(topBooksAdapter);
                    topBooksAdapter.notifyDataSetChanged();
                    break;
            }
            /*unregister the receiver*/
            LocalBroadcastManager.getInstance(context).unregisterReceiver(booksLocalNotificationReceiver);
        }
    };


    /*LOCAL BROADCAST TRACKER FOR FEATURED BOOKS*/
    private BroadcastReceiver featureBooksTracker = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            /*get local message status*/
            String notificationStatus = intent.getStringExtra("localNotificationStatus");
            // Works like the top-books receiver but for the featured table; its data error code
            // differs, so the failing source can be told apart.
            String booksTableName = "featured_books_tb";
            List<CategoryItem> listOfBooks = null;
            switch (notificationStatus) {
                case "Finished":
                    listOfBooks = databaseAdapter.getListOfBooks(booksTableName);
                    featuredBooksAdapter.configureDataSet(listOfBooks);
                    featuredSimgazetiBooksRecycler.setAdapter(featuredBooksAdapter);
                    featuredBooksAdapter.notifyDataSetChanged();
                    break;
                case "Data Error":
                    MUNMessage.message(context, "Data error 5052");
                    break;
                case "Network Error":
                    listOfBooks = databaseAdapter.getListOfBooks(booksTableName);
                    featuredBooksAdapter.configureDataSet(listOfBooks);
                    featuredSimgazetiBooksRecycler.setAdapter(featuredBooksAdapter);
                    featuredBooksAdapter.notifyDataSetChanged();
                    break;
            }
            /*unregister the receiver*/
            LocalBroadcastManager.getInstance(context).unregisterReceiver(featureBooksTracker);
        }
    };


    /*LOCAL BROADCAST TRACKER FOR MAIN SCREEN PUBLICATIONS*/
    private BroadcastReceiver currentNewpapersTracker = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            // The progress bar shown by DTBackgroundHelper is hidden on any status, errors
            // included.
            if (infoProgressBar != null) {
                infoProgressBar.setVisibility(View.GONE);
            }
            /*get local message status*/
            String notificationStatus = intent.getStringExtra("localNotificationStatus");
            String publicationsTable = "main_screen_publications";
            String categoryName = "";
            String cacheResp = "dt_from_home_page";
            // The table is read before the status is checked, so the query also runs on "Data
            // Error", where its result goes unused.
            List<CategoryItem> listOfPublications = databaseAdapter.getListOfPublications(publicationsTable, categoryName, cacheResp);

            switch (notificationStatus) {
                case "Finished":
                    currentNewspapersAdpater.configureDataSet(listOfPublications);
                    currentPublicationsRecyclerView.setAdapter(currentNewspapersAdpater);
                    currentNewspapersAdpater.notifyDataSetChanged();
                    break;
                case "Data Error":
                    MUNMessage.message(context, "Data error 5051");
                    break;

                case "Network Error":
                    currentNewspapersAdpater.configureDataSet(listOfPublications);
                    currentPublicationsRecyclerView.setAdapter(currentNewspapersAdpater);
                    currentNewspapersAdpater.notifyDataSetChanged();
                    break;
            }

            /*unregister the receiver*/
            LocalBroadcastManager.getInstance(context).unregisterReceiver(currentNewpapersTracker);

        }
    };


    /**
     * Registered once in onCreate. It unregisters after "dtCredsVerificationCompleted", or in
     * onDestroy, and keeps listening through other statuses.
     */
    public BroadcastReceiver storeUserLoginTracker = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // On completion, the phone and code from the sign-up broadcast are stored with an
            // empty token, and getDeviceNotificationToken then replaces the token.
            String notificationStatus = intent.getStringExtra("localNotificationStatus");
            if (notificationStatus.equals("dtCredsVerificationCompleted")) {
                String userPhoneNumber = intent.getStringExtra("dtSMSUserPhone");
                String password = intent.getStringExtra("dtSMSUserCode");
                String devToken = "";
                storePhoneNumberAndCode(userPhoneNumber, password, devToken);
                getDeviceNotificationToken();
                LocalBroadcastManager.getInstance(MainActivity.getCurrentContext()).unregisterReceiver(storeUserLoginTracker);
            }
        }
    };


    /*THIS IS THE ACTUAL METHOD THAT HANDLES CLICK EVENT*/
    @Override
    public void onClick(View v) {

        // Dispatches on the action view's id, so each view from the menu needs the id matched
        // here; an unmatched id does nothing.
        switch (v.getId()) {
            case R.id.action_search:
                Intent fileSearchActivity = new Intent(MainActivity.this, MunSearch.class);
                startActivity(fileSearchActivity);
                break;
            case R.id.action_help:
                showUserGuideDialog();
                break;

            case R.id.action_refresh:
                String refreshMessage;
                if (MUNUtilites.iSwahiliLanguage(this)) {
                    refreshMessage = "Inasoma, tafadhali subiri...";
                } else {
                    refreshMessage = "Refreshing please wait...";
                }
                // With a null listener the snackbar hides its action button, so only the message
                // shows.
                Snackbar.make(v, refreshMessage, Snackbar.LENGTH_LONG)
                        .setAction("Action", null).show();


                // The content receivers left after their last broadcast: they come back for this one.
                registerForNotifications();
                // Unlike the first start in DTBackgroundHelper, this runs loadServices on the UI
                // thread and does not show the progress bar.
                loadServices();
                break;
            case R.id.action_delete:
                deleteAllContents();
                break;

            case R.id.action_x_ray_mode:
                Intent loadFilesActivity = new Intent(MainActivity.this, LoadFilesFromDevice.class);
                startActivity(loadFilesActivity);
                break;
            default:
                break;
        }
    }

    /*SIGN USER OUT*/
    private void signOut() {
        // Clears the stored user and the purchase tracker table, then opens the welcome screen and
        // finishes, so Back cannot return to this signed-out screen.
        databaseAdapter.deleteOldUserInfo();
        databaseAdapter.deleteOldOperatorData("user_purchased_publication_tracker_tb");
        Intent welcomeScreen = new Intent(MainActivity.this, WelcomeActivity.class);
        startActivity(welcomeScreen);
        finish();

    }

    /**
     * Hides the no-internet image on "Finished" or "showLoadingStatus", shows a message on "Data
     * Error", ignores network errors, and unregisters itself after any broadcast.
     */
    public BroadcastReceiver mainScreenLoadingTracker = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String notificationStatus = intent.getStringExtra("localNotificationStatus");
            switch (notificationStatus) {
                case "Finished":
                    noInternetImg.setVisibility(View.GONE);
                    break;
                case "Network Error":
                    break;
                case "Data Error":
                    MUNMessage.message(getBaseContext(), "Data Error");
                    break;

                case "showLoadingStatus":
                    noInternetImg.setVisibility(View.GONE);
                    break;

            }
            LocalBroadcastManager.getInstance(getCurrentContext()).unregisterReceiver(mainScreenLoadingTracker);
        }
    };


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only request code 0 is handled. A granted result does nothing here, and anything else,
        // including the empty result of a cancelled request, shows a denied message.
        switch (requestCode) {
            case 0:
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                } else {
                    MUNMessage.message(this, "Phone access denied");
                }

                return;
        }
    }


    /*CLASS THAT WILL BACKGROUND TASKS*/
    private class DTBackgroundHelper extends AsyncTask<String, Integer, Void> {
        private Context context;

        public DTBackgroundHelper(Context con) {
            this.context = con;
        }

        @Override
        protected void onPreExecute() {
            // Runs on the UI thread before the services start, showing the progress bar that
            // currentNewpapersTracker hides later.
            if (infoProgressBar != null) {
                infoProgressBar.setVisibility(View.VISIBLE);
            }

            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(String... strings) {
            // Runs on a worker thread, so the service starts in loadServices happen off the UI
            // thread; nothing is returned, and onPostExecute does no work.
            loadServices();
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {

        }
    }


    private BroadcastReceiver generalSearchTracker = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only an "invalidApiKey" status is reported, by showing that status text; any
            // broadcast unregisters the receiver.
            String responseStatus = intent.getStringExtra("localNotificationStatus");
            if (responseStatus.equals("invalidApiKey")) {
                MUNMessage.message(context, responseStatus);
            }
            LocalBroadcastManager.getInstance(getBaseContext()).unregisterReceiver(generalSearchTracker);

        }
    };


    /**
     * Keeps fragments and titles in two lists filled together by addFragment, so one position
     * indexes both. All pages are added in onCreate before the adapter is set on the pager.
     */
    class PublicationPagerAdapter extends FragmentPagerAdapter {
        private final List<Fragment> mFragmentList = new ArrayList<>();
        private final List<String> mFragmentTitleList = new ArrayList<>();

        public PublicationPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // A position beyond the added pages throws IndexOutOfBoundsException, as does the same
            // position in getPageTitle.
            return mFragmentList.get(position);
        }

        @Override
        public int getCount() {
            return mFragmentList.size();
        }

        public void addFragment(Fragment fragment, String title) {
            mFragmentList.add(fragment);
            mFragmentTitleList.add(title);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mFragmentTitleList.get(position);
        }
    }

    /*CLASS TO HANDLE DELETION OF ALL ITEMS IN BACKGROUND THREAD*/
    private class DeleteAllItemsAsync extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... voids) {
            //delete downloaded publications and their records
            if (isSDPresent) {
                // The folder path is the external files directory's path with a fixed subfolder
                // appended as text.
                dir = new File(getExternalFilesDir(null) + "/dau_reader_purchases/");
                MUNUtilites.deleteAllFilesInGivenDirectory(dir);
                databaseAdapter.deleteAllPurchases();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // Runs on the UI thread after the task finishes, and shows the done message even when
            // storage was absent and nothing was deleted.
            MUNMessage.message(getBaseContext(), "Machapisho, yamefutwa");
        }
    }

    private BroadcastReceiver selectedSubscriptionTypeTracker = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Forwards the subscription item from the broadcast to the operator selector screen,
            // then unregisters, so each registration opens that screen once.
            Intent mnoIntent = new Intent(context, MNOSelector.class);
            SubscriptionItem subscriptionItem = (SubscriptionItem) intent.getSerializableExtra("selectedSubItem");
            mnoIntent.putExtra("subscriptionPackageData", subscriptionItem);
            startActivity(mnoIntent);
            LocalBroadcastManager.getInstance(getBaseContext()).unregisterReceiver(selectedSubscriptionTypeTracker);
        }
    };
}

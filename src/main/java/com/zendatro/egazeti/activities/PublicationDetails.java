/*
 * Shows one publication's details and drives reading it: a local copy opens at once, otherwise a
 * permission check runs in PreAmbleCheckerActivity, and local broadcasts carry the rest of the
 * flow back to this screen. The four receivers registered in onCreate pass control from the
 * finished check to downloadPublication, from the downloader's progress to the progress bar and
 * Read button, and from the rating service to a user message; another receiver lets a tapped
 * related item replace the one shown. categoryItem is the shared state: showPublication sets it,
 * and every later step reads the publication from it.
 */
package com.zendatro.egazeti.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.zendatro.egazeti.R;
import com.zendatro.egazeti.adapters.RelatedPublicationsAdapter;
import com.zendatro.egazeti.models.BookItem;
import com.zendatro.egazeti.models.CategoryItem;
import com.zendatro.egazeti.models.MUNDatabaseAdapter;
import com.zendatro.egazeti.models.MunFileDownloader;
import com.zendatro.egazeti.services.CourseRatingService;
import com.zendatro.egazeti.utilities.MUNMessage;
import com.zendatro.egazeti.utilities.MUNUtilites;
import com.zendatro.egazeti.utilities.MunLoader;
import com.zendatro.paymentplans.models.SubscriptionItem;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * One publication (extra "publicationData", a CategoryItem): its cover, title, date, price,
 * language and stars, and the related publications, a tap on which shows that one here. Read opens
 * a downloaded copy at once; otherwise PreAmbleCheckerActivity checks the subscription (newspapers
 * and magazines) or the book purchase, and its "dtDownloadPublicationTrackerNotification" starts
 * the download, after which the reader opens.
 */
public class PublicationDetails extends AppCompatActivity {

  /** MunFileDownloader saves every publication under dau_reader_purchases/newspapers/. */
  private static final String DOWNLOADS_DIRECTORY = "newspapers/";
  /**
   * The table name given to MunFileDownloader; DauPdfReader passes the same name when it hands
   * back a download it cannot open.
   */
  private static final String DOWNLOADS_TABLE_NAME = "downloads";

  Toolbar toolbar;
  ImageView coverImageView;
  TextView titleTextView, dateTextView, priceTextView, languageTextView, relatedTitleTextView;
  RatingBar ratingBar;
  Button readButton;
  ProgressBar downloadProgressBar;
  RecyclerView relatedRecyclerView;
  RelatedPublicationsAdapter relatedPublicationsAdapter;

  /**
   * The publication on screen; a tapped related item replaces it, and any later download follows
   * the replacement.
   */
  CategoryItem categoryItem;
  MUNDatabaseAdapter databaseAdapter;
  MunLoader munLoader;
  /**
   * Set only by downloadPublication; while it is null, a Finished progress broadcast only resets
   * the bar and button.
   */
  MunFileDownloader fileDownloader;

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_publication_details);

    toolbar = findViewById(R.id.toolbar);
    setSupportActionBar(toolbar);
    Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);
    toolbar.setTitleTextColor(Color.WHITE);

    coverImageView = findViewById(R.id.details_cover);
    titleTextView = findViewById(R.id.details_title);
    dateTextView = findViewById(R.id.details_date);
    priceTextView = findViewById(R.id.details_price);
    languageTextView = findViewById(R.id.details_language);
    ratingBar = findViewById(R.id.details_rating);
    readButton = findViewById(R.id.details_read_button);
    downloadProgressBar = findViewById(R.id.details_download_progress);
    relatedTitleTextView = findViewById(R.id.details_related_title);
    relatedRecyclerView = findViewById(R.id.details_related_list);

    databaseAdapter = new MUNDatabaseAdapter(this);
    munLoader = new MunLoader(this);
    relatedPublicationsAdapter = new RelatedPublicationsAdapter(this);
    relatedRecyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));

    boolean swahili = MUNUtilites.iSwahiliLanguage(this);
    readButton.setText(swahili ? R.string.details_read_sw : R.string.details_read_en);
    relatedTitleTextView.setText(swahili ? R.string.details_related_sw : R.string.details_related_en);
    readButton.setOnClickListener(v -> readPublication());
    // setRating in showPublication also fires this listener, with fromUser false, so only a user's
    // change sends a rating.
    ratingBar.setOnRatingBarChangeListener((bar, rating, fromUser) -> {
      if (fromUser) {
        // The float rating is cut to whole stars, so 3.5 becomes 3.
        ratePublication((int) rating);
      }
    });

    LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(this);
    broadcastManager.registerReceiver(relatedPublicationTracker, new IntentFilter("trackClikedPublicationItemNotification"));
    broadcastManager.registerReceiver(downloadPublicationTracker, new IntentFilter("dtDownloadPublicationTrackerNotification"));
    broadcastManager.registerReceiver(downloadProgressTracker, new IntentFilter("downloadProgressDialogNotification"));
    broadcastManager.registerReceiver(publicationRatingTracker, new IntentFilter("publicationRatingNotification"));

    // A missing extra ends the screen at once; onDestroy still removes the receivers registered
    // above.
    CategoryItem item = (CategoryItem) getIntent().getSerializableExtra("publicationData");
    if (item == null) {
      finish();
      return;
    }
    showPublication(item);
  }

  @Override protected void onDestroy() {
    super.onDestroy();
    LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(this);
    broadcastManager.unregisterReceiver(relatedPublicationTracker);
    broadcastManager.unregisterReceiver(downloadPublicationTracker);
    broadcastManager.unregisterReceiver(downloadProgressTracker);
    broadcastManager.unregisterReceiver(publicationRatingTracker);
  }

  @Override public boolean onSupportNavigateUp() {
    finish();
    return true;
  }

  private void showPublication(CategoryItem item) {
    categoryItem = item;
    Objects.requireNonNull(getSupportActionBar()).setTitle(item.getTitle());
    titleTextView.setText(item.getTitle());
    dateTextView.setText(publicationDate(item));
    priceTextView.setText(publicationPrice(item));
    languageTextView.setText(getString(MUNUtilites.iSwahiliLanguage(this)
        ? R.string.details_language_sw : R.string.details_language_en, item.getLanguage()));
    // averageStars gives a value from 0 to 5, and setting it here does not count as a user rating.
    ratingBar.setRating(averageStars(item));
    Glide.with(this).load(item.getFrontCoverURL()).into(coverImageView);

    // Rebuilt for every publication shown, always leaving out the new item itself.
    relatedPublicationsAdapter.configureDataSet(relatedPublications(item));
    relatedRecyclerView.setAdapter(relatedPublicationsAdapter);
    relatedPublicationsAdapter.notifyDataSetChanged();
  }

  private static boolean isBook(CategoryItem item) {
    // String.valueOf turns a null category into "null", which matches neither book list, so such
    // an item is handled as a newspaper or magazine.
    String category = String.valueOf(item.getPublicationCategory());
    return category.equals("simgazetiBooks") || category.equals("uwaridiBooks");
  }

  private static String publicationDate(CategoryItem item) {
    try {
      // If formatting throws an unchecked exception, the raw date string is shown instead, or an
      // empty string when that is null too.
      return MUNUtilites.formatDateToNormal(item.getPublicationDate());
    } catch (RuntimeException e) {
      return item.getDate() != null ? item.getDate() : "";
    }
  }

  private static String publicationPrice(CategoryItem item) {
    try {
      // Only whole-number prices get the money format; "1500.00", "abc" or null fail parseInt, and
      // the stored text, or an empty string for null, is shown.
      return MUNUtilites.moneyFormat(Integer.parseInt(item.getPrice()));
    } catch (NumberFormatException e) {
      return item.getPrice() != null ? item.getPrice() : "";
    }
  }

  /** The mean of the five star counters, 0 when nobody has rated it. */
  private static float averageStars(CategoryItem item) {
    // With 2 one-star and 3 five-star votes: stars = 2 + 15 = 17, votes = 5, average 3.4.
    int votes = item.getOneStar() + item.getTwoStar() + item.getThreeStar() + item.getFourStar() + item.getFiveStar();
    if (votes == 0) {
      return 0f;
    }
    int stars = item.getOneStar() + 2 * item.getTwoStar() + 3 * item.getThreeStar() + 4 * item.getFourStar()
        + 5 * item.getFiveStar();
    return (float) stars / votes;
  }

  /** Books of the same list, or the other current newspapers and magazines; never the item itself. */
  private List<CategoryItem> relatedPublications(CategoryItem item) {
    List<CategoryItem> publications;
    if (isBook(item)) {
      // The uwaridiBooks category reads uwaridi_books_tb, and the other book category reads
      // publication_books.
      publications = databaseAdapter.getListOfBooks("uwaridiBooks".equals(item.getPublicationCategory())
          ? "uwaridi_books_tb" : "publication_books");
    } else {
      publications = databaseAdapter.getListOfPublications("main_screen_publications", "", "dt_other_screens");
    }
    List<CategoryItem> related = new ArrayList<>();
    for (CategoryItem publication : publications) {
      // Compared by item id, so every entry that shares the shown item's id is left out.
      if (publication.getItemId() != item.getItemId()) {
        related.add(publication);
      }
    }
    return related;
  }

  /**
   * The reader's title and stored settings come from these preferences, so they are set before a
   * copy is opened.
   */
  private void configureReader(CategoryItem item) {
    // Stored again on every read or download, because a related item may have replaced
    // categoryItem since the last time.
    MUNUtilites.configurePublicationLanguage(this, item.getLanguage());
    MUNUtilites.configureClickedPublication(this, item.getProviderId());
    MUNUtilites.setPublicationCategory(this, item.getPublicationCategory());
  }

  private void readPublication() {
    configureReader(categoryItem);
    // A copy already in the downloads directory opens without any subscription or purchase check.
    if (munLoader.checkIfItemExistsInPurchasedItemsDirectory(categoryItem.getPublicationName(), DOWNLOADS_DIRECTORY)) {
      munLoader.loadPurchasedItem(categoryItem.getPublicationName(), DOWNLOADS_DIRECTORY);
      return;
    }

    Intent intent = new Intent(this, PreAmbleCheckerActivity.class);
    if (isBook(categoryItem)) {
      // Books go to the purchase check, with a BookItem built from the shown item's id, title,
      // price and provider.
      BookItem bookItem = new BookItem();
      bookItem.setId(categoryItem.getItemId());
      bookItem.setTitle(categoryItem.getTitle());
      bookItem.setPrice(categoryItem.getPrice());
      bookItem.setProviderId(categoryItem.getProviderId());
      intent.putExtra("forWhichActionTracker", "forBookPurchases");
      intent.putExtra("bookPackageData", bookItem);
    } else {
      // Newspapers and magazines go to the subscription check, with the provider name, the item id
      // and the PDF URL.
      SubscriptionItem subscriptionItem = new SubscriptionItem();
      subscriptionItem.setProviderName(providerName(categoryItem));
      subscriptionItem.setPublicationId(categoryItem.getItemId());
      subscriptionItem.setPublicationURL(categoryItem.getPdfContentURL());
      intent.putExtra("forWhichActionTracker", "checkSubscriptionStatusRequest");
      intent.putExtra("subscriptionPackageData", subscriptionItem);
    }
    startActivity(intent);
  }

  /**
   * The names PreAmbleCheckerActivity sends to the Mwananchi pricing table; any other provider is
   * named by its publication's title.
   */
  private static String providerName(CategoryItem item) {
    // Three provider ids map to fixed names; any other falls back to the title, and a null title
    // becomes "null".
    switch (item.getProviderId()) {
      case 1519:
        return "Mwananchi";
      case 1520:
        return "The Citizen";
      case 1521:
        return "Mwanaspoti";
      default:
        return String.valueOf(item.getTitle());
    }
  }

  private void ratePublication(int stars) {
    // The service gets the whole item and the whole-star count, and its reply comes back through
    // publicationRatingTracker.
    Intent intent = new Intent(this, CourseRatingService.class);
    intent.putExtra("courseData", categoryItem);
    intent.putExtra("raringData", stars);
    startService(intent);
  }

  private void downloadPublication() {
    configureReader(categoryItem);
    // The shared downloader is bound to the current categoryItem, so the Finished handler checks
    // and opens that item's file.
    fileDownloader = MunFileDownloader.getSharedFileDownloader(this, categoryItem, DOWNLOADS_TABLE_NAME);
    fileDownloader.execute(categoryItem.getPdfContentURL(), categoryItem.getPdfContentURL());
  }

  /** A related publication was tapped: show it instead. */
  private BroadcastReceiver relatedPublicationTracker = new BroadcastReceiver() {
    @Override public void onReceive(Context context, Intent intent) {
      CategoryItem item = (CategoryItem) intent.getSerializableExtra("publicationData");
      if (item != null) {
        showPublication(item);
      }
    }
  };

  /** Sent by PreAmbleCheckerActivity once the subscription is active or the book is bought. */
  private BroadcastReceiver downloadPublicationTracker = new BroadcastReceiver() {
    @Override public void onReceive(Context context, Intent intent) {
      // Only a Finished status starts the download, and only once a publication has been shown.
      if ("Finished".equals(intent.getStringExtra("localNotificationStatus")) && categoryItem != null) {
        downloadPublication();
      }
    }
  };

  /**
   * The downloader's progress; on "Finished" it has saved the file and its row in "downloads", and
   * the reader opens it.
   */
  private BroadcastReceiver downloadProgressTracker = new BroadcastReceiver() {
    @Override public void onReceive(Context context, Intent intent) {
      // A missing status becomes "null", which matches no case, so the switch ignores it instead
      // of failing.
      String localNotificationStatus = String.valueOf(intent.getStringExtra("localNotificationStatus"));
      switch (localNotificationStatus) {
        case "showDownloadProgress":
          // A new download starts the bar from zero and disables Read, so the same download cannot
          // be started twice.
          downloadProgressBar.setProgress(0);
          downloadProgressBar.setVisibility(View.VISIBLE);
          readButton.setEnabled(false);
          break;
        case "downloadIsOnProgress":
          downloadProgressBar.setProgress(intent.getIntExtra("downloadProgressValue", 0));
          break;
        case "Finished":
          downloadProgressBar.setVisibility(View.GONE);
          readButton.setEnabled(true);
          if (fileDownloader == null) {
            break;
          }
          // Success is judged by the file being in the downloads directory; only then is the
          // download counted and the content opened, otherwise a failure message is shown.
          if (munLoader.checkIfItemExistsInPurchasedItemsDirectory(categoryItem.getPublicationName(), DOWNLOADS_DIRECTORY)) {
            fileDownloader.incrementDownload("full");
            fileDownloader.loadContentAfterDownload(DOWNLOADS_DIRECTORY);
          } else {
            MUNMessage.message(context, getString(MUNUtilites.iSwahiliLanguage(context)
                ? R.string.details_download_failed_sw : R.string.details_download_failed_en));
          }
          break;
        case "cancelled":
          downloadProgressBar.setVisibility(View.GONE);
          readButton.setEnabled(true);
          break;
      }
    }
  };

  /** CourseRatingService's answer. */
  private BroadcastReceiver publicationRatingTracker = new BroadcastReceiver() {
    @Override public void onReceive(Context context, Intent intent) {
      // A missing status becomes "null" and matches no case, so nothing is shown.
      String localNotificationStatus = String.valueOf(intent.getStringExtra("localNotificationStatus"));
      switch (localNotificationStatus) {
        case "Finished":
          // Shows the service's own message text as it arrives.
          MUNMessage.message(context, intent.getStringExtra("userRatingStatusMessage"));
          break;
        case "Data Error":
          MUNMessage.message(context, "Data Error");
          break;
        case "Network Error":
          MUNMessage.message(context, getString(MUNUtilites.iSwahiliLanguage(context)
              ? R.string.details_network_error_sw : R.string.details_network_error_en));
          break;
      }
    }
  };
}

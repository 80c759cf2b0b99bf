/*
 * Runs a waiting screen that, depending on the "forWhichActionTracker" extra, starts a book
 * purchase check, a subscription status check or a payment request in a background service, then
 * shows the outcome. Each path registers one local broadcast receiver before it queues its work,
 * and that receiver unregisters itself after handling the first reply it gets. The receivers turn
 * the service's status strings into screen states: a spinner while waiting, a message with a retry
 * button pointed at the right request, or a hand-off to another activity followed by finish(). For
 * the "dpo" vendor the payment reply opens DpoPayment for a result, and its return triggers a
 * token verification that follows the same register-then-unregister pattern. Outcomes reach other
 * screens through local broadcasts and a boolean subscription flag kept in default shared
 * preferences.
 */
package com.zendatro.egazeti.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.zendatro.dt_sms_lib.ui.SignUpActivity;
import com.zendatro.egazeti.R;
import com.zendatro.egazeti.activities.forms.DpoPayment;
import com.zendatro.egazeti.models.BookItem;
import com.zendatro.egazeti.models.DpoItem;
import com.zendatro.egazeti.models.MUNDatabaseAdapter;
import com.zendatro.egazeti.services.BookPurchaseService;
import com.zendatro.egazeti.services.DpoPaymentVerification;
import com.zendatro.egazeti.services.PaymentService;
import com.zendatro.egazeti.services.UserSubscriptionCheckerService;
import com.zendatro.egazeti.tableview.PricingSelectionActivity;
import com.zendatro.egazeti.utilities.MUNMessage;
import com.zendatro.egazeti.utilities.MUNUtilites;
import com.zendatro.paymentplans.models.SubscriptionItem;
import com.zendatro.paymentplans.ui.SubscriptionPlansActivity;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

import java.util.ArrayList;
import java.util.Objects;

public class PreAmbleCheckerActivity extends AppCompatActivity {
  Toolbar toolbar;
  AdView topViewAd, bottomViewAd;
  ProgressBar statusProgressBar;
  Button retryButtonView;
  TextView statusTextView;

  /**
   * Static, so the item read from a launching intent is shared by every instance of this activity
   * and outlives finish(); onCreate overwrites it only when extras exist, and the default payment
   * path reloads it from the bundle.
   */
  static SubscriptionItem subscriptionItem;
  /**
   * Selects the branch in retryNetworkRequest; the initial empty string sends a launch without
   * extras to the default payment branch, where the null bundle raises the NullPointerException
   * that branch catches.
   */
  String fromWhichSource = "";
  /**
   * Kept so every retry can read the book or subscription payload again from the launch extras.
   */
  Bundle bundle;
  MUNDatabaseAdapter munDatabaseAdapter;

  /**
   * Receivers are registered only in retryNetworkRequest and sendVerificationRequest, each for the
   * request its screen sends, so only the screen that asked handles the answer.
   */
  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.pre_subscription_activity);

    //instantiate toolbar
    toolbar = findViewById(R.id.toolbar);
    setSupportActionBar(toolbar);
    // requireNonNull throws if no action bar was set up by setSupportActionBar; the unchecked
    // getSupportActionBar calls below rely on this check having passed.
    Objects.requireNonNull(getSupportActionBar()).setTitle("eGazeti");
    getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    toolbar.setTitleTextColor(Color.WHITE);
    munDatabaseAdapter = new MUNDatabaseAdapter(this);

    // The completion callback is empty, so the ad loading below does not wait for initialization
    // to finish.
    MobileAds.initialize(this, new OnInitializationCompleteListener() {
      @Override
      public void onInitializationComplete(InitializationStatus initializationStatus) {

      }
    });

    topViewAd = findViewById(R.id.topAdView);
    bottomViewAd = findViewById(R.id.bottomAdView);

    statusProgressBar = findViewById(R.id.verifying_progress);
    retryButtonView = findViewById(R.id.retry_button);
    statusTextView = findViewById(R.id.status_text_view);

    // Text is picked by the app's language check; retryNetworkRequest sets the same waiting text
    // again when onCreate calls it.
    if (!MUNUtilites.iSwahiliLanguage(this)) {
      statusTextView.setText("Please wait...");
    } else {
      statusTextView.setText("Tafadhali subiri...");
    }

    // One request object is built and shared by both banners.
    AdRequest adRequest = new AdRequest.Builder().build();
    topViewAd.loadAd(adRequest);
    bottomViewAd.loadAd(adRequest);

    //set customized AppBar
    getSupportActionBar().setDisplayShowCustomEnabled(true);

    //instantiate custom toolbar
    getSupportActionBar().setCustomView(R.layout.action_bar_layout);
    // The string resource title replaces the literal title set earlier, and the custom bar layout
    // is shown as well.
    getSupportActionBar().setTitle(R.string.app_name);
    getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    getSupportActionBar().setDisplayShowHomeEnabled(true);

    // With no extras, the static item keeps whatever an earlier instance stored and the source
    // stays empty.
    bundle = getIntent().getExtras();
    if(bundle!=null){
      subscriptionItem = (SubscriptionItem)bundle.getSerializable("subscriptionPackageData");
      fromWhichSource = bundle.getString("forWhichActionTracker");
    }

    // Every source, the subscription check included, goes through retryNetworkRequest, which
    // registers the receiver for its answer before it queues the request.
    retryNetworkRequest();
  }

  /**
   * Back only finishes this screen and sets no result; the catch in retryNetworkRequest also
   * leaves through here.
   */
  @Override public void onBackPressed() {
    finish();
  }

  /**
   * Used by the OK button of the pending-payment book reply; it only finishes.
   */
  private void goBackToPrevious() {
    finish();
  }


  /**
   * Three listed provider names go to the pricing screen with the full item attached; any other
   * name goes to the plan list loaded from the local database. Both paths clear the saved
   * subscription flag after starting the next screen.
   */
  private void showSubscriptionPlans() {
    switch (subscriptionItem.getProviderName()) {
      case "Mwananchi":
      case "The Citizen":
      case "Mwanaspoti":
        onlyMwananchiPublicationSubscriptionPlans();
        break;
      default:
        otherVendorSubscriptionPlans();
        break;
    }
  }

  private void onlyMwananchiPublicationSubscriptionPlans() {
    // The vendor field on the shared static item is overwritten before the item is attached below,
    // so the pricing screen receives the changed value.
    subscriptionItem.setPaymentForWhichVendor("Mwananchi");
    Intent intent = new Intent(this, PricingSelectionActivity.class);
    // Region is fixed to "tzSelected" on both plan paths.
    intent.putExtra("subscriptionSelectedRegion", "tzSelected");
    intent.putExtra("selectedPublicationName", subscriptionItem.getProviderName());
    intent.putExtra("selectedPublicationURL", subscriptionItem.getPublicationURL());
    intent.putExtra("selectedSubItem", subscriptionItem);

    if (MUNUtilites.iSwahiliLanguage(getApplicationContext())) {
      intent.putExtra("userLanguageSelected", "swahili");
    } else {
      intent.putExtra("userLanguageSelected", "english");
    }
    startActivity(intent);
    // The plans screen is started first, then the flag is written as not subscribed.
    saveSubscriptionStatus(false);
  }

  private void otherVendorSubscriptionPlans() {
    // Plans come from the "sub_type_tb" table and travel as one list extra; this path passes the
    // publication name and URL but not the item itself.
    ArrayList<SubscriptionItem> subscriptionItems = munDatabaseAdapter.getSubscriptionTypes("sub_type_tb");
    Intent intent = new Intent(getApplicationContext(), SubscriptionPlansActivity.class);
    intent.putExtra("subscriptionTypesData", subscriptionItems);
    intent.putExtra("subscriptionSelectedRegion", "tzSelected");
    intent.putExtra("selectedPublicationName", subscriptionItem.getProviderName());
    intent.putExtra("selectedPublicationURL", subscriptionItem.getPublicationURL());

    if (MUNUtilites.iSwahiliLanguage(getApplicationContext())) {
      intent.putExtra("userLanguageSelected", "swahili");
    } else {
      intent.putExtra("userLanguageSelected", "english");
    }
    startActivity(intent);
    saveSubscriptionStatus(false);
  }

  /**
   * Delegates to showSubscriptionPlans; used by the OK buttons shown for limited subscriptions.
   */
  private void showEastAfricaBundles() {
    showSubscriptionPlans();
  }

  /**
   * Reply handler for UserSubscriptionCheckerService, registered only by the subscription-check
   * path. The outer switch reads the transport status and the inner one the server's subscription
   * status. A status not listed leaves the screen as it is, and the receiver removes itself at the
   * end either way, so any retry must register it again, which retryNetworkRequest does.
   */
  private BroadcastReceiver subscriptionChecker = new BroadcastReceiver() {
    @Override public void onReceive(Context context, Intent intent) {
      String localNotificationStatus = intent.getStringExtra("localNotificationStatus");
      switch (localNotificationStatus) {
        case "Network Error":
          // The retry button is pointed at retryNetworkRequest, which re-registers this receiver
          // before queuing the check again.
          if (statusProgressBar != null) {
            statusProgressBar.setVisibility(View.GONE);
            retryButtonView.setVisibility(View.VISIBLE);
            statusTextView.setText("Ooops!, hakuna mtandao wa intaneti");

            retryButtonView.setOnClickListener(v -> {
              retryNetworkRequest();
            });
          }
          break;
        case "Data Error":
          // A data error shows a toast and closes with no retry offered.
          MUNMessage.message(getBaseContext(), "Data Error");
          finish();
          break;
        case "Finished":
          String serverRespondMessage = intent.getStringExtra("eGAzetiSubscriptionStatus");
          int numberOfAllowedPublicationPerDay;

          switch (serverRespondMessage) {
            case "active":
              // The flag is saved as subscribed before the download broadcast goes out; apply
              // updates the in-memory preferences at once, so a listener reading the flag sees
              // true. Then the screen closes.
              saveSubscriptionStatus(true);
              trigerDownloadPublication();
              finish();
              break;
            case "expired":
              // Expired opens the plan screens, which also clear the flag, then closes this one.
              showSubscriptionPlans();
              finish();
              break;
            case "reachedTodayDownloadLimit":
               // The count defaults to 0 when the extra is missing; a value of 3 renders as
               // "3/day" in the English text.
               numberOfAllowedPublicationPerDay = intent.getIntExtra("numberOfAllowedPublications", 0);

              if (statusProgressBar != null) {
                statusProgressBar.setVisibility(View.GONE);
                retryButtonView.setVisibility(View.VISIBLE);
                // The button becomes OK and its click only closes the screen, so no further
                // request is sent.
                retryButtonView.setText(R.string.ok_info);

                if (MUNUtilites.iSwahiliLanguage(context)) {
                  statusTextView.setText(String.format("Umefikia ukomo wa kupakua nakala: %d KWA LEO", numberOfAllowedPublicationPerDay));
                } else {
                  statusTextView.setText(String.format("Daily publication limit is reached: %d/day", numberOfAllowedPublicationPerDay));
                }

                retryButtonView.setOnClickListener(v -> {
                  finish();
                });
              }
              break;
            case "userIsSubscribedToParticularSingleOnly":
              serverRespondMessage = intent.getStringExtra("subscriptionDetails");

              // The type name fills the %s placeholder in both languages; a name X yields "limited
              // to: X" in English.
              String currentSubscriptionTypeSelection = intent.getStringExtra("currentUserSubscriptionTypeName");

              //diplay message requesting user to revise and change their current subscription package
              if (statusProgressBar != null) {
                statusProgressBar.setVisibility(View.GONE);
                retryButtonView.setVisibility(View.VISIBLE);
                retryButtonView.setText(R.string.ok_info);

                if (MUNUtilites.iSwahiliLanguage(context)) {
                  statusTextView.setText(String.format("Kwa sasa umejiunga na %stu.\nJiunge na BANDO ILI UWEZE KUSOMA machapisho yote",
                      currentSubscriptionTypeSelection));
                } else {
                  statusTextView.setText(String.format("You subscription is limited to: %s\nPlease subscribe to BUNDLES for unlimited access", currentSubscriptionTypeSelection));
                }

                // OK opens the plan screens rather than closing, through showEastAfricaBundles.
                retryButtonView.setOnClickListener(v -> showEastAfricaBundles());
              }
              break;
            // English text is taken straight from the server's details extra while Swahili uses a
            // fixed message, so the two can say different things.
            case "userIsSubscribedToTanzaniaOnly":
              serverRespondMessage = intent.getStringExtra("subscriptionDetails");

              //diplay message requesting user to revise and change their current subscription package
              if (statusProgressBar != null) {
                statusProgressBar.setVisibility(View.GONE);
                retryButtonView.setVisibility(View.VISIBLE);
                retryButtonView.setText(R.string.ok_info);
                if (MUNUtilites.iSwahiliLanguage(context)) {
                  statusTextView.setText(String.format("Kwa sasa umejiunga na machapisho ya TANZANIA tu.\nKusoma Machapisho yote AFRIKA mashariki, tafadhali jiunge na bando ya AFRIKA MASHARIKI"));
                } else {
                  statusTextView.setText(serverRespondMessage);
                }

                retryButtonView.setOnClickListener(v -> showEastAfricaBundles());
              }
              break;
            // Clears the stored user record and the purchased-publication tracker table, then
            // opens WelcomeActivity and closes this screen.
            case "userPhoneNumberIsNotRegistered":
              if (MUNUtilites.iSwahiliLanguage(context)) {
                MUNMessage.message(context, "Hii namba yako haijasajiliwa, Tafadhali fanya usajili upya");
              } else {
                MUNMessage.message(context, "Your current phone number is not registered, Please create an eGAZETI account");
              }

              //delete old saved user data
              munDatabaseAdapter.deleteOldUserInfo();
              munDatabaseAdapter.deleteOldOperatorData("user_purchased_publication_tracker_tb");

              //open registration activity
              Intent intentSignin = new Intent(context, WelcomeActivity.class);
              startActivity(intentSignin);

              finish();
              break;
            // Unlike the other branches, no retry button is shown; the way forward is the
            // non-cancelable dialog from showUserLogin, whose button signs out.
            case "userHasLoggedInOnMultipleDevices":
              if (statusProgressBar != null) {
                statusProgressBar.setVisibility(View.GONE);

                serverRespondMessage = intent.getStringExtra("subscriptionDetails");

                if (!MUNUtilites.iSwahiliLanguage(context)) {
                  statusTextView.setText("Multiple login is Detected!, Your phone number is being used on another device, use Egazeti on single device only");
                } else {
                  statusTextView.setText(serverRespondMessage);
                }

              }

              showUserLogin();
              break;
            // These two statuses leave the spinner running and show no button.
            case "invalidServiceName":
            case "invalidServiceSelection":
              break;
            default:
              // Any other status only clears the saved flag and leaves the screen in its waiting
              // state.
              saveSubscriptionStatus(false);
              break;
          }
          break;
      }

      //unregister receive
      LocalBroadcastManager.getInstance(getBaseContext()).unregisterReceiver(subscriptionChecker);
    }

  };

  /**
   * Puts the screen back into the waiting state, then reads the token saved in the
   * "directPayOnlinePreferences" file and starts DpoPaymentVerification with it. Called when the
   * payment activity returns and by the retry buttons in purchaseVerificationTracker.
   */
  private void sendVerificationRequest() {
    if (statusProgressBar != null) {
      statusProgressBar.setVisibility(View.VISIBLE);
      retryButtonView.setVisibility(View.GONE);

      if (!MUNUtilites.iSwahiliLanguage(this)) {
        statusTextView.setText("Please wait...");
      } else {
        statusTextView.setText("Tafadhali subiri...");
      }
    }

    SharedPreferences sharedPreferences = getSharedPreferences("directPayOnlinePreferences", Context.MODE_PRIVATE);
    String transactionToken = sharedPreferences.getString("transactionToken", "");

    // An empty or missing token means no receiver is registered and no verification is requested;
    // error 8001 is shown, and retry sends the payment request again.
    if (!transactionToken.isEmpty()) {
      //register to receive local broadcast message
      LocalBroadcastManager.getInstance(this).registerReceiver(purchaseVerificationTracker,
          new IntentFilter("dpoPaymentTokenVerificationNotification"));

      //start service
      Intent emailServiceIntent = new Intent(this, DpoPaymentVerification.class);
      emailServiceIntent.putExtra("transactionToken", transactionToken);
      // Started with startService, while the other requests in this screen go through enqueueWork.
      startService(emailServiceIntent);
    } else {
      MUNMessage.message(this, "Transaction error: 8001");
      statusProgressBar.setVisibility(View.GONE);
      retryButtonView.setVisibility(View.VISIBLE);
      retryButtonView.setOnClickListener(v -> retryNetworkRequest());
      statusTextView.setText("Transaction error: 8001");
    }
  }

  /**
   * Builds a bottom-aligned, non-cancelable dialog from multiple_login_dialog whose one button
   * signs out; title and body follow the app language but the button label is fixed to "Login".
   */
  private void showUserLogin() {
    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
    LayoutInflater layoutInflater = this.getLayoutInflater();
    final View dialogView = layoutInflater.inflate(R.layout.multiple_login_dialog, null);
    alertDialogBuilder.setView(dialogView);


    TextView textView = dialogView.findViewById(R.id.userguideTitle);
    Button button = dialogView.findViewById(R.id.loginButton);
    TextView dialogTextView = dialogView.findViewById(R.id.multipleLoginTextViw);

    if (MUNUtilites.iSwahiliLanguage(this)) {
      dialogTextView.setText(R.string.multiple_login_string);
      textView.setText(R.string.login_text);
    } else {
      dialogTextView.setText(R.string.multiple_login_string_eng);
      textView.setText(R.string.login_text_en);
    }

    button.setText("Login");

    final AlertDialog dialog = alertDialogBuilder.create();
    dialog.setCancelable(false);
    // Gravity is set on the window attributes after create(), when the window exists, and before
    // show().
    Objects.requireNonNull(dialog.getWindow()).getAttributes().gravity = Gravity.BOTTOM;
    alertDialogBuilder.setView(dialogView);
    dialog.show();

    // Sign-out starts SignUpActivity and finishes this screen, and the dialog is dismissed after
    // that.
    button.setOnClickListener(view -> {
      signOut();
      if (dialog != null) {
        dialog.dismiss();
      }
    });
  }

  /**
   * Clears the same local data as the unregistered-number branch but opens SignUpActivity, passing
   * the current language as "swahili" or "english", instead of WelcomeActivity.
   */
  private void signOut() {
    munDatabaseAdapter.deleteOldUserInfo();
    munDatabaseAdapter.deleteOldOperatorData("user_purchased_publication_tracker_tb");

    String accountLanguage = MUNUtilites.iSwahiliLanguage(this) ? "swahili" : "english";
    Intent intentSignin = new Intent(this, SignUpActivity.class);
    intentSignin.putExtra("userSelectedLanguage", accountLanguage);
    startActivity(intentSignin);

    finish();
  }

  /**
   * Dispatches on fromWhichSource. Each branch registers its receiver for the action its service
   * answers on before it queues the work, so the reply has a listener when it comes. Whatever
   * branch runs, the screen is reset to the spinner and waiting text at the end.
   */
  private void retryNetworkRequest() {
    switch (fromWhichSource){
      case "forBookPurchases":
        //register to receive local broadcast message
        LocalBroadcastManager.getInstance(this).registerReceiver(bookPurchaseTracker,
            new IntentFilter("egazetiBookPurchaseNotification"));

        //start service
        Intent bookEmailServiceIntent = new Intent(this, BookPurchaseService.class);

        // The book payload is read from the launch extras again on every retry.
        bookEmailServiceIntent.putExtra("bookPackageData", (BookItem)bundle.getSerializable("bookPackageData"));
        BookPurchaseService.enqueueWork(this, bookEmailServiceIntent);
        break;
      case "checkSubscriptionStatusRequest":
        //register to receive local broadcast message
        LocalBroadcastManager.getInstance(this).registerReceiver(subscriptionChecker,
            new IntentFilter("eGazetiUserSubscriptionNotification"));

        //start service
        Intent emailServiceIntent = new Intent(this, UserSubscriptionCheckerService.class);
        // Sends the static item that onCreate read from the extras.
        emailServiceIntent.putExtra("subscriptionPackageData", subscriptionItem);
        UserSubscriptionCheckerService.enqueueWork(this, emailServiceIntent);
        break;
      default:
        try {
          // A null bundle throws here and is caught below, which shows error 9090 and leaves the
          // screen.
          subscriptionItem = (SubscriptionItem) bundle.getSerializable("subscriptionPackageData");

          // A null item sends no request but the waiting state below is still shown.
          if (subscriptionItem != null) {
            if (subscriptionItem.getVendorName() != null) {
              // Only a vendor name equal to "dpo" gets dpoPaymentTracker; a null or any other
              // vendor gets egazetiPaymentStatusTracker. Both use the same PaymentService, and the
              // action of its reply decides which receiver hears it.
              if (subscriptionItem.getVendorName().equals("dpo")) {
                //register to receive local broadcast message
                LocalBroadcastManager.getInstance(this).registerReceiver(dpoPaymentTracker,
                    new IntentFilter("egazetiDirectPayNotification"));
              } else {
                //register to receive local broadcast message
                LocalBroadcastManager.getInstance(this).registerReceiver(egazetiPaymentStatusTracker,
                    new IntentFilter("egazetiUserPaymentNotification"));
              }
            } else {
              //register to receive local broadcast message
              LocalBroadcastManager.getInstance(this).registerReceiver(egazetiPaymentStatusTracker,
                  new IntentFilter("egazetiUserPaymentNotification"));
            }

            Intent paymentServiceIntent = new Intent(this, PaymentService.class);
            paymentServiceIntent.putExtra("subscriptionPackageData", subscriptionItem);
            PaymentService.enqueueWork(this, paymentServiceIntent);
          }
        } catch (NullPointerException n) {
          n.printStackTrace();
          MUNMessage.message(this, "Network error 9090");
          // onBackPressed finishes the activity, but execution still falls through to the UI reset
          // below.
          onBackPressed();
        }
        break;
    }
    //update UI
    statusProgressBar.setVisibility(View.VISIBLE);
    retryButtonView.setVisibility(View.GONE);

    if (!MUNUtilites.iSwahiliLanguage(this)) {
      statusTextView.setText("Please wait...");
    } else {
      statusTextView.setText("Tafadhali subiri...");
    }
  }

  /**
   * Any return with request code DPO_RESULT_CODE starts token verification, whatever the result
   * code or data, so leaving the payment screen by any means leads to a verification attempt.
   */
  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);

    switch (requestCode) {
      case DPO_RESULT_CODE:
        //verify transaction token on the server side
        sendVerificationRequest();
        break;
    }
  }

  /**
   * Request code passed when DpoPayment is started for a result.
   */
  private static final int DPO_RESULT_CODE = 0;

  /**
   * Shared network-error state; it points retry at retryNetworkRequest, and a caller can replace
   * that listener right after, as purchaseVerificationTracker does to verify instead of paying
   * again.
   */
  private void showUserError(Context context) {
    if (statusProgressBar != null) {
      statusProgressBar.setVisibility(View.GONE);
      retryButtonView.setVisibility(View.VISIBLE);

      if (MUNUtilites.iSwahiliLanguage(context)) {
        statusTextView.setText("Kuna tatizo la mtandao!, Jaribu tena");
      } else {
        statusTextView.setText("Network problem, please Retry");
      }

      retryButtonView.setOnClickListener(v -> retryNetworkRequest());
    }
  }

  /**
   * Reply handler for BookPurchaseService, registered only by the book path; like the others it
   * unregisters itself after the first reply.
   */
  private BroadcastReceiver bookPurchaseTracker = new BroadcastReceiver() {
    @Override public void onReceive(Context context, Intent intent) {
      String localNotificationStatus = intent.getStringExtra("localNotificationStatus");
      switch (localNotificationStatus) {
        case "Data Error":
          // Unlike the other receivers, a data error here keeps the screen open with a retry.
          MUNMessage.message(context, "Data Error 5959");

          if (statusProgressBar != null) {
            statusProgressBar.setVisibility(View.GONE);
            retryButtonView.setVisibility(View.VISIBLE);
            statusTextView.setText("Data Error 5959");
            retryButtonView.setOnClickListener(v -> retryNetworkRequest());
          }
          break;
        case "Finished":
          String localServerRespondMessage = intent.getStringExtra("egazetiBookStatus");

          switch (localServerRespondMessage) {
            // An owned book triggers the download broadcast and closes; the subscription flag is
            // not touched on this path.
            case "bookAlreadyPurchased":
              trigerDownloadPublication();
              finish();
              break;
            case "pendingPaymentConfirmation":
              if (statusProgressBar != null) {
                statusProgressBar.setVisibility(View.GONE);
                retryButtonView.setVisibility(View.VISIBLE);
                statusTextView.setText("Malizia kufanya malipo");
                retryButtonView.setText("OK");
                retryButtonView.setOnClickListener(v -> goBackToPrevious());
              }
              break;
            // These two replies show the retry button with a message but set no new click listener
            // in this branch.
            case "noSuchBookWithGivenId":
              if (statusProgressBar != null) {
                statusProgressBar.setVisibility(View.GONE);
                retryButtonView.setVisibility(View.VISIBLE);
                statusTextView.setText("No such a book with this Id!, error: 9011");
              }
              break;
            case "invalidUser":
              if (statusProgressBar != null) {
                statusProgressBar.setVisibility(View.GONE);
                retryButtonView.setVisibility(View.VISIBLE);
                statusTextView.setText("Please register, no such user, error: 9012");
              }
              break;
          }
          break;
        case "Network Error":
          if (statusProgressBar != null) {
            statusProgressBar.setVisibility(View.GONE);
            retryButtonView.setVisibility(View.VISIBLE);
            statusTextView.setText("Ooops!, hakuna mtandao wa intaneti");

            retryButtonView.setOnClickListener(v -> {
              retryNetworkRequest();
            });
          }
          break;
      }
      //unregister receive
      LocalBroadcastManager.getInstance(getBaseContext()).unregisterReceiver(bookPurchaseTracker);
    }
  };

  /**
   * Reply handler for DpoPaymentVerification. "Error" is ignored and leaves the spinner shown.
   */
  public BroadcastReceiver purchaseVerificationTracker = new BroadcastReceiver() {
    @Override public void onReceive(Context context, Intent intent) {
      String localNotificationStatus = intent.getStringExtra("localNotificationStatus");

      switch (localNotificationStatus) {
        case "Error":
          break;
        case "Data Error":
          MUNMessage.message(getBaseContext(), "Data Error");
          finish();
          break;
        case "Network Error":
          showUserError(context);
          // The payment stands: retry verifies its token again rather than paying anew.
          retryButtonView.setOnClickListener(v -> sendVerificationRequest());
          break;
        case "Finished":
          String dpoVerificationMessage = intent.getStringExtra("dpoVerificationMessage");

          // Success is judged by text: a message containing "error" in any case, such as "Token
          // Error", stays on screen with a re-verify button; any other message shows a toast and
          // closes.
          if (dpoVerificationMessage.toLowerCase().contains("error")) {
            if (statusProgressBar != null) {
              statusProgressBar.setVisibility(View.GONE);
              retryButtonView.setVisibility(View.VISIBLE);
              retryButtonView.setOnClickListener(v -> sendVerificationRequest());
              statusTextView.setText(dpoVerificationMessage);
            }
          } else {
            if (MUNUtilites.iSwahiliLanguage(context)) {
              MUNMessage.message(context, "Hongera, bofya soma kueendelea!");
            } else {
              MUNMessage.message(context, "Success, Click read to view publication");
            }
            finish();
          }
          break;
      }
      //unregister receive
      LocalBroadcastManager.getInstance(getBaseContext()).unregisterReceiver(purchaseVerificationTracker);
    }
  };

  /**
   * Reply handler for the payment request sent for the "dpo" vendor.
   */
  public BroadcastReceiver dpoPaymentTracker = new BroadcastReceiver() {
    @Override public void onReceive(Context context, Intent intent) {
      String localNotificationStatus = intent.getStringExtra("localNotificationStatus");

      switch (localNotificationStatus) {
        case "Error":
          break;
        case "Data Error":
          MUNMessage.message(getBaseContext(), "Data Error");
          finish();
          break;
        case "Network Error":
          showUserError(context);
          break;
        case "Finished":
          DpoItem dpoItem = (DpoItem) intent.getSerializableExtra("dpoPayloadResult");

          if (dpoItem != null) {
            // Only status code "000" opens the payment screen; the link is the payment URL with
            // the transaction code appended, so a base "P" and code "T1" give "PT1".
            if (dpoItem.getStatusCode().equals("000")) {
              String paymentLinkUrL = dpoItem.getPaymentURL() + dpoItem.getTransactionCode();

              Intent intentDpo = new Intent(PreAmbleCheckerActivity.this, DpoPayment.class);
              intentDpo.putExtra("dpoPaymentURL", paymentLinkUrL);
              // Started for a result so that its return reaches onActivityResult and the token is
              // verified.
              startActivityForResult(intentDpo, DPO_RESULT_CODE);
            } else {
              if (statusProgressBar != null) {
                statusProgressBar.setVisibility(View.GONE);
                retryButtonView.setVisibility(View.VISIBLE);
                // Both language branches show the same server explanation, and no retry listener
                // is set here.
                if (MUNUtilites.iSwahiliLanguage(context)) {
                  statusTextView.setText(dpoItem.getExplanation());
                } else {
                  statusTextView.setText(dpoItem.getExplanation());
                }
              }
            }
          } else {
            // A missing payload is treated like a network error and offers a retry.
            showUserError(context);
          }

          break;
      }
      //unregister receive
      LocalBroadcastManager.getInstance(getBaseContext()).unregisterReceiver(dpoPaymentTracker);
    }
  };

  /**
   * Reply handler for the other payment vendors. Transport status "Error" and any server status
   * not listed leave the screen waiting.
   */
  public BroadcastReceiver egazetiPaymentStatusTracker = new BroadcastReceiver() {
    @Override public void onReceive(Context context, Intent intent) {
      String localNotificationStatus = intent.getStringExtra("localNotificationStatus");

      switch (localNotificationStatus) {
        case "Error":
          break;
        case "Data Error":
          MUNMessage.message(getBaseContext(), "Data Error");
          finish();
          break;
        case "Network Error":
          if (statusProgressBar != null) {
            statusProgressBar.setVisibility(View.GONE);
            retryButtonView.setVisibility(View.VISIBLE);
            if (MUNUtilites.iSwahiliLanguage(context)) {
              statusTextView.setText("Kuna tatizo la mtandao!, Jaribu tena");
            } else {
              statusTextView.setText("Network problem, please Retry");
            }
            retryButtonView.setOnClickListener(v -> retryNetworkRequest());
          }
          break;
        case "Finished":
          String localServerRespondMessage = intent.getStringExtra("eGAzetiSubscriptionStatus");
          int aggregatorStatusCode = 0;

          switch (localServerRespondMessage) {
            // These three outcomes close the screen without a message.
            case "aborted":
            case "cancelled":
            case "failed":
              finish();
              break;
            case "success":
            case "active":
              // A missing code defaults to 0, which shares the USSD-prompt branch with 200.
              aggregatorStatusCode = intent.getIntExtra("aggregatorStatusCode", 0);
              String aggregatorStatusMessage = intent.getStringExtra("agregatorMessage");

              switch (aggregatorStatusCode) {
                case 0:
                case 200:
                  statusProgressBar.setVisibility(View.GONE);
                  retryButtonView.setText("OK");
                  //displays message prompting user to confirm payment before new status aka aggreatorStatusMessage
                  // is sent back to curret page
                  if (!MUNUtilites.iSwahiliLanguage(context)) {
                    statusTextView.setText("To finalize payment, please wait for USSD push");
                  } else {
                    statusTextView.setText("Malizia kufanya malipo katika simu yako");
                  }
                  retryButtonView.setVisibility(View.VISIBLE);
                  // OK broadcasts dtClearMNOViewNotification so a listening screen can close too,
                  // then finishes this one.
                  retryButtonView.setOnClickListener(v -> {
                    //close this current page to display previous one
                    Intent mnoViewIntent = new Intent("dtClearMNOViewNotification");
                    mnoViewIntent.putExtra("localNotificationStatus", "Finished");
                    LocalBroadcastManager.getInstance(getBaseContext()).sendBroadcast(mnoViewIntent);
                    finish();
                  });
                  break;
                // These codes show the server's message, and OK sends the payment request again
                // through retryNetworkRequest.
                case 502:
                case 10079:
                  statusProgressBar.setVisibility(View.GONE);
                  statusTextView.setText(aggregatorStatusMessage);
                  retryButtonView.setText("OK");
                  retryButtonView.setVisibility(View.VISIBLE);
                  retryButtonView.setOnClickListener(v -> retryNetworkRequest());
                  break;
                // The click sends two broadcasts, first the view-clear one and then the
                // phone-change permission, before closing.
                case 10020:
                  statusProgressBar.setVisibility(View.GONE);
                  if (!MUNUtilites.iSwahiliLanguage(context)) {
                    statusTextView.setText("Your mobile operators is currently not supported. Please logout and register for " +
                        "Tigo, Airtel, Vodacom");
                    retryButtonView.setText("Change phone number");
                  } else {
                    statusTextView.setText("Bado huwezi kufanya malipo, kwa mtandao wako\n: Bonyeza toka kisha sajili namba ya  Tigo, Airtel, Vodacom");
                    retryButtonView.setText("Badili namba ya simu");
                  }
                  retryButtonView.setVisibility(View.VISIBLE);
                  retryButtonView.setOnClickListener(v -> {
                    //close this current page to display previous one
                    Intent mnoViewIntent = new Intent("dtClearMNOViewNotification");
                    mnoViewIntent.putExtra("localNotificationStatus", "Finished");
                    LocalBroadcastManager.getInstance(getBaseContext()).sendBroadcast(mnoViewIntent);

                    Intent intentPermitUserToChangePhone = new Intent("allowUserToChangePhoneNumberNotification");
                    intentPermitUserToChangePhone.putExtra("localNotificationStatus", "Finished");
                    LocalBroadcastManager.getInstance(getBaseContext()).sendBroadcast(intentPermitUserToChangePhone);
                    finish();
                  });
                  break;
                // Any other code shows a retry prompt that sends the payment request again.
                default:
                  statusProgressBar.setVisibility(View.GONE);
                  retryButtonView.setVisibility(View.VISIBLE);
                  if (!MUNUtilites.iSwahiliLanguage(context)) {
                    statusTextView.setText("Retry");
                  } else {
                    statusTextView.setText("Jaribu tena");
                  }
                  retryButtonView.setOnClickListener(v -> retryNetworkRequest());
                  break;
              }
              break;
          }
          break;
      }
      //unregister receive
      LocalBroadcastManager.getInstance(getBaseContext()).unregisterReceiver(egazetiPaymentStatusTracker);
    }
  };

  /**
   * The broadcast carries only the "Finished" status, no publication data.
   */
  private void trigerDownloadPublication() {
    Intent intent = new Intent("dtDownloadPublicationTrackerNotification");
    intent.putExtra("localNotificationStatus", "Finished");
    LocalBroadcastManager.getInstance(getBaseContext()).sendBroadcast(intent);
  }

  /**
   * Stored in default shared preferences under "userSubscriptionStatus"; apply updates memory at
   * once and writes to disk in the background.
   */
  private void saveSubscriptionStatus(boolean isUserSubscribed) {
    SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
    sharedPreferences.edit().putBoolean("userSubscriptionStatus", isUserSubscribed).apply();
  }
}

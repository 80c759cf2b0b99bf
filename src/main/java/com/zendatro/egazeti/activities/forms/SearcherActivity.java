/*
 * Collects an archive search from a form and hands it to MunSearchedResultActivity as an
 * ArchieveSearchItem. The user picks a publication title from a filterable list dialog and picks
 * start and end dates from date pickers, and the form is checked before it is sent. onClick routes
 * each tapped view to the dialog, the date picker or the search. Before the result screen starts,
 * the search registers searchArchiveTracker for a local status broadcast and detaches the search
 * button's listener. The receiver reattaches the listener, hides the progress bar, reacts to the
 * status and unregisters itself.
 */
package com.zendatro.egazeti.activities.forms;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.zendatro.egazeti.R;
import com.zendatro.egazeti.activities.MunSearchedResultActivity;
import com.zendatro.egazeti.models.ArchieveSearchItem;
import com.zendatro.egazeti.utilities.MUNMessage;
import com.zendatro.egazeti.utilities.MUNUtilites;
import com.rengwuxian.materialedittext.MaterialEditText;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Objects;

import org.apache.commons.lang3.time.DateUtils;

public class SearcherActivity extends AppCompatActivity implements View.OnClickListener {
    ProgressBar progressBar;
    EditText sourceText;
    EditText locationSelector;
    TextView dateHintView;
    MaterialEditText startDateView;
    MaterialEditText endDateView;
    ImageView startDateImageView;
    ImageView endDateImageView;
    Button searchButton;
    /**
     * These are set to today each time a date picker opens and become its initial selection; the
     * picker callbacks get their own year argument, which shadows this field.
     */
    private int year;
    private int month;
    private int day;

    /**
     * The publication dialog replaces this on each opening, and locationsTextWatcher filters
     * whichever adapter is current.
     */
    ArrayAdapter adapter;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.dt_search_activity);

        Objects.requireNonNull(getSupportActionBar()).setTitle("eGazeti | Search archive");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        Objects.requireNonNull(getSupportActionBar()).setLogo(R.mipmap.ic_launcher);


        progressBar = findViewById(R.id.infoProgressBar);
        // The progress bar stays hidden until a valid search has been sent and its status
        // broadcast is pending.
        progressBar.setVisibility(View.GONE);

        sourceText = findViewById(R.id.sourceEditText);
        dateHintView = findViewById(R.id.dateHintView);
        startDateView = findViewById(R.id.startDateEditTextView);
        endDateView = findViewById(R.id.endDateEditTextView);

        startDateImageView = findViewById(R.id.startDateImageView);
        endDateImageView = findViewById(R.id.endDateImageView);
        searchButton = findViewById(R.id.searchForPublicationButton);

        // Hints and the button label come from Swahili or English string resources.
        if (MUNUtilites.iSwahiliLanguage(this)){
            sourceText.setHint(R.string.source_text_hint);
            dateHintView.setText(R.string.date_hint_txt);
            startDateView.setHint(R.string.start_date_txt);
            endDateView.setHint(R.string.end_date_txt);
            searchButton.setText(R.string.search_button_txt);
        }else {
            sourceText.setHint(R.string.source_text_hint_eng);
            dateHintView.setText(R.string.date_hint_txt_eng);
            startDateView.setHint(R.string.start_date_txt_eng);
            endDateView.setHint(R.string.end_date_txt_eng);
            searchButton.setText(R.string.search_button_txt_eng);
        }

        // A tap on the source field opens the publication dialog, and a tap on a date field or its
        // calendar icon opens a date picker.
        sourceText.setOnClickListener(this);
        startDateView.setOnClickListener(this);
        endDateView.setOnClickListener(this);
        startDateImageView.setOnClickListener(this);
        endDateImageView.setOnClickListener(this);
        searchButton.setOnClickListener(this);
    }
    private void showToastMessage(String message){
        Toast.makeText(this,message,Toast.LENGTH_SHORT).show();
    }
    private TextWatcher locationsTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Narrows the list to entries matching the typed text. The adapter is assigned before
            // the dialog is shown, so it is set by the time anything can be typed.
            adapter.getFilter().filter(s);
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.sourceEditText:
                configurePublicationsToBeSearched();
                break;
            case R.id.startDateImageView:
            // Icon and field share a case so both open the same picker.
            case R.id.startDateEditTextView:
                configureDateSelector("start");
                break;
            case R.id.endDateImageView:
            case R.id.endDateEditTextView:
                configureDateSelector("end");
                break;

            case R.id.searchForPublicationButton:
                configureSearch();
                break;
        }
    }
    /**
     * A fresh layout is inflated on every call, so the text watcher goes onto a new EditText each
     * time and listeners do not pile up.
     */
    private void configurePublicationsToBeSearched(){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        LayoutInflater inflaterFactory = getLayoutInflater();
        View publicationsView = inflaterFactory.inflate(R.layout.locations_dialog_view, null);
        builder.setView(publicationsView);

        ListView publicationsListView = publicationsView.findViewById(R.id.userGuideListView);
        TextView publicationTitleView = publicationsView.findViewById(R.id.userguideTitle);
        locationSelector = publicationsView.findViewById(R.id.location_selector_view);

        locationSelector.addTextChangedListener(locationsTextWatcher);

        if (MUNUtilites.iSwahiliLanguage(this)){
            publicationTitleView.setText("Chagua chapisho");
        }else {
            publicationTitleView.setText("Select publication");
        }

        // Items come from the publication_list array resource. The chosen text lands in
        // sourceText, and it must equal one of the case labels in configureSearch for a provider
        // id to be set.
        adapter = ArrayAdapter.createFromResource(this,R.array.publication_list, android.R.layout.simple_list_item_1);
        publicationsListView.setAdapter(adapter);

        AlertDialog publicationsDialog = builder.create();
        publicationsDialog.setCancelable(true);
        publicationsDialog.show();

        // A tapped item closes the dialog and its text becomes the source field's value.
        publicationsListView.setOnItemClickListener((parent, view, position, id) -> {
            publicationsDialog.dismiss();

            String publication = publicationsListView.getItemAtPosition(position).toString();
            sourceText.setText(publication);
        });
    }
    /**
     * The label "start" fills startDateView, and any other label fills endDateView.
     */
    private void configureDateSelector(String label){
        final Calendar c = Calendar.getInstance();
        year = c.get(Calendar.YEAR);
        month = c.get(Calendar.MONTH);
        day = c.get(Calendar.DAY_OF_MONTH);

        DatePickerDialog datePickerDialog;
        if (label.equals("start")){
            // monthOfYear is zero-based, hence the +1. The text has no zero padding and ends in a
            // space, so day 7 of the first month gives "7-1-<year> ". The "dd-MM-yyyy" parse later
            // still accepts this, because SimpleDateFormat reads one-digit fields and
            // parse(String) ignores text after the match.
            datePickerDialog = new DatePickerDialog(SearcherActivity.this,
                    (view, year, monthOfYear, dayOfMonth) ->
                            startDateView.setText(dayOfMonth + "-" + (monthOfYear + 1) + "-" + year + " "), year, month, day);
            if (MUNUtilites.iSwahiliLanguage(this)){
                datePickerDialog.setTitle("Chagua tarehe ya mwanzo");
            }else {
                datePickerDialog.setTitle("Select start date");
            }
        }
        else {
            datePickerDialog = new DatePickerDialog(SearcherActivity.this,
                    (view, year, monthOfYear, dayOfMonth) ->
                            endDateView.setText(dayOfMonth + "-" + (monthOfYear + 1) + "-" + year + " "), year, month, day);
            if (MUNUtilites.iSwahiliLanguage(this)){
                datePickerDialog.setTitle("Chagua tarehe ya mwisho");
            }else {
                datePickerDialog.setTitle("Select end date");
            }
        }

        datePickerDialog.show();
    }
    /**
     * Checks run in order and the first failure shakes its field, shows a message and returns, so
     * only one problem is reported per tap.
     */
    private void configureSearch(){
        String publication = sourceText.getText().toString();
        String startDate = startDateView.getText().toString();
        String endDate = endDateView.getText().toString();

        if (publication.isEmpty()){
            makeViewAnimation(sourceText,1,"shake");
            if (MUNUtilites.iSwahiliLanguage(this)){
                showToastMessage("Chagua aina ya chapisho, unalotafuta");
            }else {
                showToastMessage("Please select publication type");
            }
            return;
        }

        if (startDate.isEmpty()){
            makeViewAnimation(startDateView,1,"shake");
            if (MUNUtilites.iSwahiliLanguage(this)){
                showToastMessage("Chagua tarehe ya awali");
            }else {
                showToastMessage("Select starting date");
            }
            return;
        }
        if (endDate.isEmpty()){
            makeViewAnimation(endDateView,1,"shake");
            if (MUNUtilites.iSwahiliLanguage(this)){
                showToastMessage("Chagua tarehe ya mwisho");
            }else {
                showToastMessage("Select end date");
            }
            return;
        }

        try {
            // The format follows the default locale, and the picker writes only digits and dashes.
            SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy", Locale.getDefault());
            Date dateStart = sdf.parse(startDate);
            Date dateEnd = sdf.parse(endDate);

            // isSameDay compares calendar days, so a date of today passes. A date after today is
            // rejected: tomorrow parses to tomorrow's midnight, which is after now and not the
            // same day.
            boolean isSameDayStart = DateUtils.isSameDay(dateStart,new Date());
            boolean isSameDayEnd = DateUtils.isSameDay(dateEnd,new Date());

            if (!isSameDayStart && new Date().before(dateStart)){
                makeViewAnimation(startDateView,1,"shake");
                if (MUNUtilites.iSwahiliLanguage(this)){
                    showToastMessage("Tarehe ya kwanza haiwezi kuwa zaidi ya leo, imekosewa");
                }else {
                    showToastMessage("Start date is invalid, future dates not allowed");
                }
                return;
            }
            if (!isSameDayEnd && new Date().before(dateEnd)){
                makeViewAnimation(endDateView,1,"shake");
                if (MUNUtilites.iSwahiliLanguage(this)){
                    showToastMessage("Tarehe ya mwisho haiwezi kuwa zaidi ya leo, imekosewa");
                }else {
                    showToastMessage("End date is invalid, future dates not allowed");
                }
                return;
            }

        } catch (ParseException e) {
            // A typed date that is not day-month-year: nothing is searched.
            if (MUNUtilites.iSwahiliLanguage(this)){
                showToastMessage("Tarehe imekosewa, andika siku-mwezi-mwaka");
            }else {
                showToastMessage("Date is invalid, write day-month-year");
            }
            return;
        }

        // Only a form that passed every check reaches this point.
        progressBar.setVisibility(View.VISIBLE);

        // Detaching the listener stops a second search while one is pending; searchArchiveTracker
        // reattaches it when a status arrives.
        searchButton.setOnClickListener(null);

        // Listens on the local action "searchArhiveNotification", spelled exactly so; the receiver
        // unregisters itself after the first broadcast (or in onDestroy), so each search registers
        // it afresh.
        LocalBroadcastManager.getInstance(this).registerReceiver(searchArchiveTracker,
                new IntentFilter("searchArhiveNotification"));
        ArchieveSearchItem archieveSearchItem = new ArchieveSearchItem();

        // Maps the exact publication title to a provider id. A title with no matching case leaves
        // setProviderId uncalled.
        switch (sourceText.getText().toString()){
            case "TAIFA LEO":
                archieveSearchItem.setProviderId(21111);
                break;
            case "MWANASPOTI":
                archieveSearchItem.setProviderId(1521);
                break;
            case "MWANANCHI":
                archieveSearchItem.setProviderId(1519);
                break;
            case "THE CITIZEN":
                archieveSearchItem.setProviderId(1520);
                break;
            case "DAILY MONITOR":
                archieveSearchItem.setProviderId(21114);
                break;
            case "DAILY NATION":
                archieveSearchItem.setProviderId(21109);
                break;
            case "BUSINESS DAILY":
                archieveSearchItem.setProviderId(21113);
                break;
            case "THE EAST AFRICAN":
                archieveSearchItem.setProviderId(21110);
                break;
            case "NIPASHE":
                archieveSearchItem.setProviderId(33396);
                break;
            case "AN NUUR":
                archieveSearchItem.setProviderId(33399);
                break;
            case "AL HUDA":
                archieveSearchItem.setProviderId(33400);
                break;
            case "SPECIAL REPORT":
                archieveSearchItem.setProviderId(2733);
                break;
            case "THE GUARDIAN":
                archieveSearchItem.setProviderId(33397);
                break;
            case "INSTASCOOP":
                archieveSearchItem.setProviderId(26648);
                break;

        }
        // The dates travel as the picked strings, not the parsed Date values.
        archieveSearchItem.setStartDate(startDate);
        archieveSearchItem.setEndDate(endDate);

        Intent intent = new Intent(SearcherActivity.this, MunSearchedResultActivity.class);
        // putExtra with this object needs ArchieveSearchItem to be Serializable or Parcelable.
        intent.putExtra("archiveDataItem",archieveSearchItem);
        intent.putExtra("search_by","searchByArchive");
        startActivity(intent);

    }
    /**
     * Handles the status of a pending search and runs at most once per registration.
     */
    private BroadcastReceiver searchArchiveTracker = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String searchArchiveStatus = intent.getStringExtra("localNotificationStatus");

            // The form is reset before the branch, so any status, even one with no case below,
            // makes the search button usable again.
            progressBar.setVisibility(View.GONE);

            searchButton.setOnClickListener(SearcherActivity.this);

            // requireNonNull throws if the broadcast lacks "localNotificationStatus". "Finished"
            // closes this form, the error statuses show a message and leave the form open for
            // another try, and other values only reset the form.
            switch (Objects.requireNonNull(searchArchiveStatus)) {
                case "Finished":
                    finish();
                    break;
                case "Data Error":
                    Toast.makeText(context, "Data error!", Toast.LENGTH_SHORT).show();
                    break;
                case "Network Error":
                    MUNMessage.message(context,"Network Error");
                    break;
                case "archiveSearchMessage":
                    MUNMessage.message(context,"Invalid inputs, Search not found!");
                    break;
            }
            // Unregistering here means the next search's registration is the only live one.
            LocalBroadcastManager.getInstance(context).unregisterReceiver(searchArchiveTracker);
        }

    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A form left before the status broadcast lets its receiver go.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(searchArchiveTracker);
    }

    /**
     * "shake" plays for 500 ms and "slide" for 700 ms, and repeat is passed straight to YoYo. Any
     * other type plays nothing.
     */
    private void makeViewAnimation(View view,int repeat,String type){

        switch (type){
            case "shake":
                YoYo.with(Techniques.Shake).duration(500).repeat(repeat).playOn(view);
                break;
            case "slide":
                YoYo.with(Techniques.SlideInRight).duration(700).repeat(repeat).playOn(view);
                break;
        }
    }
}

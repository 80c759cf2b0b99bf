/*
 * Shows a table of subscription prices and lets the user pick one and subscribe. onViewCreated
 * looks up the search box, filter spinners and paging controls, fills the table through
 * initializeTableView, and then configureExtraUI reads the language, publication name and
 * subscription item from the hosting activity's intent extras. A cell click, double click or long
 * press makes TableViewListener send a local broadcast, and currentSelectedPaymentPlanTracker
 * receives it; the receiver shows the price and coverage and rewires the subscribe button.
 * Pressing that button calls preparationForPayment, which broadcasts the chosen plan and closes
 * the activity. Search, column filters and paging only take effect when mPaginationEnabled is
 * true, because the Filter and Pagination objects are created only then.
 */
package com.zendatro.egazeti.tableview;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.zendatro.egazeti.R;
import com.zendatro.egazeti.utilities.MUNMessage;
import com.zendatro.egazeti.utilities.MUNUtilites;
import com.zendatro.paymentplans.models.SubscriptionItem;
import com.evrencoskun.tableview.TableView;
import com.evrencoskun.tableview.filter.Filter;
import com.evrencoskun.tableview.pagination.Pagination;

public class PricingSelectionFragment extends Fragment {

    /**
     * Found in onViewCreated; the Filter and Pagination objects are built around this same table.
     */
    private TableView mTableView;

    // Filtering
    private Filter mTableFilter;

    // Spinner
    private Spinner moodFilter;
    /**
     * Both spinners share mItemSelectionListener, which tells them apart by comparing the parent
     * view against these fields by reference.
     */
    private Spinner genderFilter;

    // Pagination
    private boolean mPaginationEnabled = false;
    /**
     * Stays null unless mPaginationEnabled is true, so every paging helper at the end of the class
     * checks it before use.
     */
    private Pagination mPagination;
    private ImageButton previousButton;
    private ImageButton nextButton;
    /**
     * Rewritten on every page turn with the current page and the shown item range.
     */
    private TextView tablePaginationDetails;

    /**
     * Language from the intent extras. The receiver shows Swahili texts only for "swahili" and
     * English for anything else, null included, while configureSingle acts only on "swahili" or
     * "english".
     */
    private String userLangauge;

    //Additional view for pricing details
    TextView priceTextView;
    /**
     * These views and the button are bound in configureExtraUI before the receiver is registered,
     * so the receiver finds them set.
     */
    TextView titleView;
    TextView detailsTextView;
    Button subscribeButton;
    /**
     * Item from the intent extras; preparationForPayment overwrites its name with the chosen plan
     * before sending it on.
     */
    private SubscriptionItem subscriptionItem;
    /**
     * Shown as the title and inserted into the single-publication access text.
     */
    private String publicationName;
    private String publicationURL;

    /**
     * Listens for "bundleSubscriptioinTrackerNotification", which TableViewListener sends for each
     * stored item matching a selected cell. It is registered in configureExtraUI and unregistered
     * in onDestroyView, so it only runs while this fragment's view exists.
     */
    public BroadcastReceiver currentSelectedPaymentPlanTracker = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String localNotificationStatus = intent.getStringExtra("localNotificationStatus");
            SingleOrBundleSubscriptionItem selectedSubscriptionItem = (SingleOrBundleSubscriptionItem)
                    intent.getSerializableExtra("selectedSubscriptionItem");
            // Only a "Finished" status updates the views. Calling equals on the literal means a
            // missing status is simply ignored.
            if ("Finished".equals(localNotificationStatus)) {
                // The price is formatted by MUNUtilites.moneyFormat before display.
                priceTextView.setText(MUNUtilites.moneyFormat(selectedSubscriptionItem.getPrice()));
                // Swahili wording for "swahili"; every other language value falls to the English
                // branch below.
                if ("swahili".equals(userLangauge)) {
                    // A type containing "bundle" covers several publications, so a fixed list is
                    // shown; any other type names only the current publication.
                    if (selectedSubscriptionItem.getType().contains("bundle")){

                        detailsTextView.setText("Utasoma:\nMwananchi, The Citizen & Mwanaspoti PEKEE");

                    }else{

                        detailsTextView.setText("Utasoma:\n" + publicationName +" PEKEE");

                    }
                } else {
                    if (selectedSubscriptionItem.getType().contains("bundle")){

                        detailsTextView.setText("Access to:\nMwananchi, The Citizen & Mwanaspoti ONLY");

                    }else{

                        detailsTextView.setText(String.format("Access to:\n%s ONLY", publicationName));

                    }
                }

                // Replaces the reminder listener set in configureSingle, so the button now goes to
                // payment with this cell's plan; a later selection replaces it again.
                subscribeButton.setOnClickListener(v -> {

                    // The item's type string becomes the plan name passed to
                    // preparationForPayment.
                    final String chosenPlan = selectedSubscriptionItem.getType();

                    preparationForPayment(chosenPlan);

                    System.out.println("...Nothing major");
                });
            }
        }
    };

    // Search.
    private final TextWatcher mSearchTextWatcher = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence sequence, int start, int before, int count) {
            // Filters on every keystroke; filterTable ignores the text while no Filter exists.
            filterTable(String.valueOf(sequence));
        }

        @Override
        public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

        }

        @Override
        public void afterTextChanged(Editable editable) {

        }
    };

    // Spinner filter selection
    private final AdapterView.OnItemSelectedListener mItemSelectionListener = new AdapterView.OnItemSelectedListener() {

        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
            // Position 0 is skipped, so choosing the first entry applies no filter and leaves any
            // earlier filter in place.
            if (pos > 0) {
                // The position itself, as text, is the filter pattern; for example position 2
                // filters the column on "2".
                final String filterNumberString = Integer.toString(pos);
                if (parent == moodFilter) {
                    filterTableForMood(filterNumberString);
                } else if (parent == genderFilter) {
                    filterTableForGender(filterNumberString);
                }
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {

        }
    };

    // Items per page selection.
    private final AdapterView.OnItemSelectedListener onItemsPerPageSelectedListener = new AdapterView
            .OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            int itemsPerPage;

            // "All" means no paging (0 items per page)
            if ("All".equals(parent.getItemAtPosition(position).toString())) {
                itemsPerPage = 0;
            } else {
                // Any other entry is parsed as the page size, so "10" gives 10 items per page.
                itemsPerPage = Integer.parseInt(parent.getItemAtPosition(position).toString());
            }

            // Set new page size
            setTableItemsPerPage(itemsPerPage);
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {

        }
    };

    // Previous and next buttons.
    private final View.OnClickListener mClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Both paging buttons share this listener and are told apart by reference.
            if (view == previousButton) {
                previousTablePage();
            } else if (view == nextButton) {
                nextTablePage();
            }
        }
    };

    // Pagination listener.
    private final Pagination.OnTableViewPageTurnedListener onTableViewPageTurnedListener =
            new Pagination.OnTableViewPageTurnedListener() {

                @Override
                public void onPageTurned(int numItems, int itemsStart, int itemsEnd) {
                    // mPagination is set whenever this runs, because the listener is only attached
                    // to a Pagination that was just created.
                    final int currentPage = mPagination.getCurrentPage();
                    final int pageCount = mPagination.getPageCount();

                    // Button visibility
                    previousButton.setVisibility(View.VISIBLE);
                    nextButton.setVisibility(View.VISIBLE);

                    // With a single page both buttons hide. The two checks below also cover this
                    // case, since page 1 is then both first and last.
                    if (currentPage == 1 && pageCount == 1) {
                        previousButton.setVisibility(View.INVISIBLE);
                        nextButton.setVisibility(View.INVISIBLE);
                    }

                    if (currentPage == 1) {
                        previousButton.setVisibility(View.INVISIBLE);
                    }

                    // For example, page 3 of 3 shows previous but hides next, and page 1 of 3
                    // shows only next.
                    if (currentPage == pageCount) {
                        nextButton.setVisibility(View.INVISIBLE);
                    }

                    // Show details
                    tablePaginationDetails.setText(getString(R.string.table_pagination_details,
                            String.valueOf(currentPage),
                            String.valueOf(itemsStart),
                            String.valueOf(itemsEnd)));
                }
            };

    // Pagination change listener
    private final TextWatcher onPageTextChanged = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence sequence, int start, int before, int count) {
            int pageNumber;
            // Empty text goes to page 1, so clearing the box returns to the first page.
            if (TextUtils.isEmpty(sequence)) {
                pageNumber = 1;
            } else {
                // Any other text is read as a page number, so "4" goes to page 4.
                pageNumber = Integer.parseInt(String.valueOf(sequence));
            }

            goToTablePage(pageNumber);
        }

        @Override
        public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

        }

        @Override
        public void afterTextChanged(Editable editable) {

        }
    };

    /**
     * The layout id given to the Fragment constructor is inflated by the framework, so no
     * onCreateView override is needed.
     */
    public PricingSelectionFragment(){
        super(R.layout.dt_pricing_selection_fragment);
    }

    /**
     * Binds the price views, reads the extras the hosting activity was started with, and registers
     * the receiver. It runs last in onViewCreated, after the table and its listener exist.
     */
    private void configureExtraUI(View root){
        priceTextView = root.findViewById(R.id.single_price);
        titleView = root.findViewById(R.id.single_title);
        detailsTextView = root.findViewById(R.id.single_details);
        subscribeButton = root.findViewById(R.id.single_button);

        // Receive the passed bundle
        Bundle passedPropertiesBundle = getActivity().getIntent().getExtras();
        // Without extras, the language, name and item stay null and configureSingle is skipped, so
        // the layout's own texts remain.
        if(passedPropertiesBundle != null){

            userLangauge = passedPropertiesBundle.getString("userLanguageSelected");
            publicationName = passedPropertiesBundle.getString("selectedPublicationName");
            subscriptionItem = (SubscriptionItem) passedPropertiesBundle.getSerializable("selectedSubItem");
            publicationURL = passedPropertiesBundle.getString("selectedPublicationURL");

            // Sets the title and reminder button shown until a price cell is picked.
            configureSingle(publicationName);
        }

        // Registered on each view creation and paired with the unregister call in onDestroyView.
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(
                currentSelectedPaymentPlanTracker, new IntentFilter("bundleSubscriptioinTrackerNotification")
        );

    }

    /**
     * Sets the title and a prompt in the chosen language. Until a price is picked, the subscribe
     * button only shows a reminder and shakes. A language other than "swahili" or "english" leaves
     * the views unchanged, as does a missing one.
     */
    private void configureSingle(String publicationName){

        // String.valueOf turns a null language into the text "null", which matches no case, so the
        // switch does nothing instead of throwing.
        switch (String.valueOf(userLangauge)){
            case "swahili":
                titleView.setText(publicationName);
                detailsTextView.setText("Bofya bei hapo juu!");
                subscribeButton.setText("Jiunge");
                subscribeButton.setOnClickListener(v -> {
                    MUNMessage.message(getContext(),"Tafadhali chagua bei kwanza!");
                    // A 500 ms shake draws attention back to the price table.
                    YoYo.with(Techniques.Shake).duration(500).repeat(1).playOn(subscribeButton);
                });
                break;
            case "english":

                titleView.setText(publicationName);
                detailsTextView.setText("Select price above!");
                subscribeButton.setText("Subscribe");
                subscribeButton.setOnClickListener(v -> {
                    MUNMessage.message(getContext(),"Please select price first!");
                    YoYo.with(Techniques.Shake).duration(500).repeat(1).playOn(subscribeButton);
                });
                break;
        }
    }

    /**
     * Puts the item, plan and a fixed vendor type into a local broadcast on
     * "selectedSubcriptionTypeNotification", then finishes the hosting activity so the screen
     * closes once a plan is chosen.
     */
    private void preparationForPayment(String chosenPlan){

        Intent selectedPlanBroadcast = new Intent("selectedSubcriptionTypeNotification");

        // The receiver hands on only the item, so the picked plan goes in it as the plan name.
        subscriptionItem.setName(chosenPlan);
        selectedPlanBroadcast.putExtra("selectedSubItem", subscriptionItem);
        selectedPlanBroadcast.putExtra("selectedSubscriptionPlan", chosenPlan);
        selectedPlanBroadcast.putExtra("selectedVendorType", "MwananchiVendor");

        // Sent before finish() while getActivity() still returns the host used as the broadcast
        // context.
        LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(selectedPlanBroadcast);

        getActivity().finish();
    }

    /**
     * Wires controls in this order: search, filter spinners, paging controls, the table, then
     * Filter and Pagination, and finally the price views and receiver.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        // Create listeners
        EditText searchEditText = view.findViewById(R.id.query_string);
        // Attached even when paging is off; filterTable then does nothing because no Filter
        // exists.
        searchEditText.addTextChangedListener(mSearchTextWatcher);

        // Create spinners
        moodFilter = view.findViewById(R.id.mood_spinner);
        moodFilter.setOnItemSelectedListener(mItemSelectionListener);

        genderFilter = view.findViewById(R.id.gender_spinner);
        genderFilter.setOnItemSelectedListener(mItemSelectionListener);

        // Create pagination
        Spinner paginationSpinner = view.findViewById(R.id.items_per_page_spinner);
        View paginationContainer = view.findViewById(R.id.table_test_container);
        previousButton = view.findViewById(R.id.previous_button);
        nextButton = view.findViewById(R.id.next_button);
        EditText pageNumberTextView = view.findViewById(R.id.page_number_text);
        tablePaginationDetails = view.findViewById(R.id.table_details);

        // Paging controls get listeners only when enabled; otherwise the whole container is hidden
        // with GONE and takes no space.
        if (mPaginationEnabled) {
            paginationContainer.setVisibility(View.VISIBLE);

            paginationSpinner.setOnItemSelectedListener(onItemsPerPageSelectedListener);

            previousButton.setOnClickListener(mClickListener);
            nextButton.setOnClickListener(mClickListener);

            pageNumberTextView.addTextChangedListener(onPageTextChanged);
        } else {
            paginationContainer.setVisibility(View.GONE);
        }

        // Let's make our table view
        mTableView = view.findViewById(R.id.tableview);

        // Create an instance of a Table Adapter
        initializeTableView();

        // Create and set a Filter to the table
        if (mPaginationEnabled) {
            // Created after initializeTableView has set the adapter on the table.
            mTableFilter = new Filter(mTableView);

            // Create and set a pagination to the table
            mPagination = new Pagination(mTableView);
            // Page turns update the button visibility and the details text.
            mPagination.setOnTableViewPageTurnedListener(onTableViewPageTurnedListener);
        }

        // Called last, once the table and its listener are in place.
        configureExtraUI(view);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The receiver was registered with this view; a new view registers its own.
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(currentSelectedPaymentPlanTracker);
    }

    /**
     * Builds the model, sets an adapter and a TableViewListener on the table, then loads headers
     * and cells. setAllItems runs after setAdapter, so the adapter is attached when the data
     * arrives.
     */
    private void initializeTableView() {
        TableViewModel tableViewModel = new TableViewModel();

        // Create TableView Adapter
        TableViewAdapter tableViewAdapter = new TableViewAdapter(tableViewModel);
        mTableView.setAdapter(tableViewAdapter);
        // Cell selections go to TableViewListener, which broadcasts the matching stored item to
        // currentSelectedPaymentPlanTracker.
        mTableView.setTableViewListener(new TableViewListener(mTableView));

        // Load the data to the TableView
        tableViewAdapter.setAllItems(tableViewModel.getColumnHeaderList(), tableViewModel.getRowHeaderList()
                , tableViewModel.getCellList());
    }

    // Search in table adapter.
    public void filterTable(String filterString) {
        // mTableFilter is null unless paging is enabled, so search is ignored otherwise.
        if (mTableFilter != null) {
            mTableFilter.set(filterString);
        }
    }

    // Spinner Mood filtering
    public void filterTableForMood(String filterPattern) {
        if (mTableFilter != null) {
            // Filters only the mood column, using the spinner position as text.
            mTableFilter.set(TableViewModel.MOOD_COLUMN_INDEX, filterPattern);
        }
    }

    // Spinner Gender filtering
    public void filterTableForGender(String filterPattern) {
        if (mTableFilter != null) {
            // Filters only the gender column, using the spinner position as text.
            mTableFilter.set(TableViewModel.GENDER_COLUMN_INDEX, filterPattern);
        }
    }

    // Pagination
    public void nextTablePage() {
        // Each paging helper does nothing while mPagination is null.
        if (mPagination != null) {
            mPagination.nextPage();
        }
    }

    public void previousTablePage() {
        if (mPagination != null) {
            mPagination.previousPage();
        }
    }

    public void goToTablePage(int page) {
        if (mPagination != null) {
            mPagination.goToPage(page);
        }
    }

    public void setTableItemsPerPage(int itemsPerPage) {
        if (mPagination != null) {
            // A value of 0 comes from the "All" entry of the items-per-page spinner.
            mPagination.setItemsPerPage(itemsPerPage);
        }
    }
}

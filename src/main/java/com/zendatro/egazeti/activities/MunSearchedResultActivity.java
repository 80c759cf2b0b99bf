/*
 * Shows a grid of publications found by a search and opens a publication's details when one is
 * tapped. onCreate picks the request from the "search_by" extra. A publication id or provider id
 * goes through loadGridItems, while an archive search sends the serialized ArchieveSearchItem
 * through searchArchive. Both paths queue a Volley JSON request that carries the user's stored
 * phone number and parse each "result" entry into a CategoryItem appended to mGridData, the list
 * the adapter was built on. The archive path also reports its outcome as a local broadcast on
 * "searchArhiveNotification" with a "localNotificationStatus" value.
 */
package com.zendatro.egazeti.activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.zendatro.egazeti.R;
import com.zendatro.egazeti.adapters.search.PublicationDetailsAdapter;
import com.zendatro.egazeti.models.ArchieveSearchItem;
import com.zendatro.egazeti.models.CategoryItem;
import com.zendatro.egazeti.models.MUNDatabaseAdapter;
import com.zendatro.egazeti.networking.MUNConnect;
import com.zendatro.egazeti.networking.MunSharedNetwork;
import com.zendatro.egazeti.networking.VolleyCallback;
import com.zendatro.egazeti.utilities.MunLoader;

import in.srain.cube.views.GridViewWithHeaderAndFooter;

import java.util.ArrayList;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MunSearchedResultActivity extends AppCompatActivity {
    /**
     * Result grid. Its click handler uses the row id as an index into mGridData.
     */
    private GridViewWithHeaderAndFooter mGridView;
    private ProgressBar mProgressBar;
    /**
     * List handed to publicationDetailsAdapter. Responses only append to it and never clear it.
     */
    private ArrayList<CategoryItem> mGridData;
    MUNDatabaseAdapter databaseAdapter;
    /**
     * Only set by the archive branch; loadGridItems creates its own local connection instead.
     */
    MUNConnect connect;
    PublicationDetailsAdapter publicationDetailsAdapter;
    MunLoader loader;
    Toolbar toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_gridview);
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // requireNonNull makes a missing action bar fail here rather than on the next line.
        Objects.requireNonNull(getSupportActionBar()).setTitle("Tafuta...");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setTitleTextColor(Color.WHITE);

        loader = new MunLoader(this);

        databaseAdapter = new MUNDatabaseAdapter(this);

        mGridView = findViewById(R.id.gridView);
        mProgressBar = findViewById(R.id.progressBar);
        mGridData = new ArrayList<>();
        publicationDetailsAdapter = new PublicationDetailsAdapter(getBaseContext(), mGridData);
        mGridView.setAdapter(publicationDetailsAdapter);
        // The extras must hold "search_by"; its value chooses the endpoint and whether an id or an
        // archive item is sent.
        Bundle bundle = getIntent().getExtras();
        String which_search = bundle.getString("search_by");

        // Any value other than the three cases starts no request and leaves the grid empty.
        switch (which_search){
            case "content_id":
                String item_id = bundle.getString("item_id");
                // Publication-id search. The "user_id" case below uses the same loader with the
                // provider endpoint.
                String search_url = "https://newsstand.example/api/v2/get_by_publication_id.json";
                loadGridItems(item_id, search_url);
                break;

            case "user_id":
                String item_id2 = bundle.getString("item_id");
                String search_url2 = "https://newsstand.example/api/v2/get_by_provider_id.json";
                loadGridItems(item_id2, search_url2);
                break;

            case "searchByArchive":
                // The archive search carries a serialized item instead of an id, so it is read
                // with getSerializableExtra and sent through searchArchive.
                ArchieveSearchItem archieveSearchItem =(ArchieveSearchItem) getIntent().getSerializableExtra("archiveDataItem");
                String search_url3 = "https://newsstand.example/api/v3/search_archive.json";
                connect = new MUNConnect();
                // The phone number is read from the "user_info" table and is sent with every
                // request from this screen.
                String con_phone = databaseAdapter.getStoredUserInfo("phone", "user_info");
                // Shown here and hidden again by the success, parse-error and failure branches of
                // the archive callbacks.
                mProgressBar.setVisibility(View.VISIBLE);
                searchArchive(connect, con_phone, archieveSearchItem, search_url3);
                break;
        }

        mGridView.setOnItemClickListener((parent, view, clickedRowPosition, id) -> {
            SharedPreferences category_prefs = getSharedPreferences("category_prefs", MODE_PRIVATE);
            SharedPreferences.Editor editor = category_prefs.edit();
            // The row id, cast to int, is used as the index into mGridData, so row ids must match
            // list positions.
            CategoryItem item = mGridData.get((int) id);
            // clear() removes every key in "category_prefs" before the single key is written, so
            // after apply() only "which_category" = "newspapers" remains.
            editor.clear();
            editor.putString("which_category", "newspapers");
            editor.apply();
            showItemInBuyPreviewScreen(item);
        });
    }

    private void showItemInBuyPreviewScreen(CategoryItem item){
        Intent intent = new Intent(MunSearchedResultActivity.this, PublicationDetails.class);
        // The category is set on the item before it is attached to the intent. "searchScreens"
        // tells PublicationDetails which screen opened it.
        item.setPublicationCategory("Magazeti");
        intent.putExtra("fromWhichScreen", "searchScreens");
        intent.putExtra("publicationData", item);
        startActivity(intent);
    }
    /**
     * Shared by the publication-id and provider-id searches, which differ only in search_url.
     */
    private void loadGridItems(String item_id, String search_url) {
        MUNConnect connect = new MUNConnect();
        String con_phone = databaseAdapter.getStoredUserInfo("phone", "user_info");
        // Shown until one of the request callbacks below hides it.
        mProgressBar.setVisibility(View.VISIBLE);
        sendSearchRequestToserver(connect, con_phone, item_id, search_url);
    }

    private void sendSearchRequestToserver(MUNConnect connect, String con_phone, String item_id, String search_url) {
        // The id and phone number go to the given endpoint, and the callback fills the grid from
        // the response.
        JsonObjectRequest httpRequest = connect.searchByPublicationId(con_phone, item_id, search_url, new VolleyCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                try {
                    // A response without a "result" array throws JSONException and goes to the
                    // catch, which leaves the grid unchanged.
                    JSONArray jsonArray = response.getJSONArray("result");
                    for(int i = 0; i < jsonArray.length(); i++){
                        JSONObject positionObject = jsonArray.optJSONObject(i);
                        // optString fields become an empty string when absent. Each getInt or
                        // getString field below throws JSONException instead, which ends the loop
                        // early; items already added stay in mGridData, but that path never calls
                        // notifyDataSetChanged.
                        String created_at = positionObject.optString("created_at");
                        String publication_date = positionObject.optString("publication_date");
                        String title = positionObject.optString("title");
                        String pdf_content_file_name = positionObject.optString("pdf_content_file_name");
                        String cover_photo_url = positionObject.optString("cover_photo_url");
                        String back_cover_photo_url = positionObject.optString("back_cover_photo_url");
                        String pdf_content_url = positionObject.optString("pdf_content_url");
                        // The price is read as an int and turned back into text; for example, 1500
                        // becomes "1500".
                        String price_ = String.valueOf(positionObject.getInt("price"));
                        String language = positionObject.getString("language");
                        int star_one = positionObject.getInt("star_one");
                        int star_two = positionObject.getInt("star_two");
                        int star_three = positionObject.getInt("star_three");
                        int star_four = positionObject.getInt("star_four");
                        int star_five = positionObject.getInt("star_five");
                        int price;
                        // Parsing "1500" gives 1500.0, and the cast gives 1500. The value 400 is
                        // used only if parsing throws NullPointerException.
                        try {
                            double d = Double.parseDouble(price_);
                            price = (int) d;
                        } catch (NullPointerException e) {
                            price = 400;
                        }

                        // The server's "id" becomes the item id and its "user_id" becomes the
                        // provider id.
                        int item_id = positionObject.getInt("id");
                        int provider_id = positionObject.getInt("user_id");
                        CategoryItem item = new CategoryItem();
                        item.setTitle(title);
                        item.setFrontCoverURL(cover_photo_url);
                        item.setBackCoverURL(back_cover_photo_url);
                        // The front cover URL is also used as the grid image.
                        item.setImage(cover_photo_url);
                        item.setDate(created_at);
                        item.setPublicationDate(publication_date);
                        item.setPrice(String.valueOf(price));
                        item.setLanguage(language);
                        item.setPdfContentURL(pdf_content_url);
                        item.setItemId(item_id);
                        item.setProviderId(provider_id);
                        item.setPublicationName(pdf_content_file_name);
                        item.setOneStar(star_one);
                        item.setTwoStar(star_two);
                        item.setThreeStar(star_three);
                        item.setFourStar(star_four);
                        item.setFiveStar(star_five);
                        // Items are appended to the adapter's list; the single
                        // notifyDataSetChanged after the loop redraws the grid for the whole
                        // batch.
                        mGridData.add(item);
                    }
                    publicationDetailsAdapter.notifyDataSetChanged();
                    mProgressBar.setVisibility(View.GONE);
                } catch (JSONException e) {
                    mProgressBar.setVisibility(View.GONE);
                }
            }

            @Override
            public void onFailure(VolleyError error) {
                mProgressBar.setVisibility(View.GONE);
            }
        });

        // Queued on the shared request queue under "searched_result_request_tag", the same tag the
        // archive request uses.
        MunSharedNetwork.getSharedNetwork(MunSearchedResultActivity.this).
                addToRequestQueue(httpRequest, "searched_result_request_tag");
    }



    // This method is called to perform search with params of archive search item

    private void searchArchive(MUNConnect connect, String con_phone, ArchieveSearchItem archieveSearchItem, String search_url3) {
        // Sends the archive search fields with the phone number; the callback turns the body's
        // "code" into grid items and a status broadcast.
        JsonObjectRequest archiveSearchRequest = connect.searchArchiveBy(con_phone, archieveSearchItem, search_url3, new VolleyCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                try {
                    // The body's "code" field decides the branch. Codes other than 404, 501 and
                    // 200 add no items and send no broadcast, but still hide the progress bar
                    // below.
                    int result_code = response.getInt("code");
                    switch (result_code){
                        // Codes 404 and 501 are handled the same way: listeners get
                        // "archiveSearchMessage", and the grid stays empty.
                        case 404:
                        case 501:
                            Intent resultIntent = new Intent("searchArhiveNotification");
                            resultIntent.putExtra("localNotificationStatus", "archiveSearchMessage");
                            LocalBroadcastManager.getInstance(getBaseContext()).sendBroadcast(resultIntent);
                            break;
                        case 200:
                            // Entries are parsed the same way as in sendSearchRequestToserver; for
                            // example, a price of 1500 is stored as "1500".
                            JSONArray jsonArray = response.getJSONArray("result");
                            for(int i = 0; i < jsonArray.length(); i++){
                                JSONObject positionObject = jsonArray.optJSONObject(i);
                                String created_at = positionObject.optString("created_at");
                                String publication_date = positionObject.optString("publication_date");
                                String title = positionObject.optString("title");
                                String pdf_content_file_name = positionObject.optString("pdf_content_file_name");
                                String cover_photo_url = positionObject.optString("cover_photo_url");
                                String back_cover_photo_url = positionObject.optString("back_cover_photo_url");
                                String pdf_content_url = positionObject.optString("pdf_content_url");
                                String price_ = String.valueOf(positionObject.getInt("price"));
                                int one_star = positionObject.getInt("star_one");
                                int two_star = positionObject.getInt("star_two");
                                int three_star = positionObject.getInt("star_three");
                                int four_star = positionObject.getInt("star_four");
                                int five_star = positionObject.getInt("star_five");
                                String language = positionObject.getString("language");
                                int price;
                                try {
                                    double d = Double.parseDouble(price_);
                                    price = (int) d;
                                } catch (NullPointerException e) {
                                    price = 400;
                                }

                                int item_id = positionObject.getInt("id");
                                int provider_id = positionObject.getInt("user_id");
                                CategoryItem item = new CategoryItem();
                                item.setTitle(title);
                                item.setFrontCoverURL(cover_photo_url);
                                item.setBackCoverURL(back_cover_photo_url);
                                item.setImage(cover_photo_url);
                                item.setDate(created_at);
                                item.setPublicationDate(publication_date);
                                item.setPrice(String.valueOf(price));
                                item.setPdfContentURL(pdf_content_url);
                                item.setItemId(item_id);
                                item.setLanguage(language);
                                item.setProviderId(provider_id);
                                item.setPublicationName(pdf_content_file_name);
                                item.setOneStar(one_star);
                                item.setTwoStar(two_star);
                                item.setThreeStar(three_star);
                                item.setFourStar(four_star);
                                item.setFiveStar(five_star);
                                mGridData.add(item);
                            }
                            publicationDetailsAdapter.notifyDataSetChanged();
                            // "Finished" is sent only after every entry has been parsed and the
                            // adapter notified.
                            Intent resultIntent1 = new Intent("searchArhiveNotification");
                            resultIntent1.putExtra("localNotificationStatus", "Finished");
                            LocalBroadcastManager.getInstance(getBaseContext()).sendBroadcast(resultIntent1);
                            break;
                    }

                    // Runs after every handled code, so the progress bar is hidden whether or not
                    // items were added.
                    mProgressBar.setVisibility(View.GONE);
                } catch (JSONException e) {
                    // Any missing field, including "code" or "result", ends up here and is
                    // reported as "Data Error". Items already appended stay in mGridData.
                    mProgressBar.setVisibility(View.GONE);
                    Intent resultIntent = new Intent("searchArhiveNotification");
                    resultIntent.putExtra("localNotificationStatus", "Data Error");
                    LocalBroadcastManager.getInstance(getBaseContext()).sendBroadcast(resultIntent);
                }
            }

            @Override
            public void onFailure(VolleyError error) {
                mProgressBar.setVisibility(View.GONE);
                // A failed request is reported as "Network Error", so listeners can tell it apart
                // from "Data Error".
                Intent resultIntent = new Intent("searchArhiveNotification");
                resultIntent.putExtra("localNotificationStatus", "Network Error");
                LocalBroadcastManager.getInstance(getBaseContext()).sendBroadcast(resultIntent);
            }
        });
        MunSharedNetwork.getSharedNetwork(MunSearchedResultActivity.this).
                addToRequestQueue(archiveSearchRequest, "searched_result_request_tag");
    }
}

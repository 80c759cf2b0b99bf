/*
 * Live search screen over a list of searchable items loaded once from MUNDatabaseAdapter.
 * SearchableAdapter filters the list as the user types, and the list is hidden whenever the box is
 * empty. Tapping a row looks up that row's text in the "search_contents" table to get its search
 * type and item id. For the types "user_id" or "content_id" it then opens
 * MunSearchedResultActivity.
 */
package com.zendatro.egazeti.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.zendatro.egazeti.R;
import com.zendatro.egazeti.adapters.search.SearchableAdapter;
import com.zendatro.egazeti.models.MUNDatabaseAdapter;

public class MunSearch extends AppCompatActivity {
    InputMethodManager imm;
    EditText inputSearch;
    private ListView listView;
    private SearchableAdapter searchableAdapter;
    MUNDatabaseAdapter databaseAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        Toolbar toolbar = findViewById(R.id.sim_gazeti_search_toolbar);
        setSupportActionBar(toolbar);

        imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if(imm != null)
        {
            // Forces the soft keyboard up so the user can type straight into the focused search
            // box.
            imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
        }

        listView = findViewById(R.id.list_view);
        inputSearch = findViewById(R.id.inputSearch);
        inputSearch.requestFocus();

        databaseAdapter = new MUNDatabaseAdapter(MunSearch.this);

        searchableAdapter = new SearchableAdapter(this, databaseAdapter.getSearchableITemListFromDB());
        listView.setAdapter(searchableAdapter);
        // Hidden at start so the full, unfiltered list is not shown before any text is typed.
        listView.setVisibility(View.GONE);

        listView.setOnItemClickListener((parent, view, position, id) -> {
            TextView searchItemView = view.findViewById(R.id.search_item);
            String searchItemText = searchItemView.getText().toString();
            // Both lookups match on the displayed row text, so the type and the id come from
            // whichever table row the adapter returns for that text.
            String forWhichSearch = databaseAdapter.munFindItemInTable("search_contents", "search_item", searchItemText,
                    "search_metadata");
            String itemId = databaseAdapter.munFindItemInTable("search_contents", "search_item", searchItemText,
                    "item_id");
            // A null type means the text was not found. Nothing opens, but the keyboard is still
            // hidden.
            if(forWhichSearch != null)
                processSearchedItemSelection(forWhichSearch, itemId);
            imm.hideSoftInputFromWindow(inputSearch.getWindowToken(),0);
        });

        inputSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
                // beforeTextChanged hides the list, this shows it again, and afterTextChanged
                // hides it on empty text, so the list is visible only while the box holds text.
                listView.setVisibility(View.VISIBLE);
                // Android's Filter runs the matching off the UI thread and publishes its results
                // to the adapter afterwards.
                searchableAdapter.getFilter().filter(arg0);
            }
            @Override
            public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,int arg3) {
                listView.setVisibility(View.GONE);
            }
            @Override
            public void afterTextChanged(Editable s) {
                if(TextUtils.isEmpty(inputSearch.getText().toString())){
                    listView.setVisibility(View.GONE);
                }
            }
        });
    }
    // Opens the search results for the selected item's search type
    private void processSearchedItemSelection(String forWhichSearch, String itemId){
        if(forWhichSearch != null){
            // Any search type other than the two cases below is ignored.
            switch (forWhichSearch){
                // Both cases send the same extras. Only the "search_by" value differs, and it
                // selects the endpoint in MunSearchedResultActivity.
                case "user_id":
                    Intent intent = new Intent(this, MunSearchedResultActivity.class);
                    intent.putExtra("search_by", "user_id");
                    intent.putExtra("item_id", itemId);
                    startActivity(intent);
                    break;

                case "content_id":
                    Intent intent1 = new Intent(this, MunSearchedResultActivity.class);
                    intent1.putExtra("search_by", "content_id");
                    intent1.putExtra("item_id", itemId);
                    startActivity(intent1);
                    break;
            }
        }

    }
}

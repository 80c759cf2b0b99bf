/*
 * Backs a list view of title strings and narrows it with a case-insensitive substring filter.
 * filterList keeps the list given to the constructor, while getCount, getItem and getView all read
 * searchItems. CustomFilter builds a new list from filterList, and publishResults swaps it into
 * searchItems. Both fields start out as the same list object.
 */
package com.zendatro.egazeti.adapters.search;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.zendatro.egazeti.R;

import java.util.ArrayList;
import java.util.List;

/**
 * List adapter over the titles of search_contents with a case-insensitive filter. searchItems is
 * the list shown, and filterList is the unfiltered source.
 */
public class SearchableAdapter extends BaseAdapter implements Filterable {

    Context context;
    List<String> searchItems, filterList;
    CustomFilter filter;

    public SearchableAdapter(Context context, List<String> searchItemsList) {
        this.context = context;
        this.searchItems = searchItemsList;
        this.filterList = searchItemsList;
    }

    @Override
    public int getCount() {
        return searchItems.size();
    }

    @Override
    public Object getItem(int position) {
        return searchItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so an item's id changes whenever filtering moves it.
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {

        View v = view;
        // A recycled row is reused as it is, and only its text is set again.
        if (view == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = inflater.inflate(R.layout.search_list_item, parent, false);
        }
        // MunSearch reads this text back as the key into search_contents.
        TextView searchTitle = v.findViewById(R.id.search_item);
        searchTitle.setText(searchItems.get(position));

        return v;
    }

    @Override
    public Filter getFilter() {
        // Created on first use and then reused, so every call returns the same filter.
        if (filter == null) {
            filter = new CustomFilter();
        }
        return filter;
    }

    class CustomFilter extends Filter {

        @Override
        protected FilterResults performFiltering(CharSequence charSequence) {
            FilterResults filterResults = new FilterResults();
            // A null or empty query restores the full list.
            if (charSequence != null && charSequence.length() > 0) {
                // Query and titles are both upper-cased in the default locale before contains, so
                // "daily" matches "The DAILY News".
                String query = charSequence.toString().toUpperCase();

                List<String> filters = new ArrayList<>();
                for (String title : filterList) {
                    if (title.toUpperCase().contains(query)) {
                        filters.add(title);
                    }
                }
                filterResults.count = filters.size();
                filterResults.values = filters;
            } else {
                filterResults.count = filterList.size();
                filterResults.values = filterList;
            }

            return filterResults;
        }

        @Override
        @SuppressWarnings("unchecked")
        protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
            // The field is pointed at a new list rather than having the shown list edited, so
            // filterList stays whole for the next query.
            searchItems = (List<String>) filterResults.values;
            notifyDataSetChanged();
        }
    }
}

/*
 * Lists device file names for search and filters them by a case-insensitive substring. getView
 * draws rows from shownFiles. CustomFilter builds a matching subset from filterList, and
 * publishResults swaps shownFiles and refreshes the list, so the filter is the only thing that
 * changes what is shown.
 */
package com.zendatro.egazeti.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.zendatro.egazeti.R;
import com.zendatro.egazeti.models.DeviceFileItem;

import java.util.ArrayList;

/**
 * List adapter over device files with a case-insensitive name filter. shownFiles is the list
 * shown, and filterList is the unfiltered source.
 */
public class DTDeviceFileSearchAdapter extends BaseAdapter implements Filterable {

    Context context;
    ArrayList<DeviceFileItem> shownFiles, filterList;
    CustomFilter filter;

    public DTDeviceFileSearchAdapter(Context context, ArrayList<DeviceFileItem> filesNamesList) {
        this.context = context;
        // Plain assignment, so the adapter holds the caller's own list.
        this.shownFiles = filesNamesList;
        // Both fields start as the same list. Filtering replaces only shownFiles, so
        // filterList stays complete.
        this.filterList = filesNamesList;

    }

    @Override
    public int getCount() {
        return shownFiles.size();
    }

    @Override
    public Object getItem(int position) {
        return shownFiles.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Gives the index of the first item equal to the one at this position. This matches
        // position unless an earlier item is equal to it.
        return shownFiles.indexOf(getItem(position));
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = view;
        // A recycled row is reused as it is. Only a fresh row is inflated, with no parent.
        if (view == null) {
            if (inflater != null) {
                v = inflater.inflate(R.layout.search_list_item, null);
            }
        }
        final TextView showFileTitle = v.findViewById(R.id.search_item);
        showFileTitle.setText(shownFiles.get(position).getFileName());

        return v;
    }

    @Override
    public Filter getFilter() {
        if (filter == null) {
            filter = new CustomFilter();
        }
        return filter;
    }

    class CustomFilter extends Filter {

        @Override
        protected FilterResults performFiltering(CharSequence charSequence) {
            FilterResults filterResults = new FilterResults();
            // A null or empty query brings back the full source list.
            if (charSequence != null && charSequence.length() > 0) {
                // Both the query and each name are uppercased, so "gaz" matches "Gazeti_1.pdf".
                charSequence = charSequence.toString().toUpperCase();

                ArrayList<DeviceFileItem> filters = new ArrayList<DeviceFileItem>();
                for (int i = 0; i < filterList.size(); i++) {

                    if (filterList.get(i).getFileName().toUpperCase().contains(charSequence)) {
                        // Matches are new copies, so changes made to filtered items do not reach
                        // the entries in filterList.
                        DeviceFileItem copy = new DeviceFileItem();
                        copy.setFileName(filterList.get(i).getFileName());
                        copy.setFilePathName(filterList.get(i).getFilePathName());
                        copy.setHash(filterList.get(i).getHash());
                        copy.setPreferenceId(filterList.get(i).getPreferenceId());

                        filters.add(copy);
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
        protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
            // After an empty query, this puts filterList itself back as the shown list.
            shownFiles = (ArrayList<DeviceFileItem>) filterResults.values;
            notifyDataSetChanged();
        }
    }
}

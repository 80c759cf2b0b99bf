/*
 * Shows publications as rows with a title, a formatted publication date and a cover image. getView
 * reads each CategoryItem by position. The cover is loaded with Picasso, which shows ic_no_photo
 * while loading and when the load fails.
 */
package com.zendatro.egazeti.adapters;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.zendatro.egazeti.R;
import com.zendatro.egazeti.models.CategoryItem;
import com.zendatro.egazeti.models.MUNDatabaseAdapter;
import com.zendatro.egazeti.networking.MunSharedNetwork;
import com.zendatro.egazeti.utilities.MUNUtilites;
import com.squareup.picasso.Picasso;

import java.util.List;

public class PublicationPurchaseOrSpecialReportAdapter extends BaseAdapter {

    /**
     * Static, so each new adapter replaces the inflater shared by all instances.
     */
    private static LayoutInflater inflater = null;
    Context context;
    ImageLoader imageLoader;
    Drawable tempImage;
    MUNDatabaseAdapter munDatabaseAdapter;
    private List<CategoryItem> publications;

    public PublicationPurchaseOrSpecialReportAdapter(Context context, List<CategoryItem> publications) {
        this.context = context;
        this.publications = publications;
        this.imageLoader = MunSharedNetwork.getSharedNetwork(context).getImageLoader();
        munDatabaseAdapter = new MUNDatabaseAdapter(context);
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        try {
            tempImage = context.getResources().getDrawable(R.drawable.ic_lock_gray_24);
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getCount() {
        // A null list is treated as empty rather than failing.
        if (publications == null) {
            return 0;
        }
        return publications.size();
    }

    @Override
    public Object getItem(int i) {
        // Returns the position, not the CategoryItem.
        return i;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        Holder holder = new Holder();
        CategoryItem rowItem = publications.get(i);
        View row = view;
        if (row == null) {
            row = inflater.inflate(R.layout.special_report_list_row, null);
        }
        holder.title =  row.findViewById(R.id.titleView);
        holder.date =  row.findViewById(R.id.row_publication_date);
        holder.coverPhoto =  row.findViewById(R.id.row_cover_photo);

        holder.title.setText(rowItem.getTitle());
        // The raw publication date goes through formatDateToNormal before display.
        holder.date.setText(MUNUtilites.formatDateToNormal(rowItem.getPublicationDate()));

        // Picasso ties the request to the ImageView, so a recycled row's earlier load is replaced
        // rather than showing a stale cover.
        Picasso.get().load(rowItem.getFrontCoverURL()).placeholder(R.drawable.ic_no_photo).error(R.drawable.ic_no_photo).into(holder.coverPhoto);

        return row;
    }

    public class Holder {
        TextView title;
        TextView date;
        ImageView coverPhoto;
    }
}

/*
 * Backs a list of search results in which each row shows a publication's date and its front cover.
 * The list is kept by reference from the constructor and read by getCount and getView. Picasso
 * loads the cover into the row's image view, showing a placeholder while loading and when loading
 * fails.
 */
package com.zendatro.egazeti.adapters.search;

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
import com.squareup.picasso.Picasso;

import java.util.List;

public class PublicationDetailsAdapter extends BaseAdapter {

    private static LayoutInflater inflater;
    Context context;
    Drawable tempImage;
    MUNDatabaseAdapter munDatabaseAdapter;
    private List<CategoryItem> publications;
    ImageLoader imageLoader;

    public class Holder {
        TextView title;
        ImageView coverPhoto;
        TextView publicationDate;
    }

    public PublicationDetailsAdapter(Context context, List<CategoryItem> publications) {
        this.context = context;
        this.publications = publications;
        imageLoader = MunSharedNetwork.getSharedNetwork(context).getImageLoader();
        munDatabaseAdapter = new MUNDatabaseAdapter(context);
        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        try {
            tempImage = context.getResources().getDrawable(R.drawable.ic_lock_gray_24);
        } catch (NullPointerException ignored) {
        }

    }


    @Override
    public int getCount() {
        // A null list counts as empty, so the view shows no rows instead of throwing.
        return publications == null ? 0 : publications.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself, boxed as an Integer, not the CategoryItem at that position.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        Holder holder = new Holder();
        final CategoryItem publication;
        publication = publications.get(position);
        final View rowView;

        // Only a fresh row is inflated; a recycled row passed in as convertView is reused as it
        // is. With a null parent, the row root's layout parameters are not resolved against the
        // list.
        if (convertView == null) {
            rowView = inflater.inflate(R.layout.search_publications_list_row, null);
        } else {
            rowView = convertView;
        }

        // The holder is local and never attached to the row, so the three views are looked up
        // again on every call.
        holder.title = rowView.findViewById(R.id.titleView);
        holder.publicationDate = rowView.findViewById(R.id.row_publication_date);
        holder.coverPhoto = rowView.findViewById(R.id.row_cover_photo);

        holder.publicationDate.setText(publication.getDate());

        // Picasso cancels any earlier request on the same ImageView, so a recycled row stops
        // loading its previous cover. The ic_no_photo image shows while loading and when the URL
        // fails.
        Picasso.get().load(publication.getFrontCoverURL())
                .placeholder(R.drawable.ic_no_photo)
                .error(R.drawable.ic_no_photo)
                .into(holder.coverPhoto);

        return rowView;
    }


}

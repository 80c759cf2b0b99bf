/*
 * Fills a grid-style AdapterView with publication rows, each showing a date, a read button
 * labelled in Swahili or English, and a cover image. Tapping the image or the button opens that
 * publication. Rows are recycled through a ViewHolder kept in the view's tag, and the holder's
 * position field tells the click listeners which item the row currently shows. Covers come from an
 * ImageHandler copy when one exists; otherwise Glide downloads them and saves each success back
 * locally. The class also implements Parcelable, but only the aParcelableClass field crosses a
 * Parcel.
 */
package com.zendatro.egazeti.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.android.volley.toolbox.ImageLoader;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.zendatro.egazeti.R;
import com.zendatro.egazeti.activities.DownloadsActivity;
import com.zendatro.egazeti.activities.PublicationDetails;
import com.zendatro.egazeti.models.CategoryItem;
import com.zendatro.egazeti.models.ImageHandler;
import com.zendatro.egazeti.networking.MunSharedNetwork;
import com.zendatro.egazeti.utilities.MUNUtilites;

import java.util.List;

public class PublicationsGridViewAdapter extends BaseAdapter implements Parcelable {
    private int layoutResourceId;
    private Context mContext;

    private ImageHandler handler;

    /**
     * Scratch state overwritten on every getView call, together with item below;
     * loadImageFromServer copies item into a local before its callbacks run.
     */
    private Bitmap localImage;
    private CategoryItem item;
    private String serviceName;
    /**
     * This field is public and read directly, and getCount and getView both assume it is non-null.
     */
    public List<CategoryItem> publications = null;

    private ImageLoader imageLoader;


    public PublicationsGridViewAdapter(Context mContext,
                                       String serviceName,
                                       List<CategoryItem> publications,
                                       int layoutResourceId) {
        super();
        this.layoutResourceId = layoutResourceId;
        this.mContext = mContext;
        handler = new ImageHandler(mContext);
        this.serviceName = serviceName;
        this.publications = publications;
        imageLoader = MunSharedNetwork.getSharedNetwork(mContext).getImageLoader();
    }

    public PublicationsGridViewAdapter aParcelableClass;

    /**
     * Restores only aParcelableClass. Context, list, handler and layout id stay null or zero in an
     * instance built here.
     */
    public PublicationsGridViewAdapter(Parcel in) {
        aParcelableClass = in.readParcelable(PublicationsGridViewAdapter.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(aParcelableClass);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<PublicationsGridViewAdapter> CREATOR = new Creator<PublicationsGridViewAdapter>() {
        @Override
        public PublicationsGridViewAdapter createFromParcel(Parcel in) {
            return new PublicationsGridViewAdapter(in);
        }

        @Override
        public PublicationsGridViewAdapter[] newArray(int size) {
            return new PublicationsGridViewAdapter[size];
        }
    };

    @Override
    public int getCount() {
        return publications.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself, boxed as an Integer, rather than the CategoryItem, so
        // callers that need the item must index publications.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View rowView = convertView;
        ViewHolder holder;

        // A null convertView means there is no row to reuse, so one is inflated, given a holder
        // and wired with click listeners once. Recycled rows keep their listeners and only receive
        // new data below.
        if (convertView == null) {
            // inflate the layout

            holder = new ViewHolder();
            // Casting mContext requires the adapter to be built with an Activity, and any other
            // Context throws ClassCastException. Inflating with a null parent means the root
            // layout params from the XML are not applied.
            LayoutInflater inflater = ((Activity) mContext).getLayoutInflater();
            rowView = inflater.inflate(layoutResourceId, null);
            holder.textDate = rowView.findViewById(R.id.grid_item_date);
            holder.imageView = rowView.findViewById(R.id.grid_item_image);
            holder.readButton = rowView.findViewById(R.id.read_button);

            // store the holder with the rowView
            rowView.setTag(holder);
            // 0xFFFFFF has a zero alpha byte, so this sets a fully transparent background rather
            // than opaque white.
            rowView.setBackgroundColor(0xFFFFFF);
            // store the holder with the rowView

            rowView.setTag(holder);
            // The listeners read holder.position at tap time, and getView updates it on every
            // bind. A recycled row therefore opens the item it shows now, not the one it was
            // created for.
            holder.imageView.setOnClickListener(v -> loadPublicationDetails(publications.get(holder.position)));
            holder.readButton.setOnClickListener(v -> loadPublicationDetails(publications.get(holder.position)));
        } else {
            holder = (ViewHolder) rowView.getTag();
        }

        holder.position = position;
        item = publications.get(position);
        holder.textDate.setText(item.getDate());
        // The button label is chosen on every bind, so a language change takes effect as rows are
        // redrawn.
        if (MUNUtilites.iSwahiliLanguage(mContext))
            holder.readButton.setText(R.string.read_sw);
        else
            holder.readButton.setText(R.string.read_en);

        // The local copy is tried first. A null bitmap, or a NullPointerException during the
        // lookup, falls back to downloading the front cover.
        try {
            localImage = handler.loadImageStoredLocally(item.getLocalImagePath());
            if (localImage == null) {
                loadImageFromServer(mContext, holder.imageView, item.getFrontCoverURL());
            } else {
                // A download still pending for the item this row showed before would replace the
                // stored cover.
                Glide.with(mContext).clear(holder.imageView);
                holder.imageView.setImageBitmap(localImage);
                holder.imageView.invalidate();
            }
        }catch (NullPointerException nullPointerException){
            loadImageFromServer(mContext, holder.imageView, item.getFrontCoverURL());
        }
        return rowView;

    }

    private void loadImageFromServer(Context context, ImageView imageView, String url) {
        // A failed download that shows the local copy returns true, so Glide does not replace it
        // with its error state; otherwise Glide sets the result or its error state on the view.
        // The callbacks run after later rows have been bound, so they keep the item bound now.
        final CategoryItem item = this.item;
        Glide.with(context)
                .load(url)
                .listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        localImage = handler.loadImageStoredLocally(item.getLocalImagePath());
                        if (localImage != null) {
                            imageView.setImageBitmap(localImage);
                            imageView.invalidate();
                        }
                        return localImage != null;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        BitmapDrawable drawable = (BitmapDrawable) resource;
                        // Storing the downloaded bitmap lets later binds of this item skip the
                        // network; the cast requires Glide to have decoded a BitmapDrawable.
                        Bitmap downloadedImage = drawable.getBitmap();

                        String directoryName = "dir_newspapers";
                        String tableName = "publication_newspapers";
                        handler.saveImage(directoryName, item, downloadedImage, tableName);
                        return false;
                    }
                })
                .into(imageView);
    }
    /**
     * Records the item's language and provider before starting a screen, so they are set when the
     * next screen opens. Provider 2733 goes to DownloadsActivity with the specialReportMainScreen
     * marker, and every other provider goes to PublicationDetails with the item as
     * publicationData.
     */
    private void loadPublicationDetails(CategoryItem item) {
        MUNUtilites.configurePublicationLanguage(mContext, item.getLanguage());
        MUNUtilites.configureClickedPublication(mContext, item.getProviderId());

        if (item.getProviderId() != 2733) {
            Intent intent = new Intent(mContext, PublicationDetails.class);
            intent.putExtra("publicationData", item);
            mContext.startActivity(intent);
        } else {
            Intent intent = new Intent(mContext, DownloadsActivity.class);
            intent.putExtra("fromWhichScreen", "specialReportMainScreen");
            mContext.startActivity(intent);
        }
    }



    /**
     * position is the index of the item currently bound to the row, rewritten on each getView.
     */
    static class ViewHolder {
        int position;
        TextView textDate;
        ImageView imageView;
        Button readButton;

    }
}

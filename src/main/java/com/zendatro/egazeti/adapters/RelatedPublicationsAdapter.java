/*
 * Binds related publications into the same cell layout and holder type as PublicationsAdapter,
 * showing price, title or date, and a cover. The cover comes from the ImageHandler store, or is
 * downloaded by Glide and saved back. A tap opens no screen itself: it records the item's language
 * and provider, then sends a local broadcast carrying the item, leaving navigation to whatever
 * receiver listens for it. The publication and localImage fields are scratch state overwritten by
 * each bind and click.
 */
package com.zendatro.egazeti.adapters;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.zendatro.egazeti.R;
import com.zendatro.egazeti.models.CategoryItem;
import com.zendatro.egazeti.models.ImageHandler;
import com.zendatro.egazeti.models.MUNDatabaseAdapter;
import com.zendatro.egazeti.utilities.MUNUtilites;

import java.util.List;

/**
 * Typed on PublicationsAdapter.MyViewHolder, so cells here are built and bound the same way as in
 * the main grid.
 */
public class RelatedPublicationsAdapter extends RecyclerView.Adapter<PublicationsAdapter.MyViewHolder>{
    private List<CategoryItem> publications;
    /**
     * Holds the item of the latest bind or click; loadImageFromServer copies it into a local
     * before its callbacks run.
     */
    private CategoryItem publication;
    private Context context;
    private ImageHandler handler;
    private Bitmap localImage;
    private MUNDatabaseAdapter munDatabaseAdapter;

    public RelatedPublicationsAdapter(Context context) {
        this.context = context;
        munDatabaseAdapter = new MUNDatabaseAdapter(context);
        handler = new ImageHandler(context);
    }

    /**
     * Must run before the first layout, because getItemCount and binding read this list directly.
     * No observer is notified, so a new list needs a separate notify call.
     */
    public void configureDataSet(List<CategoryItem> publications) {
        this.publications = publications;
    }

    @NonNull
    @Override
    public PublicationsAdapter.MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.home_grid_item_layout, parent, false);
        return new PublicationsAdapter.MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull final PublicationsAdapter.MyViewHolder holder, int position) {
        // Uses the holder's binding position instead of the position argument. A null entry keeps
        // whatever texts and cover the recycled cell had, but still gets a click listener.
        publication = publications.get(holder.getBindingAdapterPosition());
        if (publication != null) {
            String publicationPrice = publication.getPrice();
            // A price string such as "2000" parses to 2000 before formatting, while null or a
            // value like "2,000" throws NumberFormatException.
            int price = Integer.parseInt(publicationPrice);
            String formattedPrice = MUNUtilites.moneyFormat(price);
            holder.priceView.setText(formattedPrice);
            // The two book categories label the cell with the title, and all others with the
            // publication date.
            switch (publication.getPublicationCategory()) {
                case "simgazetiBooks":
                case "uwaridiBooks":
                    holder.publicationDateView.setText(publication.getTitle());
                    break;
                default:
                    holder.publicationDateView.setText(publication.getDate());
                    break;
            }
            try {
                localImage = handler.loadImageStoredLocally(publication.getLocalImagePath());
                if (localImage == null) {
                    loadImageFromServer(context, holder.coverPhotoImageView, publication.getFrontCoverURL());
                } else {
                    // A download still pending for the item this cell showed before would
                    // replace the stored cover.
                    Glide.with(context).clear(holder.coverPhotoImageView);
                    holder.coverPhotoImageView.setImageBitmap(localImage);
                    holder.coverPhotoImageView.invalidate();
                }
            } catch (NullPointerException nullPointerException) {
                loadImageFromServer(context, holder.coverPhotoImageView, publication.getFrontCoverURL());
            }

        }
        holder.itemView.setOnClickListener(v -> {
            // The position is read again at tap time, so the item matches what the cell shows
            // after any moves.
            int adapterPosition = holder.getBindingAdapterPosition();
            publication = publications.get(adapterPosition);
            // A NullPointerException while recording language or provider is only printed, and the
            // broadcast still goes out.
            try {
                MUNUtilites.configurePublicationLanguage(context, publication.getLanguage());
                MUNUtilites.configureClickedPublication(context, publication.getProviderId());
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
            trackClickedItem(publication);

        });
    }

    private void loadImageFromServer(Context context, ImageView imageView, String url) {
        // A failed download that shows the local copy returns true, so Glide does not replace it
        // with its error drawable; otherwise Glide updates the view itself. The callbacks run
        // after later cells have been bound, so they keep the item bound now.
        final CategoryItem publication = this.publication;
        Glide.with(context)
                .load(url)
                .listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        localImage = handler.loadImageStoredLocally(publication.getLocalImagePath());
                        if (localImage != null) {
                            imageView.setImageBitmap(localImage);
                            imageView.invalidate();
                        }
                        return localImage != null;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        BitmapDrawable drawable = (BitmapDrawable) resource;
                        // Saving the bitmap lets later binds of this item load it locally; the
                        // cast requires a BitmapDrawable from Glide.
                        Bitmap downloadedImage = drawable.getBitmap();
                        String directoryName = "dir_newspapers";
                        String tableName = "publication_newspapers";
                        handler.saveImage(directoryName, publication, downloadedImage, tableName);
                        return false;
                    }
                })
                .into(imageView);
    }

    /**
     * Sends the item on the app-local action trackClikedPublicationItemNotification with the
     * status Finished. Only receivers registered with LocalBroadcastManager for that action
     * receive it, and the item extra requires CategoryItem to be Parcelable or Serializable.
     */
    private void trackClickedItem(CategoryItem item) {
        Intent editNotificationStatusBroadcast = new Intent("trackClikedPublicationItemNotification");
        editNotificationStatusBroadcast.putExtra("localNotificationStatus", "Finished");
        editNotificationStatusBroadcast.putExtra("publicationData", item);
        LocalBroadcastManager.getInstance(context).sendBroadcast(editNotificationStatusBroadcast);
    }

    @Override
    public int getItemCount() {
        return publications.size();
    }

    /**
     * Has the same fields and view lookups as PublicationsAdapter.MyViewHolder, which is the
     * holder type this adapter actually creates and binds.
     */
    public static class MyViewHolder extends RecyclerView.ViewHolder {
        TextView publicationDateView;
        TextView priceView;
        ImageView coverPhotoImageView;
        Context context;

        public MyViewHolder(@NonNull View itemView) {
            super(itemView);
            this.context = context;
            this.publicationDateView = itemView.findViewById(R.id.grid_item_date);
            this.priceView = itemView.findViewById(R.id.grid_item_provider);
            this.coverPhotoImageView = itemView.findViewById(R.id.grid_item_image);
        }
    }

}

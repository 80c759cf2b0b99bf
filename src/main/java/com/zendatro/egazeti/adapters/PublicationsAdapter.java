/*
 * Binds a list of CategoryItem publications to grid cells in a RecyclerView, showing a formatted
 * price, a title or date, and a cover image, and opens the next screen when a cell is tapped. A
 * cover comes from ImageHandler's local store when a copy exists. Otherwise Glide downloads it,
 * and each successful download is saved back through ImageHandler so later binds find it locally.
 * The publication and localImage fields are shared scratch state that every bind and every click
 * overwrites.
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
import androidx.recyclerview.widget.RecyclerView;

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
import com.zendatro.egazeti.utilities.MUNUtilites;

import java.util.List;

public class PublicationsAdapter extends RecyclerView.Adapter<PublicationsAdapter.MyViewHolder>{
    private List<CategoryItem> publications;
    /**
     * Holds the item of the most recent bind or click and is overwritten each time;
     * loadImageFromServer copies it into a local before its callbacks can run.
     */
    private CategoryItem publication;
    private Context context;
    private ImageHandler handler;
    /**
     * Holds the last cover bitmap read from ImageHandler, shared by binds and by Glide failure
     * callbacks.
     */
    private Bitmap localImage;

    public PublicationsAdapter(Context context) {
        this.context = context;
        handler = new ImageHandler(context);
    }

    /**
     * Must run before the RecyclerView asks for items, because getItemCount calls size() on this
     * list. It notifies no observers, so a caller that swaps lists must trigger the refresh
     * itself.
     */
    public void configureDataSet(List<CategoryItem> publications) {
        this.publications = publications;
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.home_grid_item_layout, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull final MyViewHolder holder, int position) {
        // Reads the holder's current binding position rather than the position argument. A null
        // entry skips price, label and cover but still gets a click listener.
        publication = publications.get(holder.getBindingAdapterPosition());
        if (publication != null) {
            String publicationPrice = publication.getPrice();
            // The price arrives as a string and is parsed to an int, so "1500" becomes 1500 before
            // formatting. A null or non-integer string such as "1500.00" throws
            // NumberFormatException and stops the bind.
            int price = Integer.parseInt(publicationPrice);
            String formattedPrice = MUNUtilites.moneyFormat(price);
            holder.priceView.setText(formattedPrice);
            // The two book categories show the title in the date slot, and every other category
            // shows the publication date.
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
                // A stored copy is preferred over the network, and only a null bitmap starts a
                // download.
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
        // The position is resolved again at tap time, so a cell that moved after binding opens the
        // item it now shows. The language and the clicked provider are recorded before the next
        // screen starts.
        holder.itemView.setOnClickListener(v -> {
            int adapterPosition = holder.getBindingAdapterPosition();
            publication = publications.get(adapterPosition);
            MUNUtilites.configurePublicationLanguage(context, publication.getLanguage());
            MUNUtilites.configureClickedPublication(context, publication.getProviderId());
            loadPublicationDetails(publication);
        });
    }

    /**
     * A failed download that shows the local copy returns true, so Glide does not replace it with
     * its error drawable. Otherwise Glide applies its own result to the view.
     */
    private void loadImageFromServer(Context context, ImageView imageView, String url) {
        // The callbacks run after later cells have been bound, so they keep the item bound now.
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
                        // Saving the downloaded bitmap lets the next bind of this item read it
                        // locally instead of downloading it again; the cast requires Glide to have
                        // decoded a BitmapDrawable.
                        BitmapDrawable drawable = (BitmapDrawable) resource;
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
     * Provider id 2733 opens DownloadsActivity marked with the specialReportMainScreen source.
     * Every other provider passes the whole item to PublicationDetails as the publicationData
     * extra, which requires CategoryItem to be Parcelable or Serializable.
     */
    private void loadPublicationDetails(CategoryItem item) {
        if (item.getProviderId() != 2733) {
            Intent intent = new Intent(context, PublicationDetails.class);
            intent.putExtra("publicationData", item);
            context.startActivity(intent);
        } else {
            Intent intent = new Intent(context, DownloadsActivity.class);
            intent.putExtra("fromWhichScreen", "specialReportMainScreen");
            context.startActivity(intent);
        }
    }


    @Override
    public int getItemCount() {
        return publications.size();
    }

    /**
     * Caches the cell's three views so binding needs no findViewById calls;
     * RelatedPublicationsAdapter creates and binds this same holder type.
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

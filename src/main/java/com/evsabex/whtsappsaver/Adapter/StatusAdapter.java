/*
 * Shows status files as RecyclerView rows. Each row has a thumbnail and a "Video" or "Photo"
 * label, chosen by whether the absolute path ends in ".mp4". Video rows use a platform micro
 * thumbnail. Image rows are decoded through resizeBitMapImage1, which first reads the image bounds
 * and then decodes at a power-of-two reduction near 70 by 70 pixels. Clicks on the download, share
 * and second share icons, and on the row body, are forwarded with the tapped view and adapter
 * position to a single ItemClickListener. The listener tells the actions apart by the view.
 */
package com.evsabex.whtsappsaver.Adapter;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.evsabex.whtsappsaver.R;
import com.evsabex.whtsappsaver.Utils.ItemClickListener;

import java.io.File;
import java.util.ArrayList;

public class StatusAdapter extends RecyclerView.Adapter<StatusAdapter.PlanetViewHolder> {

    private static String DIRECTORY_TO_SAVE_MEDIA_NOW = "/Whats_AppDownload/";
    public static File currentFile;
    private int row_index = 0;
    private ItemClickListener clickListener;
    private Context con;
    private ProgressDialog progressDialog;
    private ArrayList<File> filesList;

    public StatusAdapter(Context con, ArrayList<File> arrayList) {
        this.con = con;
        this.filesList = arrayList;
    }

    /**
     * The field is read on each tap, so late registration works; until it is set, clicks do
     * nothing.
     */
    public void setClickListener(ItemClickListener itemClickListener) {
        this.clickListener = itemClickListener;
    }

    @Override
    public PlanetViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new PlanetViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.list_status, parent, false));
    }

    @Override
    public void onBindViewHolder(PlanetViewHolder viewHolder, int position) {
        // Using the absolute path makes the suffix test independent of how the File was
        // constructed.
        String absolutePath = this.filesList.get(position).getAbsolutePath();
        if (absolutePath.endsWith(".mp4")) {
            viewHolder.txtname.setText("Video");
            // The thumbnail is built on the binding thread for every bind, including rebinds of
            // recycled rows.
            Bitmap thumnail = ThumbnailUtils.createVideoThumbnail(absolutePath, MediaStore.Images.Thumbnails.MICRO_KIND);
            viewHolder.img_show_status.setImageBitmap(thumnail);
            viewHolder.vediothumb.setVisibility(View.VISIBLE);
        } else {
            viewHolder.txtname.setText("Photo");
            Bitmap myBitmap = resizeBitMapImage1(absolutePath, 70, 70);
            // decodeFile returns null for a file it cannot decode, which clears the image.
            viewHolder.img_show_status.setImageBitmap(myBitmap);
            // The vediothumb visibility is set in both branches so a recycled video row does not
            // keep its overlay when it shows a photo.
            viewHolder.vediothumb.setVisibility(View.GONE);
        }
    }

    /**
     * The sample size is taken from the side farther from its target and rounded down to a power
     * of two. Example: 1080 by 1920 against 70 by 70 gives 1920 / 70 = 27, floored to 16, for a 67
     * by 120 bitmap.
     */
    public static Bitmap resizeBitMapImage1(String filePath, int targetWidth, int targetHeight) {
        BitmapFactory.Options options1 = new BitmapFactory.Options();
        options1.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filePath, options1);

        double sampleSize = 0;
        Boolean scaleByHeight = Math.abs(options1.outHeight - targetHeight) >=
                Math.abs(options1.outWidth - targetWidth);
        // Below 819 pixels the sample size stays 0, which the decoder treats as 1.
        if (options1.outHeight * options1.outWidth * 2 >= 1638) {
            // A side shorter than its target divides to 0. Math.log(0) is negative infinity and 2
            // to that power is 0, so the image is decoded unscaled.
            sampleSize = scaleByHeight
                    ? options1.outHeight / targetHeight
                    : options1.outWidth / targetWidth;
            sampleSize = (int)Math.pow(2d, Math.floor(
                    Math.log(sampleSize) / Math.log(2d)));
        }

        options1.inJustDecodeBounds = false;
        options1.inTempStorage = new byte[128];

        // On any exception the decode is retried with the sample size doubled; only a return ends
        // the loop.
        while (true) {
            try {
                options1.inSampleSize = (int)sampleSize;
                return BitmapFactory.decodeFile(filePath, options1);
            } catch (Exception localException) {
                sampleSize *= 2;
            }
        }
    }

    @Override
    public int getItemCount() {
        return this.filesList.size();
    }

    public class PlanetViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private ImageView vediothumb;
        private ImageView img_download_status;
        private ImageView img_share_status;
        private ImageView img_show_status;
        private ImageView img_whatsapp_share_all;
        private TextView txtname;

        public PlanetViewHolder(View view) {
            super(view);
            this.txtname = (TextView) view.findViewById(R.id.txtname);
            this.img_show_status = (ImageView) view.findViewById(R.id.img_show_status);
            this.img_download_status = (ImageView) view.findViewById(R.id.img_download_status);
            this.vediothumb = (ImageView) view.findViewById(R.id.vediothumb);
            this.img_whatsapp_share_all = (ImageView) view.findViewById(R.id.img_whatsapp_share_all);
            this.img_share_status = (ImageView) view.findViewById(R.id.img_share_status);
            this.img_whatsapp_share_all.setOnClickListener(this);
            this.img_share_status.setOnClickListener(this);
            this.img_download_status.setOnClickListener(this);
            itemView.setOnClickListener(this);
        }

        /**
         * The same callback serves every clickable view in the row, so the listener must branch on
         * the view it receives.
         */
        public void onClick(View view) {
            if (StatusAdapter.this.clickListener != null) {
                StatusAdapter.this.clickListener.itemClicked(view, getAdapterPosition());
            }
        }
    }
}

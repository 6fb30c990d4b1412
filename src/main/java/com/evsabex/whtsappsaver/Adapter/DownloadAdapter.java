/*
 * Binds a list of downloaded files to RecyclerView rows, each showing a small thumbnail and a
 * "Video" or "Photo" label. The label depends on whether the path ends in ".mp4". Videos get a
 * platform-made micro thumbnail, and other files are decoded by resizeBitMapImage1 at a
 * power-of-two reduction aimed near 70 by 70 pixels. Taps on a row's three icons and on the row
 * itself all go to one ItemClickListener, which receives the tapped view and the row position. The
 * caller's list is stored by reference, so the caller must notify the adapter after changing it.
 */
package com.evsabex.whtsappsaver.Adapter;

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

public class DownloadAdapter extends RecyclerView.Adapter<DownloadAdapter.PlanetViewHolder> {
    private int row_index = 0;
    private ItemClickListener clickListener;
    private Context con;
    private ArrayList<File> filesList;

    public DownloadAdapter(Context con, ArrayList<File> arrayList) {
        this.con = con;
        this.filesList = arrayList;
    }

    /**
     * Each click reads this field when it happens, so the listener can be set or replaced at any
     * time; while it is null, taps are ignored.
     */
    public void setClickListener(ItemClickListener itemClickListener) {
        this.clickListener = itemClickListener;
    }

    @Override
    public PlanetViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new PlanetViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.list_download, parent, false));
    }

    @Override
    public void onBindViewHolder(PlanetViewHolder viewHolder, int position) {
        // The position indexes the shared list directly, so the list must not shrink without the
        // adapter being notified.
        File file = this.filesList.get(position);
        // The suffix test is case-sensitive on the full path string, so "clip.MP4" is treated as a
        // photo.
        if (file.toString().endsWith(".mp4")) {
            viewHolder.txtname.setText("Video");
            Bitmap thumnail = ThumbnailUtils.createVideoThumbnail(file.getAbsolutePath(), MediaStore.Images.Thumbnails.MICRO_KIND);
            viewHolder.img_view_download_status.setImageBitmap(thumnail);
            // Holders are recycled with the previous row's state, so both branches set the
            // vediothumb visibility explicitly.
            viewHolder.vediothumb.setVisibility(View.VISIBLE);
            // Returning here keeps the photo decoding below from running for a video row.
            return;
        }
        viewHolder.txtname.setText("Photo");
        Bitmap myBitmap = resizeBitMapImage1(file.getAbsolutePath(), 70, 70);
        viewHolder.img_view_download_status.setImageBitmap(myBitmap);
        viewHolder.vediothumb.setVisibility(View.GONE);
    }
    /**
     * Reads only the image dimensions first, then decodes with inSampleSize set to the largest
     * power of two not above the ratio of the side that differs more from its target. Example: an
     * image 720 wide and 1280 high against 70 by 70 differs by 1210 in height and 650 in width, so
     * height wins. 1280 / 70 = 18, which floors to 16, giving a 45 by 80 bitmap.
     */
    public static Bitmap resizeBitMapImage1(String filePath, int targetWidth, int targetHeight) {
        BitmapFactory.Options options1 = new BitmapFactory.Options();
        options1.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filePath, options1);

        double sampleSize = 0;
        Boolean scaleByHeight = Math.abs(options1.outHeight - targetHeight) >=
                Math.abs(options1.outWidth - targetWidth);
        // The condition holds only from 819 pixels up; smaller images keep sampleSize 0, which
        // BitmapFactory treats as 1, so they decode at full size.
        if (options1.outHeight * options1.outWidth * 2 >= 1638) {
            // This is integer division, so a chosen side smaller than its target gives 0. The log
            // of 0 is negative infinity, so the power step then also yields 0 and a full-size
            // decode.
            sampleSize = scaleByHeight
                    ? options1.outHeight / targetHeight
                    : options1.outWidth / targetWidth;
            sampleSize = (int)Math.pow(2d, Math.floor(
                    Math.log(sampleSize) / Math.log(2d)));
        }

        options1.inJustDecodeBounds = false;
        // This is the scratch buffer the decoder uses while reading the file.
        options1.inTempStorage = new byte[128];

        // Each exception doubles the sample size and tries again; the loop only exits by returning
        // a decode result.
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
        private ImageView img_delete_status;
        private ImageView img_share_status;
        private ImageView img_view_download_status;
        private ImageView img_whatsapp_share_all;
        private TextView txtname;

        public PlanetViewHolder(View view) {
            super(view);
            this.txtname = (TextView) view.findViewById(R.id.txtname);
            this.img_share_status = (ImageView) view.findViewById(R.id.img_share_status);
            this.img_whatsapp_share_all = (ImageView) view.findViewById(R.id.img_whatsapp_share_all);
            this.img_delete_status = (ImageView) view.findViewById(R.id.img_delete_status);
            this.img_view_download_status = (ImageView) view.findViewById(R.id.img_view_download_status);
            this.vediothumb = (ImageView) view.findViewById(R.id.vediothumb);
            this.img_whatsapp_share_all.setOnClickListener(this);
            this.img_share_status.setOnClickListener(this);
            this.img_delete_status.setOnClickListener(this);
            itemView.setOnClickListener(this);
        }

        /**
         * getAdapterPosition can be RecyclerView.NO_POSITION while a data change is pending, so
         * listeners should check it before indexing the list.
         */
        public void onClick(View view) {
            if (DownloadAdapter.this.clickListener != null) {
                DownloadAdapter.this.clickListener.itemClicked(view, getAdapterPosition());
            }
        }
    }
}

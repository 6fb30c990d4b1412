/*
 * A full-screen pager shows each file as either a playable video or a decoded image, depending on
 * whether its path ends in ".mp4". Pages are inflated from list_item_viewpager_status. Video pages
 * hide the image view, load the file into their VideoView, and attach a MediaController. Image
 * pages hide the controller, stop whatever video the static videoViewVideoMedia last held, and
 * show the full-resolution bitmap. The starting page given by pos reuses the controller made in
 * the constructor, while other video pages create a fresh one. Each page view is itself the key
 * object returned to the pager.
 */
package com.evsabex.whtsappsaver.Adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.RelativeLayout;
import android.widget.VideoView;

import com.evsabex.whtsappsaver.R;

import java.io.File;
import java.util.ArrayList;

/**
 * Full-screen pager over status files. The static fields are shared by all instances and are
 * overwritten each time a video page is built.
 */
public class ViewPagerStatusAdapter extends PagerAdapter {
    public static ArrayList<File> arrList;
    public static MediaController mediaController;
    public static VideoView videoViewVideoMedia;
    Context context;
    LayoutInflater mLayoutInflater;
    private ImageView img_back_status;
    private int pos;
    private ArrayList<View> views = new ArrayList<>();
    private ImageView vediothumbst;

    public ViewPagerStatusAdapter(Context context, ArrayList<File> arrayList, int pos) {
        this.context = context;
        // The constructor overwrites the static list for every instance, so getCount and
        // instantiateItem of all instances read the latest list.
        arrList = arrayList;
        this.pos = pos;
        this.mLayoutInflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // This controller serves only the starting page; other video pages replace the static
        // field with their own.
        mediaController = new MediaController(this.context);
    }

    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        // The root of list_item_viewpager_status must be a RelativeLayout, or this cast fails.
        container.removeView((RelativeLayout) object);
    }

    public int getCount() {
        // The count comes from the static list, so it changes if another instance is created
        // later.
        return arrList.size();
    }

    @NonNull
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        View itemView = this.mLayoutInflater.inflate(R.layout.list_item_viewpager_status, container, false);
        this.img_back_status = itemView.findViewById(R.id.img_back_status);
        // The pager also builds neighbouring pages, so the static field points to the most
        // recently built video page, not necessarily the visible one. Image pages stop it.
        VideoView pageVideo = itemView.findViewById(R.id.videoViewVideoMedia);
        // On the starting page, as on the others, any suffix other than ".mp4" is decoded as an
        // image.
        if (this.pos == position) {
            String absolutePath = arrList.get(this.pos).getAbsolutePath();
            if (absolutePath.endsWith(".mp4")) {
                videoViewVideoMedia = pageVideo;
                this.img_back_status.setVisibility(View.GONE);
                videoViewVideoMedia.setVisibility(View.VISIBLE);
                Uri videoUri = Uri.parse(arrList.get(this.pos).getAbsolutePath());
                videoViewVideoMedia.setVideoURI(videoUri);
                mediaController.setAnchorView(videoViewVideoMedia);
                videoViewVideoMedia.setMediaController(mediaController);
            } else {
                mediaController.hide();
                if (videoViewVideoMedia != null) {
                    // On the starting page, a previous video is paused and stopped
                    // unconditionally. Later image pages stop it only if it is playing.
                    videoViewVideoMedia.pause();
                    videoViewVideoMedia.stopPlayback();
                }
                this.img_back_status.setVisibility(View.VISIBLE);
                pageVideo.setVisibility(View.GONE);
                // The image is decoded without sampling, so memory use grows with the image's
                // pixel count.
                Bitmap bitmap = BitmapFactory.decodeFile(arrList.get(this.pos).getAbsolutePath());
                this.img_back_status.setImageBitmap(bitmap);
            }
        } else if (arrList.get(position).getAbsolutePath().endsWith(".mp4")) {
            videoViewVideoMedia = pageVideo;
            this.img_back_status.setVisibility(View.GONE);
            videoViewVideoMedia.setVisibility(View.VISIBLE);
            Uri videoUri = Uri.parse(arrList.get(position).getAbsolutePath());
            videoViewVideoMedia.setVideoURI(videoUri);
            // A new controller is made for each non-starting video page and replaces the shared
            // one, so later hide calls act only on the newest.
            mediaController = new MediaController(this.context);
            mediaController.setAnchorView(videoViewVideoMedia);
            videoViewVideoMedia.setMediaController(mediaController);
        } else {
            mediaController.hide();
            // Here the isPlaying check skips stopping a video that is already paused.
            if (videoViewVideoMedia != null && videoViewVideoMedia.isPlaying()) {
                videoViewVideoMedia.pause();
                videoViewVideoMedia.stopPlayback();
            }
            this.img_back_status.setVisibility(View.VISIBLE);
            pageVideo.setVisibility(View.GONE);
            Bitmap bitmap = BitmapFactory.decodeFile(arrList.get(position).getAbsolutePath());
            this.img_back_status.setImageBitmap(bitmap);
        }
        // Inserting at index 0 places the page beneath views already in the container.
        container.addView(itemView, 0);
        return itemView;
    }

    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        // This works because instantiateItem returns the inflated view itself as the page key.
        return view == object;
    }
}

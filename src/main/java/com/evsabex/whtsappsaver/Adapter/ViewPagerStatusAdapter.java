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

    public ViewPagerStatusAdapter(Context context2, ArrayList<File> arrayList, int i) {
        this.context = context2;
        arrList = arrayList;
        this.pos = i;
        this.mLayoutInflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Used by the starting page. Other video pages create their own controller, which replaces
        // this static reference.
        mediaController = new MediaController(this.context);
    }

    public void destroyItem(@NonNull ViewGroup viewGroup, int i, @NonNull Object obj) {
        // The root of list_item_viewpager_status must be a RelativeLayout, or this cast and the
        // one in isViewFromObject fail.
        viewGroup.removeView((RelativeLayout) obj);
    }

    public int getCount() {
        return arrList.size();
    }

    @NonNull
    public Object instantiateItem(@NonNull ViewGroup viewGroup, int i) {
        View inflate = this.mLayoutInflater.inflate(R.layout.list_item_viewpager_status, viewGroup, false);
        this.img_back_status = inflate.findViewById(R.id.img_back_status);
        // The pager also builds neighbouring pages, so the static field points to the most
        // recently built video page, not necessarily the visible one. Image pages stop it.
        VideoView pageVideo = inflate.findViewById(R.id.videoViewVideoMedia);
        // On the starting page, as on the others, any suffix other than ".mp4" is decoded as an
        // image.
        if (this.pos == i) {
            String absolutePath = arrList.get(this.pos).getAbsolutePath();
            if (absolutePath.endsWith(".mp4")) {
                videoViewVideoMedia = pageVideo;
                // 8 is View.GONE.
                this.img_back_status.setVisibility(8);
                videoViewVideoMedia.setVisibility(View.VISIBLE);
                Uri parse = Uri.parse(arrList.get(this.pos).getAbsolutePath());
                videoViewVideoMedia.setVideoURI(parse);
                mediaController.setAnchorView(videoViewVideoMedia);
                videoViewVideoMedia.setMediaController(mediaController);
            } else {
                mediaController.hide();
                if (videoViewVideoMedia != null) {
                    videoViewVideoMedia.pause();
                    videoViewVideoMedia.stopPlayback();
                }
                this.img_back_status.setVisibility(View.VISIBLE);
                pageVideo.setVisibility(View.GONE);
                // Decoded at full resolution with no sampling.
                Bitmap decodeFile = BitmapFactory.decodeFile(arrList.get(this.pos).getAbsolutePath());
                this.img_back_status.setImageBitmap(decodeFile);
            }
        } else if (arrList.get(i).getAbsolutePath().endsWith(".mp4")) {
            videoViewVideoMedia = pageVideo;
            this.img_back_status.setVisibility(8);
            videoViewVideoMedia.setVisibility(View.VISIBLE);
            Uri parse2 = Uri.parse(arrList.get(i).getAbsolutePath());
            videoViewVideoMedia.setVideoURI(parse2);
            // Each non-starting video page gets a fresh controller anchored to its own view.
            mediaController = new MediaController(this.context);
            mediaController.setAnchorView(videoViewVideoMedia);
            videoViewVideoMedia.setMediaController(mediaController);
        } else {
            mediaController.hide();
            if (videoViewVideoMedia != null && videoViewVideoMedia.isPlaying()) {
                videoViewVideoMedia.pause();
                videoViewVideoMedia.stopPlayback();
            }
            this.img_back_status.setVisibility(View.VISIBLE);
            pageVideo.setVisibility(View.GONE);
            // Any suffix other than ".mp4" is decoded as an image.
            Bitmap decodeFile2 = BitmapFactory.decodeFile(arrList.get(i).getAbsolutePath());
            this.img_back_status.setImageBitmap(decodeFile2);
        }
        // Index 0 puts the page first in the container's child order.
        viewGroup.addView(inflate, 0);
        return inflate;
    }

    public boolean isViewFromObject(@NonNull View view, @NonNull Object obj) {
        return view == ((RelativeLayout) obj);
    }
}

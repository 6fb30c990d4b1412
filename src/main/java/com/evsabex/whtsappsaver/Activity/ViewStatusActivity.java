/*
 * Shows one status file named by the "image" extra as a looping video or a still image, with
 * buttons to share it to one app, share it anywhere, or save a copy. Most of the wiring happens in
 * reference(), which onCreate calls before choosing the banner: it reads the extras, binds the
 * views, sets the listeners and loads the media. The save button resets the shared pStatus counter
 * and calls downloadMediaItem, whose worker thread steps a progress dialog and runs copyFile on
 * the main thread at the last step. init() builds a ViewPager over StatusFragment.alist and uses
 * pos and downloadpos on each page change to decide whether to start the adapter's static video or
 * refresh the pages.
 */
package com.evsabex.whtsappsaver.Activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v4.content.FileProvider;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;
import android.widget.VideoView;

import com.evsabex.whtsappsaver.Adapter.ViewPagerStatusAdapter;
import com.evsabex.whtsappsaver.Fragment.StatusFragment;
import com.evsabex.whtsappsaver.MainActivity;
import com.evsabex.whtsappsaver.R;
import com.evsabex.whtsappsaver.SharedPrefernceUtility;
import com.evsabex.whtsappsaver.Utils.DBhelper;
import com.evsabex.whtsappsaver.Utils.Shared;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;

/**
 * Shows one status file from the "image" extra; the download button saves that file. Downloads
 * go to Pictures/VidStatusDownload behind a timed progress dialog.
 */
public class ViewStatusActivity extends AppCompatActivity{
    private ImageView img_back, img_share_status, img_whatsapp_share_all,
                        img_download_view_status, img_back_status;
    private VideoView videoViewVideoMedia;
    private Context context;
    private Shared shared;
    private ProgressDialog progressDialog;
    ViewPagerStatusAdapter adapter;

    private ViewPager viewpager_status;
    private String image = "";
    /**
     * Progress counter shared by the save click, which resets it to 0, and the worker thread in
     * downloadMediaItem, which raises it to 100.
     */
    int pStatus = 0;
    private Handler handler = new Handler();
    public static DBhelper db = null;
    public static SQLiteDatabase sd = null;
    SharedPrefernceUtility share;

    /**
     * Starts as the opened item's index; init() later overwrites it with downloadpos.
     */
    private int pos = 0;
    /**
     * Follows the page selected in the pager.
     */
    private int downloadpos = 0;
    boolean isRecent = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_status);

        share = new SharedPrefernceUtility(this);
        context = this;
        shared = new Shared(context);

        db = new DBhelper(context);
        sd = db.getReadableDatabase();
        // The second call replaces the readable handle, so sd ends up writable.
        sd = db.getWritableDatabase();
        // Runs before the banner choice, so the media is loaded first.
        reference();
        if (share.getAddstatus().matches("1") || share.getAddstatus().contentEquals("1")) {
            Method.ShowBothBanner(this, findViewById(R.id.bannerBottom));
        } else if (share.getAddstatus().matches("0") || share.getAddstatus().contentEquals("0")) {
            Method.fbShowBothBanner(this, findViewById(R.id.bannerBottom));
        }
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed() finishes the activity, and the ad check still runs afterwards;
        // with setting "0" only a log line is written.
        super.onBackPressed();
        if (SplashScreenActivity.addstatus.matches("1")) {
                if (MainActivity.isStartTimer) {
                        Method.DisplayInterAds();
                                }
        } else if (SplashScreenActivity.addstatus.matches("0")) {
            Log.e("call_diS_fb", "okay");
        }
    }

    void reference(){
        image = getIntent().getStringExtra("image");
        // pos falls back to 0 when no position is passed.
        pos =getIntent().getIntExtra("position",0);

        img_back = (ImageView)findViewById(R.id.img_back);
        img_back_status = (ImageView)findViewById(R.id.img_back_status);
        img_whatsapp_share_all = (ImageView)findViewById(R.id.img_whatsapp_share_all);
        img_share_status = (ImageView)findViewById(R.id.img_share_status);
            img_whatsapp_share_all.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        final File file = new File(image);
                        whatsappshareStoriesImgAndVideo(file);
                    }
            });

            img_share_status.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        final File file = new File(image);
                        shareallmedia(file);
                    }
            });

        viewpager_status = (ViewPager)findViewById(R.id.viewpager_status);
        videoViewVideoMedia = (VideoView)findViewById(R.id.videoViewVideoMedia);
        img_download_view_status = (ImageView)findViewById(R.id.img_download_view_status);
            img_back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Routes through onBackPressed so this button gets the same ad check as the
                    // system back key.
                    onBackPressed();
                }
            });
        File file = new File(image);
        // The ".mp4" suffix check is case-sensitive; any other name is decoded as a bitmap, and a
        // failed decode leaves the view blank.
        if (file.getAbsolutePath().endsWith(".mp4")){
            img_back_status.setVisibility(View.GONE);
            videoViewVideoMedia.setVisibility(View.VISIBLE);
            Uri uri = Uri.parse(file.getAbsolutePath());
            videoViewVideoMedia.setVideoURI(uri);
            videoViewVideoMedia.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    mp.setLooping(true);
                    videoViewVideoMedia.start();
                }
            });
        } else {
            img_back_status.setVisibility(View.VISIBLE);
            videoViewVideoMedia.setVisibility(View.GONE);
            Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
            img_back_status.setImageBitmap(bitmap);
        }
            img_download_view_status.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Saves the file this viewer shows.
                    File file = new File(image);
                    // Resetting here lets each tap run the full 100 steps again, because
                    // downloadMediaItem never resets pStatus itself.
                    pStatus = 0;
                    final File sourceFile = new File(file.getAbsolutePath());
                    downloadMediaItem(sourceFile);
                    // The ad is requested right after the dialog appears, while the timed copy is
                    // still pending.
                    if(SplashScreenActivity.addstatus.matches("1")) {
                        if (MainActivity.isStartTimer){
                            Method.DisplayInterAds();
                        }
                    } else if(SplashScreenActivity.addstatus.matches("0")) {
                        Log.e("call_diS_fb", "okay");
                        if (MainActivity.isStartTimer_fb) {
                            Method.DisplayInterAds_fb();
                        }
                    }
                }
            });

    }
    void init(){
        // The adapter gets the start index pos; ViewPager raises an offscreen limit of 0 to its
        // minimum of 1, so the neighbouring pages are still built.
        adapter = new ViewPagerStatusAdapter(context, StatusFragment.alist, pos);
        viewpager_status.setAdapter(adapter);
        viewpager_status.setOffscreenPageLimit(0);
        viewpager_status.setCurrentItem(pos);
        // Once the first page is set, pos takes downloadpos, which is 0 unless a page was already
        // selected. Example: opened at position 3, pos becomes 0, so only a later selection of
        // page 0 takes the media branch in onPageSelected.
        pos = downloadpos;
        viewpager_status.setPageMargin(20);

        viewpager_status.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int position) {
                // Every selection is recorded here, but pos is not updated.
                downloadpos = position;
                if (pos == position) {

                    // Nothing happens until the adapter has created its static controller.
                    if (ViewPagerStatusAdapter.mediaController!=null){
                        if (StatusFragment.alist.get(position).getAbsolutePath().endsWith(".mp4")) {
                            ViewPagerStatusAdapter.mediaController.show(0);
                            // The listener goes on the adapter's single static VideoView;
                            // setZOrderOnTop places its surface above the window.
                            ViewPagerStatusAdapter.videoViewVideoMedia.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                                @Override
                                public void onPrepared(MediaPlayer mp) {
                                    mp.setLooping(true);
                                    ViewPagerStatusAdapter.videoViewVideoMedia.start();
                                    ViewPagerStatusAdapter.videoViewVideoMedia.setZOrderOnTop(true);
                                }
                            });
                        } else if (StatusFragment.alist.get(position).getAbsolutePath().endsWith(".jpg")) {
                            // A ".jpg" page stops any playing video; other suffixes such as ".png"
                            // do nothing here.
                            onPageIsChanged();
                        }
                    }
                } else {
                    // Any page other than pos asks the adapter to refresh its pages.
                    if (viewpager_status != null)
                        viewpager_status.getAdapter().notifyDataSetChanged();
                }
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
    }
    /**
     * Stops the adapter's shared static video and hides its controller. This does nothing until
     * the adapter has built a video page.
     */
    public void onPageIsChanged(){
        if (ViewPagerStatusAdapter.videoViewVideoMedia!=null){
            if (ViewPagerStatusAdapter.videoViewVideoMedia.isPlaying()) {
                ViewPagerStatusAdapter.videoViewVideoMedia.stopPlayback();
            }
            // hide() is called whether or not the video was playing.
            ViewPagerStatusAdapter.mediaController.hide();
        }
    }

    private void shareallmedia(File file) {
        try {
            Intent share = new Intent(Intent.ACTION_SEND);
            // The provider authority is the package name; a file outside the provider's paths
            // makes getUriForFile throw, and the catch only prints it.
            Uri uriFile = FileProvider.getUriForFile(context, context.getPackageName(), file.getAbsoluteFile());
            share.setType(file.getName().endsWith(".mp4") ? "video/*" : "image/*");
            share.putExtra(Intent.EXTRA_STREAM, uriFile);
            share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            context.startActivity(Intent.createChooser(share, "Share"));

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void whatsappshareStoriesImgAndVideo(File file) {
        try {
            Uri uriFile = FileProvider.getUriForFile(context, context.getPackageName(), file.getAbsoluteFile());
            Intent share = new Intent(Intent.ACTION_SEND);
            // Setting the package limits the chooser to that single app.
            share.setPackage("com.whatsapp");
            share.putExtra(Intent.EXTRA_STREAM, uriFile);
            share.setType(file.getName().endsWith(".mp4") ? "video/*" : "image/*");
            share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            context.startActivity(Intent.createChooser(share, "Share"));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Progress is timed, not tied to the copy: 100 steps of 10 ms each is about one second. The
     * copy itself runs on the main thread in the posted update for step 100.
     */
    public void downloadMediaItem(final File sourceFile) {
        progressDialog = new ProgressDialog(context);
        // A max of 100 matches the loop's 100 steps; the secondary bar is full from the start.
        progressDialog.setMax(100);
        // Not cancelable, so the dialog stays until dismiss() at step 100, whether or not the copy
        // worked.
        progressDialog.setCancelable(false);
        progressDialog.setProgress(0);
        progressDialog.setSecondaryProgress(100);
        progressDialog.setMessage("Downloading File....");
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.show();
        new Thread(new Runnable() {
            public void run() {
                // The caller must set pStatus to 0 first; a value of 100 or more would skip the
                // loop and leave the dialog on screen.
                while (pStatus < 100) {
                    pStatus += 1;
                    try {
                        // An interrupt only prints the stack trace, and the loop carries on.
                        Thread.sleep(10);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    // Each post reports the step it was made for, so only the last one sees 100.
                    final int progress = pStatus;
                    handler.post(new Runnable() {
                        public void run() {
                            progressDialog.setProgress(progress);
                            if (progress == 100) {
                                try {
                                    // Saves under Pictures/VidStatusDownload in external storage
                                    // with the same file name, so saving the same file again
                                    // overwrites the earlier copy.
                                    copyFile(sourceFile,new File(Environment.getExternalStorageDirectory().toString()+"/Pictures/VidStatusDownload/"+sourceFile.getName()));
                                    Toast.makeText(context, ""+context.getResources().getString(R.string.save_successful_message), Toast.LENGTH_SHORT).show();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    Log.e("RecyclerV", "onClick: Error:"+e.getMessage());
                                    // A failure shows the error toast instead of the success one.
                                    Toast.makeText(context, ""+context.getResources().getString(R.string.save_error_message), Toast.LENGTH_SHORT).show();
                                }
                                progressDialog.dismiss();
                            }
                        }
                    });
                }
            }
        }).start();
    }

    /**
     * Stacks the pages like cards: for position 0 and the pages to its right, a translationX of
     * -width*position cancels the pager's horizontal offset. Example: at position 1 a page is
     * scaled to 0.98 of its width, pulled back one full width and moved 30 px down; pages left of
     * centre are left unchanged.
     */
    private class CardTransformer implements ViewPager.PageTransformer {
        @Override
        public void transformPage(View v, float position) {
            if (position >= 0) {
                v.setScaleX(1 - 0.02f * position);
                v.setScaleY(1f);
                v.setTranslationX(-v.getWidth()*position);
                v.setTranslationY(30 * position);
            }
        }
    }

    /**
     * Creates any missing parent folders and the destination, then copies source.size() bytes
     * through channels; an existing destination is truncated by FileOutputStream. The channels are
     * closed in finally, and exceptions go to the caller.
     */
    public static void copyFile(File sourceFile,File destFile) throws IOException {

        if(!destFile.getParentFile().exists())
            destFile.getParentFile().mkdirs();

        if(!destFile.exists()) {
            destFile.createNewFile();
        }
        FileChannel source = null;
        FileChannel destination = null;
        try {
            source =new FileInputStream(sourceFile).getChannel();
            destination = new FileOutputStream(destFile).getChannel();
            destination.transferFrom(source, 0, source.size());
        } finally {
            if(source != null) {
                source.close();
            }
            if(destination != null) {
                destination.close();
            }
        }
    }

}

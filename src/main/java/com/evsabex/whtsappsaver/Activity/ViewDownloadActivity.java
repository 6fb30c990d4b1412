/*
 * Shows one downloaded status file, named by the "image" intent extra, as a zoomable picture or a
 * looping video, with delete, share-to-one-app and general share buttons handled by onClick.
 * onCreate picks the banner kind from the saved ad setting and opens the database. It then calls
 * reference() to bind the views before init() reads the path and loads the media, so the views
 * exist when the file is shown. A confirmed delete records the path in StatusFragment's file_list
 * table, moves the file back into the hidden statuses folder through moveFile and copyFile, and
 * restarts MainActivity with a "delete" extra.
 */
package com.evsabex.whtsappsaver.Activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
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
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;
import android.widget.VideoView;

import com.evsabex.whtsappsaver.Fragment.StatusFragment;
import com.evsabex.whtsappsaver.MainActivity;
import com.evsabex.whtsappsaver.R;
import com.evsabex.whtsappsaver.SharedPrefernceUtility;
import com.evsabex.whtsappsaver.Utils.DBhelper;
import com.evsabex.whtsappsaver.Utils.Shared;
import com.evsabex.whtsappsaver.Utils.TouchImageView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;

/**
 * The three action buttons come to this class's onClick; the back button has its own anonymous
 * listener.
 */
public class ViewDownloadActivity extends AppCompatActivity implements View.OnClickListener{
    private ImageView img_delete_status_dwl, img_whatsapp_shr,
                      img_all_share, img_back;
    private TouchImageView img_back_download;
    private VideoView videoViewVideoMedia_download;
    private Context context;

    /**
     * Absolute path of the shown file; it stays empty until init() reads the extra, and every
     * action builds a File from it.
     */
    private String image = "";
    public static DBhelper db = null;
    /**
     * Static handles; sd ends up holding the writable database opened in onCreate.
     */
    public static SQLiteDatabase sd = null;
    /**
     * Created on the main thread, so runnables that moveFile posts to it run on the main thread.
     */
    private Handler handler = new Handler();
    SharedPrefernceUtility share;
    private Shared shared;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_download);
        context = this;
        shared = new Shared(context);
        share = new SharedPrefernceUtility(this);
        // A setting of "1" shows one banner kind and "0" the other, and any other value shows no
        // banner; for the literal "1", matches and contentEquals both mean an exact match.
        if (share.getAddstatus().matches("1") || share.getAddstatus().contentEquals("1")) {
            Method.ShowBothBanner(this, findViewById(R.id.bannerBottom));
        } else if (share.getAddstatus().matches("0") || share.getAddstatus().contentEquals("0")) {
            Method.fbShowBothBanner(this, findViewById(R.id.bannerBottom));
        }
        db = new DBhelper(context);
        sd = db.getReadableDatabase();
        // The second call replaces the readable handle, so sd is writable.
        sd = db.getWritableDatabase();

        // reference() must run before init(), which uses the bound views.
        reference();
        init();
    }

    void reference(){
        img_back = (ImageView)findViewById(R.id.img_back2);
        img_back_download = (TouchImageView)findViewById(R.id.img_back_download);
        img_delete_status_dwl = (ImageView)findViewById(R.id.img_delete_status_dwl);
        img_whatsapp_shr = (ImageView)findViewById(R.id.img_whatsapp_shr);
        img_all_share = (ImageView)findViewById(R.id.img_all_share);
        videoViewVideoMedia_download = (VideoView)findViewById(R.id.videoViewVideoMedia_download);
    }
    void init(){
        // A missing extra gives null, and new File(null) in setImgAndVedio then throws a
        // NullPointerException.
        image = getIntent().getStringExtra("image");

        setImgAndVedio();

        img_back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                        // finish() only schedules the close, so the ad check below still runs; an
                        // interstitial is shown only when the matching timer flag in MainActivity
                        // is set.
                        finish();
                    if (SplashScreenActivity.addstatus.matches("1")) {
                        if (MainActivity.isStartTimer) {
                            Method.DisplayInterAds();
                        }
                    } else if (SplashScreenActivity.addstatus.matches("0")) {
                        Log.e("call_diS_fb", "okay");
                        if (MainActivity.isStartTimer_fb) {
                            Method.DisplayInterAds_fb();
                        }
                    }
                }
            });
                // These three are sent to this activity's onClick, which switches on the view id.
                img_delete_status_dwl.setOnClickListener(this);
                img_whatsapp_shr.setOnClickListener(this);
                img_all_share.setOnClickListener(this);

    }
    void setImgAndVedio(){
        File file = new File(image);
        // The choice rests on a case-sensitive ".mp4" suffix; any other file, for example "a.MP4"
        // or "b.jpg", is decoded as a bitmap.
        if (file.getAbsolutePath().endsWith(".mp4")) {
            img_back_download.setVisibility(View.GONE);
            videoViewVideoMedia_download.setVisibility(View.VISIBLE);
            Uri uri = Uri.parse(file.getAbsolutePath());
            videoViewVideoMedia_download.setVideoURI(uri);
            videoViewVideoMedia_download.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    // Looping restarts the clip on its own; playback begins only once the player
                    // is prepared.
                    mp.setLooping(true);
                    videoViewVideoMedia_download.start();
                }
            });
        }else {
            img_back_download.setVisibility(View.VISIBLE);
            videoViewVideoMedia_download.setVisibility(View.GONE);
            // decodeFile returns null for an unreadable or non-image file, which leaves the view
            // empty.
            Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
            img_back_download.setImageBitmap(bitmap);
        }
    }

    @Override
    public void onClick(View v) {
        // Built fresh on each tap from the path read in init().
        final File file = new File(image);
        if (v.getId()==R.id.img_delete_status_dwl)
        {
            FileDeletePopup(file);
        }
        else if (v.getId()==R.id.img_whatsapp_shr)
        {
            whatsappshareStoriesImgAndVideo(file);
        }
        else if (v.getId()==R.id.img_all_share)
        {
            shareallmedia(file);
        }
    }

    private void FileDeletePopup(final File file){
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
        alertDialogBuilder.setTitle("Confirm Delete...");
        alertDialogBuilder.setMessage("Are you sure want delete this?");
        alertDialogBuilder.setPositiveButton("YES",
                new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface arg0, int arg1)
                    {
                        File deleteFile = new File(file.getPath());
                        // The row is written only when StatusFragment has opened its database;
                        // each delete overwrites the same two keys in StatusFragment's shared
                        // static ContentValues before the insert.
                        if(StatusFragment.sd != null) {
                            StatusFragment.contentValues.put("mlist_path", deleteFile.getAbsoluteFile().toString());
                            StatusFragment.contentValues.put("isstored", 0);
                            StatusFragment.sd.insert("file_list", null, StatusFragment.contentValues);
                        }

                        // moveFile deletes the source once it has been copied
                        moveFile(deleteFile);
                        shared.setFirstTimeLaunch(true);

                        // moveFile only posts its work, so the copy and delete run after this
                        // callback returns, after MainActivity has already been started.
                        Intent intent = new Intent(ViewDownloadActivity.this,MainActivity.class);
                        intent.putExtra("delDown", "delete");
                        // CLEAR_TOP brings an existing MainActivity forward and removes the
                        // activities above it, including this one.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK |Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                    }
                });

        alertDialogBuilder.setNegativeButton("NO",new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog,int which) {
                dialog.cancel();
            }
        });
        alertDialogBuilder.show();
    }

    private void shareallmedia(File file) {
        try {
            Intent share = new Intent(Intent.ACTION_SEND);
            // The provider authority is the package name; getUriForFile throws for a file outside
            // the provider's configured paths, and the catch only prints the stack trace.
            Uri uriFile = FileProvider.getUriForFile(context, context.getPackageName(), file.getAbsoluteFile());
            share.setType(file.getName().endsWith(".mp4") ? "video/*" : "image/*");
            share.putExtra(Intent.EXTRA_STREAM, uriFile);
            // Without this grant the receiving app cannot open the content URI.
            share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            startActivity(Intent.createChooser(share, "Share"));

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
     * Moves the file back into the hidden statuses folder under external storage and keeps its
     * name. The background thread only posts a runnable, so the copy, toast, delete and pager
     * reset all run on the main thread through handler.
     */
    public void moveFile(final File sourceFile) {
        new Thread(new Runnable() {
            public void run() {
                handler.post(new Runnable() {
                    public void run() {
                        try {
                            // If the copy throws, the toast and the delete are skipped and the
                            // error is logged.
                            copyFile(sourceFile,new File(Environment.getExternalStorageDirectory().toString()+"/WhatsApp/Media/.Statuses/"+sourceFile.getName()));
                            Toast.makeText(context, ""+context.getResources().getString(R.string.save_successful_message), Toast.LENGTH_SHORT).show();
                            // Only a file that was copied is removed here.
                            sourceFile.delete();

                        } catch (Exception e) {
                            e.printStackTrace();
                            Log.e("RecyclerV", "onClick: Error:"+e.getMessage());
                        }
                        // Runs whether or not the copy worked; setting the same adapter again
                        // makes MainActivity's static pager rebuild its pages.
                        MainActivity.mainViewPager.setAdapter(MainActivity.adapter);
                    }
                });
            }
        }).start();
    }

    /**
     * Creates any missing parent folders and the destination, then copies through file channels;
     * an existing destination is truncated by FileOutputStream. Both channels are closed in
     * finally, and errors go to the caller. If the source cannot be opened, an empty destination
     * may already exist by then.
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
            // Asks for source.size() bytes, written from position 0 of the destination.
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

/*
 * Lists the .jpg, .gif and .mp4 files in Pictures/VidStatusDownload on external storage in a
 * RecyclerView and acts on taps of a row's share, delete or WhatsApp button, or on the row itself.
 * Whether Google or Facebook ads are shown follows Addstatus: "1" for Google, "0" for Facebook. A
 * tap may first show an interstitial and then acts on the file at that position in alist. Deleting
 * re-lists the folder and installs a new adapter.
 */
package com.evsabex.whtsappsaver.Activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;

import com.evsabex.whtsappsaver.Adapter.DownloadAdapter;
import com.evsabex.whtsappsaver.MainActivity;
import com.evsabex.whtsappsaver.R;
import com.evsabex.whtsappsaver.SharedPrefernceUtility;
import com.evsabex.whtsappsaver.Utils.ItemClickListener;

import java.io.File;
import java.util.ArrayList;

public class StatusDownloadActivity extends AppCompatActivity implements ItemClickListener {

    private RecyclerView listviewdownload;
    private Context context;
    private ArrayList<File> alist;
    /**
     * Static, and replaced by a new adapter on every getDownload call.
     */
    public static DownloadAdapter adapter;
    SharedPrefernceUtility share;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_status_download);

        alist = new ArrayList<>();
        context = StatusDownloadActivity.this;
        share = new SharedPrefernceUtility(context);

        // Both tests accept exactly "1". Addstatus defaults to "1", so before any settings reply
        // the Google banner is used; a value other than "1" or "0" shows no banner.
        if (share.getAddstatus().matches("1") || share.getAddstatus().contentEquals("1"))
        {
            Method.ShowBothBanner(context, findViewById(R.id.bannerBottom));

        }
        else
        {
            if (share.getAddstatus().matches("0") || share.getAddstatus().contentEquals("0"))
            {

                Method.fbShowBothBanner(context, findViewById(R.id.bannerBottom));
            }

        }


        listviewdownload = (RecyclerView) findViewById(R.id.listviewdownload);
        getDownload();


    }

    /**
     * Rebuilds the list and the adapter and re-registers this activity as the click listener; it
     * runs on create and after each delete.
     */
    void getDownload() {

        alist.clear();
        // getListFiles returns a fresh list, so the clear above only empties the list object the
        // previous adapter held.
        alist = getListFiles(new File(Environment.getExternalStorageDirectory().toString() + "/Pictures/VidStatusDownload/"));
        adapter = new DownloadAdapter(context, alist);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
        listviewdownload.setLayoutManager(linearLayoutManager);
        listviewdownload.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        adapter.setClickListener(this);
    }


    /**
     * Reads the static SplashScreenActivity.addstatus rather than preferences, so it throws if no
     * settings reply has been handled in this process. An interstitial is tried only when the
     * matching MainActivity flag is true, and the file action below runs in the same call either
     * way.
     */
    @Override
    public void itemClicked(View view, int position) {

        if (SplashScreenActivity.addstatus.matches("1"))
        {
            if (MainActivity.isStartTimer) {
                Method.DisplayInterAds();
            }

        }
        else
            {
            if (SplashScreenActivity.addstatus.matches("0")) {
                Log.e("call_diS_fb" , "okay");
                if (MainActivity.isStartTimer_fb) {
                    Method.DisplayInterAds_fb();
                }

            }

        }
        // Position indexes alist, which is the same list the current adapter was built with in
        // getDownload.
        File file = alist.get(position);

        if (view.getId() == R.id.img_share_status) {

            shareallmedia(file);

        } else if (view.getId() == R.id.img_delete_status) {

            FileDeletePopup(file, position);

        } else if (view.getId() == R.id.img_whatsapp_share_all) {

            whatsappshareStoriesImgAndVideo(file);

        } else {

            // Passes the absolute path as the "image" extra, even for .mp4 and .gif files.
            Intent i = new Intent(this, ViewDownloadActivity.class);
            i.putExtra("image", file.getAbsoluteFile().toString());
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(i);

        }
    }

    /**
     * The FileProvider authority is the package name; any failure, such as a path outside the
     * provider's configured roots, is only printed.
     */
    private void shareallmedia(File file1) {

        try {
            Intent share = new Intent(Intent.ACTION_SEND);
            Uri logoImageUri = FileProvider.getUriForFile(context, context.getPackageName(), file1.getAbsoluteFile());
            share.setType(file1.getName().endsWith(".mp4") ? "video/*" : "image/*");
            share.putExtra(Intent.EXTRA_STREAM, logoImageUri);
            share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            context.startActivity(Intent.createChooser(share, "Share"));

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void whatsappshareStoriesImgAndVideo(File file1) {

        try {
            Uri uri = FileProvider.getUriForFile(context, context.getPackageName(), file1.getAbsoluteFile());
            Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
            // Limits the chooser to the com.whatsapp package.
            shareIntent.setPackage("com.whatsapp");
            shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
            shareIntent.setType(file1.getName().endsWith(".mp4") ? "video/*" : "image/*");
            shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            context.startActivity(Intent.createChooser(shareIntent, "Share"));
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * pos is captured when the dialog is built and indexes alist when YES is pressed.
     */
    private void FileDeletePopup(File file1, final int pos) {

        AlertDialog.Builder adb = new AlertDialog.Builder(context);
        adb.setTitle("Confirm Delete...");
        adb.setMessage("Are you sure want delete this?");

        // Add the buttons
        adb.setPositiveButton("YES", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Deletes the file on disk, then lists the folder again.
                alist.get(pos).delete();
                getDownload();
            }
        });

        adb.setNegativeButton("NO", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });

        adb.show();
    }

    private ArrayList<File> getListFiles(File parentDir) {
        ArrayList<File> inFiles = new ArrayList<>();
        // listFiles returns null for a missing or unreadable folder, and in that case the result
        // is an empty list.
        File[] files = parentDir.listFiles();

        if (files != null) {
            for (File file : files) {
                // The suffix test is case-sensitive, so "a.jpg" is kept but "A.JPG" is skipped;
                // files keep whatever order listFiles returns.
                if (file.getName().endsWith(".jpg") || file.getName().endsWith(".gif") || file.getName().endsWith(".mp4")) {
                    if (!inFiles.contains(file)) {
                        inFiles.add(file);
                    }
                }
            }
        }
        return inFiles;

    }

}

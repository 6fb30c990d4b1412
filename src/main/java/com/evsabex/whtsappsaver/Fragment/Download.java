/*
 * Shows saved .jpg, .gif and .mp4 files from a fixed folder under external storage as a list,
 * newest first. When the folder has none, it shows a help panel whose button launches a messaging
 * app. Each item click may first show an interstitial ad, depending on an ad-status flag. The
 * click is then routed by the id of the tapped view to share, share to one package, delete with
 * confirmation, or open a viewer. Positions from the adapter index alist, so alist must keep the
 * order used to build the adapter. db, sd, adapter and the click counter are static, so they are
 * shared by every instance for the life of the process.
 */
package com.evsabex.whtsappsaver.Fragment;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.content.FileProvider;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evsabex.whtsappsaver.Activity.Method;
import com.evsabex.whtsappsaver.Activity.SplashScreenActivity;
import com.evsabex.whtsappsaver.Activity.ViewDownloadActivity;
import com.evsabex.whtsappsaver.Adapter.DownloadAdapter;
import com.evsabex.whtsappsaver.MainActivity;
import com.evsabex.whtsappsaver.Model.DownloadStatus;
import com.evsabex.whtsappsaver.R;
import com.evsabex.whtsappsaver.SharedPrefernceUtility;
import com.evsabex.whtsappsaver.Utils.DBhelper;
import com.evsabex.whtsappsaver.Utils.ItemClickListener;
import com.evsabex.whtsappsaver.Utils.Shared;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class Download extends Fragment implements ItemClickListener {

    private Handler handler = new Handler();
    public static DBhelper db;
    /**
     * Counts openings of the viewer from this list. Being static, it keeps counting across
     * fragment instances.
     */
    public static int clickCountDownload = 0;
    private NestedScrollView nested_main;
    private RelativeLayout rel_help;
    private ArrayList<File> alist;
    private RecyclerView listviewdownload;
    private TextView btn_open_whats_app;
    private static ArrayList<DownloadStatus> tempalist_down = new ArrayList<>();
    public static SQLiteDatabase sd;
    static private ContentValues contentValues = new ContentValues();
    public static DownloadAdapter adapter;
    private Context context;
    private boolean isVisible = false;
    private boolean isViewShown = false;
    private Shared shared;
    SharedPrefernceUtility share;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_download, container, false);

        alist = new ArrayList<>();
        context = getActivity();
        shared = new Shared(context);
        share = new SharedPrefernceUtility(getActivity());
        // Both tests accept only the exact string "1" ("0" in the branch below). Any other status
        // shows no banner.
        if (share.getAddstatus().matches("1") || share.getAddstatus().contentEquals("1")) {
            Method.ShowBothBanner(context,
                    view.findViewById(R.id.bannerBottom));
        } else if (share.getAddstatus().matches("0") || share.getAddstatus().contentEquals("0")) {
            Method.fbShowBothBanner(context, view.findViewById(R.id.bannerBottom));
        }
        db = new DBhelper(context);
        sd = db.getReadableDatabase();
        // sd ends up holding the writable database, which removeAt needs in order to delete rows.
        sd = db.getWritableDatabase();
        listviewdownload = (RecyclerView) view.findViewById(R.id.listviewdownload);
        listviewdownload.setNestedScrollingEnabled(false);
        nested_main = (NestedScrollView) view.findViewById(R.id.nested_main);
        rel_help = (RelativeLayout) view.findViewById(R.id.rel_help);
        btn_open_whats_app = (TextView) view.findViewById(R.id.btn_open_whats_app);
        btn_open_whats_app.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PackageManager pm = context.getPackageManager();
                Intent launchIntent = pm.getLaunchIntentForPackage("com.whatsapp");
                startActivity(launchIntent);
                // The ad network here is chosen from SplashScreenActivity.addstatus, not from the
                // preference read for the banner. The ad shows only when the matching MainActivity
                // timer flag is set.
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


        // The folder is scanned again each time the view is created, so files saved meanwhile
        // appear when the fragment is rebuilt.
        getDownload();
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * Rebuilds the list and a new adapter on every call. The layout manager, the adapter and the
     * click listener are attached to the RecyclerView only when at least one file is found.
     */
    void getDownload() {
        alist.clear();
        // getListFiles returns an empty list when the folder is missing or unreadable, which leads
        // to the help panel below.
        alist = getListFiles(new File(Environment.getExternalStorageDirectory().toString() + "/Pictures/VidStatusDownload/"));
        // newest files first
        Collections.sort(alist, new Comparator<File>() {
            // Sorts in descending order of modification time. For example, files stamped 2000 and
            // 1000 compare as -1, so the 2000 file is listed first. Equal times keep no set order.
            public int compare(File f1, File f2) {
                if (f1.lastModified() > f2.lastModified()) {
                    return -1;
                } else if (f1.lastModified() < f2.lastModified()) {
                    return 1;
                } else {
                    return 0;
                }
            }
        });
        adapter = new DownloadAdapter(context, alist);
        if (alist.size() > 0) {

            nested_main.setVisibility(View.VISIBLE);
            rel_help.setVisibility(View.GONE);
            LinearLayoutManager llm = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
            listviewdownload.setLayoutManager(llm);
            listviewdownload.setAdapter(adapter);
            adapter.notifyDataSetChanged();
            adapter.setClickListener(this);
        } else {
            // In the empty case, the new adapter is never set on the RecyclerView, so the list
            // keeps whatever it showed before while hidden.
            nested_main.setVisibility(View.GONE);
            rel_help.setVisibility(View.VISIBLE);
            adapter.notifyDataSetChanged();
        }

    }

    @Override
    public void itemClicked(View view, int position) {
        // Uses the same ad rule as the open-app button before acting on the click.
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
        // The position comes from the adapter and indexes alist directly, so both must list the
        // files in the same sorted order.
        File f = alist.get(position);
        if (view.getId() == R.id.img_share_status) {
            shareallmedia(f);
        } else if (view.getId() == R.id.img_delete_status) {
            FileDeletePopup(f, position);
        } else if (view.getId() == R.id.img_whatsapp_share_all) {
            whatsappshareStoriesImgAndVideo(f);
        } else {
            // Only a click on the row body, not on one of the three buttons, reaches this branch
            // and counts as a view.
            clickCountDownload =clickCountDownload+1;
            Intent intent = new Intent(getActivity(), ViewDownloadActivity.class);
            // The absolute path is passed under the key "image" for videos too. The viewer
            // receives a path, not a content URI.
            intent.putExtra("image", f.getAbsoluteFile().toString());

            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            Download.this.startActivity(intent);

        }
    }


    private void shareallmedia(File file) {
        try {

            Intent intent = new Intent(Intent.ACTION_SEND);
            // The authority is the app's package name. If no provider with that authority covers
            // this file, getUriForFile throws, and the catch below only prints the error.
            Uri contentUri = FileProvider.getUriForFile(context, context.getPackageName(), file.getAbsoluteFile());
            intent.setType(file.getName().endsWith(".mp4") ? "video/*" : "image/*");
            intent.putExtra(Intent.EXTRA_STREAM, contentUri);
            // Lets the chosen app read the content URI without holding storage permission itself.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            context.startActivity(Intent.createChooser(intent, "Share"));


        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void whatsappshareStoriesImgAndVideo(File file) {
        try {
            Uri contentUri = FileProvider.getUriForFile(context, context.getPackageName(), file.getAbsoluteFile());
            final Intent intent = new Intent(Intent.ACTION_SEND);
            // Restricts the send to one package. The chooser still wraps it, so the user sees that
            // app's targets only.
            intent.setPackage("com.whatsapp");
            intent.putExtra(Intent.EXTRA_STREAM, contentUri);
            intent.setType(file.getName().endsWith(".mp4") ? "video/*" : "image/*");
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            context.startActivity(Intent.createChooser(intent, "Share"));

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void FileDeletePopup(File file, int position) {
        AlertDialog.Builder alert = new AlertDialog.Builder(context);
        alert.setTitle("Confirm Delete...");
        alert.setMessage("Are you sure want delete this?");
        alert.setPositiveButton("YES", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // The file is deleted before removeAt, which still reads alist.get(position) for
                // its path before removing the entry.
                alist.get(position).delete();
                removeAt(position);
            }
        });
        alert.setNegativeButton("NO", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // Canceled.
                dialog.cancel();
            }
        });

        alert.show();
    }

    public void removeAt(int position) {
        // sd is static and set in onCreateView. When it is null, only the list entry and its row
        // are removed.
        if (sd != null) {
            // The database row is matched by the file's path, not by its list position.
            sd.delete("file_list_download", "mlist_path_down=?", new String[]{alist.get(position).getAbsolutePath()});

        }
        // The entry is removed only after the database delete, because that delete reads the path
        // stored at this position.
        alist.remove(position);
        adapter.notifyItemRemoved(position);
        // Rebinds the rows after the removed one. Their positions have shifted down by one, and a
        // later click would otherwise index the wrong file.
        adapter.notifyItemRangeChanged(position, alist.size());
    }


    /**
     * Looks only at the direct children of the folder, not its subfolders. Suffixes are matched
     * exactly and are case-sensitive, so "a.JPG" and "b.jpeg" are skipped.
     */
    private ArrayList<File> getListFiles(File parentDir) {
        ArrayList<File> inFiles = new ArrayList<File>();
        File[] files = parentDir.listFiles();
        if (files != null) {
            for (File file : files) {
                if (file.getName().endsWith(".jpg") || file.getName().endsWith(".gif") || file.getName().endsWith(".mp4")) {
                    // Keeps each File once. The contains check is a linear scan, so the loop grows
                    // quadratically with the number of files.
                    if (!inFiles.contains(file))
                        inFiles.add(file);
                }
            }
        }
        return inFiles;
    }
}

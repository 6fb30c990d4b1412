/*
 * Shows the .jpg status images found in the WhatsApp/Media/.Statuses folder on external storage in
 * a vertical RecyclerView, and acts on taps on each row: save a copy, share it, send it to the
 * com.whatsapp package, or open it in ViewStatusActivity. onCreateView sets up the views, the
 * banner and a launcher button, then starts LongOperation. LongOperation scans the folder off the
 * main thread, sorts newest first, keeps only .jpg files in imageList, and then either fills the
 * list or shows the help panel. itemClicked indexes imageList with the adapter position, so the
 * two must keep the same order. The static alist is also read and replaced by VideoFragment.
 */
package com.evsabex.whtsappsaver.Fragment;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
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
import android.widget.Toast;

import com.evsabex.whtsappsaver.Activity.Method;
import com.evsabex.whtsappsaver.Activity.SplashScreenActivity;
import com.evsabex.whtsappsaver.Activity.ViewStatusActivity;
import com.evsabex.whtsappsaver.Adapter.StatusAdapter;
import com.evsabex.whtsappsaver.MainActivity;
import com.evsabex.whtsappsaver.Model.StatusModel;
import com.evsabex.whtsappsaver.R;
import com.evsabex.whtsappsaver.SharedPrefernceUtility;
import com.evsabex.whtsappsaver.Utils.DBhelper;
import com.evsabex.whtsappsaver.Utils.ItemClickListener;
import com.evsabex.whtsappsaver.Utils.Shared;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class StatusFragment extends Fragment implements ItemClickListener {

    private RecyclerView listviewstatus;
    /**
     * Replaced on every download; the posted runnables read this field when they run, so they use
     * whichever dialog is current at that moment.
     */
    private ProgressDialog progressDialog;
    /**
     * Progress counter for downloadMediaItem, raised from 0 to 100 by its worker thread;
     * itemClicked sets it back to 0 before each download.
     */
    int pStatus = 0;
    /**
     * Built with the no-argument constructor, so it posts to the Looper of the thread that
     * constructs the fragment; downloadMediaItem uses it to move each progress step off its worker
     * thread.
     */
    private Handler handler = new Handler();

    private static final int REQUEST_WRITE_PERMISSION = 786;

    private File file;

    /**
     * Rebuilt on every load; being static, one instance is held for all StatusFragment objects.
     */
    private static StatusAdapter adapter;
    private ArrayList<File> imageList;
    /**
     * Static, so the count keeps growing across fragment instances; each open of the viewer raises
     * it by one and sends the new value along.
     */
    public static int clickCount;
    public static boolean isSecondTime = true;
    private Context context;
    public static Shared shared;

    private TextView btn_open_whats_app;
    private RelativeLayout rel_help;
    private NestedScrollView status_nested;
    private Toast mToastToShow;
    /**
     * Opened in onCreateView; being static, these hold the helper and database of the most
     * recently created fragment.
     */
    public static DBhelper db;
    public static SQLiteDatabase sd;
    public static ArrayList<StatusModel> tempalist = new ArrayList<StatusModel>();
    public static ContentValues contentValues = new ContentValues();
    /**
     * Static list of the scanned .jpg, .gif and .mp4 files; VideoFragment clears and replaces this
     * same list, so the two fragments share it.
     */
    public static ArrayList<File> alist;
    SharedPrefernceUtility share;

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_status, container, false);

        context = getActivity();
        shared = new Shared(context);

        // Fresh list for each created view; LongOperation replaces it again with the scan result.
        alist = new ArrayList<>();
        // Starts empty for each created view, because onPostExecute only appends to it.
        imageList = new ArrayList<>();

        listviewstatus = (RecyclerView) view.findViewById(R.id.listviewstatus);
        listviewstatus.setNestedScrollingEnabled(false);

        status_nested = view.findViewById(R.id.status_nested);
        rel_help = view.findViewById(R.id.rel_help);

        share = new SharedPrefernceUtility(getActivity());

        // The stored ad mode picks the banner: "1" calls ShowBothBanner, "0" calls
        // fbShowBothBanner, and any other value leaves bannerBottom untouched. matches needs the
        // whole string to fit the pattern, so "10" selects neither branch.
        if (share.getAddstatus().matches("1") || share.getAddstatus().contentEquals("1")) {
            Method.ShowBothBanner(context, view.findViewById(R.id.bannerBottom));
        } else if (share.getAddstatus().matches("0") || share.getAddstatus().contentEquals("0")) {
            Method.fbShowBothBanner(context, view.findViewById(R.id.bannerBottom));
        }

        btn_open_whats_app = view.findViewById(R.id.btn_open_whats_app);

        btn_open_whats_app.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // getLaunchIntentForPackage returns the launcher intent of the com.whatsapp
                // package, or null when that package has no launchable activity.
                Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage("com.whatsapp");
                startActivity(launchIntent);

                // The mode here comes from SplashScreenActivity.addstatus, not from the preference
                // used for the banner. An interstitial only shows while the matching MainActivity
                // timer flag is set.
                if (SplashScreenActivity.addstatus.matches("1")) {

                    if (MainActivity.isStartTimer)
                        Method.DisplayInterAds();

                } else if (SplashScreenActivity.addstatus.matches("0")) {
                    Log.e("call_diS_fb", "okay");

                    if (MainActivity.isStartTimer_fb)
                        Method.DisplayInterAds_fb();
                }

            }
        });

        // The scan runs in the background, so the view returned below is still empty;
        // onPostExecute fills it later on the main thread.
        new LongOperation().execute();

        db = new DBhelper(context);
        sd = db.getReadableDatabase();
        // The writable handle replaces the readable one in sd; the folder scan started above never
        // touches the database.
        sd = db.getWritableDatabase();

        return view;
    }

    /**
     * doInBackground lists the folder on a worker thread, and onPostExecute runs on the main
     * thread to sort, filter and update the views; the String result is always null.
     */
    public class LongOperation extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... params) {
            // clear() empties the old list object before alist is pointed at the new scan result,
            // so any holder of the old reference sees an empty list.
            alist.clear();
            alist = getListFiles(new File(Environment.getExternalStorageDirectory().toString() + "/WhatsApp/Media/.Statuses"));
            return null;
        }

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected void onPostExecute(String result) {

            // Newest first: a file modified at time 200 comes before one modified at 100. Equal
            // times return 0 and keep their scanned order, because Collections.sort is stable.
            Collections.sort(alist, new Comparator<File>() {
                public int compare(File t1, File t2) {
                    if (t1.lastModified() > t2.lastModified()) {
                        return -1;
                    }
                    if (t1.lastModified() < t2.lastModified()) {
                        return 1;
                    }
                    return 0;
                }
            });


            // Only names ending exactly in ".jpg" pass. For a scan of a.jpg, b.gif and c.mp4,
            // imageList gets only a.jpg, so .gif files are listed by getListFiles but shown
            // nowhere in this fragment.
            for (int i = 0; i < alist.size(); i++) {

                String path = alist.get(i).getAbsolutePath();
                if (path.endsWith(".jpg")) {
                    File file = new File(path);
                    imageList.add(file);
                }
            }
            // The adapter is built even when empty, so the else branch still has an instance to
            // notify.
            adapter = new StatusAdapter(context, imageList);
            // This tests imageList, so a folder holding only videos shows the help panel.
            if (imageList.size() > 0) {
                status_nested.setVisibility(View.VISIBLE);
                rel_help.setVisibility(View.GONE);
                // The layout manager and adapter are attached only when there are rows; with no
                // rows the RecyclerView is hidden instead.
                LinearLayoutManager horizontalLayoutManagaer = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);

                listviewstatus.setLayoutManager(horizontalLayoutManagaer);
                listviewstatus.setAdapter(adapter);
                listviewstatus.invalidate();
                adapter.notifyDataSetChanged();

                // Taps on rows come back to itemClicked with the row position.
                adapter.setClickListener(StatusFragment.this);
            } else {
                rel_help.setVisibility(View.VISIBLE);
                status_nested.setVisibility(View.GONE);
                adapter.notifyDataSetChanged();
            }
        }

        @Override
        protected void onProgressUpdate(Void... values) {

        }
    }

    /**
     * Does the same load as LongOperation but synchronously on the calling thread, which must be
     * the main thread because it touches views. It appends to imageList without clearing it, so
     * rows already in the list stay there.
     */
    void getStatus() {
        alist.clear();
        alist = getListFiles(new File(Environment.getExternalStorageDirectory().toString() + "/WhatsApp/Media/.Statuses"));

        Collections.sort(alist, new Comparator<File>() {
            public int compare(File t1, File t2) {
                if (t1.lastModified() > t2.lastModified()) {
                    return -1;
                }
                if (t1.lastModified() < t2.lastModified()) {
                    return 1;
                }
                return 0;
            }
        });

        for (int i = 0; i < alist.size(); i++) {

            String path = alist.get(i).getAbsolutePath();
            if (path.endsWith(".jpg")) {
                File file = new File(path);
                imageList.add(file);
            }
        }
        adapter = new StatusAdapter(context, imageList);
        if (imageList.size() > 0) {
            status_nested.setVisibility(View.VISIBLE);
            rel_help.setVisibility(View.GONE);

            LinearLayoutManager horizontalLayoutManagaer = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
            listviewstatus.setLayoutManager(horizontalLayoutManagaer);
            listviewstatus.setAdapter(adapter);
            listviewstatus.invalidate();

            adapter.notifyDataSetChanged();

            adapter.setClickListener(StatusFragment.this);

        } else {
            rel_help.setVisibility(View.VISIBLE);
            status_nested.setVisibility(View.GONE);
            adapter.notifyDataSetChanged();
        }

    }

    @Override
    public void itemClicked(View view, int position) {
        if (SplashScreenActivity.addstatus.matches("1")) {

            if (MainActivity.isStartTimer)
                Method.DisplayInterAds();

        } else if (SplashScreenActivity.addstatus.matches("0")) {
            Log.e("call_diS_fb", "okay");

            if (MainActivity.isStartTimer_fb)
                Method.DisplayInterAds_fb();
        }

        // position comes from the adapter built over imageList, so it indexes the same list in the
        // same order.
        File file = imageList.get(position);

        // The id of the tapped child view picks the action; any id not listed opens the viewer.
        if (view.getId() == R.id.img_download_status) {
            // The progress loop runs only while pStatus < 100. If the value were left at 100 from
            // an earlier save, the loop would not run and nothing would be copied.
            pStatus = 0;
            downloadMediaItem(new File(file.getAbsolutePath()), view);
        } else if (view.getId() == R.id.img_whatsapp_share_all) {
            whatsappshareStoriesImgAndVideo(file);
        } else if (view.getId() == R.id.img_share_status) {
            shareallmedia(file);
        } else {

            clickCount++;

            Intent in = new Intent(getActivity(), ViewStatusActivity.class);
            in.putExtra("image", file.getAbsoluteFile().toString());
            in.putExtra("position", position);
            in.putExtra("clickCount", clickCount);

            // NEW_TASK together with CLEAR_TOP means that if ViewStatusActivity is already on top
            // of its task, it is cleared and started again rather than stacked.
            in.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(in);
        }


    }

    /**
     * Shares through any app the user picks. getUriForFile uses the package name as the authority,
     * so it needs a FileProvider declared under that name that covers the file's folder; if there
     * is none it throws, and the catch only prints the error.
     */
    private void shareallmedia(File file) {
        try {
            Intent shareIntent = new Intent(Intent.ACTION_SEND);

            Uri photoURI = FileProvider.getUriForFile(context,
                    context.getPackageName(),
                    file.getAbsoluteFile());

            shareIntent.setType(file.getName().endsWith(".mp4") ? "video/*" : "image/*");
            shareIntent.putExtra(Intent.EXTRA_STREAM, photoURI);

            // Grants the receiving app read access to the content URI so it can open the file.
            shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            context.startActivity(Intent.createChooser(shareIntent, "Share"));

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same send as shareallmedia, but setPackage limits the targets to the com.whatsapp package;
     * if no matching app exists, the chooser has nothing to offer.
     */
    private void whatsappshareStoriesImgAndVideo(File file) {
        try {

            Uri videoURI = FileProvider.getUriForFile(context,
                    context.getPackageName(),
                    file.getAbsoluteFile());

            Intent whatsappIntent = new Intent(Intent.ACTION_SEND);
            whatsappIntent.setPackage("com.whatsapp");
            whatsappIntent.putExtra(Intent.EXTRA_STREAM, videoURI);
            whatsappIntent.setType(file.getName().endsWith(".mp4") ? "video/*" : "image/*");
            whatsappIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

            context.startActivity(Intent.createChooser(whatsappIntent, "Share"));

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * listFiles returns null when the path is missing, is not a directory or cannot be read, and
     * that gives an empty list. Suffixes are compared case-sensitively, so "A.JPG" is skipped, and
     * subfolders are not entered.
     */
    public ArrayList<File> getListFiles(File parentDir) {
        ArrayList<File> inFiles = new ArrayList<File>();
        File[] files = parentDir.listFiles();
        if (files != null) {
            for (File file : files) {
                if (file.getName().endsWith(".jpg") || file.getName().endsWith(".gif") || file.getName().endsWith(".mp4")) {

                    if (!inFiles.contains(file))
                        inFiles.add(file);
                }
            }
        }
        return inFiles;
    }

    /**
     * Shows a non-cancelable 0–100 dialog, then a worker thread raises pStatus by one about every
     * 5 ms and posts each step to handler. After roughly 100 × 5 ms ≈ 0.5 s, the post carrying 100
     * copies the file.
     */
    public void downloadMediaItem(final File sourceFile, View view) {

        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setMax(100);
        progressDialog.setCancelable(false);
        progressDialog.setProgress(0);
        progressDialog.setMessage("Downloading File....");
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.show();

        // Simulated progress; the file is copied once it reaches 100
        new Thread(new Runnable() {
            @Override
            public void run() {
                while (pStatus < 100) {
                    pStatus++;
                    try {
                        Thread.sleep(5);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    // Each post reports the step it was made for, so only the last one sees 100.
                    final int progress = pStatus;
                    handler.post(new Runnable() {
                        @Override
                        @SuppressLint("WrongConstant")
                        public void run() {
                            progressDialog.setProgress(progress);
                            if (progress == 100) {
                                try {
                                    // The copy runs inside the posted runnable, so it runs on the
                                    // handler's thread rather than the worker. A file of the same
                                    // name already in Pictures/VidStatusDownload is overwritten.
                                    copyFile(sourceFile, new File(Environment.getExternalStorageDirectory().toString() + "/Pictures/VidStatusDownload/" + sourceFile.getName()));
                                    Toast.makeText(context, "" + context.getResources().getString(R.string.save_successful_message), 10).show();

                                    // Only while the dialog is still showing does MainActivity's
                                    // pager get its adapter set again, which makes the pager
                                    // rebuild its pages.
                                    if (progressDialog.isShowing()) {
                                        MainActivity.mainViewPager.setAdapter(MainActivity.adapter);

                                        progressDialog.dismiss();
                                    }

                                } catch (Exception e) {
                                    // If the copy fails, for example because the source is gone,
                                    // the error is logged and the non-cancelable dialog is still
                                    // dismissed so it does not stay on screen.
                                    e.printStackTrace();
                                    Log.e("RecyclerV", "onClick: Error:" + e.getMessage());
                                    progressDialog.dismiss();
                                }
                            }
                        }
                    });
                }
            }
        }).start();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }

    /**
     * Shows a fixed toast and cancels it when a 10 ms countdown ends, so the timer, not
     * LENGTH_SHORT, bounds how long it stays up; onTick shows it again at each tick before that.
     */
    public void showToast(View view) {
        // Set the toast and duration
        int toastDurationInMilliSeconds = 10;
        mToastToShow = Toast.makeText(context, "Hello world, I am a toast.", Toast.LENGTH_SHORT);

        // Set the countdown to display the toast
        CountDownTimer toastCountDown;
        toastCountDown = new CountDownTimer(toastDurationInMilliSeconds, 10 /*Tick duration*/) {
            public void onTick(long millisUntilFinished) {
                mToastToShow.show();
            }

            public void onFinish() {
                mToastToShow.cancel();
            }
        };

        // Show the toast and starts the countdown
        mToastToShow.show();
        toastCountDown.start();
    }

    /**
     * Creates any missing parent folders and the destination file, then copies all of src in one
     * transferFrom call. FileOutputStream truncates an existing dst first, so that file is
     * overwritten. An IOException, for example from a missing src, goes to the caller.
     */
    public static void copyFile(File src, File dst) throws IOException {
        if (!dst.getParentFile().exists()) {
            dst.getParentFile().mkdirs();
        }

        if (!dst.exists()) {
            dst.createNewFile();
        }

        FileChannel inChannel = null;
        FileChannel outChannel = null;

        try {
            inChannel = new FileInputStream(src).getChannel();
            outChannel = new FileOutputStream(dst).getChannel();
            outChannel.transferFrom(inChannel, 0, inChannel.size());
        } finally {
            // Closing each channel also closes the stream it came from; a channel that was never
            // opened stays null and is skipped.
            if (inChannel != null)
                inChannel.close();
            if (outChannel != null)
                outChannel.close();
        }
    }

}

/*
 * Lists the .mp4 status videos from the WhatsApp/Media/.Statuses folder on external storage in a
 * vertical RecyclerView and acts on taps on each row: save a copy, share it, send it to the
 * com.whatsapp package, or open it in ViewStatusActivity. The folder is scanned synchronously
 * while the view is created (onCreateView → reference → getStatus), and StatusFragment's static
 * alist is used to hold the scan. Saving shows a simulated progress bar on a worker thread, and
 * its last posted step copies the file into Pictures/VidStatusDownload.
 */
package com.evsabex.whtsappsaver.Fragment;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.evsabex.whtsappsaver.Activity.Method;
import com.evsabex.whtsappsaver.Activity.SplashScreenActivity;
import com.evsabex.whtsappsaver.Activity.ViewStatusActivity;
import com.evsabex.whtsappsaver.Adapter.VideoStatusAdapter;
import com.evsabex.whtsappsaver.MainActivity;
import com.evsabex.whtsappsaver.R;
import com.evsabex.whtsappsaver.SharedPrefernceUtility;
import com.evsabex.whtsappsaver.Utils.ItemClickListener;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class VideoFragment extends Fragment implements ItemClickListener {

    private RecyclerView listviewstatusVideo;
    private ProgressDialog progressDialog;
    /**
     * Progress counter for downloadMediaItem, raised from 0 to 100 by its worker thread;
     * itemClicked sets it back to 0 before each download.
     */
    int pStatus = 0;
    /**
     * Posts to the Looper of the thread that constructs the fragment, so progress steps and the
     * copy run there rather than on the worker.
     */
    private Handler handler = new Handler();

    /**
     * Rebuilt by every getStatus call; static, so all VideoFragment objects share one instance.
     */
    private static VideoStatusAdapter adapter;

    private ArrayList<File> videoPathList;
    /**
     * Separate from StatusFragment.clickCount, so video and image opens are counted apart.
     */
    public static int clickCount;
    private Context context;

    SharedPrefernceUtility share;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_video, container, false);

        context = getActivity();

        share = new SharedPrefernceUtility(getActivity());

        // "1" picks ShowBothBanner, "0" picks fbShowBothBanner, and any other value leaves
        // bannerBottom untouched.
        if (share.getAddstatus().matches("1") || share.getAddstatus().contentEquals("1")) {
            Method.ShowBothBanner(context, view.findViewById(R.id.bannerBottom));
        } else if (share.getAddstatus().matches("0") || share.getAddstatus().contentEquals("0")) {
            Method.fbShowBothBanner(context, view.findViewById(R.id.bannerBottom));
        }

        // Must exist before reference() runs, because getStatus appends to it.
        videoPathList = new ArrayList<>();
        reference(view);

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    void reference(View view) {

        listviewstatusVideo = (RecyclerView) view.findViewById(R.id.listviewstatusVideo);
        listviewstatusVideo.setNestedScrollingEnabled(false);

        // No background task here: the folder is listed and sorted on the thread running
        // onCreateView.
        getStatus();
    }

    /**
     * Needs StatusFragment.alist to be non-null, which StatusFragment.onCreateView sets; otherwise
     * clear() throws a NullPointerException. The shared static list is then replaced with this
     * fragment's own scan.
     */
    void getStatus() {

        StatusFragment.alist.clear();
        StatusFragment.alist = getListFiles(new File(Environment.getExternalStorageDirectory().toString() + "/WhatsApp/Media/.Statuses"));
        // Newest first: a file modified at time 200 comes before one modified at 100; equal times
        // keep their scanned order.
        Collections.sort(StatusFragment.alist, new Comparator<File>() {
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

        for (int i = 0; i < StatusFragment.alist.size(); i++) {

            String path = StatusFragment.alist.get(i).getAbsolutePath();
            // The scan also returns .jpg and .gif files, so this keeps only the videos. From
            // a.jpg, b.gif and c.mp4, only c.mp4 is added.
            if (path.endsWith(".mp4")) {
                File file = new File(path);
                videoPathList.add(file);
            }
        }

        adapter = new VideoStatusAdapter(context, videoPathList);

        // With no videos, nothing is attached, so the list stays blank; this fragment has no help
        // panel to show instead.
        if (videoPathList.size() > 0) {
            LinearLayoutManager horizontalLayoutManagaer = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
            listviewstatusVideo.setLayoutManager(horizontalLayoutManagaer);
            listviewstatusVideo.setAdapter(adapter);
            adapter.setClickListener(VideoFragment.this);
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

        // position indexes videoPathList, the same list the adapter was built over.
        File file = videoPathList.get(position);

        if (view.getId() == R.id.img_download_status) {

            // Without this reset, a second save would find pStatus already at 100, skip the loop
            // and never copy.
            pStatus = 0;
            downloadMediaItem(new File(file.getAbsolutePath()), view);

        } else if (view.getId() == R.id.img_whatsapp_share_all) {
            whatsappshareStoriesImgAndVideo(file);
        } else if (view.getId() == R.id.img_share_status) {
            shareallmedia(file);
        } else {

            clickCount++;

            Intent in = new Intent(getActivity(), ViewStatusActivity.class);
            // The video path goes under the "image" key, the same key StatusFragment uses for
            // images.
            in.putExtra("image", file.getAbsoluteFile().toString());
            in.putExtra("position", position);
            in.putExtra("clickCount", clickCount);

            in.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(in);
        }
    }

    /**
     * Shares through a chooser of any app. The package name is the FileProvider authority, and a
     * missing or non-covering provider makes getUriForFile throw; the catch only prints that
     * error.
     */
    private void shareallmedia(File file) {
        try {
            Intent shareIntent = new Intent(Intent.ACTION_SEND);

            Uri photoURI = FileProvider.getUriForFile(context,
                    context.getPackageName(),
                    file.getAbsoluteFile());

            shareIntent.setType(file.getName().endsWith(".mp4") ? "video/*" : "image/*");
            shareIntent.putExtra(Intent.EXTRA_STREAM, photoURI);

            shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            context.startActivity(Intent.createChooser(shareIntent, "Share"));

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Like shareallmedia, but setPackage narrows the send to the com.whatsapp package.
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

    /**
     * Same filter as StatusFragment.getListFiles: names ending exactly in .jpg, .gif or .mp4. A
     * null from listFiles, for a missing or unreadable folder, yields an empty list.
     */
    private ArrayList<File> getListFiles(File parentDir) {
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
     * The dialog cannot be cancelled. A worker thread takes pStatus from its current value to 100
     * in steps of one, about 5 ms apart, and posts each step; only the post carrying 100 does the
     * copy.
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
                                    // The destination name is the source name, so saving the same
                                    // video twice overwrites the earlier copy.
                                    copyFile(sourceFile, new File(Environment.getExternalStorageDirectory().toString() + "/Pictures/VidStatusDownload/" + sourceFile.getName()));

                                    Toast.makeText(context, "" + context.getResources().getString(R.string.save_successful_message), 10).show();
                                    // Setting MainActivity's pager adapter again makes the pager
                                    // rebuild its pages; this happens only while the dialog is
                                    // still showing.
                                    if (progressDialog.isShowing()) {
                                        MainActivity.mainViewPager.setAdapter(MainActivity.adapter);

                                        progressDialog.dismiss();
                                    }

                                } catch (Exception e) {
                                    e.printStackTrace();
                                    Log.e("RecyclerV", "onClick: Error:" + e.getMessage());
                                    // The dialog is dismissed on failure too, so it never stays up
                                    // after an error.
                                    progressDialog.dismiss();
                                }
                            }
                        }
                    });
                }
            }
        }).start();
    }

    /**
     * Creates missing folders and the target file, then copies all of src in a single
     * transferFrom; FileOutputStream first truncates an existing target. IOExceptions, for example
     * from a missing src, go to the caller, and the channels are closed in finally.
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
            if (inChannel != null)
                inChannel.close();
            if (outChannel != null)
                outChannel.close();
        }
    }

}

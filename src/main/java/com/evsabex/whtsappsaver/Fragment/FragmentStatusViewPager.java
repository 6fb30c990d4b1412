/*
 * Shows one media file as a pager page. The path comes from the arguments: it is played as a
 * looping video if it ends in ".mp4", or decoded as an image otherwise. Binding is delayed.
 * onCreateView fills the views only after setUserVisibleHint has marked the page as shown once,
 * and that first showing detaches and reattaches the fragment so onCreateView runs again. After
 * that, showing or hiding the page starts or pauses the video, and stopping or destroying the
 * fragment stops playback.
 */
package com.evsabex.whtsappsaver.Fragment;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.VideoView;

import com.evsabex.whtsappsaver.R;

public class FragmentStatusViewPager extends Fragment {

    /**
     * Set the first time the page becomes visible and never cleared. It decides whether
     * onCreateView binds media.
     */
    boolean isFragmentLoaded = false;
    private Context mContext;
    private String filesave;
    private int fpos;
    private int cpos;
    private ImageView img_back_status_frg;
    private VideoView videoViewVideoMedia_frg;

    /**
     * Keeping the path in the arguments means it survives when the system recreates the fragment,
     * because onCreate reads it back from there.
     */
    public static FragmentStatusViewPager getInstance(String content) {
        FragmentStatusViewPager fragmentStatusViewPager = new FragmentStatusViewPager();
        Bundle bundle = new Bundle();
        bundle.putString("filesave", content);
        fragmentStatusViewPager.setArguments(bundle);
        return fragmentStatusViewPager;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = getActivity();

        // Requires arguments set by getInstance. A page created without them has a null
        // getArguments().
        filesave = getArguments().getString("filesave");
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            // Only the first showing takes this branch. Later showings resume the existing video
            // instead.
            if (!isFragmentLoaded) {
                isFragmentLoaded = true;
                // A page built off screen has an empty view; building it again binds its media.
                if (getView() != null) {
                    // The detach and attach make onCreateView run again, now with isFragmentLoaded
                    // true. commitAllowingStateLoss lets this run even after the state has been
                    // saved.
                    getFragmentManager().beginTransaction().detach(this).attach(this).commitAllowingStateLoss();
                }
            } else if (videoViewVideoMedia_frg != null) {
                videoViewVideoMedia_frg.start();
            }
        } else if (videoViewVideoMedia_frg != null) {
            // A page swiped off screen pauses its video until it is shown again.
            videoViewVideoMedia_frg.pause();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_fragment_status_view_pager, container, false);
        img_back_status_frg = rootView.findViewById(R.id.img_back_status_frg);
        videoViewVideoMedia_frg = rootView.findViewById(R.id.videoViewVideoMedia_frg);

        // Media is bound only once the page has been marked visible; until then the view stays
        // empty.
        if (isFragmentLoaded) {
            // Only the lowercase ".mp4" suffix counts as video. For example, "clip.MP4" goes to
            // the image branch and is passed to decodeFile.
            if (filesave.endsWith(".mp4")) {
                img_back_status_frg.setVisibility(View.GONE);
                videoViewVideoMedia_frg.setVisibility(View.VISIBLE);
                Uri videoUri = Uri.parse(filesave);
                videoViewVideoMedia_frg.setVideoURI(videoUri);

                MediaController mediaController = new MediaController(mContext);
                mediaController.setAnchorView(videoViewVideoMedia_frg);
                videoViewVideoMedia_frg.setMediaController(mediaController);

                videoViewVideoMedia_frg.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mediaPlayer) {
                        // Looping is set once the player is prepared, so the video repeats and
                        // starts without waiting for the user.
                        mediaPlayer.setLooping(true);
                        videoViewVideoMedia_frg.start();
                    }
                });
            } else {
                videoViewVideoMedia_frg.stopPlayback();
                img_back_status_frg.setVisibility(View.VISIBLE);
                videoViewVideoMedia_frg.setVisibility(View.GONE);
                // decodeFile returns null for a file it cannot decode, and the image then stays
                // empty.
                Bitmap bmImg = BitmapFactory.decodeFile(filesave);
                img_back_status_frg.setImageBitmap(bmImg);
            }
            // With isFragmentLoaded already true, this call reaches only the start branch and also
            // marks the fragment as visible.
            setUserVisibleHint(true);
        } else {
            // Marks the page as not shown yet. The pause reaches a video view that has no media
            // bound.
            setUserVisibleHint(false);
        }

        return rootView;
    }

    @Override
    public void onStop() {
        super.onStop();
        // Stops the video when the screen stops so it does not keep playing in the background.
        videoViewVideoMedia_frg.stopPlayback();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Playback is stopped again at destroy, in case the fragment is destroyed without a
        // matching stop.
        videoViewVideoMedia_frg.stopPlayback();
    }

}

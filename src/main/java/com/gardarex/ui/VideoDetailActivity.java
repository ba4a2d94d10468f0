/*
 * Plays one video in fullscreen with JzvdStd, taken from the "path" extra, and loads a poster
 * image from the same address with Glide. Playback starts in init right after setup. onPause
 * releases all players, so leaving the screen stops the video, and onResume does not start it
 * again.
 */
package com.gardarex.ui;

import android.app.Dialog;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

import cn.jzvd.JZDataSource;
import cn.jzvd.Jzvd;
import cn.jzvd.JzvdStd;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.gardarex.R;
import com.gardarex.utils.BaseActivity;

public class VideoDetailActivity extends BaseActivity {
    private static final String TAG = VideoDetailActivity.class.getName();

    JzvdStd jzvdStd;
    LinearLayout llDownload;

    private String url;
    boolean isDownloadClick;
    private Dialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE); //will hide the title
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN); // hide status bar
        setContentView(R.layout.activity_video_detail);

        if (getIntent().hasExtra("path")) {
            url = getIntent().getStringExtra("path");
        }

        init();
    }

    public void init() {
        jzvdStd = findViewById(R.id.videoplayer);

        // Any exception while setting up or starting the player is only logged; the screen stays
        // open and the poster load is still attempted.
        try {
            JZDataSource jzDataSource = new JZDataSource(url);
            // The player is set up in fullscreen mode; the battery, fullscreen and back controls
            // are hidden after setUp, when those views already exist.
            jzvdStd.setUp(jzDataSource, Jzvd.SCREEN_FULLSCREEN);
            jzvdStd.batteryLevel.setVisibility(View.GONE);
            jzvdStd.batteryTimeLayout.setVisibility(View.GONE);
            jzvdStd.fullscreenButton.setVisibility(View.GONE);
            jzvdStd.backButton.setVisibility(View.GONE);
            jzvdStd.startVideo();
        } catch (Exception e) {
            Log.d(TAG, e.toString());
        }

        RequestOptions requestOptions = new RequestOptions();
        requestOptions.isMemoryCacheable();
        // Glide gets the video address as its image source and, with DiskCacheStrategy.ALL, may
        // cache both the original and the transformed image on disk.
        Glide.with(jzvdStd.getContext())
                .setDefaultRequestOptions(requestOptions)
                .load(url)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(jzvdStd.posterImageView);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // releaseAllVideos is called on the Jzvd class, so it releases every player, not just this
        // one.
        Jzvd.releaseAllVideos();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}

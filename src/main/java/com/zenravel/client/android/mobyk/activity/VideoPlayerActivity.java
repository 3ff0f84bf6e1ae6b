/*
 * Plays a video in full screen from the URL given in the "video_url" intent extra. A VideoView
 * fills a RelativeLayout, with an animated loader centred on top of it. The loader is shown and
 * started when playback begins and hidden once the player reports it is prepared.
 */
package com.zenravel.client.android.mobyk.activity;

import android.app.Activity;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.MediaController;
import android.widget.RelativeLayout;
import android.widget.VideoView;

import com.zenravel.client.android.mobyk.utils.SizeUtils;
import com.zenravel.client.android.mobyk.view.AnimatedLoaderView;

public class VideoPlayerActivity extends Activity
{

    AnimatedLoaderView animatedLoader = null;
    RelativeLayout layout = null;
    @Override
    public void onCreate(Bundle icicle)
    {
        super.onCreate(icicle);

        layout = new RelativeLayout(this);
        // FILL_PARENT and MATCH_PARENT are the same constant, so both layouts fill the screen.
        setContentView(layout, new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.FILL_PARENT,
                RelativeLayout.LayoutParams.FILL_PARENT));
        VideoView mVideoView = new VideoView(this);
        mVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // The loader field is assigned further down in onCreate, but this callback only
                // fires after start(), by which time it is set.
                animatedLoader.setVisibility(View.GONE);
                animatedLoader.stopLoader();
            }
        });
        RelativeLayout.LayoutParams params=new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.MATCH_PARENT);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);

        // The video is added before the loader, so the RelativeLayout draws the loader on top of
        // it.
        layout.addView(mVideoView,params);

        animatedLoader = new AnimatedLoaderView(this);

        // The 60-unit loader size is scaled to the screen by SizeUtils.
        int hLoad = SizeUtils.getOptimalHeight(this,60);
        int wLoad = SizeUtils.getOptimalWidth(this,60);
        RelativeLayout.LayoutParams linearparams = new RelativeLayout.LayoutParams(wLoad,hLoad);
        linearparams.addRule(RelativeLayout.CENTER_IN_PARENT,0);
        // The first call sets the rule to 0 and the second sets it to TRUE, so the loader ends up
        // centred.
        linearparams.addRule(RelativeLayout.CENTER_IN_PARENT,RelativeLayout.TRUE);
        animatedLoader.setVisibility(View.GONE);
        layout.addView(animatedLoader,linearparams);

        String url = getIntent().getStringExtra("video_url");

        mVideoView.setMediaController(new MediaController(this));
        // With no URL nothing plays and the loader stays hidden, leaving only the empty layout.
        if(url != null){

            mVideoView.setVideoURI(Uri.parse(url));
            animatedLoader.setVisibility(View.VISIBLE);
            animatedLoader.startLoader();
            mVideoView.start();
        }
    }


}

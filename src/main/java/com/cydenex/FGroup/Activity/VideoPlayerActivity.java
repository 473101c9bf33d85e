/*
 * Plays one video with standard controls. prepareUI builds the back navigation and attaches a
 * MediaController to the VideoView. afterUI then resolves the URL through FGNetUtil and starts
 * playback.
 */
package com.cydenex.FGroup.Activity;

import android.graphics.BitmapFactory;
import android.net.Uri;
import android.view.View;
import android.widget.MediaController;
import android.widget.VideoView;

import com.cydenex.FGroup.R;
import com.cydenex.FGroup.Util.FGNetUtil;
import com.cydenex.FGroup.View.NavigationBar;
import com.cydenex.FGroup.View.NavigationItem;

/**
 * Plays the video at the VIDEO_URL extra, an absolute URL that goes to the fgroup.server host when
 * that is set, as images do.
 */
public class VideoPlayerActivity extends FGBaseActivity {

    private VideoView videoView;

    @Override
    protected int bindLayoutId() {
        return R.layout.activity_video_player;
    }

    @Override
    protected void prepareUI() {
        NavigationItem backItem = NavigationItem.Build(this)
                .setBitmap(BitmapFactory.decodeResource(getResources(), R.mipmap.nav_back), 0, 20)
                .setText("返回", 0)
                .singleClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        finish();
                    }
                })
                .build();
        NavigationBar.Builder(this).addLeftItem(backItem).setText("视频").setBackground(R.color.black);

        videoView = findViewById(R.id.video_view);
        // The MediaController provides the play, pause and seek bar over the video.
        videoView.setMediaController(new MediaController(this));
    }

    @Override
    protected void afterUI() {
        // start is called right after the URI is set. VideoView keeps that request and begins
        // playing once the stream is prepared.
        videoView.setVideoURI(Uri.parse(FGNetUtil.serverUrl(getIntent().getStringExtra("VIDEO_URL"))));
        videoView.start();
    }
}

// Stand-in for the YouTube Android Player API (not served), written for this project: only the
// members the app uses, plus getVideoId()/isPlaying() for the tests. initialize() always
// succeeds (on the main looper, after the caller returns, as the real one answers later); the
// player only records the video it was asked to load and whether it was told to play.
package com.google.android.youtube.player;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class YouTubePlayerView extends FrameLayout implements YouTubePlayer.Provider {
    private String videoId;
    private boolean playing;

    public YouTubePlayerView(Context context) {
        super(context);
    }

    public YouTubePlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void initialize(String developerKey, final YouTubePlayer.OnInitializedListener listener) {
        final YouTubePlayer player = new YouTubePlayer() {
            @Override
            public void loadVideo(String id) {
                videoId = id;
                playing = true; // loadVideo starts playback once loaded
            }

            @Override
            public void play() {
                playing = true;
            }
        };
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onInitializationSuccess(YouTubePlayerView.this, player, false);
            }
        });
    }

    /** Test hook: the video the player was asked to load, or null. */
    public String getVideoId() {
        return videoId;
    }

    /** Test hook: whether the player was told to play (loadVideo or play). */
    public boolean isPlaying() {
        return playing;
    }
}

// Stand-in for the YouTube Android Player API (not served), written for this project: only the
// members the app uses. The activity a YouTubePlayerView lives in; here a plain Activity.
package com.google.android.youtube.player;

import android.app.Activity;

public class YouTubeBaseActivity extends Activity {
}

// Stand-in for the YouTube Android Player API (not served), written for this project: only the
// members the app uses. The reason a player could not start; the app names only the type, and
// this stand-in's initialisation never fails.
package com.google.android.youtube.player;

public enum YouTubeInitializationResult {
}

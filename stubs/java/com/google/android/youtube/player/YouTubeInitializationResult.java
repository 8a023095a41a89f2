// Stand-in for the YouTube Android Player API's failure reasons (com.google.android.youtube.player),
// which no registry serves. The stand-in player always initializes, so it names no reason.
package com.google.android.youtube.player;

public enum YouTubeInitializationResult {
}

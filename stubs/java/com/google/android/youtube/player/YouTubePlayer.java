// Stand-in for the YouTube Android Player API's player (com.google.android.youtube.player), which no
// registry serves.
package com.google.android.youtube.player;

import java.util.List;

public interface YouTubePlayer {

    void cueVideos(List<String> videoIds);

    void setShowFullscreenButton(boolean show);

    interface Provider {
    }

    interface OnInitializedListener {
        void onInitializationSuccess(Provider provider, YouTubePlayer player, boolean wasRestored);

        void onInitializationFailure(Provider provider, YouTubeInitializationResult result);
    }
}

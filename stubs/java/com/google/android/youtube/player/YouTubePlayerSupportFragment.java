// Stand-in for the YouTube Android Player API's fragment (com.google.android.youtube.player), which
// no registry serves. A player is a renderer: this support Fragment initializes a player once both
// its view and initialize() are there, and shows the ids of the videos cued; it plays nothing.
package com.google.android.youtube.player;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class YouTubePlayerSupportFragment extends Fragment implements YouTubePlayer.Provider {

    private YouTubePlayer.OnInitializedListener mListener;
    private Player mPlayer;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        TextView view = new TextView(inflater.getContext());
        mPlayer = new Player(view);
        initializePlayer();
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mPlayer = null;
    }

    public void initialize(String developerKey, YouTubePlayer.OnInitializedListener listener) {
        mListener = listener;
        initializePlayer();
    }

    private void initializePlayer() {
        if (mPlayer != null && mListener != null) {
            YouTubePlayer.OnInitializedListener listener = mListener;
            mListener = null;
            listener.onInitializationSuccess(this, mPlayer, false);
        }
    }

    private static class Player implements YouTubePlayer {
        private final List<String> mCuedVideos = new ArrayList<>();
        private final TextView mView;
        private boolean mShowFullscreenButton = true;

        Player(TextView view) {
            mView = view;
        }

        @Override
        public void cueVideos(List<String> videoIds) {
            mCuedVideos.clear();
            mCuedVideos.addAll(videoIds);
            mView.setText(String.join("\n", mCuedVideos));
        }

        @Override
        public void setShowFullscreenButton(boolean show) {
            mShowFullscreenButton = show;
        }
    }
}

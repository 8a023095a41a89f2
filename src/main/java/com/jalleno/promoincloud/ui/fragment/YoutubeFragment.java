/*
 * Plays a list of YouTube videos in an embedded player child fragment. newInstance stores the
 * video addresses under URL. onCreateView inflates the layout, reduces each address to its video
 * id with getVideoID, and initializes the child player. Once initialization succeeds, the player
 * cues the whole id list, but only on a fresh player with at least one id; a restored player keeps
 * what it had.
 */
package com.jalleno.promoincloud.ui.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;

import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubePlayerSupportFragment;
import com.jalleno.R;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class YoutubeFragment extends Fragment {

    /**
     * Public bundle key under which newInstance stores the address list.
     */
    public static final String URL = "youtube_url";

    public static YoutubeFragment newInstance(ArrayList<String> url) {
        YoutubeFragment fragment = new YoutubeFragment();
        Bundle args = new Bundle();
        args.putStringArrayList(URL, url);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_youtube, container, false);
        // generateViewId gives each inflated root a new id that no other generated view shares, so
        // two copies of this layout do not collide on the root id.
        view.setId(View.generateViewId());

        view.getId();
        ButterKnife.bind(this, view);

        // A recreated screen initializes its player again too (the player then reports that it was
        // restored, and cues nothing anew).
        //init url
        ArrayList<String> url = getArguments().getStringArrayList(URL);
        final ArrayList<String> urls = new ArrayList<>();


        // A failure while reading the addresses, such as a missing list, ends the loop early. Ids
        // collected before it are kept, and the player is still initialized with them.
        try {
            for (String str : url){
                urls.add(getVideoID(str));
            }
        } catch (Exception e){
            // error url
        }

        // prepare player
        final YouTubePlayerSupportFragment youTubePlayerSupportFragment =
                (YouTubePlayerSupportFragment) getChildFragmentManager().findFragmentById(R.id.fragment_youtube);
        // Initialization completes later through the listener, which reads urls from this scope;
        // that is why urls is final.
        youTubePlayerSupportFragment.initialize("YOUR_YOUTUBE_API_KEY", new YouTubePlayer.OnInitializedListener() {
            @Override
            public void onInitializationSuccess(YouTubePlayer.Provider provider, YouTubePlayer youTubePlayer,
                                                boolean wasRestored) {
                // cueVideos loads the list without starting playback; the fullscreen button is
                // hidden only on this path, when videos are cued.
                if (!wasRestored && !urls.isEmpty()) {
                    Log.d("YoutubeFragment", "Playing url: " + urls.toString());
                    youTubePlayer.cueVideos(urls);
                    youTubePlayer.setShowFullscreenButton(false);
                }
            }

            @Override
            public void onInitializationFailure(YouTubePlayer.Provider provider, YouTubeInitializationResult youTubeInitializationResult) {
            }
        });

        return view;
    }

    /*
     * Extracts the video id from a YouTube url, or returns an empty string
     */
    private String getVideoID(String videoUrl) {
        String vID = "";
        // The lookbehind takes the run of characters after "watch?v=", "/videos/" or "embed/" up
        // to the first '#', '&' or '?'; for example "watch?v=abc123&t=10" yields "abc123".
        String value = "(?<=watch\\?v=|/videos/|embed\\/)[^#\\&\\?]*";
        Pattern compiledPattern = Pattern.compile(value);
        Matcher matcher = compiledPattern.matcher(videoUrl);

        // find stops at the first match, so only the first id in an address is used.
        if (matcher.find()) {
            vID = matcher.group();
        }
        return vID;
    }
}

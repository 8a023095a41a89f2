/*
 * Displays one image from a URL in a zoomable PhotoView. newInstance stores the URL in the
 * fragment's arguments, and onCreate reads it back into imageUrl. onCreateView then inflates the
 * layout, binds the views with ButterKnife and has Picasso load the URL into the photo view.
 * Keeping the URL in the arguments lets the framework recreate the fragment with the same image.
 */
package com.jalleno.promoincloud.ui.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.jalleno.R;
import com.squareup.picasso.Picasso;

import uk.co.senab.photoview.PhotoView;

/**
 * Shows one image full screen in a zoomable photo view.
 */
public class ImageFragment extends Fragment {
    private static final String IMAGE_URL = "image_url";

    @BindView(R.id.ll_image)
    LinearLayout imageLL;

    @BindView(R.id.sgv_gallery)
    PhotoView imageIV;

    private String imageUrl;

    public static ImageFragment newInstance(String imageUrl) {
        ImageFragment fragment = new ImageFragment();
        Bundle args = new Bundle();
        args.putString(IMAGE_URL, imageUrl);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments imageUrl stays null, and that null is what Picasso receives in
        // onCreateView.
        if (getArguments() != null) {
            imageUrl = getArguments().getString(IMAGE_URL);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_image, container, false);
        // Binding has to happen before the Picasso call, because imageIV is null until ButterKnife
        // fills it.
        ButterKnife.bind(this, view);

        Picasso.with(getActivity()).load(imageUrl).into(imageIV);

        return view;
    }
}

package com.jalleno.promoincloud.ui.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import java.util.List;

/**
 * Pager adapter over a ready-made list of OfferGalleryFragment pages, one per offer.
 */
public class OfferPageAdapter extends GalleryPageAdapter {

    public OfferPageAdapter(FragmentManager fm, List<Fragment> fragments) {
        super(fm, fragments);
    }
}

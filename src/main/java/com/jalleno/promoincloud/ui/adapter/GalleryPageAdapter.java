/*
 * Serves pages from a fixed list of fragments. The state pager adapter may destroy fragments that
 * are off screen and keep only their saved state.
 */
package com.jalleno.promoincloud.ui.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import java.util.List;

/**
 * Pager adapter over a ready-made list of GalleryFragment pages, one per image.
 */
public class GalleryPageAdapter extends FragmentStatePagerAdapter {
    private List<Fragment> fragments;

    public GalleryPageAdapter(FragmentManager fm, List<Fragment> fragments) {
        super(fm);
        // The list is kept as given, not copied. After changing it, call notifyDataSetChanged.
        this.fragments = fragments;
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }
}

/*
 * Hosts three child tabs (map, store list and visit history) plus a floating category menu that
 * filters all three tabs at once. The type argument holds the tag of the tab to open first, and it
 * is applied in onViewCreated after the tabs exist. Categories come from BuilderUtils. Each
 * category gets one floating button with its own color and image, and clicking it passes the
 * category name to whichever child fragments currently exist.
 */
package com.jalleno.promoincloud.ui.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTabHost;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;
import com.jalleno.R;
import com.jalleno.builder.model.BuilderCategory;
import com.jalleno.promoincloud.app.BaseActivity;
import com.jalleno.promoincloud.builder.BuilderUtils;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("FieldCanBeLocal")
public class MainFragment extends Fragment {
    private static final String TYPE = "TYPE";

    @BindView(R.id.menu) FloatingActionMenu menuFab;
    @BindView(R.id.fab_1) FloatingActionButton fab1;
    @BindView(R.id.fab_2) FloatingActionButton fab2;
    @BindView(R.id.fab_3) FloatingActionButton fab3;
    @BindView(R.id.fab_4) FloatingActionButton fab4;
    @BindView(R.id.fab_5) FloatingActionButton fab5;
    @BindView(R.id.fab_all) FloatingActionButton fabAll;
    @BindView(R.id.fth_tabhost) FragmentTabHost tabHostFTH;
    private boolean registeredToBuilder;
    private String type;

    public MainFragment() {
    } // Required empty public constructor

    public static MainFragment newInstance(String type) {
        MainFragment fragment = new MainFragment();
        Bundle args = new Bundle();
        args.putString(TYPE, type);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // type stays null when the fragment was created without arguments.
            type = getArguments().getString(TYPE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_main, container, false);
        ButterKnife.bind(this, view);

        // get view elements
        tabHostFTH.setup(getActivity(), getChildFragmentManager(), android.R.id.tabcontent);

        // The tab tags "map", "list" and "history" are also the keys used by onClickCategory and
        // by the type argument, so renaming one means renaming them everywhere.
        tabHostFTH.addTab(
                tabHostFTH.newTabSpec("map").setIndicator(getString(R.string.main_map), null),
                GoogleMapFragment.class, null);

        tabHostFTH.addTab(
                tabHostFTH.newTabSpec("list").setIndicator(getString(R.string.main_list), null),
                StoreListFragment.class, null);

        tabHostFTH.addTab(
                tabHostFTH.newTabSpec("history").setIndicator(getString(R.string.main_history), null),
                StoreHistoryFragment.class, null);

        // Runs after tab setup, once ButterKnife has bound the floating buttons.
        setCategories();
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // show the original tab
        tabHostFTH.setCurrentTabByTag(type);
        ((BaseActivity) getActivity()).showFooter();
    }

    @OnClick(R.id.fab_all)
    protected void onClickCategoryAll() {
        // Sends the name "default" through the same filtering path that the category buttons use.
        onClickCategory("default");
    }

    /**
     * Applies one category name to every child tab. A tab whose fragment isn't in the child
     * manager yet, or whose adapter is still null, is skipped and does not receive this filter.
     */
    private void onClickCategory(String name) {
        GoogleMapFragment googleMapFragment = ((GoogleMapFragment) getChildFragmentManager().findFragmentByTag("map"));
        if (googleMapFragment != null) {
            googleMapFragment.filterCategory(name);
        }

        StoreListFragment storeListFragment = ((StoreListFragment) getChildFragmentManager().findFragmentByTag("list"));
        if (storeListFragment != null && storeListFragment.getAdapter() != null) {
            storeListFragment.getAdapter().filterCategory(name);
        }

        StoreHistoryFragment storeHistoryFragment = ((StoreHistoryFragment) getChildFragmentManager().findFragmentByTag("history"));
        if (storeHistoryFragment != null && storeHistoryFragment.getAdapter() != null) {
            storeHistoryFragment.getAdapter().filterCategory(name);
        }
    }

    public FloatingActionMenu getMenuFab() {
        return menuFab;
    }

    /**
     * Does nothing when there are no categories, leaving the menu as the layout defines it.
     * Otherwise the menu takes the secondary color and categories are matched to buttons by
     * position, so category 0 gets fab1. At most five categories are expected, because a sixth has
     * no button and fabs.get throws.
     */
    public void setCategories() {
        final List<BuilderCategory> categories = BuilderUtils.categories;
        if (categories == null || categories.isEmpty()) {
            return;
        }

        menuFab.setVisibility(View.VISIBLE);
        fabAll.setVisibility(View.VISIBLE);

        menuFab.setMenuButtonColorNormal(Color.parseColor(BuilderUtils.secondaryColor));
        menuFab.setMenuButtonColorPressed(Color.parseColor(BuilderUtils.secondaryColor));

        // show and set color+image for 5 possible categories
        List<FloatingActionButton> fabs = new ArrayList<>();
        fabs.add(fab1);
        fabs.add(fab2);
        fabs.add(fab3);
        fabs.add(fab4);
        fabs.add(fab5);
        for (int i = 0; i < categories.size(); i++) {
            final BuilderCategory category = categories.get(i);
            final FloatingActionButton fab = fabs.get(i);
            fab.setVisibility(View.VISIBLE);
            fab.setColorNormal(Color.parseColor(category.color));
            // Picasso loads the category image into the button asynchronously.
            Picasso.with(getActivity())
                    .load(category.image)
                    .into(fab);
            // The listener captures this iteration's category, so each button filters by its own
            // name.
            fab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onClickCategory(category.name);
                }
            });
        }
    }
}

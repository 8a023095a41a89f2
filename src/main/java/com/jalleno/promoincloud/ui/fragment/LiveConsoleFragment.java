/*
 * Shows a store's activators in three two-column grids (near, visited, not visited) and keeps
 * those grids in step with beacon sightings. newInstance packs the page id, image URL and store
 * name into the arguments. onCreateView reads them, themes the header and labels, and sets up the
 * grids. It then asks the REST client for the activator history and fills all three adapters from
 * the one reply. Beacon list events from the proximity subscription, made on the host activity
 * during view creation, are cached in a static adapter field and forwarded once the adapters
 * exist. The host activity must be a BaseActivity, since every activity access casts to it.
 */
package com.jalleno.promoincloud.ui.fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.jalleno.R;
import com.jalleno.promoincloud.app.BaseActivity;
import com.jalleno.promoincloud.app.EICApp;
import com.jalleno.promoincloud.builder.BuilderUtils;
import com.jalleno.promoincloud.domain.model.Activator;
import com.jalleno.promoincloud.domain.repository.api.model.Response;
import com.jalleno.promoincloud.events.BeaconListEvent;
import com.jalleno.promoincloud.ui.adapter.ActivatorListAdapter;
import com.jalleno.promoincloud.util.Utils;
import com.squareup.otto.Subscribe;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;

@SuppressWarnings("FieldCanBeLocal")
public class LiveConsoleFragment extends Fragment {

    /**
     * Argument keys. The page id is stored under "pageID" and later sent as the last parameter of
     * the history request.
     */
    private static final String STORE_ID = "pageID";
    private static final String STORE_IMAGE = "store_image";
    private static final String STORE_NAME = "store_name";
    private static final String STORE_ADDRESS = "store_address";

    @BindView(R.id.tv_visited) public TextView visitedTV;
    @BindView(R.id.ll_no_activators) LinearLayout mNoActivatorsLL;
    @BindView(R.id.tv_store_name) TextView mStoreNameTV;

    /* Fragment views */
    private RecyclerView mRecyclerViewNear;
    private RecyclerView mRecyclerViewVisited;
    private RecyclerView mRecyclerViewNotVisited;
    /**
     * The three adapters stay null until a non-empty history reply arrives, and beacons() checks
     * all three before forwarding anything.
     */
    private ActivatorListAdapter mAdapterNear;
    private ActivatorListAdapter mAdapterVisited;
    private ActivatorListAdapter mAdapterNotVisited;

    /**
     * Loading dialog that both callbacks of the history request dismiss once a reply or failure
     * comes in.
     */
    private ProgressDialog mProgress;

    @BindView(R.id.tv_near) public TextView nearTV;
    @BindView(R.id.tv_not_visited) public TextView notVisitedTV;
    @BindView(R.id.ll_header) LinearLayout headerLL;

    public LiveConsoleFragment() {
    }

    /**
     * Packs the arguments that onCreateView reads: the page id for the request, the image URL
     * handed to every adapter, and the name shown in the header.
     */
    public static LiveConsoleFragment newInstance(int pageID, String urlImage, String storeName, String storeAddress) {
        final LiveConsoleFragment fragment = new LiveConsoleFragment();
        final Bundle args = new Bundle();
        args.putInt(STORE_ID, pageID);
        args.putString(STORE_IMAGE, urlImage);
        args.putString(STORE_NAME, storeName);
        args.putString(STORE_ADDRESS, storeAddress);
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_live_console, container, false);
        ButterKnife.bind(this, view);
        ((BaseActivity) getActivity()).liveConsoleFragmentActive = true;
        // The header takes the builder's primary color and the three section labels take its
        // secondary color. Color.parseColor throws IllegalArgumentException on a string it cannot
        // parse.
        headerLL.setBackgroundColor(Color.parseColor(BuilderUtils.primaryColor));
        nearTV.setBackgroundColor(Color.parseColor(BuilderUtils.secondaryColor));
        visitedTV.setBackgroundColor(Color.parseColor(BuilderUtils.secondaryColor));
        notVisitedTV.setBackgroundColor(Color.parseColor(BuilderUtils.secondaryColor));
        // get item the view
        mRecyclerViewNear = view.findViewById(R.id.rv_activators_near);
        mRecyclerViewVisited = view.findViewById(R.id.rv_activators_visited);
        mRecyclerViewNotVisited = view.findViewById(R.id.rv_activators_not_visited);

        ((BaseActivity) getActivity()).showFooter();
        ((BaseActivity) getActivity()).toggleFooterLiveRollerVisible(false);
        ((BaseActivity) getActivity()).subscribeToProximityEvents(this);

        /**************************** Fragment init *******************************************/
        mStoreNameTV.setText(getArguments().getString(STORE_NAME));

        // Every item gets the same spacing on all four sides, so neighbouring cells end up twice
        // that far apart. With a spacing of 8 px, items sit 16 px from each other and 8 px from
        // the outer edges.
        final int spacingInPixels = getResources().getDimensionPixelSize(R.dimen.spacing);
        RecyclerView.ItemDecoration itemDecorationSpacing = new RecyclerView.ItemDecoration() {

            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                outRect.left = spacingInPixels;
                outRect.right = spacingInPixels;
                outRect.bottom = spacingInPixels;
                outRect.top = spacingInPixels;
            }
        };

        // One decoration instance is shared by all three grids. Each grid gets its own two-column
        // layout manager with vertical scrolling turned off, so a grid never scrolls on its own.
        mRecyclerViewNear.addItemDecoration(itemDecorationSpacing);
        mRecyclerViewNear.setLayoutManager(new CustomGridLayoutManager(getActivity(), 2));
        mRecyclerViewVisited.addItemDecoration(itemDecorationSpacing);
        mRecyclerViewVisited.setLayoutManager(new CustomGridLayoutManager(getActivity(), 2));
        mRecyclerViewNotVisited.addItemDecoration(itemDecorationSpacing);
        mRecyclerViewNotVisited.setLayoutManager(new CustomGridLayoutManager(getActivity(), 2));

        // The history request runs asynchronously with the app-wide store and user ids plus this
        // page's id. Both callbacks return early once the fragment is detached, because getString,
        // getContext and getArguments need it attached.
        EICApp.getAppRestClient().getPicAPI().getActivatorHistory(EICApp.storeID, EICApp.userID, getArguments().getInt(STORE_ID))
                .enqueue(new Callback<Response<List<Activator>>>() {

                    @Override
                    public void onResponse(Call<Response<List<Activator>>> call, retrofit2.Response<Response<List<Activator>>> response) {
                        if (!isAdded()) return;
                        mProgress.dismiss();
                        // Only a body whose code equals EICApp.HTTP_CREATED counts as success. A
                        // null body or any other code falls through to the error toast.
                        if (response.body() != null && response.body().getCode() == EICApp.HTTP_CREATED) {
                            // The three adapters all get the same list and image URL and differ
                            // only in their ActivatorType.
                            if (response.body().getData().size() > 0) {
                                // set the adapter
                                mAdapterNear = new ActivatorListAdapter(response.body().getData(),
                                        getArguments().getString(STORE_IMAGE),
                                        ActivatorListAdapter.ActivatorType.NEAR, LiveConsoleFragment.this,
                                        getActivity());
                                mAdapterVisited = new ActivatorListAdapter(response.body().getData(),
                                        getArguments().getString(STORE_IMAGE),
                                        ActivatorListAdapter.ActivatorType.VISITED, LiveConsoleFragment.this,
                                        getActivity());
                                mAdapterNotVisited = new ActivatorListAdapter(response.body().getData(),
                                        getArguments().getString(STORE_IMAGE),
                                        ActivatorListAdapter.ActivatorType.NOT_VISITED,
                                        LiveConsoleFragment.this, getActivity());
                                mRecyclerViewNear.setAdapter(mAdapterNear);
                                mRecyclerViewVisited.setAdapter(mAdapterVisited);
                                mRecyclerViewNotVisited.setAdapter(mAdapterNotVisited);
                            } else {
                                // An empty list replaces all three grids with the no-activators
                                // panel.
                                mNoActivatorsLL.setVisibility(View.VISIBLE);
                                mRecyclerViewNear.setVisibility(View.GONE);
                                mRecyclerViewVisited.setVisibility(View.GONE);
                                mRecyclerViewNotVisited.setVisibility(View.GONE);
                            }
                        } else {
                            Toast.makeText(getContext(), getString(R.string.page_error), Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onFailure(Call<Response<List<Activator>>> call, Throwable t) {
                        if (!isAdded()) return;
                        mProgress.dismiss();
                        Toast.makeText(getContext(), getString(R.string.page_error), Toast.LENGTH_SHORT).show();
                    }
                });

        mProgress = Utils.createProgressDialog(getActivity(), getString(R.string.loading));

        return view;
    }

    /**
     * Grid layout with vertical scrolling switched off. The constructor clears isScrollEnabled, so
     * canScrollVertically returns false for every instance built here.
     */
    public class CustomGridLayoutManager extends GridLayoutManager {

        private boolean isScrollEnabled = true;

        public CustomGridLayoutManager(Context context, int spanCount) {
            super(context, spanCount);
            isScrollEnabled = false;
        }

        @Override
        public boolean canScrollVertically() {
            // Scrolling needs both the flag and the base class to allow it.
            return isScrollEnabled && super.canScrollVertically();
        }
    }

    /**
     * Receives each beacon list from the proximity subscription and ignores it entirely while the
     * fragment is detached. The list is cached in the adapter's static field even before any
     * adapter exists. It reaches the adapters only after all three have been built.
     */
    @Subscribe
    public void beacons(BeaconListEvent event) {
        if (!isAdded()) {
            return;
        }

        ActivatorListAdapter.sLastBeaconList = event.beacons;

        if (mAdapterNear != null && mAdapterVisited != null && mAdapterNotVisited != null) {
            mAdapterNear.updateBeacons(event.beacons);
            mAdapterVisited.updateBeacons(event.beacons);
            mAdapterNotVisited.updateBeacons(event.beacons);
        }
    }
}

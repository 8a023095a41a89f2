/*
 * Shows the store list in a RecyclerView and loads it page by page from the stores API.
 * onCreateView asks for the first PAGING_SIZE stores at offset 0 and builds the adapter from the
 * reply. A scroll listener then calls requestData each time the end of the list comes into view,
 * and each later page is appended to that same adapter. mLoading and mNoMoreData are shared by the
 * listener and the callbacks, so only one page request runs at a time and paging stops once an
 * empty page returns. Both requests use the device's last known location, or a fixed coordinate
 * when none is known.
 */
package com.jalleno.promoincloud.ui.fragment;

import android.app.ProgressDialog;
import android.graphics.Color;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;

import app.Config;

import com.github.clans.fab.FloatingActionMenu;
import com.google.android.gms.maps.model.LatLng;
import com.jalleno.R;
import com.jalleno.promoincloud.app.EICApp;
import com.jalleno.promoincloud.builder.BuilderUtils;
import com.jalleno.promoincloud.domain.model.v2.StoreV2;
import com.jalleno.promoincloud.domain.repository.api.model.Response;
import com.jalleno.promoincloud.ui.adapter.StoreListAdapter;

import io.nlopez.smartlocation.SmartLocation;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;

public class StoreListFragment extends Fragment {

    private RecyclerView mRecyclerView;
    private StoreListAdapter mAdapter;
    private LinearLayoutManager mLayoutManager;

    /**
     * Number of stores asked for per request; the first load and every later page both use it as
     * the page size.
     */
    private final int PAGING_SIZE = 50;
    /**
     * These three values are read again on each downward scroll to decide whether the end of the
     * list is on screen.
     */
    private int mVisibleItemCount;
    private int mTotalItemCount;
    private int mPastVisiblesItems;

    /**
     * True while no page request is pending. It is cleared just before requestData and set again
     * once that request answers or fails.
     */
    private boolean mLoading = true;
    /**
     * Set once a page request returns an empty list; from then on the scroll listener makes no
     * more requests.
     */
    private boolean mNoMoreData = false;

    /**
     * Holds whichever dialog showProgress made last; the callbacks dismiss this one.
     */
    private ProgressDialog mProgress;

    public StoreListFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_store_list, container, false);

        mRecyclerView = view.findViewById(R.id.rv_stores);
        mRecyclerView.setHasFixedSize(true);

        // BuilderUtils.primaryColor must be a color string that Color.parseColor accepts, such as
        // "#RRGGBB", or it throws IllegalArgumentException.
        mRecyclerView.setBackgroundColor(Color.parseColor(BuilderUtils.primaryColor));

        mLayoutManager = new LinearLayoutManager(getContext());
        mRecyclerView.setLayoutManager(mLayoutManager);

        // The category menu belongs to the parent fragment, so this cast needs the fragment to be
        // hosted inside a MainFragment; the menu is moved to the right edge and shown.
        if (!BuilderUtils.categories.isEmpty()) {
            // Show categories menu
            FloatingActionMenu menuFab = ((MainFragment) getParentFragment()).getMenuFab();
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) menuFab.getLayoutParams();
            params.removeRule(RelativeLayout.ALIGN_PARENT_LEFT);
            params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            menuFab.setVisibility(View.VISIBLE);
            menuFab.setLayoutParams(params);
        }

        LatLng currentLocation = getLastLocation();
        if (currentLocation == null) {
            // Fixed fallback coordinate used when no last location is known, so the request can
            // still be made.
            currentLocation = new LatLng(41.902783, 12.496366);
        }

        // First page: offset 0 and PAGING_SIZE items; requestData makes the same call with a later
        // offset.
        EICApp.getAppRestClient().getPicAPI().getStores(Config.LANGUAGE, EICApp.storeID, currentLocation.latitude,
                currentLocation.longitude, 100000000, 0, PAGING_SIZE).enqueue(new Callback<Response<List<StoreV2>>>() {
            @Override
            public void onResponse(Call<Response<List<StoreV2>>> call, retrofit2.Response<Response<List<StoreV2>>> response) {
                // The reply can arrive after the fragment is detached, when getActivity and
                // getString no longer work, so it is dropped.
                if (!isAdded()) return;
                if (response.body() == null) {
                    // A reply without a body is handled as a failure, so the dialog is dismissed
                    // and the error toast shown.
                    onFailure(call, null);
                    return;
                }
                mProgress.dismiss();
                // The adapter exists only after this first reply; the scroll listener and
                // requestData both use mAdapter, and later pages are appended to it rather than
                // replacing it.
                mAdapter = new StoreListAdapter(response.body().getData(), getActivity(), StoreListAdapter.ListType.LIST_STORES);
                mRecyclerView.setAdapter(mAdapter);
            }

            @Override
            public void onFailure(Call<Response<List<StoreV2>>> call, Throwable t) {
                if (!isAdded()) return;
                mProgress.dismiss();
                Toast.makeText(getContext(), getString(R.string.page_error), Toast.LENGTH_SHORT).show();
            }
        });

        // Retrofit on Android runs callbacks on the main thread, so no callback can run before
        // this method returns, and mProgress is set by then.
        showProgress();

        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener(){
            @Override
            public void onScrolled(RecyclerView recyclerView,
                                   int dx, int dy){
                // Only downward scrolls (positive dy) can reach the end of the list, so other
                // scroll events are ignored.
                if(dy > 0) {
                    mVisibleItemCount = mLayoutManager.getChildCount();
                    mTotalItemCount = mLayoutManager.getItemCount();
                    mPastVisiblesItems = mLayoutManager.findFirstVisibleItemPosition();

                    // Paging is skipped while a request is pending, after an empty page, and while
                    // the adapter's category filter is anything other than "default".
                    if (mLoading && !mNoMoreData &&
                            mAdapter.getCategoryFiltered().equals("default")) {
                        // Example: with 10 rows on screen, the first visible at position 40 and 50
                        // items in total, 10 + 40 >= 50, so the next page is asked for with offset
                        // 50 and size 50.
                        if ( (mVisibleItemCount + mPastVisiblesItems) >= mTotalItemCount) {
                            showProgress();
                            // Cleared before the request is sent, so further scroll events during
                            // the request cannot start a second one.
                            mLoading = false;
                            requestData(mTotalItemCount, PAGING_SIZE);
                        }
                    }
                }
            }
        });

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    public StoreListAdapter getAdapter() {
        return mAdapter;
    }

    /**
     * Loads one more page at the given offset and appends its stores to the adapter built by the
     * first load. mLoading is set back to true on both answer and failure, so paging can resume.
     */
    private void requestData(int offset, int pageSize) {
        LatLng currentLocation = getLastLocation();
        if (currentLocation == null) {
            currentLocation = new LatLng(41.902783, 12.496366);
        }

        EICApp.getAppRestClient().getPicAPI().getStores(Config.LANGUAGE, EICApp.storeID, currentLocation.latitude,
                currentLocation.longitude, 100000000, offset, pageSize).enqueue(new Callback<Response<List<StoreV2>>>() {
            @Override
            public void onResponse(Call<Response<List<StoreV2>>> call, retrofit2.Response<Response<List<StoreV2>>> response) {
                if (response.body() == null) {
                    onFailure(call, null);
                    return;
                }
                if (!isAdded()) return;
                mProgress.dismiss();
                // Reopens paging for the next scroll to the end.
                mLoading = true;

                // An empty page marks the end of the data; nothing is appended and no further page
                // is asked for.
                if (response.body().getData().size() == 0) {
                    mNoMoreData = true;
                    return;
                }

                for (StoreV2 store : response.body().getData()) {
                    mAdapter.appendStore(store);
                }
            }

            @Override
            public void onFailure(Call<Response<List<StoreV2>>> call, Throwable t) {
                // Reset before the isAdded check, so the flag is restored even when the fragment
                // is gone.
                mLoading = true;
                if (!isAdded()) return;
                mProgress.dismiss();
                Toast.makeText(getContext(), getString(R.string.page_error), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Returns the last location SmartLocation knows, without starting a new fix. It returns null
     * when there is none, and both callers then use the fallback coordinate.
     */
    private LatLng getLastLocation() {
        Location location = SmartLocation.with(getActivity()).location().getLastLocation();

        if (location != null) {
            return new LatLng(location.getLatitude(), location.getLongitude());
        }

        return null;
    }

    private void showProgress() {
        // Each call makes a new dialog and replaces the reference in mProgress.
        mProgress = new ProgressDialog(getActivity());
        mProgress.setMessage(getString(R.string.progress_dialog));
        mProgress.show();
        // Back can cancel the dialog, but a touch outside it cannot.
        mProgress.setCancelable(true);
        mProgress.setCanceledOnTouchOutside(false);
    }

}

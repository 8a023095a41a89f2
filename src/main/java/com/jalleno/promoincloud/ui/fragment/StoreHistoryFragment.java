/*
 * Shows the user's store history as a paged list. onCreateView requests the first fifty stores and
 * fills a StoreListAdapter with them, or shows the empty-history layout when none come back. A
 * scroll listener notices when the last item comes into view and calls requestData for the next
 * page, starting at the current item count, and the results are inserted at that offset. mLoading
 * blocks a second page request until the previous one ends, mNoMoreData stops paging after an
 * empty page, and a progress dialog covers each request.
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
import android.widget.LinearLayout;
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

public class StoreHistoryFragment extends Fragment {

    /**
     * Made again by every showProgress call; the callbacks dismiss whichever dialog is current.
     */
    private ProgressDialog mProgress;

    private RecyclerView mRecyclerView;
    private StoreListAdapter mAdapter;
    private LinearLayoutManager mLayoutManager;
    private int mPastVisiblesItems, mVisibleItemCount, mTotalItemCount;
    private LinearLayout mNoHistoryLL;

    /**
     * Number of stores per request, for the first page and for each later page.
     */
    private final int PAGING_SIZE = 50;

    /**
     * True while no page request is in flight; the scroll listener clears it when it asks for
     * more, and both page callbacks set it back.
     */
    private boolean mLoading = true;
    /**
     * Set once a page comes back empty; after that, scrolling requests nothing more.
     */
    private boolean mNoMoreData = false;

    public StoreHistoryFragment() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_store_history, container, false);
        mRecyclerView = v.findViewById(R.id.rv_stores);
        mRecyclerView.setHasFixedSize(true);

        /**
         * Set background color to the view
         */
        mRecyclerView.setBackgroundColor(Color.parseColor(BuilderUtils.primaryColor));

        mNoHistoryLL = v.findViewById(R.id.ll_no_history);

        // When categories exist, the parent MainFragment's floating menu is moved from the left
        // edge to the right edge and shown; the casts need that parent and a RelativeLayout
        // placement.
        if (!BuilderUtils.categories.isEmpty()) {
            FloatingActionMenu menu = ((MainFragment) getParentFragment()).getMenuFab();

            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) menu.getLayoutParams();
            params.removeRule(RelativeLayout.ALIGN_PARENT_LEFT);
            params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            menu.setVisibility(View.VISIBLE);

            menu.setLayoutParams(params);
        }

        // Setup layout manager
        mLayoutManager = new LinearLayoutManager(getContext());
        mRecyclerView.setLayoutManager(mLayoutManager);

        // First page: offset 0, PAGING_SIZE items. Retrofit delivers the answer on the main thread
        // after onCreateView returns, so the showProgress call below has already set mProgress by
        // then.
        Call<Response<List<StoreV2>>> call = EICApp.getAppRestClient().getPicAPI().getHistory(Config.LANGUAGE, EICApp.storeID, EICApp.userID, 0, PAGING_SIZE);
        call.enqueue(new Callback<Response<List<StoreV2>>>() {
            @Override
            public void onResponse(Call<Response<List<StoreV2>>> call, retrofit2.Response<Response<List<StoreV2>>> response) {
                if (!isAdded()) return;
                // A null body, such as from an error status, is handled as a failure: the dialog
                // is dismissed and a toast shown.
                if (response.body() == null) {
                    onFailure(call, null);
                    return;
                }
                mProgress.dismiss();

                // The adapter is created only when the first page has data; with none, the
                // empty-history layout replaces the list.
                if (response.body().getData().size() > 0) {
                    mAdapter = new StoreListAdapter(response.body().getData(), getActivity(), StoreListAdapter.ListType.LIST_HISTORY);
                    mRecyclerView.setAdapter(mAdapter);
                } else {
                    mNoHistoryLL.setVisibility(View.VISIBLE);
                    mRecyclerView.setVisibility(View.GONE);
                }
            }

            @Override
            public void onFailure(Call<Response<List<StoreV2>>> call, Throwable t) {
                if (!isAdded()) return;
                mProgress.dismiss();
                Toast.makeText(getContext(), getString(R.string.page_error), Toast.LENGTH_SHORT).show();
            }
        });

        showProgress();

        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Only a downward scroll can reach the end of the list.
                if (dy > 0) //check for scroll down
                {
                    mVisibleItemCount = mLayoutManager.getChildCount();
                    mTotalItemCount = mLayoutManager.getItemCount();
                    mPastVisiblesItems = mLayoutManager.findFirstVisibleItemPosition();

                    // Pages more only while no request is in flight, more data may exist and the
                    // adapter shows the "default" category; mAdapter comes from the first page's
                    // response.
                    if (mLoading && !mNoMoreData && mAdapter.getCategoryFiltered().equals("default")) {
                        // The end is reached when the first visible position plus the visible
                        // count covers the total: with 50 items, first visible 42 and 8 shown, 42
                        // + 8 = 50 requests offset 50.
                        if ((mVisibleItemCount + mPastVisiblesItems) >= mTotalItemCount) {
                            showProgress();
                            // Cleared before the request so scroll events during the wait send no
                            // second request.
                            mLoading = false;
                            requestData(mTotalItemCount, PAGING_SIZE);
                        }
                    }
                }
            }
        });

        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    public StoreListAdapter getAdapter() {
        return mAdapter;
    }

    private LatLng getLastLocation() {
        LatLng latLng = null;
        Location lastLocation = SmartLocation.with(getActivity()).location().getLastLocation();

        if (lastLocation != null) {
            latLng = new LatLng(lastLocation.getLatitude(), lastLocation.getLongitude());
        }

        return latLng;
    }

    /**
     * Each call creates and shows a new dialog; Back can cancel it, but a touch outside cannot.
     */
    private void showProgress() {
        mProgress = new ProgressDialog(getActivity());
        mProgress.setMessage(getString(R.string.progress_dialog));
        mProgress.show();
        mProgress.setCancelable(true);
        mProgress.setCanceledOnTouchOutside(false);
    }

    /**
     * offset counts items, not pages; the results are inserted from that position.
     */
    private void requestData(final int offset, final int pageSize) {
        // The same history call as the first page, with the given offset and page size.
        Call<Response<List<StoreV2>>> call = EICApp.getAppRestClient().getPicAPI().getHistory(Config.LANGUAGE, EICApp.storeID, EICApp.userID, offset, pageSize);
        call.enqueue(new Callback<Response<List<StoreV2>>>() {
            @Override
            public void onResponse(Call<Response<List<StoreV2>>> call, retrofit2.Response<Response<List<StoreV2>>> response) {
                // A null body goes to onFailure, which also sets mLoading back so that a later
                // scroll can try again.
                if (response.body() == null) {
                    onFailure(call, null);
                    return;
                }
                if (!isAdded()) return;
                mProgress.dismiss();
                // Paging is enabled again before inserting; this callback and the scroll listener
                // both run on the main thread, so no scroll is handled in between.
                mLoading = true;

                int pos = offset;
                // An empty page ends paging; otherwise the stores go in at consecutive positions
                // from offset, so offset 50 with 3 stores puts them at 50, 51 and 52.
                if (response.body().getData().size() == 0) {
                    mNoMoreData = true;
                } else {
                    for (StoreV2 store : response.body().getData()) {
                        mAdapter.addItem(pos++, store);
                    }
                }
            }

            @Override
            public void onFailure(Call<Response<List<StoreV2>>> call, Throwable t) {
                // Set before the isAdded check, so paging is enabled again even if the fragment is
                // gone.
                mLoading = true;
                if (!isAdded()) return;
                mProgress.dismiss();
                Toast.makeText(getContext(), getString(R.string.error_downloading_stores), Toast.LENGTH_SHORT).show();
            }
        });
    }

}

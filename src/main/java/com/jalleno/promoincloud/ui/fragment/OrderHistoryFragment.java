/*
 * Shows the current user's order history for the current store in a RecyclerView coloured with the
 * builder's primary colour. onCreateView sets up the views, shows the activity footer and starts
 * an asynchronous Retrofit call with EICApp.userID and EICApp.storeID. It then creates the
 * progress dialog. The callback dismisses the dialog, drops the result when the fragment is no
 * longer added, and then shows either the empty-history text, an OrderHistoryAdapter over the
 * orders, or a network error toast.
 */
package com.jalleno.promoincloud.ui.fragment;

import android.app.ProgressDialog;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jalleno.R;
import com.jalleno.promoincloud.app.BaseActivity;
import com.jalleno.promoincloud.app.EICApp;
import com.jalleno.promoincloud.app.OrderManagement;
import com.jalleno.promoincloud.builder.BuilderUtils;
import com.jalleno.promoincloud.domain.model.Order;
import com.jalleno.promoincloud.domain.repository.api.model.Response;
import com.jalleno.promoincloud.ui.adapter.OrderHistoryAdapter;
import com.jalleno.promoincloud.util.Utils;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;

public class OrderHistoryFragment extends Fragment {

    private RecyclerView mRecyclerView;
    private LinearLayoutManager mLayoutManager;

    private OrderHistoryAdapter mAdapter;

    private ProgressDialog mProgress;

    private RelativeLayout mOrdersRL;
    private TextView mNoOrdersTV;

    private final int PAGING_SIZE = 50;

    private boolean mLoading = true;
    private int mPastVisiblesItems, mVisibleItemCount, mTotalItemCount;
    private boolean mNoMoreData = false;

    public static OrderHistoryFragment newInstance() {
        return new OrderHistoryFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_order_history, container, false);

        mOrdersRL = view.findViewById(R.id.rl_orders);
        // Color.parseColor throws IllegalArgumentException when primaryColor is not a valid colour
        // string.
        mOrdersRL.setBackgroundColor(Color.parseColor(BuilderUtils.primaryColor));
        mNoOrdersTV = view.findViewById(R.id.tv_no_orders);

        mRecyclerView = view.findViewById(R.id.rv_orders);

        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setBackgroundColor(Color.parseColor(BuilderUtils.primaryColor));

        mLayoutManager = new LinearLayoutManager(getContext());
        mRecyclerView.setLayoutManager(mLayoutManager);

        ((BaseActivity)getActivity()).showFooter();

        // Retrofit on Android delivers enqueue callbacks on the main thread, and this method also
        // runs there. So mProgress, assigned below, is already set when either callback runs.
        OrderManagement.getInstance().getRestClient().getOMAPI().getOrderHistory(EICApp.userID, EICApp.storeID).enqueue(new Callback<Response<List<Order>>>() {
            @Override
            public void onResponse(Call<Response<List<Order>>> call, retrofit2.Response<Response<List<Order>>> response) {
                // The dialog is dismissed before the isAdded check, so it closes even when the
                // result is discarded.
                mProgress.dismiss();
                // The user may have left the history while the call ran.
                if (!isAdded()) return;
                // This checks the API code inside the body, not the HTTP status; a missing body
                // (a non-2xx answer) or any code other than HTTP_OK shows the network error toast.
                if(response.body() != null && response.body().getCode() == EICApp.HTTP_OK) {
                    List<Order> orders = response.body().getData();
                    // An empty list hides the RecyclerView and shows the no-orders text; no
                    // adapter is created in that case.
                    if(orders.size() == 0) {
                        mNoOrdersTV.setVisibility(View.VISIBLE);
                        mRecyclerView.setVisibility(View.GONE);
                    } else {
                        mAdapter = new OrderHistoryAdapter(orders, getActivity());
                        mRecyclerView.setAdapter(mAdapter);
                    }

                } else {
                    Toast.makeText(getActivity(), getActivity().getString(R.string.network_error), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<Response<List<Order>>> call, Throwable t) {
                // A failed call, such as no connection, also closes the dialog before the same
                // added-state check.
                mProgress.dismiss();
                if (!isAdded()) return;
                Toast.makeText(getActivity(), getActivity().getString(R.string.network_error), Toast.LENGTH_SHORT).show();
            }
        });

        // The dialog is created only after the call is queued, which the main-thread callback
        // order above allows.
        mProgress = Utils.createProgressDialog(getActivity(), getString(R.string.loading));

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * Returns null until a non-empty history has arrived, and stays null for an empty history or a
     * failed call.
     */
    public OrderHistoryAdapter getAdapter() {
        return mAdapter;
    }
}

/*
 * Shows the activators of one store in a two-column grid, under a header with the store's image
 * and name. newInstance packs the page id and store details into the argument bundle, and
 * onCreateView reads them back. It then queues a request to the pic API for EICApp.storeID,
 * EICApp.userID and that page id, and shows a cancelable progress dialog. The reply sets an
 * ActivatorListAdapter, swaps the grid for the no-activators panel, or shows a page_error toast.
 */
package com.jalleno.promoincloud.ui.fragment;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jalleno.R;
import com.jalleno.promoincloud.app.EICApp;
import com.jalleno.promoincloud.builder.BuilderUtils;
import com.jalleno.promoincloud.domain.model.Activator;
import com.jalleno.promoincloud.domain.repository.api.model.Response;
import com.jalleno.promoincloud.ui.adapter.ActivatorListAdapter;
import com.jalleno.promoincloud.util.CircleTransform;
import com.squareup.picasso.Picasso;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;

public class ActivatorListFragment extends Fragment {
    /**
     * Argument keys written by newInstance; note that the page id is stored under "pageID".
     */
    private static final String STORE_IMAGE = "store_image";
    private static final String STORE_NAME = "store_name";
    private static final String STORE_ADDRESS = "store_address";
    private static final String STORE_ID = "pageID";

    private ProgressDialog mProgress;
    private RecyclerView mRecyclerView;
    private LinearLayoutManager mLayoutManager;
    private ActivatorListAdapter mAdapter;
    private LinearLayout mDescriptionPanelLL;
    private LinearLayout mNoActivatorsLL;

    /**
     * Sets the arguments that onCreateView needs. onCreateView calls getArguments() without a null
     * check, so an instance made with the bare constructor throws there.
     */
    public static ActivatorListFragment newInstance(int pageID, String storeImage, String storeName, String storeAddress) {
        ActivatorListFragment fragment = new ActivatorListFragment();
        Bundle args = new Bundle();
        args.putInt(STORE_ID, pageID);
        args.putString(STORE_IMAGE, storeImage);
        args.putString(STORE_NAME, storeName);
        args.putString(STORE_ADDRESS, storeAddress);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_beacon_list, container, false);

        LinearLayout header_ll = view.findViewById(R.id.ll_header);
        // Color.parseColor throws IllegalArgumentException for an unrecognised primaryColor, which
        // fails the view creation.
        header_ll.setBackgroundColor(Color.parseColor(BuilderUtils.primaryColor));

        mDescriptionPanelLL = view.findViewById(R.id.ll_description_panel);
        mNoActivatorsLL = view.findViewById(R.id.ll_no_activators);

        ImageView mStoreImage = view.findViewById(R.id.iv_store_image);
        // Picasso loads the store image asynchronously, and CircleTransform crops it into a circle
        // before it is set on the view.
        Picasso.with(getActivity()).load(getArguments().getString(STORE_IMAGE))
                .transform(new CircleTransform()).into(mStoreImage);

        TextView mStoreName = view.findViewById(R.id.tv_store_name);
        mStoreName.setText(getArguments().getString(STORE_NAME));

        mRecyclerView = view.findViewById(R.id.rv_activators);
        // Tells the RecyclerView that its own size does not depend on adapter content, so content
        // changes skip relaying out the RecyclerView itself.
        mRecyclerView.setHasFixedSize(true);
        // A GridLayoutManager with 2 spans. The LinearLayoutManager-typed field accepts it because
        // GridLayoutManager extends that class.
        mLayoutManager = new GridLayoutManager(getActivity(), 2);
        mRecyclerView.setLayoutManager(mLayoutManager);

        getArguments().getInt(STORE_ID);

        // The request is queued before showProgress runs, yet mProgress is set in time. Retrofit
        // posts the callback to the main thread, which cannot run it until onCreateView has
        // returned.
        EICApp.getAppRestClient().getPicAPI().getActivatorHistory(EICApp.storeID, EICApp.userID, getArguments().getInt(STORE_ID)).enqueue(new Callback<com.jalleno.promoincloud.domain.repository.api.model.Response<List<Activator>>>() {

            @Override
            public void onResponse(Call<com.jalleno.promoincloud.domain.repository.api.model.Response<List<Activator>>> call,
                                   retrofit2.Response<com.jalleno.promoincloud.domain.repository.api.model.Response<List<Activator>>> response) {
                // A reply arriving after the fragment has left its activity, for example after the
                // dialog was cancelled, returns here because getString would then throw.
                if (!isAdded()) return;
                mProgress.dismiss();
                // Success here means a non-null body with an application code of
                // EICApp.HTTP_CREATED. Anything else, including the null body from a non-2xx
                // status, shows the page_error toast.
                if (response.body() != null && response.body().getCode() == EICApp.HTTP_CREATED) {

                    // getData() must be non-null on success, because size() is called on it
                    // directly.
                    if (response.body().getData().size() > 0) {
                        mAdapter = new ActivatorListAdapter(response.body().getData(), getArguments().getString(STORE_IMAGE),
                                ActivatorListAdapter.ActivatorType.ALL, null, getActivity());
                        mRecyclerView.setAdapter(mAdapter);
                    } else {
                        // With no activators, the empty panel replaces both the grid and the
                        // description panel.
                        mNoActivatorsLL.setVisibility(View.VISIBLE);
                        mRecyclerView.setVisibility(View.GONE);
                        mDescriptionPanelLL.setVisibility(View.GONE);
                    }

                } else {
                    // On error the grid gets no adapter and no empty panel is shown, so only the
                    // header and description panel remain.
                    Toast.makeText(getContext(),
                            getString(R.string.page_error),
                            Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<com.jalleno.promoincloud.domain.repository.api.model.Response<List<Activator>>> call, Throwable t) {
                if (!isAdded()) return;
                mProgress.dismiss();
                Toast.makeText(getContext(),
                        getString(R.string.page_error),
                        Toast.LENGTH_SHORT).show();
            }
        });

        showProgress();
        return view;
    }

    // Cancelling the progress dialog leaves the screen
    private void showProgress() {
        // Indeterminate and cancelable, so Back cancels it and triggers the listener below instead
        // of waiting for the reply.
        mProgress = ProgressDialog.show( getActivity(), "",
                getString(R.string.progress_dialog), true, true, new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        // The queued request keeps running; when it answers, its callback is
                        // stopped by the isAdded checks once the fragment is gone.
                        getActivity().onBackPressed();
                    }
                });
    }
}

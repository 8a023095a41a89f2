/*
 * Shows a horizontal strip of nearby beacons on a translucent bar in the builder's primary color,
 * or a message saying why none can be shown. It listens for beacon, Bluetooth and location events
 * through the proximity subscription on the host BaseActivity and keeps the two radio flags. Every
 * event re-renders the strip through notifyBeacons. Tapping the bar asks the activity to turn on
 * Bluetooth first, then location.
 */
package com.jalleno.promoincloud.ui.fragment;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PointF;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.LinearSmoothScroller;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.jalleno.R;
import com.jalleno.promoincloud.app.BaseActivity;
import com.jalleno.promoincloud.app.EICApp;
import com.jalleno.promoincloud.builder.BuilderUtils;
import com.jalleno.promoincloud.domain.model.Beacon;
import com.jalleno.promoincloud.events.BeaconListEvent;
import com.jalleno.promoincloud.events.BluetoothEvent;
import com.jalleno.promoincloud.events.LocationEvent;
import com.jalleno.promoincloud.ui.adapter.LiveRollerAdapter;
import com.jalleno.promoincloud.util.BeaconUtil;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.List;

public class LiveRollerFragment extends Fragment implements View.OnClickListener {

    private static int REFRESH_INTERVAL = 4000;

    @BindView(R.id.rl_live_roller) RelativeLayout mLiveRollerRL;
    @BindView(R.id.rv_live_roller) RecyclerView mRecyclerView;
    @BindView(R.id.tv_no_beacons) TextView mNoBeaconsTV;

    /* Fragment views */
    private LiveRollerAdapter mAdapter;

    /**
     * Both flags start false, so the strip shows the Bluetooth message until the first Bluetooth
     * and location events arrive.
     */
    public boolean mLocationEnabled = false;
    public boolean mBluetoothEnabled = false;

    public LiveRollerFragment() {
    }

    public static LiveRollerFragment newInstance() {
        return new LiveRollerFragment();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_live_roller, container, false);
        ButterKnife.bind(this, view);

        /**************************** Background color *******************************************/
        mLiveRollerRL.setBackgroundColor(Color.parseColor(BuilderUtils.primaryColor));
        // The bar is drawn at 80% opacity over the content beneath it.
        mLiveRollerRL.setAlpha(0.8f);

        /**************************** RecyclerView *******************************************/
        mRecyclerView.setLayoutManager(new CustomLinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));

        // set the adapter
        mAdapter = new LiveRollerAdapter(mRecyclerView, getActivity());
        mRecyclerView.setAdapter(mAdapter);
        mLiveRollerRL.setOnClickListener(this);

        ((BaseActivity) getActivity()).subscribeToProximityEvents(this);

        return view;
    }

    /**
     * Linear layout manager whose smooth scrolls run at a fixed time per inch rather than
     * LinearSmoothScroller's default speed.
     */
    public class CustomLinearLayoutManager extends LinearLayoutManager {

        private static final float MILLISECONDS_PER_INCH = 100F;

        public CustomLinearLayoutManager(Context context) {
            super(context);
        }

        public CustomLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
            super(context, orientation, reverseLayout);
        }

        public CustomLinearLayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
            super(context, attrs, defStyleAttr, defStyleRes);
        }

        @Override
        public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position) {
            // Each call builds a new scroller aimed at the requested position, taking its
            // direction from this manager's own scroll vector.
            LinearSmoothScroller smoothScroller = new LinearSmoothScroller(recyclerView.getContext()) {
                @Override
                public PointF computeScrollVectorForPosition(int targetPosition) {
                    return CustomLinearLayoutManager.this.computeScrollVectorForPosition(targetPosition);
                }

                // Controls the smooth scroll speed
                @Override
                protected float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {
                    // Returns milliseconds per pixel. An inch spans densityDpi pixels, so one inch
                    // always takes 100 ms. At 480 dpi that is about 0.21 ms per pixel, so 960
                    // pixels take about 200 ms.
                    return MILLISECONDS_PER_INCH/displayMetrics.densityDpi;
                }

            };
            smoothScroller.setTargetPosition(position);
            startSmoothScroll(smoothScroller);
        }
    }

    /**
     * Decides what the strip shows by checking, in order: Bluetooth off, then location off on
     * Lollipop and newer, then a null or empty list. Each of these shows its own message and hides
     * the list. Otherwise the ids are resolved to beacons and ids that BeaconUtil doesn't know are
     * dropped. For example, ids "A" and "B" with only "A" known give the adapter a one-item list.
     */
    private void notifyBeacons(String[] beacons) {
        if (!mBluetoothEnabled) {
            mNoBeaconsTV.setText(getString(R.string.bluetooth_error));
            mNoBeaconsTV.setVisibility(View.VISIBLE);
            mRecyclerView.setVisibility(View.GONE);
            return;
        }

        // Below Lollipop the location flag is never checked.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && !mLocationEnabled) {
            mNoBeaconsTV.setText(getString(R.string.enable_location));
            mNoBeaconsTV.setVisibility(View.VISIBLE);
            mRecyclerView.setVisibility(View.GONE);
            return;
        }

        if (beacons == null || beacons.length == 0) {
            mNoBeaconsTV.setText(getString(R.string.no_beacons));
            mNoBeaconsTV.setVisibility(View.VISIBLE);
            mRecyclerView.setVisibility(View.GONE);
        } else {
            mNoBeaconsTV.setVisibility(View.GONE);
            mRecyclerView.setVisibility(View.VISIBLE);
            List<Beacon> beaconList = new ArrayList<>();
            for (String beaconID : beacons) {
                if (BeaconUtil.getBeaconByID(beaconID) != null) {
                    beaconList.add(BeaconUtil.getBeaconByID(beaconID));
                }
            }
            mAdapter.newList(beaconList);
        }
    }

    @Subscribe
    public void beacons(BeaconListEvent event) {
        if (!isAdded()) {
            return;
        }

        notifyBeacons(event.beacons);
    }

    @Subscribe
    public void location(LocationEvent e) {
        // The flag is stored before the attachment check, so the state is kept while detached.
        // When attached, the strip is redrawn from the app's last beacon list.
        mLocationEnabled = e.active;
        if (!isAdded()) {
            return;
        }
        notifyBeacons(EICApp.getLastBeaconList());
    }

    @Subscribe
    public void bluetooth(BluetoothEvent e) {
        mBluetoothEnabled = e.active;
        if (!isAdded()) {
            return;
        }
        notifyBeacons(EICApp.getLastBeaconList());
    }

    @Override
    public void onResume() {
        // Subscribes on every resume, in addition to the subscription made in onCreateView.
        super.onResume();
        ((BaseActivity) getActivity()).subscribeToProximityEvents(LiveRollerFragment.this);
    }

    /**
     * Bluetooth is requested before location, and with both already on a tap does nothing.
     */
    @Override
    public void onClick(View v) {
        if (!mBluetoothEnabled) {
            ((BaseActivity) getActivity()).requestBluetooth();
        } else if (!mLocationEnabled) {
            ((BaseActivity) getActivity()).requestLocation();
        }
    }
}

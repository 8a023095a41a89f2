/*
 * Assigns LiveRollerFragment's three bound views from the inflated layout for ButterKnife and
 * clears them again on unbind.
 */
package com.jalleno.promoincloud.ui.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.jalleno.R;

public class LiveRollerFragment_ViewBinding implements Unbinder {
  private LiveRollerFragment target;

  @UiThread
  public LiveRollerFragment_ViewBinding(LiveRollerFragment target, View source) {
    this.target = target;

    // Each lookup throws if the id is absent from the layout or the view is not of the given type.
    target.mLiveRollerRL = Utils.findRequiredViewAsType(source, R.id.rl_live_roller, "field 'mLiveRollerRL'", RelativeLayout.class);
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.rv_live_roller, "field 'mRecyclerView'", RecyclerView.class);
    target.mNoBeaconsTV = Utils.findRequiredViewAsType(source, R.id.tv_no_beacons, "field 'mNoBeaconsTV'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    LiveRollerFragment target = this.target;
    // The stored target is cleared first, so a repeated unbind throws rather than nulling the
    // fields twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mLiveRollerRL = null;
    target.mRecyclerView = null;
    target.mNoBeaconsTV = null;
  }
}

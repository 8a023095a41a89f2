/*
 * Looks up the seven views RewardsFragment marks with @BindView in a root view and assigns them to
 * its fields. unbind later nulls the same seven fields. The constructor throws as soon as any id
 * is missing or its view is not of the requested class. Only one unbind is allowed per binding.
 */
package com.jalleno.promoincloud.ui.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.jalleno.R;

public class RewardsFragment_ViewBinding implements Unbinder {
  private RewardsFragment target;

  @UiThread
  public RewardsFragment_ViewBinding(RewardsFragment target, View source) {
    this.target = target;

    // The id ll_rewards must resolve to a FrameLayout to match the field's declared type, or this
    // lookup throws.
    target.mMainLayout = Utils.findRequiredViewAsType(source, R.id.ll_rewards, "field 'mMainLayout'", FrameLayout.class);
    target.mRewardsLayout = Utils.findRequiredViewAsType(source, R.id.ll_rewards_data, "field 'mRewardsLayout'", LinearLayout.class);
    target.mNoRewardsTV = Utils.findRequiredViewAsType(source, R.id.tv_no_rewards, "field 'mNoRewardsTV'", TextView.class);
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.rv_rewards, "field 'mRecyclerView'", RecyclerView.class);
    target.mTrophyTV = Utils.findRequiredViewAsType(source, R.id.tv_trophy, "field 'mTrophyTV'", TextView.class);
    target.mAchievementsTV = Utils.findRequiredViewAsType(source, R.id.tv_achievements, "field 'mAchievementsTV'", TextView.class);
    target.mTotalTV = Utils.findRequiredViewAsType(source, R.id.tv_total, "field 'mTotalTV'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    RewardsFragment target = this.target;
    // A second unbind finds the target already cleared and throws instead of nulling fields twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the fields keeps the fragment from holding on to views after they are released.
    target.mMainLayout = null;
    target.mRewardsLayout = null;
    target.mNoRewardsTV = null;
    target.mRecyclerView = null;
    target.mTrophyTV = null;
    target.mAchievementsTV = null;
    target.mTotalTV = null;
  }
}

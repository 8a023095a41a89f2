/*
 * Looks up the four views of a reward row by id in the given root view and stores them in the
 * holder's fields, and clears those fields again on unbind. findRequiredViewAsType fails when an
 * id is missing or its view has another type, and names the field in its message.
 */
package com.jalleno.promoincloud.ui.adapter;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.jalleno.R;
import com.jalleno.promoincloud.ui.view.CustomProgressView;

public class RewardsAdapter$RewardViewHolder_ViewBinding implements Unbinder {
  private RewardsAdapter.RewardViewHolder target;

  @UiThread
  public RewardsAdapter$RewardViewHolder_ViewBinding(RewardsAdapter.RewardViewHolder target,
      View source) {
    this.target = target;

    target.mNameTV = Utils.findRequiredViewAsType(source, R.id.tv_name, "field 'mNameTV'", TextView.class);
    target.mActualTV = Utils.findRequiredViewAsType(source, R.id.tv_actual, "field 'mActualTV'", TextView.class);
    target.mTotalTV = Utils.findRequiredViewAsType(source, R.id.tv_total, "field 'mTotalTV'", TextView.class);
    target.mProgress = Utils.findRequiredViewAsType(source, R.id.progresss, "field 'mProgress'", CustomProgressView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    RewardsAdapter.RewardViewHolder target = this.target;
    // A second unbind finds target already null and throws, so each binding can be cleared only
    // once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mNameTV = null;
    target.mActualTV = null;
    target.mTotalTV = null;
    target.mProgress = null;
  }
}

/*
 * Assigns and clears LiveConsoleFragment's six bound view fields for ButterKnife. The constructor
 * looks each view up by id in the inflated layout, and unbind nulls those fields together with the
 * held fragment.
 */
package com.jalleno.promoincloud.ui.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.jalleno.R;

public class LiveConsoleFragment_ViewBinding implements Unbinder {
  private LiveConsoleFragment target;

  @UiThread
  public LiveConsoleFragment_ViewBinding(LiveConsoleFragment target, View source) {
    this.target = target;

    // findRequiredViewAsType throws if an id is missing from the layout or its view has another
    // type, so the layout and the fields must match.
    target.headerLL = Utils.findRequiredViewAsType(source, R.id.ll_header, "field 'headerLL'", LinearLayout.class);
    target.nearTV = Utils.findRequiredViewAsType(source, R.id.tv_near, "field 'nearTV'", TextView.class);
    target.visitedTV = Utils.findRequiredViewAsType(source, R.id.tv_visited, "field 'visitedTV'", TextView.class);
    target.notVisitedTV = Utils.findRequiredViewAsType(source, R.id.tv_not_visited, "field 'notVisitedTV'", TextView.class);
    target.mNoActivatorsLL = Utils.findRequiredViewAsType(source, R.id.ll_no_activators, "field 'mNoActivatorsLL'", LinearLayout.class);
    target.mStoreNameTV = Utils.findRequiredViewAsType(source, R.id.tv_store_name, "field 'mStoreNameTV'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    LiveConsoleFragment target = this.target;
    // The stored target is cleared first, so a second unbind throws instead of running again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.headerLL = null;
    target.nearTV = null;
    target.visitedTV = null;
    target.notVisitedTV = null;
    target.mNoActivatorsLL = null;
    target.mStoreNameTV = null;
  }
}

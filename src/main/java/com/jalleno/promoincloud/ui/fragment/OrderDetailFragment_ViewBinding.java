/*
 * Looks up the four header TextViews of OrderDetailFragment by id and assigns them to its fields.
 * Each lookup fails when the id is missing or has another type. unbind nulls those fields again
 * and can run only once.
 */
package com.jalleno.promoincloud.ui.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.jalleno.R;

public class OrderDetailFragment_ViewBinding implements Unbinder {
  private OrderDetailFragment target;

  @UiThread
  public OrderDetailFragment_ViewBinding(OrderDetailFragment target, View source) {
    this.target = target;

    target.orderIDTV = Utils.findRequiredViewAsType(source, R.id.tv_detail_order_id, "field 'orderIDTV'", TextView.class);
    target.dateTV = Utils.findRequiredViewAsType(source, R.id.tv_detail_date, "field 'dateTV'", TextView.class);
    target.totalTV = Utils.findRequiredViewAsType(source, R.id.tv_detail_total, "field 'totalTV'", TextView.class);
    target.noteTV = Utils.findRequiredViewAsType(source, R.id.tv_detail_note, "field 'noteTV'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    OrderDetailFragment target = this.target;
    // The first unbind clears target, so any later call on the same binding throws
    // IllegalStateException.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.orderIDTV = null;
    target.dateTV = null;
    target.totalTV = null;
    target.noteTV = null;
  }
}

/*
 * Binds six views of OrderCompleteFragment by id and routes clicks on the continue button to the
 * fragment's onClickContinue. The click goes through ButterKnife's DebouncingOnClickListener,
 * which ignores rapid repeated clicks. unbind nulls the view fields, removes the button's listener
 * and can run only once per binding.
 */
package com.jalleno.promoincloud.ui.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.jalleno.R;

public class OrderCompleteFragment_ViewBinding implements Unbinder {
  private OrderCompleteFragment target;

  /**
   * The continue button is kept so unbind can remove its listener. Otherwise the button would
   * still reference the anonymous listener, and through it the fragment.
   */
  private View continueView;

  @UiThread
  public OrderCompleteFragment_ViewBinding(final OrderCompleteFragment target, View source) {
    this.target = target;

    View view;
    target.orderCompleteTV = Utils.findRequiredViewAsType(source, R.id.tv_order_complete, "field 'orderCompleteTV'", TextView.class);
    target.cartLV = Utils.findRequiredViewAsType(source, R.id.lv_cart, "field 'cartLV'", ListView.class);
    target.totalCartTV = Utils.findRequiredViewAsType(source, R.id.tv_total_cart, "field 'totalCartTV'", TextView.class);
    target.orderIDTV = Utils.findRequiredViewAsType(source, R.id.tv_order_id, "field 'orderIDTV'", TextView.class);
    target.noteLL = Utils.findRequiredViewAsType(source, R.id.ll_note, "field 'noteLL'", LinearLayout.class);
    target.noteTV = Utils.findRequiredViewAsType(source, R.id.tv_note, "field 'noteTV'", TextView.class);
    // The description string is what a failure message reports when the button id is missing from
    // the layout.
    view = Utils.findRequiredView(source, R.id.btn_continue_navigation, "method 'onClickContinue'");
    continueView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickContinue();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    OrderCompleteFragment target = this.target;
    // A second unbind throws, because target was already set to null by the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.orderCompleteTV = null;
    target.cartLV = null;
    target.totalCartTV = null;
    target.orderIDTV = null;
    target.noteLL = null;
    target.noteTV = null;

    // Clearing the listener breaks the link from the view back to the fragment through the
    // captured target.
    continueView.setOnClickListener(null);
    continueView = null;
  }
}

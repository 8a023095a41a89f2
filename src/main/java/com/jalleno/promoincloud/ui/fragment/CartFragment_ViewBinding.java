/*
 * Binds CartFragment's views. The constructor finds the list, the total text, the checkout button
 * and both layouts by ID, failing on any missing or wrongly typed view. It routes checkout clicks
 * to onClickCheckout through a debouncing listener. unbind, allowed once, nulls every bound field
 * and removes the checkout listener.
 */
package com.jalleno.promoincloud.ui.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.jalleno.R;

public class CartFragment_ViewBinding implements Unbinder {
  private CartFragment target;

  /**
   * Held apart from checkoutBTN so that unbind can still clear the listener after the fragment's
   * field is nulled.
   */
  private View checkoutView;

  @UiThread
  public CartFragment_ViewBinding(final CartFragment target, View source) {
    this.target = target;

    View view;
    target.cartLV = Utils.findRequiredViewAsType(source, R.id.lv_cart, "field 'cartLV'", ListView.class);
    target.totalCartTV = Utils.findRequiredViewAsType(source, R.id.tv_total_cart, "field 'totalCartTV'", TextView.class);
    // The checkout button is both a field and a click target, so it is looked up once and then
    // cast. The description names both uses for the error message.
    view = Utils.findRequiredView(source, R.id.btn_cart_checkout, "field 'checkoutBTN' and method 'onClickCheckout'");
    target.checkoutBTN = Utils.castView(view, R.id.btn_cart_checkout, "field 'checkoutBTN'", Button.class);
    checkoutView = view;
    // The debouncing listener ignores further clicks until it re-enables itself on a later
    // main-thread pass, so a quick double tap does not start two product checks.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickCheckout();
      }
    });
    target.cartLL = Utils.findRequiredViewAsType(source, R.id.ll_cart, "field 'cartLL'", LinearLayout.class);
    target.emptyCartLL = Utils.findRequiredViewAsType(source, R.id.ll_empty_cart, "field 'emptyCartLL'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    CartFragment target = this.target;
    // A second unbind throws instead of clearing fields twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.cartLV = null;
    target.totalCartTV = null;
    target.checkoutBTN = null;
    target.cartLL = null;
    target.emptyCartLL = null;

    // Removing the listener drops the button's reference to the fragment, which the anonymous
    // listener holds.
    checkoutView.setOnClickListener(null);
    checkoutView = null;
  }
}

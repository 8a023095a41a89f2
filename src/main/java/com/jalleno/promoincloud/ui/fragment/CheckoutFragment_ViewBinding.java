/*
 * Connects each annotated view field of CheckoutFragment to its view in the inflated layout and
 * wires the location field and confirm button to selectLocation and confirmOrderClick. The
 * constructor must run against the fragment's root view before any field is used; unbind reverses
 * it once, clearing the fields and detaching both click listeners.
 */
package com.jalleno.promoincloud.ui.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.jalleno.R;

public class CheckoutFragment_ViewBinding implements Unbinder {
  /**
   * Cleared by unbind; a null target marks the binding as already released.
   */
  private CheckoutFragment target;

  /**
   * Kept only so unbind can detach the click listener.
   */
  private View locationView;

  private View confirmView;

  @UiThread
  public CheckoutFragment_ViewBinding(final CheckoutFragment target, View source) {
    this.target = target;

    View view;
    // Each lookup throws if the id is absent or the view has another type; the quoted text names
    // the field in that message.
    target.mNameET = Utils.findRequiredViewAsType(source, R.id.et_address_name, "field 'mNameET'", EditText.class);
    target.mSurnameET = Utils.findRequiredViewAsType(source, R.id.et_address_surname, "field 'mSurnameET'", EditText.class);
    view = Utils.findRequiredView(source, R.id.et_location, "field 'locationET' and method 'selectLocation'");
    target.locationET = Utils.castView(view, R.id.et_location, "field 'locationET'", EditText.class);
    locationView = view;
    // Debounced listener, so taps arriving before the main thread's next pass are dropped and
    // selectLocation runs once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.selectLocation();
      }
    });
    target.addressCodeET = Utils.findRequiredViewAsType(source, R.id.et_address_code, "field 'addressCodeET'", EditText.class);
    target.addressCodeLL = Utils.findRequiredViewAsType(source, R.id.ll_address_code, "field 'addressCodeLL'", LinearLayout.class);
    target.noteLL = Utils.findRequiredViewAsType(source, R.id.ll_note, "field 'noteLL'", LinearLayout.class);
    target.noteET = Utils.findRequiredViewAsType(source, R.id.et_note, "field 'noteET'", EditText.class);
    view = Utils.findRequiredView(source, R.id.btn_confirm_order, "field 'confirmBTN' and method 'confirmOrderClick'");
    target.confirmBTN = Utils.castView(view, R.id.btn_confirm_order, "field 'confirmBTN'", Button.class);
    confirmView = view;
    // Same for the confirm button, which calls confirmOrderClick.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.confirmOrderClick();
      }
    });
    target.scrollView = Utils.findRequiredViewAsType(source, R.id.sv_scroll_view, "field 'scrollView'", ScrollView.class);
    target.descriptionTV = Utils.findRequiredViewAsType(source, R.id.tv_description, "field 'descriptionTV'", TextView.class);
    target.fastCheckoutTV = Utils.findRequiredViewAsType(source, R.id.tv_fast_checkout, "field 'fastCheckoutTV'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    CheckoutFragment target = this.target;
    // A second unbind throws instead of clearing twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mNameET = null;
    target.mSurnameET = null;
    target.locationET = null;
    target.addressCodeET = null;
    target.addressCodeLL = null;
    target.noteLL = null;
    target.noteET = null;
    target.confirmBTN = null;
    target.scrollView = null;
    target.descriptionTV = null;
    target.fastCheckoutTV = null;

    locationView.setOnClickListener(null);
    locationView = null;
    confirmView.setOnClickListener(null);
    confirmView = null;
  }
}

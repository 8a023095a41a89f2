/*
 * Connects AssociationFragment to its inflated layout. The constructor looks up the code field and
 * the two buttons by ID, failing if any is missing. It stores the field on the fragment and routes
 * each button's clicks to the matching fragment handler through debouncing listeners. unbind
 * reverses this once, clearing the fragment field and both listeners.
 */
package com.jalleno.promoincloud.ui.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.jalleno.R;

public class AssociationFragment_ViewBinding implements Unbinder {
  private AssociationFragment target;

  /**
   * Kept so unbind can remove the click listener installed here.
   */
  private View associationCodeView;

  private View associationQRCodeView;

  @UiThread
  public AssociationFragment_ViewBinding(final AssociationFragment target, View source) {
    this.target = target;

    View view;
    target.associationCodeET = Utils.findRequiredViewAsType(source, R.id.et_association_code, "field 'associationCodeET'", EditText.class);
    view = Utils.findRequiredView(source, R.id.btn_association_code, "method 'onClickAssociationCode'");
    associationCodeView = view;
    // ButterKnife's debouncing listener ignores further clicks until it re-enables itself on a
    // later main-thread pass, which damps rapid double taps on the send button.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickAssociationCode();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_association_qrcode, "method 'onClickAssociationQRCode'");
    associationQRCodeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickAssociationQRCode();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    AssociationFragment target = this.target;
    // A second call throws, so unbind may run only once per binding.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.associationCodeET = null;

    // Removing the listeners drops the views' references to the fragment, which the anonymous
    // listeners hold.
    associationCodeView.setOnClickListener(null);
    associationCodeView = null;
    associationQRCodeView.setOnClickListener(null);
    associationQRCodeView = null;
  }
}

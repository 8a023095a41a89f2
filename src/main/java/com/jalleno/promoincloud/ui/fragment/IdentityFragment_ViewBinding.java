/*
 * Connects the five annotated views of IdentityFragment to the views of its inflated layout and
 * releases them again. The constructor looks each one up by id and type and fails when a view is
 * missing or has another type. unbind nulls the same fields and drops the target, so a second call
 * throws.
 */
package com.jalleno.promoincloud.ui.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.CardView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.jalleno.R;

public class IdentityFragment_ViewBinding implements Unbinder {
  private IdentityFragment target;

  @UiThread
  public IdentityFragment_ViewBinding(IdentityFragment target, View source) {
    this.target = target;

    target.associationCodeTV = Utils.findRequiredViewAsType(source, R.id.tv_association_code, "field 'associationCodeTV'", TextView.class);
    target.qrcodeIV = Utils.findRequiredViewAsType(source, R.id.iv_qrcode, "field 'qrcodeIV'", ImageView.class);
    target.associateCV = Utils.findRequiredViewAsType(source, R.id.cv_associate, "field 'associateCV'", CardView.class);
    target.associatedCV = Utils.findRequiredViewAsType(source, R.id.cv_associated, "field 'associatedCV'", CardView.class);
    target.associatedUsernameTV = Utils.findRequiredViewAsType(source, R.id.tv_associated_username, "field 'associatedUsernameTV'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    IdentityFragment target = this.target;
    // The target reference is cleared on the first call, which is what lets this check catch a
    // repeated unbind.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.associationCodeTV = null;
    target.qrcodeIV = null;
    target.associateCV = null;
    target.associatedCV = null;
    target.associatedUsernameTV = null;
  }
}

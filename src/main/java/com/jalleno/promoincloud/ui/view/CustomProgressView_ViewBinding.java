/*
 * ButterKnife binding class that fills the three child view fields of CustomProgressView from the
 * inflated layout and clears them again on unbind.
 */
package com.jalleno.promoincloud.ui.view;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.jalleno.R;

public class CustomProgressView_ViewBinding implements Unbinder {
  private CustomProgressView target;

  @UiThread
  public CustomProgressView_ViewBinding(CustomProgressView target) {
    // The one-argument form looks the views up inside the target itself.
    this(target, target);
  }

  @UiThread
  public CustomProgressView_ViewBinding(CustomProgressView target, View source) {
    this.target = target;

    // findRequiredView fails with the quoted field name in its message when an id is absent from
    // the layout.
    target.view1 = Utils.findRequiredView(source, R.id.progress1, "field 'view1'");
    target.view2 = Utils.findRequiredView(source, R.id.progress2, "field 'view2'");
    target.view3 = Utils.findRequiredView(source, R.id.progress3, "field 'view3'");
  }

  @Override
  @CallSuper
  public void unbind() {
    CustomProgressView target = this.target;
    // A second unbind throws instead of doing nothing, because the target reference was already
    // cleared by the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.view1 = null;
    target.view2 = null;
    target.view3 = null;
  }
}

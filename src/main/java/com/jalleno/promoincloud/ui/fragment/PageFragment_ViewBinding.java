/*
 * Finds the page's scroll view and linear layout in the given root view and assigns them to a
 * PageFragment, then clears both fields again on unbind.
 */
package com.jalleno.promoincloud.ui.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.jalleno.R;

public class PageFragment_ViewBinding implements Unbinder {
  private PageFragment target;

  @UiThread
  public PageFragment_ViewBinding(PageFragment target, View source) {
    this.target = target;

    // findRequiredViewAsType throws if either id is absent from the source view or the view found
    // is not of the requested class.
    target.pageSV = Utils.findRequiredViewAsType(source, R.id.sv_page, "field 'pageSV'", ScrollView.class);
    target.pageLL = Utils.findRequiredViewAsType(source, R.id.ll_page, "field 'pageLL'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    PageFragment target = this.target;
    // Unbinding is one-shot: a second call finds the target already nulled and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.pageSV = null;
    target.pageLL = null;
  }
}

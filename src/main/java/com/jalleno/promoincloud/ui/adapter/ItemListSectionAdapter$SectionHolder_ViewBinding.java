/*
 * Links the header text view of an ItemListSectionAdapter.SectionHolder by id and clears it in
 * unbind. The lookup fails on a missing or mistyped view, and unbinding twice throws because the
 * target is already null.
 */
package com.jalleno.promoincloud.ui.adapter;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.jalleno.R;

public class ItemListSectionAdapter$SectionHolder_ViewBinding implements Unbinder {
  private ItemListSectionAdapter.SectionHolder target;

  @UiThread
  public ItemListSectionAdapter$SectionHolder_ViewBinding(ItemListSectionAdapter.SectionHolder target,
      View source) {
    this.target = target;

    target.headerTV = Utils.findRequiredViewAsType(source, R.id.tv_header, "field 'headerTV'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ItemListSectionAdapter.SectionHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.headerTV = null;
  }
}

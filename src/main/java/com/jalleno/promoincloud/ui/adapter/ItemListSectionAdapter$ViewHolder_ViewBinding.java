/*
 * Links the five row views of an ItemListSectionAdapter.ViewHolder by id: the name, the price, the
 * add button and the two additional-info views. unbind nulls each field after clearing the target,
 * so a second call throws.
 */
package com.jalleno.promoincloud.ui.adapter;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.jalleno.R;

public class ItemListSectionAdapter$ViewHolder_ViewBinding implements Unbinder {
  private ItemListSectionAdapter.ViewHolder target;

  @UiThread
  public ItemListSectionAdapter$ViewHolder_ViewBinding(ItemListSectionAdapter.ViewHolder target,
      View source) {
    this.target = target;

    // Every lookup here is required and fails at bind time when its id is missing from the row
    // layout.
    target.nameTV = Utils.findRequiredViewAsType(source, R.id.tv_item_name_menu, "field 'nameTV'", TextView.class);
    target.priceTV = Utils.findRequiredViewAsType(source, R.id.tv_item_price_menu, "field 'priceTV'", TextView.class);
    target.addIB = Utils.findRequiredViewAsType(source, R.id.ib_item_menu_add, "field 'addIB'", ImageButton.class);
    target.additionalInfoTV = Utils.findRequiredViewAsType(source, R.id.tv_addtional_info, "field 'additionalInfoTV'", TextView.class);
    // additionalInfoIB is looked up as an ImageView, so the view under that id must be one.
    target.additionalInfoIB = Utils.findRequiredViewAsType(source, R.id.iv_additional_info, "field 'additionalInfoIB'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ItemListSectionAdapter.ViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.nameTV = null;
    target.priceTV = null;
    target.addIB = null;
    target.additionalInfoTV = null;
    target.additionalInfoIB = null;
  }
}

/*
 * Connects the views of one cart row to the fields of a CartListAdapter.ViewHolder and later lets
 * go of them. The constructor looks up each view by id in the row and casts it to its field's
 * type, and unbind sets every field back to null.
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

public class CartListAdapter$ViewHolder_ViewBinding implements Unbinder {
  private CartListAdapter.ViewHolder target;

  @UiThread
  public CartListAdapter$ViewHolder_ViewBinding(CartListAdapter.ViewHolder target, View source) {
    this.target = target;

    // findRequiredViewAsType throws an exception naming the field if the id is missing from the
    // row or the view has a different type. A layout that drops any of these six ids therefore
    // fails when the row is first created.
    target.imageIV = Utils.findRequiredViewAsType(source, R.id.iv_item_image_list_cart, "field 'imageIV'", ImageView.class);
    target.nameTV = Utils.findRequiredViewAsType(source, R.id.tv_item_name_cart, "field 'nameTV'", TextView.class);
    target.priceTV = Utils.findRequiredViewAsType(source, R.id.tv_item_price_cart, "field 'priceTV'", TextView.class);
    target.removeIB = Utils.findRequiredViewAsType(source, R.id.ib_remove_item_cart, "field 'removeIB'", ImageButton.class);
    target.quantityTV = Utils.findRequiredViewAsType(source, R.id.tv_quantity, "field 'quantityTV'", TextView.class);
    target.editQuantityIB = Utils.findRequiredViewAsType(source, R.id.ib_edit_quantity, "field 'editQuantityIB'", ImageButton.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    CartListAdapter.ViewHolder target = this.target;
    // target is null after the first unbind, so a second call throws. Each binding must be unbound
    // exactly once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.imageIV = null;
    target.nameTV = null;
    target.priceTV = null;
    target.removeIB = null;
    target.quantityTV = null;
    target.editQuantityIB = null;
  }
}

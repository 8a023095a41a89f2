/*
 * Binds the row views of a CatalogAdapter.CatalogViewHolder to its fields, and later clears them.
 * The constructor looks up each view by id inside the inflated row and assigns it. unbind then
 * sets every field back to null, so each is meant to run once, in that order.
 */
package com.jalleno.promoincloud.ui.adapter;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.jalleno.R;

public class CatalogAdapter$CatalogViewHolder_ViewBinding implements Unbinder {
  private CatalogAdapter.CatalogViewHolder target;

  @UiThread
  public CatalogAdapter$CatalogViewHolder_ViewBinding(CatalogAdapter.CatalogViewHolder target,
      View source) {
    this.target = target;

    // Each lookup is required: a missing id or a view of another type fails here, with the quoted
    // field name in the message.
    target.imageIV = Utils.findRequiredViewAsType(source, R.id.iv_item_image_list, "field 'imageIV'", ImageView.class);
    target.nameTV = Utils.findRequiredViewAsType(source, R.id.tv_item_name_list, "field 'nameTV'", TextView.class);
    target.dateTV = Utils.findRequiredViewAsType(source, R.id.tv_item_date_list, "field 'dateTV'", TextView.class);
    target.expiredTV = Utils.findRequiredViewAsType(source, R.id.tv_item_expired_list, "field 'expiredTV'", TextView.class);
    target.categoryTV = Utils.findRequiredViewAsType(source, R.id.tv_item_category_list, "field 'categoryTV'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    CatalogAdapter.CatalogViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.imageIV = null;
    target.nameTV = null;
    target.dateTV = null;
    target.expiredTV = null;
    target.categoryTV = null;
  }
}

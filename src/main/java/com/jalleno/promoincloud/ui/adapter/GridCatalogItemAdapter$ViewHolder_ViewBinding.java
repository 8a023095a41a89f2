/*
 * Attaches the image and name views of a GridCatalogItemAdapter.ViewHolder by id and detaches them
 * in unbind. A second unbind throws, because the target is cleared before the fields.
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

public class GridCatalogItemAdapter$ViewHolder_ViewBinding implements Unbinder {
  private GridCatalogItemAdapter.ViewHolder target;

  @UiThread
  public GridCatalogItemAdapter$ViewHolder_ViewBinding(GridCatalogItemAdapter.ViewHolder target,
      View source) {
    this.target = target;

    // Both lookups are required and fail on a missing id or a view of the wrong type.
    target.catalogIV = Utils.findRequiredViewAsType(source, R.id.iv_catalog_grid, "field 'catalogIV'", ImageView.class);
    target.nameTV = Utils.findRequiredViewAsType(source, R.id.tv_name_catalog_grid, "field 'nameTV'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    GridCatalogItemAdapter.ViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.catalogIV = null;
    target.nameTV = null;
  }
}

/*
 * Fills GalleryFragment's image view field from the inflated layout and clears it again on unbind.
 * The constructor's lookup fails when the layout has no view with that id or the view there is not
 * an ImageView.
 */
package com.jalleno.promoincloud.ui.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.jalleno.R;

public class GalleryFragment_ViewBinding implements Unbinder {
  private GalleryFragment target;

  @UiThread
  public GalleryFragment_ViewBinding(GalleryFragment target, View source) {
    this.target = target;

    target.galleryIV = Utils.findRequiredViewAsType(source, R.id.iv_image_module, "field 'galleryIV'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    GalleryFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.galleryIV = null;
  }
}

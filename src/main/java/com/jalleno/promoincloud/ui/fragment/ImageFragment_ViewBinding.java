/*
 * Binds ImageFragment's layout container and its zoomable PhotoView from the inflated view, and
 * clears both on unbind.
 */
package com.jalleno.promoincloud.ui.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.jalleno.R;

import uk.co.senab.photoview.PhotoView;

public class ImageFragment_ViewBinding implements Unbinder {
  private ImageFragment target;

  @UiThread
  public ImageFragment_ViewBinding(ImageFragment target, View source) {
    this.target = target;

    target.imageLL = Utils.findRequiredViewAsType(source, R.id.ll_image, "field 'imageLL'", LinearLayout.class);
    // The PhotoView is found under the sgv_gallery id; a view of another type there makes the
    // lookup fail.
    target.imageIV = Utils.findRequiredViewAsType(source, R.id.sgv_gallery, "field 'imageIV'", PhotoView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ImageFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Dropping the target before clearing the fields makes any later unbind throw.
    this.target = null;

    target.imageLL = null;
    target.imageIV = null;
  }
}

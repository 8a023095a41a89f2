/*
 * Connects QRCodeActivity's three view fields to layout views by id. By default it searches the
 * activity window's decor view. Each lookup requires the view to exist and to have the stated
 * type. unbind clears those fields and may run only once.
 */
package com.jalleno.promoincloud.ui.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.daimajia.slider.library.SliderLayout;
import com.jalleno.R;

public class QRCodeActivity_ViewBinding implements Unbinder {
  private QRCodeActivity target;

  @UiThread
  public QRCodeActivity_ViewBinding(QRCodeActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public QRCodeActivity_ViewBinding(QRCodeActivity target, View source) {
    this.target = target;

    target.fragmentContainer = Utils.findRequiredViewAsType(source, R.id.qr_code_fragment, "field 'fragmentContainer'", FrameLayout.class);
    target.sliderShow = Utils.findRequiredViewAsType(source, R.id.sl_qrcode, "field 'sliderShow'", SliderLayout.class);
    target.imageView = Utils.findRequiredViewAsType(source, R.id.iv_banner, "field 'imageView'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    QRCodeActivity target = this.target;
    // A second unbind throws IllegalStateException, because the first call set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.fragmentContainer = null;
    target.sliderShow = null;
    target.imageView = null;
  }
}

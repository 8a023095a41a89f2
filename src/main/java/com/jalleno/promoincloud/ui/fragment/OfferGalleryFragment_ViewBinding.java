/*
 * Looks up each annotated view of OfferGalleryFragment by id inside the inflated root and assigns
 * it to the fragment's field. findRequiredViewAsType fails when an id is missing from the layout
 * or its view has a different type. unbind nulls the same five fields so the fragment stops
 * holding views. It can run only once per binding.
 */
package com.jalleno.promoincloud.ui.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.jalleno.R;

public class OfferGalleryFragment_ViewBinding implements Unbinder {
  private OfferGalleryFragment target;

  @UiThread
  public OfferGalleryFragment_ViewBinding(OfferGalleryFragment target, View source) {
    this.target = target;

    target.discountOfferTV = Utils.findRequiredViewAsType(source, R.id.tv_discount_offer, "field 'discountOfferTV'", TextView.class);
    target.offerImage1IV = Utils.findRequiredViewAsType(source, R.id.iv_offer_image_1, "field 'offerImage1IV'", ImageView.class);
    target.offerTitleTV = Utils.findRequiredViewAsType(source, R.id.tv_offer_title, "field 'offerTitleTV'", TextView.class);
    target.oldPriceOfferTV = Utils.findRequiredViewAsType(source, R.id.tv_old_price_offer, "field 'oldPriceOfferTV'", TextView.class);
    target.newPriceOfferTV = Utils.findRequiredViewAsType(source, R.id.tv_new_price_offer, "field 'newPriceOfferTV'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    OfferGalleryFragment target = this.target;
    // target is cleared before the fields, so any second unbind on this binding throws instead of
    // silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.discountOfferTV = null;
    target.offerImage1IV = null;
    target.offerTitleTV = null;
    target.oldPriceOfferTV = null;
    target.newPriceOfferTV = null;
  }
}

/*
 * Connects an OfferFragment to its inflated layout with ButterKnife. The constructor fills the
 * fragment's view fields from source by id and sends clicks on the add button, through a debounced
 * listener, to onClickAddToCart. unbind clears those fields and the listener, and may be called
 * only once per binding.
 */
package com.jalleno.promoincloud.ui.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.CardView;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.jalleno.R;

public class OfferFragment_ViewBinding implements Unbinder {
  private OfferFragment target;

  /**
   * Held apart from target.addOfferBTN so unbind can still remove the listener after it nulls the
   * fragment fields.
   */
  private View addOfferBTNView;

  /**
   * Runs on the main thread. Each lookup throws with the quoted description if the id is missing
   * from source or the view has another class, so the layout must contain all thirteen ids.
   */
  @UiThread
  public OfferFragment_ViewBinding(final OfferFragment target, View source) {
    this.target = target;

    View view;
    target.imageIV = Utils.findRequiredViewAsType(source, R.id.iv_offer, "field 'imageIV'", ImageView.class);
    target.titleTV = Utils.findRequiredViewAsType(source, R.id.tv_offer_title, "field 'titleTV'", TextView.class);
    target.priceLL = Utils.findRequiredViewAsType(source, R.id.ll_price, "field 'priceLL'", LinearLayout.class);
    target.oldPriceTV = Utils.findRequiredViewAsType(source, R.id.tv_old_price_offer, "field 'oldPriceTV'", TextView.class);
    target.newPriceTV = Utils.findRequiredViewAsType(source, R.id.tv_new_price_offer, "field 'newPriceTV'", TextView.class);
    target.discountRL = Utils.findRequiredViewAsType(source, R.id.rl_discount, "field 'discountRL'", RelativeLayout.class);
    target.discountTV = Utils.findRequiredViewAsType(source, R.id.tv_discount_offer, "field 'discountTV'", TextView.class);
    target.detailCV = Utils.findRequiredViewAsType(source, R.id.cv_offer_detail, "field 'detailCV'", CardView.class);
    target.detailTV = Utils.findRequiredViewAsType(source, R.id.tv_offer_detail, "field 'detailTV'", TextView.class);
    target.conditionCV = Utils.findRequiredViewAsType(source, R.id.cv_offer_condition, "field 'conditionCV'", CardView.class);
    target.conditionTV = Utils.findRequiredViewAsType(source, R.id.tv_offer_condition, "field 'conditionTV'", TextView.class);
    target.secondTV = Utils.findRequiredViewAsType(source, R.id.tv_second, "field 'secondTV'", TextView.class);
    view = Utils.findRequiredView(source, R.id.btn_add_offer_cart, "field 'addOfferBTN' and method 'onClickAddToCart'");
    target.addOfferBTN = Utils.castView(view, R.id.btn_add_offer_cart, "field 'addOfferBTN'", ImageButton.class);
    addOfferBTNView = view;
    // A click arriving before ButterKnife re-enables clicks after the previous one is dropped. A
    // double tap therefore calls onClickAddToCart once and sends one user-control request.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickAddToCart();
      }
    });
  }

  /**
   * Subclasses that override this must call it, as CallSuper marks. target is cleared before
   * anything else, so a second call throws IllegalStateException at the check.
   */
  @Override
  @CallSuper
  public void unbind() {
    OfferFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.imageIV = null;
    target.titleTV = null;
    target.priceLL = null;
    target.oldPriceTV = null;
    target.newPriceTV = null;
    target.discountRL = null;
    target.discountTV = null;
    target.detailCV = null;
    target.detailTV = null;
    target.conditionCV = null;
    target.conditionTV = null;
    target.secondTV = null;
    target.addOfferBTN = null;

    // Dropping the listener releases the anonymous class that holds the fragment.
    addOfferBTNView.setOnClickListener(null);
    addOfferBTNView = null;
  }
}

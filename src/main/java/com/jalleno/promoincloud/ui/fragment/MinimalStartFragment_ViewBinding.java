/*
 * Connects a MinimalStartFragment to its inflated layout with ButterKnife. The constructor finds
 * each required child view by id and writes it into the matching fragment field. Six of those
 * views also get a debounced click listener that forwards to a fragment method. Those six are also
 * kept here as plain View fields, so unbind can detach their listeners after it has nulled the
 * fragment's fields. unbind may run only once; a second call throws IllegalStateException because
 * target is already null.
 */
package com.jalleno.promoincloud.ui.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.jalleno.R;
import com.wunderlist.slidinglayer.SlidingLayer;

public class MinimalStartFragment_ViewBinding implements Unbinder {
  /**
   * The fragment whose fields are filled. unbind sets it to null, and that null is how a repeated
   * unbind is detected.
   */
  private MinimalStartFragment target;

  /**
   * Kept apart from target.hamburgerIV so unbind can still clear the listener after the fragment
   * fields are nulled; the other View fields below work the same way.
   */
  private View hamburgerView;

  private View cartView;

  private View hiddenLayerView;

  private View codeView;

  private View appCodeView;

  private View exitView;

  /**
   * Must run on the main thread because it touches views and sets listeners. Each lookup throws an
   * exception carrying the quoted description if the id is missing from source or the view is not
   * of the requested class, so the layout must contain every id used here.
   */
  @UiThread
  public MinimalStartFragment_ViewBinding(final MinimalStartFragment target, View source) {
    this.target = target;

    View view;
    target.startLL = Utils.findRequiredViewAsType(source, R.id.ll_start, "field 'startLL'", RelativeLayout.class);
    target.sliderRL = Utils.findRequiredViewAsType(source, R.id.rl_slider, "field 'sliderRL'", RelativeLayout.class);
    target.slideIV = Utils.findRequiredViewAsType(source, R.id.iv_slide, "field 'slideIV'", ImageView.class);
    target.galleryVP = Utils.findRequiredViewAsType(source, R.id.vp_gallery, "field 'galleryVP'", ViewPager.class);
    target.slidingLayer = Utils.findRequiredViewAsType(source, R.id.slidingLayer, "field 'slidingLayer'", SlidingLayer.class);
    target.slidingLayerButtonRL = Utils.findRequiredViewAsType(source, R.id.rl_sliding_layer_button, "field 'slidingLayerButtonRL'", RelativeLayout.class);
    target.slidingLayerBTN = Utils.findRequiredViewAsType(source, R.id.sliding_layer_button, "field 'slidingLayerBTN'", ImageView.class);
    target.buttonListLL = Utils.findRequiredViewAsType(source, R.id.ll_button_list, "field 'buttonListLL'", LinearLayout.class);
    // A view with a click handler is found once untyped, then cast into its field, stored for
    // unbind, and given its listener.
    view = Utils.findRequiredView(source, R.id.iv_hamburger, "field 'hamburgerIV' and method 'onClickHamburger'");
    target.hamburgerIV = Utils.castView(view, R.id.iv_hamburger, "field 'hamburgerIV'", ImageView.class);
    hamburgerView = view;
    // A click is dropped if it arrives before ButterKnife re-enables clicks after the previous
    // one, so a quick double tap calls onClickHamburger once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickHamburger();
      }
    });
    target.languageIV = Utils.findRequiredViewAsType(source, R.id.iv_language, "field 'languageIV'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.fl_cart, "field 'cartFL' and method 'onClickCart'");
    target.cartFL = Utils.castView(view, R.id.fl_cart, "field 'cartFL'", FrameLayout.class);
    cartView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickCart();
      }
    });
    target.itemCountTV = Utils.findRequiredViewAsType(source, R.id.tv_item_count, "field 'itemCountTV'", TextView.class);
    target.logoIV = Utils.findRequiredViewAsType(source, R.id.iv_logo, "field 'logoIV'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.rl_hidden_layer, "field 'hiddenLayerRL' and method 'onClickHiddenLayer'");
    target.hiddenLayerRL = Utils.castView(view, R.id.rl_hidden_layer, "field 'hiddenLayerRL'", RelativeLayout.class);
    hiddenLayerView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickHiddenLayer();
      }
    });
    target.liveRollerContainerFL = Utils.findRequiredViewAsType(source, R.id.start_live_roller_container, "field 'liveRollerContainerFL'", FrameLayout.class);
    target.appCodeRL = Utils.findRequiredViewAsType(source, R.id.rl_app_code, "field 'appCodeRL'", RelativeLayout.class);
    // codeET is an EditText, so onClickCode runs when the field itself is tapped, alongside its
    // normal text entry.
    view = Utils.findRequiredView(source, R.id.et_code, "field 'codeET' and method 'onClickCode'");
    target.codeET = Utils.castView(view, R.id.et_code, "field 'codeET'", EditText.class);
    codeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickCode();
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_app_code, "field 'appCodeIV' and method 'onClickAppCode'");
    target.appCodeIV = Utils.castView(view, R.id.iv_app_code, "field 'appCodeIV'", ImageView.class);
    appCodeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickAppCode();
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_exit, "field 'exitIV' and method 'clickExit'");
    target.exitIV = Utils.castView(view, R.id.iv_exit, "field 'exitIV'", ImageView.class);
    exitView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickExit();
      }
    });
  }

  /**
   * Subclasses that override this must call it, as CallSuper marks. this.target is cleared first
   * so a repeated call fails at the check above. The fragment fields are nulled next, then the
   * listeners are removed through the stored View references.
   */
  @Override
  @CallSuper
  public void unbind() {
    MinimalStartFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.startLL = null;
    target.sliderRL = null;
    target.slideIV = null;
    target.galleryVP = null;
    target.slidingLayer = null;
    target.slidingLayerButtonRL = null;
    target.slidingLayerBTN = null;
    target.buttonListLL = null;
    target.hamburgerIV = null;
    target.languageIV = null;
    target.cartFL = null;
    target.itemCountTV = null;
    target.logoIV = null;
    target.hiddenLayerRL = null;
    target.liveRollerContainerFL = null;
    target.appCodeRL = null;
    target.codeET = null;
    target.appCodeIV = null;
    target.exitIV = null;

    // Removing the listener releases the anonymous class that captured target, so the view no
    // longer keeps the fragment reachable.
    hamburgerView.setOnClickListener(null);
    hamburgerView = null;
    cartView.setOnClickListener(null);
    cartView = null;
    hiddenLayerView.setOnClickListener(null);
    hiddenLayerView = null;
    codeView.setOnClickListener(null);
    codeView = null;
    appCodeView.setOnClickListener(null);
    appCodeView = null;
    exitView.setOnClickListener(null);
    exitView = null;
  }
}

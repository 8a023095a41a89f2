/*
 * Connects BaseActivity's fields to views found in its window and wires four views to its click
 * handlers. The constructor looks up each required view by id and assigns it to the matching
 * target field. For the clickable views it keeps its own reference and installs a debounced
 * listener that calls the target method. unbind reverses this once: it nulls every target field,
 * removes each listener and drops its own references, and a second call throws.
 */
package com.jalleno.promoincloud.app;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.jalleno.R;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

public class BaseActivity_ViewBinding implements Unbinder {
  private BaseActivity target;

  /**
   * The clickable views are held here so unbind can remove their listeners even though three of
   * them have no field on the target.
   */
  private View offersView;

  private View jallenoWebsiteView;

  private View jallenoMailView;

  private View logoutView;

  @UiThread
  public BaseActivity_ViewBinding(BaseActivity target) {
    // Searching the window's decor view covers the whole activity layout, so the activity's
    // content must be set before this runs.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public BaseActivity_ViewBinding(final BaseActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType throws IllegalStateException, using the quoted description, when the
    // id is missing or the view is not of the given class.
    target.slidingUpPanelLayout = Utils.findRequiredViewAsType(source, R.id.sliding_layout, "field 'slidingUpPanelLayout'", SlidingUpPanelLayout.class);
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.footer = Utils.findRequiredViewAsType(source, R.id.footer, "field 'footer'", LinearLayout.class);
    target.liveRollerContainer = Utils.findRequiredViewAsType(source, R.id.footer_live_roller_container, "field 'liveRollerContainer'", FrameLayout.class);
    target.fragmentContainer = Utils.findRequiredViewAsType(source, R.id.fragment_container, "field 'fragmentContainer'", FrameLayout.class);
    target.mapFragment = Utils.findRequiredViewAsType(source, R.id.map_fragment, "field 'mapFragment'", FrameLayout.class);
    target.drawerLayout = Utils.findRequiredViewAsType(source, R.id.drawerLayout, "field 'drawerLayout'", DrawerLayout.class);
    target.lockFooterIB = Utils.findRequiredViewAsType(source, R.id.ib_lock_footer, "field 'lockFooterIB'", ImageButton.class);
    target.menuItemsSV = Utils.findRequiredViewAsType(source, R.id.sv_menu_items, "field 'menuItemsSV'", ScrollView.class);
    target.leftDrawerRL = Utils.findRequiredViewAsType(source, R.id.rl_left_drawer, "field 'leftDrawerRL'", RelativeLayout.class);
    target.drawerIV = Utils.findRequiredViewAsType(source, R.id.iv_drawer, "field 'drawerIV'", ImageView.class);
    target.liveRollerWizardIV = Utils.findRequiredViewAsType(source, R.id.live_roller_wizard, "field 'liveRollerWizardIV'", ImageView.class);
    target.liveRollerWizardImageIV = Utils.findRequiredViewAsType(source, R.id.live_roller_wizard_click, "field 'liveRollerWizardImageIV'", ImageView.class);
    // This view is both a field on the target and a click source, so it is found once and then
    // cast separately.
    view = Utils.findRequiredView(source, R.id.ib_offers, "field 'offersIB' and method 'onClickOffers'");
    target.offersIB = Utils.castView(view, R.id.ib_offers, "field 'offersIB'", ImageButton.class);
    offersView = view;
    // The debouncing listener ignores further clicks until the current one has been handled, so a
    // rapid double tap calls onClickOffers once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickOffers();
      }
    });
    // Bound only for its click; the description text is used just in the error if the view is
    // missing.
    view = Utils.findRequiredView(source, R.id.iv_jalleno_website, "method 'onClickJalleNoWebsite'");
    jallenoWebsiteView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickJalleNoWebsite();
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_jalleno_mail, "method 'onClickJalleNoMail'");
    jallenoMailView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickJalleNoMail();
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_drawer_logout, "method 'logout'");
    logoutView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.logout();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    BaseActivity target = this.target;
    // target doubles as the "still bound" flag: null means unbind already ran.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.slidingUpPanelLayout = null;
    target.toolbar = null;
    target.footer = null;
    target.liveRollerContainer = null;
    target.fragmentContainer = null;
    target.mapFragment = null;
    target.drawerLayout = null;
    target.lockFooterIB = null;
    target.menuItemsSV = null;
    target.leftDrawerRL = null;
    target.drawerIV = null;
    target.liveRollerWizardIV = null;
    target.liveRollerWizardImageIV = null;
    target.offersIB = null;

    // Clearing each listener drops the view's link to the target through the anonymous click
    // class, and nulling the field lets the view itself be released.
    offersView.setOnClickListener(null);
    offersView = null;
    jallenoWebsiteView.setOnClickListener(null);
    jallenoWebsiteView = null;
    jallenoMailView.setOnClickListener(null);
    jallenoMailView = null;
    logoutView.setOnClickListener(null);
    logoutView = null;
  }
}

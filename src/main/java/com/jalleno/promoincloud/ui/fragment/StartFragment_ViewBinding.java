/*
 * Connects StartFragment to its inflated layout. The constructor looks up each bound view by id,
 * checks its type and stores it in the fragment's fields, then links the contact-us button to
 * onClickContactUs through a debouncing listener. unbind reverses this: it nulls every field and
 * removes the click listener, so the fragment no longer holds the old view tree.
 */
package com.jalleno.promoincloud.ui.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TableLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.jalleno.R;

public class StartFragment_ViewBinding implements Unbinder {
  private StartFragment target;

  private View contactUsView;

  @UiThread
  public StartFragment_ViewBinding(final StartFragment target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType throws when the id is missing or the view has another type; the
    // quoted string names the field in that error.
    target.startLL = Utils.findRequiredViewAsType(source, R.id.ll_start, "field 'startLL'", RelativeLayout.class);
    target.slideIV = Utils.findRequiredViewAsType(source, R.id.iv_slide, "field 'slideIV'", ImageView.class);
    target.galleryVP = Utils.findRequiredViewAsType(source, R.id.vp_gallery, "field 'galleryVP'", ViewPager.class);
    target.tableLayout = Utils.findRequiredViewAsType(source, R.id.table_layout, "field 'tableLayout'", TableLayout.class);
    target.liveRollerContainerFL = Utils.findRequiredViewAsType(source, R.id.start_live_roller_container, "field 'liveRollerContainerFL'", FrameLayout.class);
    target.liveRollerWizardIV = Utils.findRequiredViewAsType(source, R.id.live_roller_wizard, "field 'liveRollerWizardIV'", ImageView.class);
    target.liveRollerWizardImageIV = Utils.findRequiredViewAsType(source, R.id.live_roller_wizard_click, "field 'liveRollerWizardImageIV'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.btn_start_contact_us, "method 'onClickContactUs'");
    contactUsView = view;
    // The debouncing listener ignores a second click posted before the first has been handled.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickContactUs();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    StartFragment target = this.target;
    // A second unbind throws, since the first call cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.startLL = null;
    target.slideIV = null;
    target.galleryVP = null;
    target.tableLayout = null;
    target.liveRollerContainerFL = null;
    target.liveRollerWizardIV = null;
    target.liveRollerWizardImageIV = null;

    contactUsView.setOnClickListener(null);
    contactUsView = null;
  }
}

/*
 * Wires SubscribeActivity's view fields and listeners to its layout, and undoes that on unbind.
 * The constructor looks up each required view by id and casts it to the field's type. It installs
 * listeners on the two checkboxes and the subscribe button that forward to checkBox and
 * onClickSubscribe. The three listener views are kept in fields so unbind can detach them later,
 * and unbind may run only once.
 */
package com.jalleno.promoincloud.ui.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.jalleno.R;

public class SubscribeActivity_ViewBinding implements Unbinder {
  private SubscribeActivity target;

  /**
   * This view and the two below are held only so unbind can remove the listeners set on them.
   */
  private View subscribePrivacyCBView;

  private View subscribeCommCBView;

  private View btnSubscribeView;

  @UiThread
  public SubscribeActivity_ViewBinding(SubscribeActivity target) {
    // Uses the window's decor view as the root, so the content view must already be set when this
    // runs.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public SubscribeActivity_ViewBinding(final SubscribeActivity target, View source) {
    this.target = target;

    View view;
    // ButterKnife's findRequiredViewAsType throws, naming the field in its message, if the id is
    // absent or the view has the wrong type.
    target.emailET = Utils.findRequiredViewAsType(source, R.id.et_subscribe_email, "field 'emailET'", EditText.class);
    target.nameET = Utils.findRequiredViewAsType(source, R.id.et_subscribe_name, "field 'nameET'", EditText.class);
    target.subscribeLogoTV = Utils.findRequiredViewAsType(source, R.id.tv_subscribe_logo, "field 'subscribeLogoTV'", TextView.class);
    target.subscribeIntroTV = Utils.findRequiredViewAsType(source, R.id.tv_subscribe_intro, "field 'subscribeIntroTV'", TextView.class);
    view = Utils.findRequiredView(source, R.id.cb_subscribe_privacy, "field 'subscribePrivacyCB' and method 'checkBox'");
    target.subscribePrivacyCB = Utils.castView(view, R.id.cb_subscribe_privacy, "field 'subscribePrivacyCB'", CheckBox.class);
    subscribePrivacyCBView = view;
    ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton p0, boolean p1) {
        // The new state p1 is not passed on; checkBox reads it back from the cast view instead.
        target.checkBox(Utils.castParam(p0, "onCheckedChanged", 0, "checkBox", 0, CheckBox.class));
      }
    });
    view = Utils.findRequiredView(source, R.id.cb_subscribe_comm, "field 'subscribeCommCB' and method 'checkBox'");
    target.subscribeCommCB = Utils.castView(view, R.id.cb_subscribe_comm, "field 'subscribeCommCB'", CheckBox.class);
    subscribeCommCBView = view;
    ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton p0, boolean p1) {
        target.checkBox(Utils.castParam(p0, "onCheckedChanged", 0, "checkBox", 0, CheckBox.class));
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_subscribe, "method 'onClickSubscribe'");
    btnSubscribeView = view;
    // The debouncing listener drops repeated clicks that arrive in quick succession, so a double
    // tap does not send two subscriptions.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickSubscribe();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    SubscribeActivity target = this.target;
    // A second call throws instead of passing silently, because the fields below are already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.emailET = null;
    target.nameET = null;
    target.subscribeLogoTV = null;
    target.subscribeIntroTV = null;
    target.subscribePrivacyCB = null;
    target.subscribeCommCB = null;

    ((CompoundButton) subscribePrivacyCBView).setOnCheckedChangeListener(null);
    subscribePrivacyCBView = null;
    ((CompoundButton) subscribeCommCBView).setOnCheckedChangeListener(null);
    subscribeCommCBView = null;
    btnSubscribeView.setOnClickListener(null);
    btnSubscribeView = null;
  }
}

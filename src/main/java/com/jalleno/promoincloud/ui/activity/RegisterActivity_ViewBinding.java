/*
 * Binds RegisterActivity's nine view fields by id and wires its handlers. Clicks on the register
 * button and on the login text reach onRegisterClick and onClickLogin through debouncing
 * listeners. Check changes on both checkboxes reach checkBox, with the CompoundButton cast to
 * CheckBox. unbind nulls every bound field, detaches the four listeners and throws if it is called
 * a second time.
 */
package com.jalleno.promoincloud.ui.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.jalleno.R;

public class RegisterActivity_ViewBinding implements Unbinder {
  private RegisterActivity target;

  /**
   * These four hold the views that received listeners, so that unbind can detach those listeners
   * after the target's fields have been cleared.
   */
  private View registerButtonView;
  private View loginView;
  private View privacyView;
  private View commView;

  @UiThread
  public RegisterActivity_ViewBinding(RegisterActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public RegisterActivity_ViewBinding(final RegisterActivity target, View source) {
    this.target = target;

    View view;
    target.nameET = Utils.findRequiredViewAsType(source, R.id.et_register_name, "field 'nameET'", EditText.class);
    target.emailET = Utils.findRequiredViewAsType(source, R.id.et_register_email, "field 'emailET'", EditText.class);
    target.passwordET = Utils.findRequiredViewAsType(source, R.id.et_register_password, "field 'passwordET'", EditText.class);
    view = Utils.findRequiredView(source, R.id.btn_user_register, "field 'registerBTN' and method 'onRegisterClick'");
    target.registerBTN = Utils.castView(view, R.id.btn_user_register, "field 'registerBTN'", Button.class);
    registerButtonView = view;
    // DebouncingOnClickListener ignores further clicks until its posted reset runs, so a quick
    // double tap calls onRegisterClick only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onRegisterClick();
      }
    });
    target.registerIntroTV = Utils.findRequiredViewAsType(source, R.id.tv_register_intro, "field 'registerIntroTV'", TextView.class);
    view = Utils.findRequiredView(source, R.id.tv_login, "field 'loginTV' and method 'onClickLogin'");
    target.loginTV = Utils.castView(view, R.id.tv_login, "field 'loginTV'", TextView.class);
    loginView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickLogin();
      }
    });
    view = Utils.findRequiredView(source, R.id.cb_register_privacy, "field 'registerPrivacyCB' and method 'checkBox'");
    target.registerPrivacyCB = Utils.castView(view, R.id.cb_register_privacy, "field 'registerPrivacyCB'", CheckBox.class);
    privacyView = view;
    ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton p0, boolean p1) {
        target.checkBox(Utils.castParam(p0, "onCheckedChanged", 0, "checkBox", 0, CheckBox.class));
      }
    });
    view = Utils.findRequiredView(source, R.id.cb_register_comm, "field 'registerCommCB' and method 'checkBox'");
    target.registerCommCB = Utils.castView(view, R.id.cb_register_comm, "field 'registerCommCB'", CheckBox.class);
    commView = view;
    ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton p0, boolean p1) {
        target.checkBox(Utils.castParam(p0, "onCheckedChanged", 0, "checkBox", 0, CheckBox.class));
      }
    });
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    RegisterActivity target = this.target;
    // Because target is set to null here, a second call fails with IllegalStateException instead
    // of clearing again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.nameET = null;
    target.emailET = null;
    target.passwordET = null;
    target.registerBTN = null;
    target.registerIntroTV = null;
    target.loginTV = null;
    target.registerPrivacyCB = null;
    target.registerCommCB = null;
    target.toolbar = null;

    // Detaching the listeners stops clicks and check changes from reaching the activity after
    // unbind.
    registerButtonView.setOnClickListener(null);
    registerButtonView = null;
    loginView.setOnClickListener(null);
    loginView = null;
    ((CompoundButton) privacyView).setOnCheckedChangeListener(null);
    privacyView = null;
    ((CompoundButton) commView).setOnCheckedChangeListener(null);
    commView = null;
  }
}

/*
 * ButterKnife view binding for LoginActivity: the constructor fills the four annotated fields and
 * attaches debounced click listeners that call onClickRegister and onClickRecover, and unbind
 * reverses all of it. The login button's listener is not handled here. findRequiredView and
 * findRequiredViewAsType throw if an id is missing from the layout or has another type, so layout
 * changes must keep these ids and types.
 */
package com.jalleno.promoincloud.ui.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.jalleno.R;

public class LoginActivity_ViewBinding implements Unbinder {
  private LoginActivity target;

  /**
   * Kept, like tvRecoverPasswordView, so that unbind can detach the listener set on it.
   */
  private View tvLoginToRegisterView;

  private View tvRecoverPasswordView;

  @UiThread
  public LoginActivity_ViewBinding(LoginActivity target) {
    // Searches the whole window through its decor view, so the activity's content view must
    // already be set.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public LoginActivity_ViewBinding(final LoginActivity target, View source) {
    this.target = target;

    View view;
    target.loginEmailET = Utils.findRequiredViewAsType(source, R.id.et_login_email, "field 'loginEmailET'", EditText.class);
    target.loginPasswordET = Utils.findRequiredViewAsType(source, R.id.et_login_password, "field 'loginPasswordET'", EditText.class);
    target.loginBTN = Utils.findRequiredViewAsType(source, R.id.btn_login, "field 'loginBTN'", Button.class);
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    view = Utils.findRequiredView(source, R.id.tv_login_to_register, "method 'onClickRegister'");
    tvLoginToRegisterView = view;
    // DebouncingOnClickListener ignores repeat clicks in quick succession, so a fast double tap
    // triggers onClickRegister once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClickRegister();
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_recover_password, "method 'onClickRecover'");
    tvRecoverPasswordView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClickRecover();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    LoginActivity target = this.target;
    // A second unbind throws, since the first one cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.loginEmailET = null;
    target.loginPasswordET = null;
    target.loginBTN = null;
    target.toolbar = null;

    tvLoginToRegisterView.setOnClickListener(null);
    tvLoginToRegisterView = null;
    tvRecoverPasswordView.setOnClickListener(null);
    tvRecoverPasswordView = null;
  }
}

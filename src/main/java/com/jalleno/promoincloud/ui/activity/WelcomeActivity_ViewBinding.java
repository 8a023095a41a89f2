/*
 * Binds WelcomeActivity's five view fields and the begin button's click listener, and clears them
 * again on unbind. The constructor resolves each required id against the given root and casts the
 * view to the field's type. Only the button also keeps a separate view reference, which unbind
 * needs to remove its listener.
 */
package com.jalleno.promoincloud.ui.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.jalleno.R;

public class WelcomeActivity_ViewBinding implements Unbinder {
  private WelcomeActivity target;

  private View btnBeginView;

  @UiThread
  public WelcomeActivity_ViewBinding(WelcomeActivity target) {
    // Uses the decor view as the root, so setContentView must already have run.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public WelcomeActivity_ViewBinding(final WelcomeActivity target, View source) {
    this.target = target;

    View view;
    target.welcomeMainLL = Utils.findRequiredViewAsType(source, R.id.ll_welcome_main, "field 'welcomeMainLL'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.btn_begin, "field 'beginBTN' and method 'onClickBegin'");
    target.beginBTN = Utils.castView(view, R.id.btn_begin, "field 'beginBTN'", Button.class);
    btnBeginView = view;
    // Clicks are debounced, so a quick double tap on begin triggers onClickBegin once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickBegin();
      }
    });
    target.welcomeTitleTV = Utils.findRequiredViewAsType(source, R.id.tv_welcome_title, "field 'welcomeTitleTV'", TextView.class);
    target.welcomeSubtitleTV = Utils.findRequiredViewAsType(source, R.id.tv_welcome_subtitle, "field 'welcomeSubtitleTV'", TextView.class);
    target.logoWelcomeIV = Utils.findRequiredViewAsType(source, R.id.iv_logo_welcome, "field 'logoWelcomeIV'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    WelcomeActivity target = this.target;
    // A second unbind throws, because the fields have already been cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.welcomeMainLL = null;
    target.beginBTN = null;
    target.welcomeTitleTV = null;
    target.welcomeSubtitleTV = null;
    target.logoWelcomeIV = null;

    btnBeginView.setOnClickListener(null);
    btnBeginView = null;
  }
}

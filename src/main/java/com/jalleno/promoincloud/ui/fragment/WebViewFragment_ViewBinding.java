/*
 * Connects WebViewFragment's mWebView field to the view with id webview in the inflated layout.
 * unbind clears both that field and the stored target, so a binding can be undone exactly once.
 */
package com.jalleno.promoincloud.ui.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.webkit.WebView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.jalleno.R;

/**
 * Binds WebViewFragment's web view by id; unbind releases it again.
 */
public class WebViewFragment_ViewBinding implements Unbinder {
  private WebViewFragment target;

  @UiThread
  public WebViewFragment_ViewBinding(WebViewFragment target, View source) {
    this.target = target;

    // The lookup fails when the layout has no view with this id of type WebView; the quoted text
    // names the field in that failure.
    target.mWebView = Utils.findRequiredViewAsType(source, R.id.webview, "field 'mWebView'", WebView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    WebViewFragment target = this.target;
    // A second unbind throws, because target is already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mWebView = null;
  }
}

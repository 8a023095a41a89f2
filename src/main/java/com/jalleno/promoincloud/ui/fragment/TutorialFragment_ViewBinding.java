/*
 * Binds the tutorial screen's views into a TutorialFragment, routes clicks on three of them to the
 * fragment's handler methods, and undoes all of this on unbind. The constructor looks up each
 * required view in the source hierarchy and stores it in the fragment's fields. It also keeps its
 * own reference to each clickable view so unbind can detach the listeners later. unbind works once
 * per binding; a second call throws because the target is already cleared.
 */
package com.jalleno.promoincloud.ui.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.jalleno.R;

public class TutorialFragment_ViewBinding implements Unbinder {
  /**
   * Held only so unbind can null the fragment's fields; unbind sets it to null, which marks the
   * bindings as cleared.
   */
  private TutorialFragment target;

  private View bluetoothView;

  private View qrCodeView;

  private View backView;

  @UiThread
  public TutorialFragment_ViewBinding(final TutorialFragment target, View source) {
    this.target = target;

    View view;
    target.mTutorialLL = Utils.findRequiredViewAsType(source, R.id.tutorial_ll, "field 'mTutorialLL'", RelativeLayout.class);
    target.mBluetoothIV = Utils.findRequiredViewAsType(source, R.id.tutorial_bluetooth_iv, "field 'mBluetoothIV'", ImageView.class);
    target.mQRCodeIV = Utils.findRequiredViewAsType(source, R.id.tutorial_qrcode_iv, "field 'mQRCodeIV'", ImageView.class);
    // This view is both stored in a fragment field and given a click listener, so it is found once
    // and then cast, rather than looked up twice.
    view = Utils.findRequiredView(source, R.id.tutorial_bluetooth_ll, "field 'mBluetoothLL' and method 'onClickBluetooth'");
    target.mBluetoothLL = Utils.castView(view, R.id.tutorial_bluetooth_ll, "field 'mBluetoothLL'", LinearLayout.class);
    bluetoothView = view;
    // The debouncing listener suppresses rapid repeat clicks, so a quick double tap does not run
    // onClickBluetooth twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickBluetooth();
      }
    });
    view = Utils.findRequiredView(source, R.id.tutorial_qrcode_ll, "field 'mQRCodeLL' and method 'onClickQRCode'");
    target.mQRCodeLL = Utils.castView(view, R.id.tutorial_qrcode_ll, "field 'mQRCodeLL'", LinearLayout.class);
    qrCodeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickQRCode();
      }
    });
    // The back button gets only a listener and no fragment field, so backView is the only
    // reference unbind can use to detach it.
    view = Utils.findRequiredView(source, R.id.btn_back, "method 'onClickBack'");
    backView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickBack();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    TutorialFragment target = this.target;
    // The target is read into a local and checked before anything else is touched, so a repeated
    // unbind fails at once instead of working on already-cleared fields.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTutorialLL = null;
    target.mBluetoothIV = null;
    target.mQRCodeIV = null;
    target.mBluetoothLL = null;
    target.mQRCodeLL = null;

    // Removing the listeners matters because each anonymous listener captures the fragment, which
    // would otherwise stay reachable from these views.
    bluetoothView.setOnClickListener(null);
    bluetoothView = null;
    qrCodeView.setOnClickListener(null);
    qrCodeView = null;
    backView.setOnClickListener(null);
    backView = null;
  }
}

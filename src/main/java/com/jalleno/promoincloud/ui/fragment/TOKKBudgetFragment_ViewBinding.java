/*
 * Binds TOKKBudgetFragment's view fields to the views of its layout, wires four of those views to
 * its click methods, and undoes all of it in unbind. The constructor looks up each id in the given
 * view, and each click listener calls one of toStateBudgetRead, toStateActivateMenu,
 * toStateReadCODE or toStateReadNFC. The four clickable views are kept in fields so that unbind
 * can remove their listeners.
 */
package com.jalleno.promoincloud.ui.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.jalleno.R;

public class TOKKBudgetFragment_ViewBinding implements Unbinder {
  private TOKKBudgetFragment target;

  private View budgetView;
  private View registerView;
  private View codeView;
  private View nfcView;

  @UiThread
  public TOKKBudgetFragment_ViewBinding(final TOKKBudgetFragment target, View source) {
    this.target = target;

    View view;
    target.titleTV = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'titleTV'", TextView.class);
    target.wearablesLL = Utils.findRequiredViewAsType(source, R.id.wearables_list_ll, "field 'wearablesLL'", LinearLayout.class);
    target.wearablesLV = Utils.findRequiredViewAsType(source, R.id.wearables_list_lv, "field 'wearablesLV'", ListView.class);
    target.wearablesTitleTV = Utils.findRequiredViewAsType(source, R.id.wearables_title_tv, "field 'wearablesTitleTV'", TextView.class);
    target.noDevicesTV = Utils.findRequiredViewAsType(source, R.id.tv_no_devices, "field 'noDevicesTV'", TextView.class);
    target.buttonsLL = Utils.findRequiredViewAsType(source, R.id.ll_buttons, "field 'buttonsLL'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.ll_budget, "field 'budgetBTN' and method 'toStateBudgetRead'");
    target.budgetBTN = Utils.castView(view, R.id.ll_budget, "field 'budgetBTN'", LinearLayout.class);
    budgetView = view;
    // DebouncingOnClickListener ignores further clicks until the main thread has run again after a
    // click, so a fast double tap starts one request.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.toStateBudgetRead();
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_register, "field 'registerBTN' and method 'toStateActivateMenu'");
    target.registerBTN = Utils.castView(view, R.id.ll_register, "field 'registerBTN'", LinearLayout.class);
    registerView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.toStateActivateMenu();
      }
    });
    target.readLL = Utils.findRequiredViewAsType(source, R.id.ll_read_nfc, "field 'readLL'", LinearLayout.class);
    target.activateLL = Utils.findRequiredViewAsType(source, R.id.ll_activate_buttons, "field 'activateLL'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.ll_code, "field 'codeBTN' and method 'toStateReadCODE'");
    target.codeBTN = Utils.castView(view, R.id.ll_code, "field 'codeBTN'", LinearLayout.class);
    codeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.toStateReadCODE();
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_nfc, "field 'nfcBTN' and method 'toStateReadNFC'");
    target.nfcBTN = Utils.castView(view, R.id.ll_nfc, "field 'nfcBTN'", LinearLayout.class);
    nfcView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.toStateReadNFC();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    TOKKBudgetFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.titleTV = null;
    target.wearablesLL = null;
    target.wearablesLV = null;
    target.wearablesTitleTV = null;
    target.noDevicesTV = null;
    target.buttonsLL = null;
    target.budgetBTN = null;
    target.registerBTN = null;
    target.readLL = null;
    target.activateLL = null;
    target.codeBTN = null;
    target.nfcBTN = null;

    budgetView.setOnClickListener(null);
    budgetView = null;
    registerView.setOnClickListener(null);
    registerView = null;
    codeView.setOnClickListener(null);
    codeView = null;
    nfcView.setOnClickListener(null);
    nfcView = null;
  }
}

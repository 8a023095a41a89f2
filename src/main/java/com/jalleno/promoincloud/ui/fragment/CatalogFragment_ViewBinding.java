/*
 * Binds CatalogFragment's view fields from the inflated layout when ButterKnife.bind runs, wires
 * the filter button to onClickFilter, and clears all of it again on unbind. Each lookup demands a
 * view of the given type, so a missing or mistyped view fails at bind time. The filter button is
 * kept in filterView so that unbind can remove its listener.
 */
package com.jalleno.promoincloud.ui.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.jalleno.R;

public class CatalogFragment_ViewBinding implements Unbinder {
  private CatalogFragment target;

  private View filterView;

  @UiThread
  public CatalogFragment_ViewBinding(final CatalogFragment target, View source) {
    this.target = target;

    View view;
    target.categoryListRV = Utils.findRequiredViewAsType(source, R.id.rv_catalog_list, "field 'categoryListRV'", RecyclerView.class);
    target.menuListLV = Utils.findRequiredViewAsType(source, R.id.lv_menu_list, "field 'menuListLV'", ListView.class);
    target.sectionSPN = Utils.findRequiredViewAsType(source, R.id.spn_section, "field 'sectionSPN'", Spinner.class);
    view = Utils.findRequiredView(source, R.id.ib_filter, "field 'filterIB' and method 'onClickFilter'");
    target.filterIB = Utils.castView(view, R.id.ib_filter, "field 'filterIB'", ImageButton.class);
    filterView = view;
    // ButterKnife's debouncing listener ignores further clicks that arrive before the current
    // click has been handled.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickFilter();
      }
    });
    target.messageCatalogVoidTV = Utils.findRequiredViewAsType(source, R.id.tv_message_catalog_void, "field 'messageCatalogVoidTV'", TextView.class);
    target.catalogVoidRL = Utils.findRequiredViewAsType(source, R.id.rl_catalog_void, "field 'catalogVoidRL'", RelativeLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    CatalogFragment target = this.target;
    // A second unbind throws, because the first one nulls target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.categoryListRV = null;
    target.menuListLV = null;
    target.sectionSPN = null;
    target.filterIB = null;
    target.messageCatalogVoidTV = null;
    target.catalogVoidRL = null;

    // Removing the listener stops the button from holding a reference to the fragment after
    // unbind.
    filterView.setOnClickListener(null);
    filterView = null;
  }
}

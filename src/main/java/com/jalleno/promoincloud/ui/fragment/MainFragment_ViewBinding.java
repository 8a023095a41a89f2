/*
 * Connects a MainFragment to the views of its inflated layout. The constructor looks up the tab
 * host, the floating menu and six floating buttons by id, stores them in the fragment's fields,
 * and wires the fab_all button to onClickCategoryAll. unbind reverses this by clearing the fields
 * and the click listener, and a binding can be cleared only once.
 */
package com.jalleno.promoincloud.ui.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.app.FragmentTabHost;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;
import com.jalleno.R;

public class MainFragment_ViewBinding implements Unbinder {
  private MainFragment target;

  /**
   * Kept so unbind can still remove the click listener after the fragment's own field has been
   * cleared.
   */
  private View fabAllView;

  @UiThread
  public MainFragment_ViewBinding(final MainFragment target, View source) {
    this.target = target;

    target.tabHostFTH = Utils.findRequiredViewAsType(source, R.id.fth_tabhost, "field 'tabHostFTH'", FragmentTabHost.class);
    target.menuFab = Utils.findRequiredViewAsType(source, R.id.menu, "field 'menuFab'", FloatingActionMenu.class);
    View view;
    // Each lookup is required: a missing id or a view of the wrong type throws at once, with the
    // field named in the message.
    view = Utils.findRequiredView(source, R.id.fab_all, "field 'fabAll' and method 'onClickCategoryAll'");
    target.fabAll = Utils.castView(view, R.id.fab_all, "field 'fabAll'", FloatingActionButton.class);
    fabAllView = view;
    // The debouncing listener ignores repeated clicks that arrive in quick succession.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClickCategoryAll();
      }
    });
    target.fab1 = Utils.findRequiredViewAsType(source, R.id.fab_1, "field 'fab1'", FloatingActionButton.class);
    target.fab2 = Utils.findRequiredViewAsType(source, R.id.fab_2, "field 'fab2'", FloatingActionButton.class);
    target.fab3 = Utils.findRequiredViewAsType(source, R.id.fab_3, "field 'fab3'", FloatingActionButton.class);
    target.fab4 = Utils.findRequiredViewAsType(source, R.id.fab_4, "field 'fab4'", FloatingActionButton.class);
    target.fab5 = Utils.findRequiredViewAsType(source, R.id.fab_5, "field 'fab5'", FloatingActionButton.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    MainFragment target = this.target;
    // A second call finds target already null and throws instead of clearing twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tabHostFTH = null;
    target.menuFab = null;
    target.fabAll = null;
    target.fab1 = null;
    target.fab2 = null;
    target.fab3 = null;
    target.fab4 = null;
    target.fab5 = null;

    fabAllView.setOnClickListener(null);
    fabAllView = null;
  }
}

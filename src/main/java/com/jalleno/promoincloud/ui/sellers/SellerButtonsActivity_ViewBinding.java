/*
 * Binds SellerButtonsActivity to its layout by looking up each view by resource id, storing the
 * typed views into the activity's fields and attaching a click listener to each button that
 * forwards to the matching activity method. The listeners extend ButterKnife's
 * DebouncingOnClickListener, which ignores taps arriving in quick succession, so a double tap on
 * btn_go does not start two registrations. Each button view is also kept in a field here so that
 * unbind can detach its listener and drop the reference. After unbind the activity's bound fields
 * are null.
 */
package com.jalleno.promoincloud.ui.sellers;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.github.clans.fab.FloatingActionMenu;
import com.jalleno.R;

/**
 * One instance serves one activity; its lifetime runs from construction to a single unbind call.
 */
public class SellerButtonsActivity_ViewBinding implements Unbinder {
  /**
   * Doubles as the bound flag: unbind sets it to null and refuses to run again.
   */
  private SellerButtonsActivity target;

  /**
   * Each button field is read only by unbind, to remove its listener.
   */
  private View btnAppBuilderView;

  private View btnGoView;

  private View btnCodeView;

  private View btnCancelView;

  private View btnFormationView;

  private View btnIntroductionView;

  private View btnPortalView;

  private View btnEventsincloudView;

  private View btnLandingPageView;

  private View btnOrderManagementView;

  private View btnCategoriesView;

  private View btnDocumentsView;

  private View btnLinksView;

  private View btnJallenoView;

  private View btnAmrView;

  private View btnHicWebsiteView;

  private View btnHicVideoView;

  private View btnFoodymenuView;

  private View btnContactsView;

  /**
   * Uses the window's decor view as the search root, so any view in the activity's layout can be
   * found.
   */
  @UiThread
  public SellerButtonsActivity_ViewBinding(SellerButtonsActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  /**
   * findRequiredView throws if an id is missing from the layout; the description string names the
   * field or method in that error. Fields are assigned before listeners are attached, so a click
   * handler never sees unbound fields.
   */
  @UiThread
  public SellerButtonsActivity_ViewBinding(final SellerButtonsActivity target, View source) {
    this.target = target;

    // Reused for each button in turn; each value is copied into its own field before the next
    // lookup.
    View view;
    // Besides the lookup, this checks the view's class and casts it, so a layout whose view type
    // does not match fails at bind time instead of at first use.
    target.gridLL = Utils.findRequiredViewAsType(source, R.id.ll_grid, "field 'gridLL'", LinearLayout.class);
    target.codeRL = Utils.findRequiredViewAsType(source, R.id.rl_code, "field 'codeRL'", RelativeLayout.class);
    target.codeET = Utils.findRequiredViewAsType(source, R.id.et_code, "field 'codeET'", EditText.class);
    target.formationSV = Utils.findRequiredViewAsType(source, R.id.sv_formation, "field 'formationSV'", ScrollView.class);
    target.documentsLV = Utils.findRequiredViewAsType(source, R.id.lv_documents, "field 'documentsLV'", ListView.class);
    target.linksSV = Utils.findRequiredViewAsType(source, R.id.sv_links, "field 'linksSV'", ScrollView.class);
    target.contactsLL = Utils.findRequiredViewAsType(source, R.id.ll_contacts, "field 'contactsLL'", LinearLayout.class);
    target.fab = Utils.findRequiredViewAsType(source, R.id.fab_menu, "field 'fab'", FloatingActionMenu.class);
    // btn_go is both a field and a click target, so it is looked up once and then cast, keeping
    // the stored field and the listener on the same view.
    view = Utils.findRequiredView(source, R.id.btn_go, "field 'goBTN' and method 'clickGo'");
    target.goBTN = Utils.castView(view, R.id.btn_go, "field 'goBTN'", Button.class);
    btnGoView = view;
    // clickGo reads the code text from codeET, which is bound above.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickGo();
      }
    });
    // The remaining buttons have no field in the activity; they exist only as click targets, so
    // the description names only the method.
    view = Utils.findRequiredView(source, R.id.btn_categories, "method 'clickCategories'");
    btnCategoriesView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickCategories();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_code, "method 'clickCode'");
    btnCodeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickCode();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_cancel, "method 'clickCancel'");
    btnCancelView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickCancel();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_formation, "method 'clickFormation'");
    btnFormationView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickFormation();
      }
    });
    // The video buttons from here on call activity methods that hand a fixed address to goToUrl.
    view = Utils.findRequiredView(source, R.id.btn_introduction, "method 'goToVideoIntroduction'");
    btnIntroductionView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.goToVideoIntroduction();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_portal, "method 'goToVideoPortal'");
    btnPortalView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.goToVideoPortal();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_eventsincloud, "method 'goToVideoEventsincloud'");
    btnEventsincloudView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.goToVideoEventsincloud();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_landing_page, "method 'goToVideoLandingPage'");
    btnLandingPageView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.goToVideoLandingPage();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_order_management, "method 'goToVideoOrderManagement'");
    btnOrderManagementView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.goToVideoOrderManagement();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_app_builder, "method 'goToVideoAppBuilder'");
    btnAppBuilderView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.goToVideoAppBuilder();
      }
    });
    // Unlike the link buttons, this one starts a network request in the activity.
    view = Utils.findRequiredView(source, R.id.btn_documents, "method 'clickDocuments'");
    btnDocumentsView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickDocuments();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_links, "method 'clickLinks'");
    btnLinksView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickLinks();
      }
    });
    // The website buttons from here on also open fixed pages through goToUrl.
    view = Utils.findRequiredView(source, R.id.btn_jalleno, "method 'goToJallenoWebsite'");
    btnJallenoView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.goToJallenoWebsite();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_amr, "method 'goToAMRWebsite'");
    btnAmrView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.goToAMRWebsite();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_hic_website, "method 'goToHICWebsite'");
    btnHicWebsiteView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.goToHICWebsite();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_hic_video, "method 'goToHICVideo'");
    btnHicVideoView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.goToHICVideo();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_foodymenu, "method 'goToFoodymenuWebsite'");
    btnFoodymenuView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.goToFoodymenuWebsite();
      }
    });
    // Contacts is the last panel switch; its handler changes the activity state rather than
    // leaving the app.
    view = Utils.findRequiredView(source, R.id.btn_contacts, "method 'clickContacts'");
    btnContactsView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickContacts();
      }
    });
  }

  /**
   * Clearing target first makes a second call throw before any field is touched.
   */
  @Override
  @CallSuper
  public void unbind() {
    SellerButtonsActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the activity's view fields means code that runs after unbind sees null instead of
    // views from the old layout.
    target.gridLL = null;
    target.codeRL = null;
    target.codeET = null;
    target.formationSV = null;
    target.documentsLV = null;
    target.linksSV = null;
    target.contactsLL = null;
    target.fab = null;
    target.goBTN = null;

    // Detaching each listener matters because the anonymous listeners capture the activity, so a
    // view that outlives the binding would otherwise keep the activity reachable.
    btnGoView.setOnClickListener(null);
    btnGoView = null;
    btnCategoriesView.setOnClickListener(null);
    btnCategoriesView = null;
    btnCodeView.setOnClickListener(null);
    btnCodeView = null;
    btnCancelView.setOnClickListener(null);
    btnCancelView = null;
    btnFormationView.setOnClickListener(null);
    btnFormationView = null;
    btnIntroductionView.setOnClickListener(null);
    btnIntroductionView = null;
    btnPortalView.setOnClickListener(null);
    btnPortalView = null;
    btnEventsincloudView.setOnClickListener(null);
    btnEventsincloudView = null;
    btnLandingPageView.setOnClickListener(null);
    btnLandingPageView = null;
    btnOrderManagementView.setOnClickListener(null);
    btnOrderManagementView = null;
    btnAppBuilderView.setOnClickListener(null);
    btnAppBuilderView = null;
    btnDocumentsView.setOnClickListener(null);
    btnDocumentsView = null;
    btnLinksView.setOnClickListener(null);
    btnLinksView = null;
    btnJallenoView.setOnClickListener(null);
    btnJallenoView = null;
    btnAmrView.setOnClickListener(null);
    btnAmrView = null;
    btnHicWebsiteView.setOnClickListener(null);
    btnHicWebsiteView = null;
    btnHicVideoView.setOnClickListener(null);
    btnHicVideoView = null;
    btnFoodymenuView.setOnClickListener(null);
    btnFoodymenuView = null;
    btnContactsView.setOnClickListener(null);
    btnContactsView = null;
  }
}

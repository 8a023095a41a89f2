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

public class SellerButtonsActivity_ViewBinding implements Unbinder {
  private SellerButtonsActivity target;

  private View view2131230795;

  private View view2131230814;

  private View view2131230805;

  private View view2131230801;

  private View view2131230813;

  private View view2131230818;

  private View view2131230824;

  private View view2131230810;

  private View view2131230819;

  private View view2131230823;

  private View view2131230804;

  private View view2131230809;

  private View view2131230820;

  private View view2131230825;

  private View view2131230794;

  private View view2131230817;

  private View view2131230816;

  private View view2131230812;

  private View view2131230807;

  @UiThread
  public SellerButtonsActivity_ViewBinding(SellerButtonsActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public SellerButtonsActivity_ViewBinding(final SellerButtonsActivity target, View source) {
    this.target = target;

    View view;
    target.gridLL = Utils.findRequiredViewAsType(source, R.id.ll_grid, "field 'gridLL'", LinearLayout.class);
    target.codeRL = Utils.findRequiredViewAsType(source, R.id.rl_code, "field 'codeRL'", RelativeLayout.class);
    target.codeET = Utils.findRequiredViewAsType(source, R.id.et_code, "field 'codeET'", EditText.class);
    target.formationSV = Utils.findRequiredViewAsType(source, R.id.sv_formation, "field 'formationSV'", ScrollView.class);
    target.documentsLV = Utils.findRequiredViewAsType(source, R.id.lv_documents, "field 'documentsLV'", ListView.class);
    target.linksSV = Utils.findRequiredViewAsType(source, R.id.sv_links, "field 'linksSV'", ScrollView.class);
    target.contactsLL = Utils.findRequiredViewAsType(source, R.id.ll_contacts, "field 'contactsLL'", LinearLayout.class);
    target.fab = Utils.findRequiredViewAsType(source, R.id.fab_menu, "field 'fab'", FloatingActionMenu.class);
    view = Utils.findRequiredView(source, R.id.btn_go, "field 'goBTN' and method 'clickGo'");
    target.goBTN = Utils.castView(view, R.id.btn_go, "field 'goBTN'", Button.class);
    view2131230814 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickGo();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_categories, "method 'clickCategories'");
    view2131230804 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickCategories();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_code, "method 'clickCode'");
    view2131230805 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickCode();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_cancel, "method 'clickCancel'");
    view2131230801 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickCancel();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_formation, "method 'clickFormation'");
    view2131230813 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickFormation();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_introduction, "method 'goToVideoIntroduction'");
    view2131230818 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.goToVideoIntroduction();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_portal, "method 'goToVideoPortal'");
    view2131230824 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.goToVideoPortal();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_eventsincloud, "method 'goToVideoEventsincloud'");
    view2131230810 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.goToVideoEventsincloud();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_landing_page, "method 'goToVideoLandingPage'");
    view2131230819 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.goToVideoLandingPage();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_order_management, "method 'goToVideoOrderManagement'");
    view2131230823 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.goToVideoOrderManagement();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_app_builder, "method 'goToVideoAppBuilder'");
    view2131230795 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.goToVideoAppBuilder();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_documents, "method 'clickDocuments'");
    view2131230809 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickDocuments();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_links, "method 'clickLinks'");
    view2131230820 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickLinks();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_jalleno, "method 'goToJallenoWebsite'");
    view2131230825 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.goToJallenoWebsite();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_amr, "method 'goToAMRWebsite'");
    view2131230794 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.goToAMRWebsite();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_hic_website, "method 'goToHICWebsite'");
    view2131230817 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.goToHICWebsite();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_hic_video, "method 'goToHICVideo'");
    view2131230816 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.goToHICVideo();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_foodymenu, "method 'goToFoodymenuWebsite'");
    view2131230812 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.goToFoodymenuWebsite();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_contacts, "method 'clickContacts'");
    view2131230807 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickContacts();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    SellerButtonsActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.gridLL = null;
    target.codeRL = null;
    target.codeET = null;
    target.formationSV = null;
    target.documentsLV = null;
    target.linksSV = null;
    target.contactsLL = null;
    target.fab = null;
    target.goBTN = null;

    view2131230814.setOnClickListener(null);
    view2131230814 = null;
    view2131230804.setOnClickListener(null);
    view2131230804 = null;
    view2131230805.setOnClickListener(null);
    view2131230805 = null;
    view2131230801.setOnClickListener(null);
    view2131230801 = null;
    view2131230813.setOnClickListener(null);
    view2131230813 = null;
    view2131230818.setOnClickListener(null);
    view2131230818 = null;
    view2131230824.setOnClickListener(null);
    view2131230824 = null;
    view2131230810.setOnClickListener(null);
    view2131230810 = null;
    view2131230819.setOnClickListener(null);
    view2131230819 = null;
    view2131230823.setOnClickListener(null);
    view2131230823 = null;
    view2131230795.setOnClickListener(null);
    view2131230795 = null;
    view2131230809.setOnClickListener(null);
    view2131230809 = null;
    view2131230820.setOnClickListener(null);
    view2131230820 = null;
    view2131230825.setOnClickListener(null);
    view2131230825 = null;
    view2131230794.setOnClickListener(null);
    view2131230794 = null;
    view2131230817.setOnClickListener(null);
    view2131230817 = null;
    view2131230816.setOnClickListener(null);
    view2131230816 = null;
    view2131230812.setOnClickListener(null);
    view2131230812 = null;
    view2131230807.setOnClickListener(null);
    view2131230807 = null;
  }
}

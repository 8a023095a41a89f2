/*
 * Attaches AccessManagementFragment's layout views to its fields and click handlers, and undoes
 * that in unbind. The constructor looks up each view by id, checks it against the field's type and
 * stores it in the fragment. The five clickable views also get a DebouncingOnClickListener that
 * forwards to the matching @OnClick method, and they are kept here so unbind can clear them.
 * unbind may run only once: it nulls the fragment's fields and detaches the listeners.
 */
package com.jalleno.promoincloud.ui.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.jalleno.R;

/**
 * Holds the fragment from construction until unbind; while set, the fragment stays reachable
 * through this object.
 */
public class AccessManagementFragment_ViewBinding implements Unbinder {
    private AccessManagementFragment target;

    /**
     * Only views that received a listener are kept, because unbind must still reach them after the
     * fragment's fields are cleared.
     */
    private View updateView;
    private View registerView;
    private View qrcodeCloseView;
    private View qrcodeReadView;
    private View codeReadView;

    @UiThread
    public AccessManagementFragment_ViewBinding(final AccessManagementFragment target, View source) {
        this.target = target;

        View view;
        // A missing id or a view of another type throws IllegalStateException carrying the quoted
        // description. A layout lacking tv_title therefore fails at bind time rather than at first
        // use.
        target.titleTV = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'titleTV'", TextView.class);
        target.accessLV = Utils.findRequiredViewAsType(source, R.id.access_list_lv, "field 'accessLV'", ListView.class);
        target.accessTitleTV = Utils.findRequiredViewAsType(source, R.id.access_title_tv, "field 'accessTitleTV'", TextView.class);
        target.accessLL = Utils.findRequiredViewAsType(source, R.id.access_list_ll, "field 'accessLL'", LinearLayout.class);
        target.noDevicesTV = Utils.findRequiredViewAsType(source, R.id.tv_no_devices, "field 'noDevicesTV'", TextView.class);
        target.buttonsLL = Utils.findRequiredViewAsType(source, R.id.ll_buttons, "field 'buttonsLL'", LinearLayout.class);
        // Clickable views are found once and then cast, so the same instance is both stored in the
        // field and kept for unbinding.
        view = Utils.findRequiredView(source, R.id.ll_update, "field 'updateLL' and method 'onClickUpdate'");
        target.updateLL = Utils.castView(view, R.id.ll_update, "field 'updateLL'", LinearLayout.class);
        updateView = view;
        // DebouncingOnClickListener drops further clicks posted within the same frame, so a double
        // tap on ll_update starts one reload.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClickUpdate();
            }
        });
        view = Utils.findRequiredView(source, R.id.ll_register, "field 'registerBTN' and method 'onClickRegister'");
        target.registerBTN = Utils.castView(view, R.id.ll_register, "field 'registerBTN'", LinearLayout.class);
        registerView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClickRegister();
            }
        });
        view = Utils.findRequiredView(source, R.id.ll_close_qrcode, "field 'qrcodeCloseLL' and method 'onClickCloseQRCode'");
        target.qrcodeCloseLL = Utils.castView(view, R.id.ll_close_qrcode, "field 'qrcodeCloseLL'", LinearLayout.class);
        qrcodeCloseView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClickCloseQRCode();
            }
        });
        target.qrcodeIV = Utils.findRequiredViewAsType(source, R.id.iv_qrcode, "field 'qrcodeIV'", ImageView.class);
        target.readLL = Utils.findRequiredViewAsType(source, R.id.ll_read_buttons, "field 'readLL'", LinearLayout.class);
        view = Utils.findRequiredView(source, R.id.ll_read_qrcode, "field 'qrcodeReadLL' and method 'onClickReadQRCode'");
        target.qrcodeReadLL = Utils.castView(view, R.id.ll_read_qrcode, "field 'qrcodeReadLL'", LinearLayout.class);
        qrcodeReadView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClickReadQRCode();
            }
        });
        view = Utils.findRequiredView(source, R.id.ll_read_code, "field 'codeReadLL' and method 'onClickReadCode'");
        target.codeReadLL = Utils.castView(view, R.id.ll_read_code, "field 'codeReadLL'", LinearLayout.class);
        codeReadView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClickReadCode();
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        AccessManagementFragment target = this.target;
        // this.target is cleared right after the check, so a second unbind throws instead of
        // running twice.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Fragment code that uses these fields after unbind throws NullPointerException.
        target.titleTV = null;
        target.accessLV = null;
        target.accessTitleTV = null;
        target.accessLL = null;
        target.noDevicesTV = null;
        target.buttonsLL = null;
        target.updateLL = null;
        target.registerBTN = null;
        target.qrcodeCloseLL = null;
        target.qrcodeIV = null;
        target.readLL = null;
        target.qrcodeReadLL = null;
        target.codeReadLL = null;

        // Listeners are removed because each anonymous listener holds a reference to the fragment
        // through target.
        updateView.setOnClickListener(null);
        updateView = null;
        registerView.setOnClickListener(null);
        registerView = null;
        qrcodeCloseView.setOnClickListener(null);
        qrcodeCloseView = null;
        qrcodeReadView.setOnClickListener(null);
        qrcodeReadView = null;
        codeReadView.setOnClickListener(null);
        codeReadView = null;
    }
}

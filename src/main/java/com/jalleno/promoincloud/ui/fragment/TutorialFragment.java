/*
 * Shows a full-screen tutorial with a Bluetooth option and a QR code option. On creation it sets
 * returnFromTutorial on the hosting BaseActivity, hides that activity's toolbar and footer, and
 * colors the page and the two round icons from BuilderUtils. Tapping an option runs a BuilderUtils
 * action for the activity. The back button and the Bluetooth option both leave through
 * onBackPressed.
 */
package com.jalleno.promoincloud.ui.fragment;

import android.bluetooth.BluetoothAdapter;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.jalleno.R;
import com.jalleno.promoincloud.app.BaseActivity;
import com.jalleno.promoincloud.builder.BuilderUtils;

public class TutorialFragment extends Fragment {

    public static TutorialFragment newInstance() {
        return new TutorialFragment();
    }

    @BindView(R.id.tutorial_ll)
    RelativeLayout mTutorialLL;

    @BindView(R.id.tutorial_bluetooth_ll)
    LinearLayout mBluetoothLL;

    @BindView(R.id.tutorial_bluetooth_iv)
    ImageView mBluetoothIV;

    @BindView(R.id.tutorial_qrcode_ll)
    LinearLayout mQRCodeLL;

    @BindView(R.id.tutorial_qrcode_iv)
    ImageView mQRCodeIV;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_tutorial, container, false);
        ButterKnife.bind(this, view);

        ((BaseActivity)getActivity()).returnFromTutorial = true;

        ((BaseActivity)getActivity()).getToolbar().setVisibility(View.GONE);
        mTutorialLL.setBackgroundColor(Color.parseColor(BuilderUtils.primaryColor));

        // The circle drawable is set first so that the background can be recolored as a
        // GradientDrawable; the cast throws ClassCastException if that resource is another
        // drawable type.
        mBluetoothIV.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.circle));
        GradientDrawable bluetoothDrawable = (GradientDrawable) mBluetoothIV.getBackground();
        bluetoothDrawable.setColor(Color.parseColor(BuilderUtils.secondaryColor));

        mQRCodeIV.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.circle));
        GradientDrawable qrcodeDrawable = (GradientDrawable) mQRCodeIV.getBackground();
        qrcodeDrawable.setColor(Color.parseColor(BuilderUtils.secondaryColor));

        // The Bluetooth option is hidden when Bluetooth is already on.
        if (isBluetoothEnabled()) {
            mBluetoothLL.setVisibility(View.GONE);
        }

        ((BaseActivity)getActivity()).hideFooter();

        return view;
    }

    @OnClick(R.id.btn_back)
    public void onClickBack() {
        getActivity().onBackPressed();
    }

    @OnClick(R.id.tutorial_bluetooth_ll)
    public void onClickBluetooth() {
        // Runs action 1 for the activity, then leaves the tutorial.
        BuilderUtils.executeAction(1, null, (BaseActivity)getActivity());
        getActivity().onBackPressed();
    }

    @OnClick(R.id.tutorial_qrcode_ll)
    public void onClickQRCode() {
        // Unlike the Bluetooth option, this one stays on the tutorial after running its action.
        BuilderUtils.executeAction(2, null, (BaseActivity)getActivity());
    }

    /**
     * Returns false both when the device has no Bluetooth adapter and when Bluetooth is off.
     */
    private boolean isBluetoothEnabled() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        return adapter != null && adapter.isEnabled();
    }

}

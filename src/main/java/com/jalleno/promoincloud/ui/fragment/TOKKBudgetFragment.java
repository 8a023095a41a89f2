/*
 * Lets the user see their TOKK wearables with their budgets and activate a wearable, either by
 * typing its code or through an NFC read panel. Requests go to the TOKK singleton. The answers
 * come back as events on the TOKK bus to the @Subscribe methods here, which dismiss the shared
 * progress dialog and update the panels. The fragment registers on the bus in onCreateView and
 * unregisters in onDestroyView, so events reach it only while its view exists. The state string
 * records which panel the user picked: menu, budget read, activate menu, activate by code or NFC,
 * or register.
 */
package com.jalleno.promoincloud.ui.fragment;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.nfc.NfcAdapter;
import android.nfc.NfcManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.jalleno.R;
import com.jalleno.promoincloud.app.EICApp;
import com.jalleno.promoincloud.builder.BuilderUtils;
import com.jalleno.promoincloud.util.Utils;
import com.jalleno.tokk.TOKK;
import com.jalleno.tokk.events.TOKKDeviceNotFoundEvent;
import com.jalleno.tokk.events.TOKKNetworkErrorEvent;
import com.jalleno.tokk.events.TOKKNewIDEvent;
import com.jalleno.tokk.events.TOKKUserWearablesEvent;
import com.jalleno.tokk.events.TOKKWearActivatedEvent;
import com.jalleno.tokk.model.UserWearablesResponse;
import com.squareup.otto.Bus;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.List;

public class TOKKBudgetFragment extends Fragment {
    private static final String TITLE = "TITLE";

    /**
     * One dialog, made in onCreateView and shared by every request; each event handler dismisses
     * it.
     */
    private ProgressDialog mProgress;
    /**
     * Kept so that onDestroyView unregisters from the same bus that onCreateView registered on.
     */
    private Bus mBus;
    private String mToken = "";
    private String mSecret = "YOUR_TOKK_SECRET";
    private String mMessage = "Request Token";
    /**
     * Public field set from the ID carried by a TOKKNewIDEvent.
     */
    public String receivedWearID;
    private String mID = "YOUR_TOKK_ID";

    @BindView(R.id.tv_title)
    TextView titleTV;

    @BindView(R.id.wearables_list_ll)
    LinearLayout wearablesLL;

    @BindView(R.id.wearables_list_lv)
    ListView wearablesLV;

    @BindView(R.id.wearables_title_tv)
    TextView wearablesTitleTV;

    @BindView(R.id.tv_no_devices)
    TextView noDevicesTV;

    @BindView(R.id.ll_buttons)
    LinearLayout buttonsLL;

    @BindView(R.id.ll_budget)
    LinearLayout budgetBTN;

    @BindView(R.id.ll_register)
    LinearLayout registerBTN;

    @BindView(R.id.ll_read_nfc)
    LinearLayout readLL;

    @BindView(R.id.ll_activate_buttons)
    LinearLayout activateLL;

    @BindView(R.id.ll_code)
    LinearLayout codeBTN;

    @BindView(R.id.ll_nfc)
    LinearLayout nfcBTN;

    /**
     * Current screen state, held as one of the literal strings assigned in this class;
     * toStateActivateMenu compares against it to toggle.
     */
    public String state = "state_menu";

    public static TOKKBudgetFragment newInstance() {
        return new TOKKBudgetFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_budget, container, false);
        ButterKnife.bind(this, view);

        // Registering on the TOKK bus is what delivers the events below to this fragment, until
        // its view is destroyed. TOKK.init() makes a new bus, so the one registered on is kept.
        TOKK.init();
        mBus = TOKK.getBus();
        mBus.register(this);

        budgetBTN.setBackgroundColor(Color.parseColor(BuilderUtils.primaryColor));
        registerBTN.setBackgroundColor(Color.parseColor(BuilderUtils.primaryColor));
        codeBTN.setBackgroundColor(Color.parseColor(BuilderUtils.primaryColor));
        nfcBTN.setBackgroundColor(Color.parseColor(BuilderUtils.primaryColor));

        mProgress = Utils.createProgressDialog(getActivity(), getString(R.string.loading));
        mProgress.show();
        // Wearables are requested at once; the list comes back as a TOKKUserWearablesEvent and is
        // handled by userWearables.
        TOKK.getInstance().requestWearables(EICApp.storeID, EICApp.userID);

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // An Otto bus keeps a reference to each registered subscriber, so without this step events
        // would still reach the fragment after its views are gone.
        mBus.unregister(this);
    }

    @OnClick(R.id.ll_budget)
    public void toStateBudgetRead() {
        state = "state_budget_read";
        mProgress.show();
        TOKK.getInstance().requestWearables(EICApp.storeID, EICApp.userID);
    }

    @Subscribe
    public void userWearables(TOKKUserWearablesEvent event){
        wearablesLL.setVisibility(View.VISIBLE);
        mProgress.dismiss();
        if( event.getList().isEmpty() )
        {
            noDevicesTV.setVisibility(View.VISIBLE);
            wearablesLV.setVisibility(View.GONE);
        }
        else {
            noDevicesTV.setVisibility(View.GONE);
            wearablesLV.setVisibility(View.VISIBLE);

            wearablesTitleTV.setText(getString(R.string.wearables));

            // The event's list is copied into a new ArrayList, so the adapter holds its own list.
            ArrayList<UserWearablesResponse> list = new ArrayList<>();
            list.addAll(event.getList());
            WearableAdapter adapter = new WearableAdapter( getActivity(), R.layout.wearable_item, list);
            wearablesLV.setAdapter(adapter);
        }
    }

    @OnClick(R.id.ll_register)
    public void toStateActivateMenu(){
        if (!state.equals("state_activate_menu")) {
            state = "state_activate_menu";
            registerBTN.setBackgroundColor(Color.parseColor(BuilderUtils.secondaryColor));
            codeBTN.setBackgroundColor(Color.parseColor(BuilderUtils.secondaryColor));
            nfcBTN.setBackgroundColor(Color.parseColor(BuilderUtils.secondaryColor));
            activateLL.setVisibility(View.VISIBLE);
        }
        else {
            state = "state_menu";
            registerBTN.setBackgroundColor(Color.parseColor(BuilderUtils.primaryColor));
            activateLL.setVisibility(View.GONE);
        }
    }

    @OnClick(R.id.ll_code)
    public void toStateReadCODE() {
        state = "state_activate_code";
        showReadCODE();
    }

    @OnClick(R.id.ll_nfc)
    public void toStateReadNFC() {
        // Activation by NFC needs an NFC adapter that exists and is switched on. On a device
        // without NFC getDefaultAdapter returns null, and the user gets the toast instead.
        NfcManager manager = (NfcManager) getContext().getSystemService(Context.NFC_SERVICE);
        NfcAdapter adapter = manager.getDefaultAdapter();
        if (adapter != null && adapter.isEnabled()) {
            state = "state_activate_nfc";
            showReadNFC();
        } else {
            Toast.makeText(getContext(), getString(R.string.activate_nfc), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Sends an NFC ID for activation; a successful answer arrives in wearableActivated.
     */
    public void activateWearableNFC(String nfcID){
        mProgress.show();
        TOKK.getInstance().activateWearable(nfcID, EICApp.storeID, EICApp.userID);
    }

    @Subscribe
    public void wearableActivated(TOKKWearActivatedEvent event){
        mProgress.dismiss();
        Toast.makeText(getContext(), getString(R.string.wearable_activated), Toast.LENGTH_SHORT).show();
        readLL.setVisibility(View.GONE);
        buttonsLL.setVisibility(View.VISIBLE);
        activateLL.setVisibility(View.GONE);
        registerBTN.setBackgroundColor(Color.parseColor(BuilderUtils.primaryColor));
    }

    @Subscribe
    public void getNewID(TOKKNewIDEvent event) {
        state = "state_register";
        showReadNFC();
        receivedWearID = event.getID();
        if(mProgress!=null )
            mProgress.dismiss();
    }

//WEARABLES ADAPTER
    public class WearableAdapter extends ArrayAdapter<UserWearablesResponse> {

        public WearableAdapter(Context context, int textViewResourceId) {
            super(context, textViewResourceId);
        }

        public WearableAdapter(Context context, int resource, List<UserWearablesResponse> items) {
            super(context, resource, items);
        }

        @NonNull
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            View v = convertView;

            // The ListView passes back a row it no longer shows as convertView; only when that is
            // null is a new row inflated.
            if (v == null) {
                LayoutInflater vi;
                vi = LayoutInflater.from(getContext());
                v = vi.inflate(R.layout.wearable_item, null);
            }

            UserWearablesResponse userWear = getItem(position);

            // A null entry leaves the row's texts as they were.
            if (userWear != null) {
                TextView id = v.findViewById(R.id.tv_wearable_id);
                id.setText(userWear.id_wear);

                TextView budget = v.findViewById(R.id.tv_budget);
                budget.setText(userWear.budget);
            }

            return v;
        }
    }

//NFC
    private void showReadNFC()
    {
        readLL.setVisibility(View.VISIBLE);
        buttonsLL.setVisibility(View.GONE);
        activateLL.setVisibility(View.GONE);
    }

//CODE
    private void showReadCODE()
    {
        AlertDialog.Builder alert = new AlertDialog.Builder(getContext());
        final EditText edittext = new EditText(getContext());
        alert.setMessage(getString(R.string.insert_nfc_code));
        alert.setTitle("");

        alert.setView(edittext);

        alert.setPositiveButton(getString(R.string.ok_alert), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                if(edittext.getText().toString().length()>0){
                    mProgress.show();
                    TOKK.getInstance().activateWearable(edittext.getText().toString(), EICApp.storeID, EICApp.userID);
                }
            }
        });

        // Cancel only closes the dialog.
        alert.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
            }
        });

        AlertDialog alertDialog = alert.show();
        // The message view exists only after show, so it is looked up and centred afterwards.
        TextView textView = alertDialog.findViewById(android.R.id.message);
        textView.setGravity(Gravity.CENTER);
        textView.setTextSize(14.0f);
    }

//ERRORS
    @Subscribe
    public void networkError(TOKKNetworkErrorEvent event){
        mProgress.dismiss();
        Toast.makeText(getContext(), getString(R.string.network_error), Toast.LENGTH_SHORT).show();
    }

    @Subscribe
    public void deviceNotFound(TOKKDeviceNotFoundEvent event){
        mProgress.dismiss();
        Toast.makeText(getContext(), getString(R.string.device_not_found), Toast.LENGTH_SHORT).show();
    }
}

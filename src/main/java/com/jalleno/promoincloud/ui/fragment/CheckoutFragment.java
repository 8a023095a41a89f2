/*
 * Drives the checkout screen for the selected store: on creation it fetches order-management
 * settings, then either submits the order at once (fast checkout) or reveals a form for name,
 * surname, pickup location, optional code and note. confirmOrderClick validates the form and
 * opening hours, reads the activity's last seen beacons and, depending on the beacon and QR modes,
 * sends the order directly, tries beacons first, or opens the QR reader whose result returns
 * through onActivityResult. addOrder assembles the request from the form, the stored cart and the
 * beacon or QR activators, then routes the response to an order-complete screen, a start screen or
 * back navigation. mSettings is filled by the settings call and must be present before any later
 * step runs.
 */
package com.jalleno.promoincloud.ui.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.Toast;

import app.Config;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.jalleno.R;
import com.jalleno.promoincloud.app.BaseActivity;
import com.jalleno.promoincloud.app.EICApp;
import com.jalleno.promoincloud.app.OrderManagement;
import com.jalleno.promoincloud.builder.BuilderUtils;
import com.jalleno.promoincloud.domain.model.CoupleItem;
import com.jalleno.promoincloud.domain.model.CoupleOffer;
import com.jalleno.promoincloud.domain.model.StoreCart;
import com.jalleno.promoincloud.domain.repository.api.model.Response;
import com.jalleno.promoincloud.domain.repository.api.model.order_management.BeaconActivator;
import com.jalleno.promoincloud.domain.repository.api.model.order_management.OMSettings;
import com.jalleno.promoincloud.domain.repository.api.model.order_management.OrderBody;
import com.jalleno.promoincloud.domain.repository.api.model.order_management.OrderCompleteResponse;
import com.jalleno.promoincloud.domain.repository.api.model.order_management.POI;
import com.jalleno.promoincloud.domain.repository.api.model.order_management.ProductBody;
import com.jalleno.promoincloud.ui.activity.QRCodeActivity;
import com.jalleno.promoincloud.ui.adapter.LocationAdapter;
import com.jalleno.promoincloud.util.Utils;

import io.paperdb.Paper;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;

/**
 * Use the {@link CheckoutFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class CheckoutFragment extends Fragment implements SearchView.OnQueryTextListener {

    /**
     * Request codes for activity results; only REQUEST_CODE_QRCODE is passed to
     * startActivityForResult here, and onActivityResult does not inspect the code it receives.
     */
    public static final int REQUEST_CODE_ENABLE_BLUETOOTH = 1;
    public static final int REQUEST_CODE_QRCODE = 2;

    /**
     * Chooses how addOrder reacts when the server answers with a code other than created:
     * TERMINATE_ON_ERROR shows an error and navigates back, QRCODE_ON_ERROR opens the QR reader so
     * a beacon-based attempt can be retried with a scanned code.
     */
    enum OrderMode {
        TERMINATE_ON_ERROR,
        QRCODE_ON_ERROR
    }

    @BindView(R.id.et_address_name)
    EditText mNameET;

    @BindView(R.id.et_address_surname)
    EditText mSurnameET;

    @BindView(R.id.et_location)
    EditText locationET;

    @BindView(R.id.et_address_code)
    EditText addressCodeET;

    @BindView(R.id.ll_address_code)
    LinearLayout addressCodeLL;

    @BindView(R.id.ll_note)
    LinearLayout noteLL;

    @BindView(R.id.et_note)
    EditText noteET;

    @BindView(R.id.btn_confirm_order)
    Button confirmBTN;

    @BindView(R.id.sv_scroll_view)
    ScrollView scrollView;

    @BindView(R.id.tv_description)
    TextView descriptionTV;

    @BindView(R.id.tv_fast_checkout)
    TextView fastCheckoutTV;

    /**
     * Both are replaced each time the location dialog opens, so onQueryTextChange filters the list
     * of the most recently opened dialog.
     */
    SearchView mLocationSearch;
    ListView mLocationLV;
    private ProgressDialog mProgress;
    /**
     * Maps each POI name that can appear in the location field back to its POI so addOrder can
     * send the id; with duplicate names the later POI wins.
     */
    private Map<String, POI> mNamePOIMap;
    private String[] mPois;

    /**
     * Beacon codes handed to addOrder; reset on every confirm that passes validation, and never
     * null from that point on.
     */
    private String[] mLastBeaconList;

    private String mQRCode;
    /**
     * Order-management settings from the settings call; validation, the location dialog and order
     * routing all dereference it, so it must have arrived first.
     */
    private OMSettings mSettings;

    public CheckoutFragment() {
        // Required empty public constructor
    }

    public static CheckoutFragment newInstance() {
        return new CheckoutFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_checkout, container, false);
        ButterKnife.bind(this, view);

        mNamePOIMap = new HashMap<>();
        // Not focusable, so the keyboard never opens; the value is set only by picking a POI in
        // the dialog opened by selectLocation.
        locationET.setFocusable(false);
        // The cart action is hidden during checkout and shown again when an order response
        // arrives.
        MenuItem cartItem = EICApp.menu.findItem(R.id.action_cart);
        cartItem.setVisible(false);
        BaseActivity baseActivity = ((BaseActivity) getActivity());
        baseActivity.hideFooter();
        baseActivity.getDrawer().setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        baseActivity.getDrawerToggle().setHomeAsUpIndicator(null);
        baseActivity.toggleFooterLiveRollerVisible(false);

        TextView tv = cartItem.getActionView().findViewById(R.id.tv_item_count);
        // The cart badge text is read as a number; a negative count is shown as 0.
        int itemCnt = Integer.parseInt(tv.getText().toString());
        if (itemCnt < 0) {
            tv.setText("0");
        }

        //API Call
        OrderManagement.getInstance().getRestClient().getOMAPI().getSettings(Config.LANGUAGE,
                Integer.parseInt(EICApp.selectedStore.getId()))
        .enqueue(new Callback<Response<OMSettings>>() {
            // Retrofit delivers this on the main thread after onCreateView has returned, so
            // showProgress has already set mProgress.
            @Override
            public void onResponse(Call<Response<OMSettings>> call, retrofit2.Response<Response<OMSettings>> response) {
                mProgress.dismiss();
                // Checkout may have been left (or the screen rotated) while the call ran.
                if (!isAdded()) return;
                // Only a body whose code equals EICApp.HTTP_CREATED counts as success; any other
                // code or an empty body sends the user back to the cart.
                if(response.body() != null && response.body().getCode() == EICApp.HTTP_CREATED){
                    mSettings = response.body().getData();
                    // Fast checkout skips the form and submits straight away; validateOrder then
                    // checks only opening hours.
                    if(mSettings.getFastCheckout()){
                        confirmOrderClick();
                    }else{
                        //hide fast checkout title textview
                        fastCheckoutTV.setVisibility(View.GONE);
                        //show confirm order btn and scroll view
                        confirmBTN.setVisibility(View.VISIBLE);
                        scrollView.setVisibility(View.VISIBLE);
                        descriptionTV.setVisibility(View.VISIBLE);

                        // Builds the POI name array and the name-to-POI map used when ordering;
                        // e.g. POIs named "Bar" and "Desk" give ["Bar", "Desk"] and two map
                        // entries.
                        if(mSettings.getPois().size() > 0){
                            List<POI> pois = mSettings.getPois();
                            String[] poiArray = new String[pois.size()];
                            int cnt = 0;
                            for(POI p: pois){
                                poiArray[cnt] = p.name;
                                //Map names to POI
                                mNamePOIMap.put(p.name, p);
                                cnt++;
                            }
                            ArrayAdapter arrayAdapter = new ArrayAdapter(getActivity(),
                                    android.R.layout.select_dialog_item,
                                    poiArray);
                            mPois = poiArray;
                        }
                        // Codegen mode 1 makes the code field visible and, in validateOrder,
                        // required.
                        if(mSettings.getCodegenMode() == 1){
                            //Show addresCodeLL
                            addressCodeLL.setVisibility(View.VISIBLE);
                        }
                        // A non-empty custom field turns on the note field, using the server's
                        // placeholder as hint when one is present.
                        if(mSettings.getCustomField() != null &&
                                !mSettings.getCustomField().equals("")){
                            noteLL.setVisibility(View.VISIBLE);
                            if(mSettings.getCustomFieldPlaceholder()!=null){
                                noteET.setHint(mSettings.getCustomFieldPlaceholder());
                            }
                        }
                    }
                }else{
                    Toast.makeText(getContext(), getString(R.string.page_error),
                            Toast.LENGTH_SHORT).show();
                    toCartFragment();
                }

            }

            @Override
            public void onFailure(Call<Response<OMSettings>> call, Throwable t) {
                // Network or conversion failure takes the same exit as a rejected response: back
                // to the cart.
                mProgress.dismiss();
                if (!isAdded()) return;
                Toast.makeText(getContext(), getString(R.string.page_error),
                        Toast.LENGTH_SHORT).show();
                toCartFragment();
            }
        });
        // Shown after enqueue; both callbacks dismiss it.
        showProgress();
        return view;
    }

    /**
     * Opens a dialog listing every POI from mSettings with a search box; picking an entry writes
     * its name into the location field, which addOrder later maps back to a POI id. Needs
     * mSettings to be loaded.
     */
    @OnClick(R.id.et_location)
    protected void selectLocation(){

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        View view = getActivity().getLayoutInflater().inflate(R.layout.location_list, null);
        builder.setView(view);
        final AlertDialog alertDialog = builder.create();

        mLocationLV = view.findViewById(R.id.lv_locations);
        LocationAdapter adapter = new LocationAdapter(getActivity(), (ArrayList) mSettings.getPois());
        mLocationLV.setAdapter(adapter);
        // Text filtering lets onQueryTextChange narrow the list; how names are matched is up to
        // the adapter.
        mLocationLV.setTextFilterEnabled(true);

        //Search layout
        mLocationSearch = view.findViewById(R.id.search_location);
        mLocationSearch.setIconifiedByDefault(false);
        mLocationSearch.setOnQueryTextListener(this);
        mLocationSearch.setSubmitButtonEnabled(true);
        mLocationSearch.setQueryHint(getString(R.string.search_location));

        mLocationLV.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int i, long l) {
                // The item is read from the adapter rather than the original list, so the position
                // refers to the filtered rows.
                POI poi = (POI) parent.getAdapter().getItem(i);
                locationET.setText(poi.name);
                alertDialog.dismiss();
            }
        });
        alertDialog.show();

    }


    @Override
    public boolean onQueryTextSubmit(String query) {
        // Returning false leaves submit to the SearchView's default handling; filtering already
        // happens on each keystroke.
        return false;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // An empty query restores the full list; any other text becomes the filter.
        if (TextUtils.isEmpty(newText)) {
            mLocationLV.clearTextFilter();
        } else {
            mLocationLV.setFilterText(newText);
        }
        return true;
    }

    /**
     * Order entry point, reached from the button or directly from the settings callback in fast
     * checkout. After validation it picks a path: beacon-only mode with Bluetooth off stops with
     * an error, QR mode 1 goes through checkQRCode, and otherwise the order is sent at once with
     * the seen beacons and no QR code.
     */
    @OnClick(R.id.btn_confirm_order)
    protected void confirmOrderClick(){

        //Validate
        if(!validateOrder()) return;

        //Check Bluetooth and beacons
        mLastBeaconList = new String[0];

        // Beacon mode 1 with QR mode 0 makes beacons the only activator, so Bluetooth must be on;
        // in fast checkout there is no form to stay on, so the screen is also left.
        if( mSettings.getBeaconMode() == 1 && mSettings.getQrcodeMode() == 0 && !Utils.isBluetoothEnabled()){
            showErrorPopup(getString(R.string.error_no_bluetooth));
            if(mSettings.getFastCheckout()){
                getActivity().onBackPressed();
            }
            return;
        }
        // The activity supplies the beacons seen most recently; null becomes an empty array so
        // addOrder can iterate it.
        mLastBeaconList = ((BaseActivity)getActivity()).getLastBeaconList();
        mLastBeaconList = mLastBeaconList == null ? new String[0] : mLastBeaconList;

        if(mSettings.getQrcodeMode() == 1){
           checkQRCode();
        }else{
            //addOrder
            addOrder(mLastBeaconList, "", addressCodeET.getText().toString(), OrderMode.TERMINATE_ON_ERROR);
        }
    }

    /**
     * Each call makes a new non-cancelable dialog and replaces mProgress, so the next callback
     * dismisses the newest one.
     */
    private void showProgress(){

        mProgress = new ProgressDialog(getActivity());
        mProgress.setMessage(getString(R.string.progress_dialog));
        mProgress.show();
        mProgress.setCancelable(false);
        mProgress.setCanceledOnTouchOutside(false);

    }

    /**
     * Checks opening hours always and, outside fast checkout, each required form field, marking
     * every empty one with an error rather than stopping at the first. Returns false if any check
     * fails.
     */
    private boolean validateOrder() {

        //Validate current time against opening hours
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("kk:mm:ss", Locale.ITALY);
        Date openTime = new Date();
        Date closeTime = new Date();
        Date currentTime = new Date();
        boolean flag = true;
        try {
            // The current time is formatted and reparsed so all three dates share the same base
            // day and compare by time of day only; e.g. open 08:00:00, close 20:00:00 and now
            // 21:15:00 gives after(close) and the time error.
            String currentTimeString = simpleDateFormat.format(currentTime);
            currentTime = simpleDateFormat.parse(currentTimeString);
            openTime = simpleDateFormat.parse(mSettings.getOpenTime());
            closeTime = simpleDateFormat.parse(mSettings.getCloseTime());
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // Equal open and close times mean no restriction on hours.
        if(!openTime.equals(closeTime) ){
            if(currentTime.before(openTime) || currentTime.after(closeTime)){
                Toast.makeText(getContext(), getString(R.string.time_error), Toast.LENGTH_SHORT).show();
                flag = false;
            }
        }

        if(!mSettings.getFastCheckout()){
            if(mNameET.getText().length() == 0){
                mNameET.setError(getString(R.string.error_name));
                flag = false;
            }
            if(mSurnameET.getText().length() == 0) {
                mSurnameET.setError(getString(R.string.error_surname));
                flag = false;
            }
            // The address code is required only in codegen mode 1, the same condition that shows
            // its field.
            if(mSettings.getCodegenMode() == 1){
                if(addressCodeET.getText().length() == 0){
                    addressCodeET.setError(getString(R.string.error_no_code));
                    flag = false;
                }
            }
            if(locationET.getText().length() == 0){
                locationET.setError(getString(R.string.error_no_location));
                flag = false;
            }
        }
        return flag;
    }

    /**
     * Replaces the checkout screen with the cart and keeps checkout on the back stack.
     */
    private void toCartFragment(){
        Fragment cartFragment = CartFragment.newInstance();
        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
        FragmentTransaction ft = fragmentManager.beginTransaction();
        ft.replace(R.id.fragment_container, cartFragment);
        ft.addToBackStack(null);
        ft.commit();
    }


    /**
     * With beacon mode on and at least one beacon seen, the beacons are tried first and a
     * rejection falls back to the QR reader through QRCODE_ON_ERROR; otherwise the reader opens
     * immediately.
     */
    private void checkQRCode() {

        //QR Code
        if(mSettings.getBeaconMode() == 1 && mLastBeaconList.length > 0){
            addOrder(mLastBeaconList, "", addressCodeET.getText().toString(), OrderMode.QRCODE_ON_ERROR);
        }else{
            //launch QR code reader
            launchQRCodeReader();
        }


    }

    /**
     * Starts the QR reader in confirm-order mode with the store banner; its result comes back to
     * onActivityResult under REQUEST_CODE_QRCODE.
     */
    private void launchQRCodeReader(){

        Intent qrcodeIntent = new Intent(getActivity(), QRCodeActivity.class);
        Bundle b = new Bundle();
        b.putInt("action", QRCodeActivity.QRCodeAction.ACTION_CONFIRM_ORDER.getValue());
        b.putString("banner", mSettings.getBanner());
        qrcodeIntent.putExtras(b);
        startActivityForResult(qrcodeIntent, REQUEST_CODE_QRCODE);

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The field is still null if confirmOrderClick never got past validation in this instance,
        // so it becomes an empty array.
        mLastBeaconList = mLastBeaconList == null ? new String[0] : mLastBeaconList;
        // Every result places an order: RESULT_OK sends the scanned code from the QRCODE extra,
        // any other result sends an empty QR code; both stop on error.
        if (resultCode == Activity.RESULT_OK) {
            addOrder(mLastBeaconList, data.getExtras().getString("QRCODE"), addressCodeET.getText().toString(), OrderMode.TERMINATE_ON_ERROR);
        }else{
            //Adding order without qrcode
            addOrder(mLastBeaconList, "", addressCodeET.getText().toString(), OrderMode.TERMINATE_ON_ERROR);
        }

    }

    /**
     * Builds one OrderBody from the form, the selected store's cart and the activators, posts it
     * and routes the result; orderMode matters only when the server returns a code other than
     * created.
     */
    private void addOrder(String[] beacons, String qrCode, String addressCode, OrderMode orderMode) {

        OrderBody orderBody = new OrderBody();
        orderBody.manager_id = EICApp.storeID;
        orderBody.store_id = Integer.parseInt(EICApp.selectedStore.getId());
        orderBody.user_id = EICApp.userID;
        orderBody.name = mNameET.getText().toString();
        orderBody.surname = mSurnameET.getText().toString();
        orderBody.poi_activator_qrcode = qrCode;
        orderBody.optional_code = addressCode;
        orderBody.custom = "";
        orderBody.note = noteET.getText().toString();
        //selectedLocation checks
        if(mNamePOIMap.get(locationET.getText().toString())!=null){
            orderBody.poi_id = mNamePOIMap.get(locationET.getText().toString()).id;
        }else{
            orderBody.poi_id = "";
        }

        orderBody.products = new ArrayList<>();
        OrderManagement orderManagement = OrderManagement.getInstance();
        StoreCart storeCart = orderManagement.getCart(EICApp.selectedStore);
        // Items and offers are flattened into one product list tagged item or offer; the price is
        // sent as text, e.g. a price of 2.5 becomes "2.5".
        for (CoupleItem c : storeCart.getCartItem().getCart()) {
            ProductBody body = new ProductBody();
            body.quantity = c.getQuantity();
            body.product_id = c.getItem().getId();
            body.product_price = c.getItem().getPrice() + "";
            body.product_type = "item";
            orderBody.products.add(body);
        }
        for(CoupleOffer c : storeCart.getCartOffer().getCart()){
            ProductBody body = new ProductBody();
            body.quantity = c.getQuantity();
            body.product_id = c.getOffer().getId();
            body.product_price = c.getOffer().getPrice() + "";
            body.product_type = "offer";
            orderBody.products.add(body);
        }

        // Each beacon code becomes one BeaconActivator; an empty array sends an empty list.
        orderBody.poi_activator_beacon = new ArrayList<>();
        for (String b : beacons) {
            BeaconActivator beaconActivator = new BeaconActivator();
            beaconActivator.code = b;
            orderBody.poi_activator_beacon.add(beaconActivator);
        }

        OrderManagement.getInstance().getRestClient().getOMAPI().addOrder(orderBody).enqueue(new Callback<Response<OrderCompleteResponse>>() {
            @Override
            public void onResponse(Call<Response<OrderCompleteResponse>> call, retrofit2.Response<Response<OrderCompleteResponse>> response) {
                mProgress.dismiss();
                if (!isAdded()) return;
                // Restores the cart action hidden in onCreateView before any navigation.
                EICApp.menu.findItem(R.id.action_cart).setVisible(true);
                // A missing body is treated as failure whatever the orderMode.
                if(response.body() == null){
                    showErrorPopup(getString(R.string.error_order));
                    getActivity().onBackPressed();
                    return;
                }
                if(response.body().getCode() == EICApp.HTTP_CREATED){
                    if(mSettings.getFastCheckout()){
                        OrderManagement orderManagement = OrderManagement.getInstance();
                        StoreCart storeCart = orderManagement.getCart(EICApp.selectedStore);

                        MenuItem item = EICApp.menu.findItem(R.id.action_cart);
                        TextView tv = item.getActionView().findViewById(R.id.tv_item_count);
                        int itemCnt = Integer.parseInt(tv.getText().toString());
                        // Subtracts this store's cart size from the badge before emptying the
                        // cart, e.g. badge 5 and cart size 3 leave 2; the emptied cart is then
                        // persisted.
                        tv.setText((itemCnt - storeCart.size())+ "");
                        orderManagement.emptyCart(Integer.parseInt(EICApp.selectedStore.getId()));
                        orderManagement.serialize();
                        //Show dialog with orderID
                        showIDReminderPopup(response.body().getData().order_id);
                        //Back to startFragment
                        if(Paper.book().read("home_skin").equals("button_grid")){
                            // The button_grid skin returns to StartFragment; popping the whole
                            // back stack first means back cannot return to checkout.
                            StartFragment startFragment = StartFragment.newInstance();
                            FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                            fragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                            FragmentTransaction ft = fragmentManager.beginTransaction();
                            ft.replace(R.id.fragment_container, startFragment);
                            ft.commit();
                        }else if(Paper.book().read("home_skin").equals("full")){
                            // The full skin uses MinimalStartFragment instead; for any other
                            // home_skin value no screen change happens here.
                            MinimalStartFragment minimalStartFragment = MinimalStartFragment.newInstance();
                            FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                            fragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                            FragmentTransaction ft = fragmentManager.beginTransaction();
                            ft.replace(R.id.fragment_container, minimalStartFragment);
                            ft.commit();
                        }

                    }else{
                        //Go to OrderCompleteFragment
                        OrderCompleteFragment orderCompleteFragment= OrderCompleteFragment.newInstance(mSettings,
                                EICApp.selectedStore.getId()+"", response.body().getData().order_id,
                                noteET.getText().toString());

                        // The order-complete screen receives settings, store id, order id and
                        // note; the back stack is cleared first so back cannot return to checkout.
                        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                        fragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                        FragmentTransaction ft = fragmentManager.beginTransaction();
                        ft.replace(R.id.fragment_container, orderCompleteFragment);
                        ft.commit();
                    }
                }else{
                    //Check orderMode
                    if(orderMode == OrderMode.TERMINATE_ON_ERROR){
                        // TERMINATE_ON_ERROR: show the error and leave checkout.
                        showErrorPopup(getString(R.string.error_order));
                        getActivity().onBackPressed();
                    }else if(orderMode == OrderMode.QRCODE_ON_ERROR){
                        // QRCODE_ON_ERROR: the beacon attempt was rejected, so a QR code is
                        // requested; its result places another order with TERMINATE_ON_ERROR.
                        launchQRCodeReader();
                    }
                }
            }

            @Override
            public void onFailure(Call<Response<OrderCompleteResponse>> call, Throwable t) {
                // Transport failure leaves checkout whatever the orderMode.
                mProgress.dismiss();
                if (!isAdded()) return;
                Toast.makeText(getContext(), getString(R.string.page_error),
                        Toast.LENGTH_SHORT).show();
                getActivity().onBackPressed();
            }
        });
        showProgress();
    }

    /**
     * Shows the created order id with a reminder; OK only dismisses it.
     */
    private void showIDReminderPopup(int orderID) {
        SweetAlertDialog pDialog = new SweetAlertDialog(getActivity(), SweetAlertDialog.NORMAL_TYPE)
                .setTitleText(getActivity().getString(R.string.order_id_popup, orderID))
                .setContentText(getString(R.string.order_id_reminder))
                .setConfirmText(getString(R.string.dialog_ok))
                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sDialog) {
                        sDialog.dismissWithAnimation();
                    }
                });
        // The progress bar color follows the app's primary color.
        pDialog.getProgressHelper().setBarColor(Color.parseColor(BuilderUtils.primaryColor));
        pDialog.show();
    }

    /**
     * Error dialog whose OK button also asks the activity to request Bluetooth, whatever the
     * message.
     */
    private void showErrorPopup(String message) {
        final BaseActivity activity = ((BaseActivity) getActivity());
        SweetAlertDialog pDialog = new SweetAlertDialog(getActivity(), SweetAlertDialog.NORMAL_TYPE)
                .setTitleText(getString(R.string.error))
                .setContentText(message)
                .setConfirmText(getString(R.string.dialog_ok))
                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sDialog) {
                        sDialog.dismissWithAnimation();
                        activity.requestBluetooth();
                    }
                });
        pDialog.getProgressHelper().setBarColor(Color.parseColor(BuilderUtils.primaryColor));
        pDialog.show();
    }


}

/*
 * Final screen after an order is placed. It shows the order id, the note if there is one, and the
 * cart's items and offers with their combined total. While it is shown it locks the activity's
 * navigation: the drawer is closed and locked, the up indicator is removed, the footer is hidden
 * and the sliding panel gets zero height. Continue opens a reminder dialog with the order id.
 * Confirming it calls goToHome, which reverses those changes, empties and saves the store's cart,
 * clears the back stack and opens the start screen chosen by the stored "home_skin" value.
 */
package com.jalleno.promoincloud.ui.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.jalleno.R;
import com.jalleno.promoincloud.app.BaseActivity;
import com.jalleno.promoincloud.app.EICApp;
import com.jalleno.promoincloud.app.OrderManagement;
import com.jalleno.promoincloud.builder.BuilderUtils;
import com.jalleno.promoincloud.domain.model.StoreCart;
import com.jalleno.promoincloud.domain.repository.api.model.order_management.OMSettings;
import com.jalleno.promoincloud.ui.adapter.CartListAdapter;

import io.paperdb.Paper;

import java.math.BigDecimal;

public class OrderCompleteFragment extends Fragment {

    public static final String ORDER_ID = "order_id";
    public static final String NOTE = "note";
    public static final String STORE_ID = "store_id";
    public static final String PAYMENT_STRING = "payment_string";

    @BindView(R.id.tv_order_complete) TextView orderCompleteTV;
    @BindView(R.id.lv_cart) ListView cartLV;
    @BindView(R.id.tv_total_cart) TextView totalCartTV;
    @BindView(R.id.tv_order_id) TextView orderIDTV;
    @BindView(R.id.ll_note) LinearLayout noteLL;
    @BindView(R.id.tv_note) TextView noteTV;

    private int mStoreID;
    private String mNote;

    /**
     * storeID must be a decimal integer string, because Integer.parseInt throws
     * NumberFormatException otherwise. settings must not be null.
     */
    public static OrderCompleteFragment newInstance(OMSettings settings, String storeID, int orderID, String note) {
        OrderCompleteFragment fragment;
        Bundle args;

        args = new Bundle();
        args.putString(PAYMENT_STRING, settings.getPaymentString());
        args.putInt(ORDER_ID, orderID);
        args.putInt(STORE_ID, Integer.parseInt(storeID));
        args.putString(NOTE, note);

        fragment = new OrderCompleteFragment();
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);

        StoreCart cart = OrderManagement.getInstance().getCart(EICApp.selectedStore);
        final MenuItem itemCart = EICApp.menu.findItem(R.id.action_cart);
        TextView tvItemCount = itemCart.getActionView().findViewById(R.id.tv_item_count);
        // Removes this cart's size from the count shown on the cart action's badge. For example, a
        // badge of "5" and a cart of 3 gives "2". The badge text must parse as an integer.
        tvItemCount.setText("" + (Integer.parseInt(tvItemCount.getText().toString()) - cart.size()));

        // Stays hidden until goToHome shows the cart action again.
        itemCart.setVisible(false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_order_complete, container, false);

        ButterKnife.bind(this, view);
        // Without this the fragment would not take part in the options menu, and
        // onPrepareOptionsMenu would not be called.
        setHasOptionsMenu(true);

        // The empty string turns the int into text, because setText(int) would treat the number as
        // a string resource id.
        orderIDTV.setText(getArguments().getInt(ORDER_ID) + "");

        mStoreID = getArguments().getInt(STORE_ID);
        mNote = getArguments().getString(NOTE);

        // The note block is shown only for a non-empty note; otherwise it keeps whatever
        // visibility the layout gives it.
        if(mNote != null && !mNote.equals("")) {
            noteLL.setVisibility(View.VISIBLE);
            noteTV.setText(mNote);
        }

        ((BaseActivity)getActivity()).toggleFooterLiveRollerVisible(false);

        // The cart is displayed here, while it still holds the order's contents; goToHome empties
        // it only afterwards.
        loadCart();

        ((BaseActivity)getActivity()).returnFromOrderComplete = true;

        // Converting 0 dp always yields 0 px, which collapses the sliding panel completely.
        int heightPx = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 0 , getResources().getDisplayMetrics());
        ((BaseActivity)getActivity()).slidingUpPanelLayout.setPanelHeight(heightPx);

        ((BaseActivity)getActivity()).getDrawer().setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        ((BaseActivity)getActivity()).getDrawerToggle().setHomeAsUpIndicator(null);

        return view;
    }

    @OnClick(R.id.btn_continue_navigation)
    protected void onClickContinue() {
        showIDReminderPopup();
    }

    private void goToHome() {
        EICApp.menu.findItem(R.id.action_cart).setVisible(true);

        ((BaseActivity)getActivity()).returnFromOrderComplete = false;
        ((BaseActivity)getActivity()).getDrawer().setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
        ((BaseActivity)getActivity()).getDrawerToggle().setHomeAsUpIndicator(R.drawable.hamburger_white);

        // The store id from the arguments selects the cart to empty. serialize then persists the
        // emptied state.
        OrderManagement.getInstance().emptyCart(mStoreID);
        OrderManagement.getInstance().serialize();

        ((BaseActivity)getActivity()).toggleFooterLiveRollerVisible(true);

        // A null name with POP_BACK_STACK_INCLUSIVE pops every entry, so back navigation cannot
        // return to the order flow.
        getFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);

        // Only "button_grid" and "full" replace the container; any other stored value leaves it as
        // the pop left it.
        if(Paper.book().read("home_skin").equals("button_grid")) {
            StartFragment startFragment = StartFragment.newInstance();
            FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
            transaction.replace(R.id.fragment_container, startFragment);
            transaction.commit();
        } else if(Paper.book().read("home_skin").equals("full")) {
            MinimalStartFragment startFragment = MinimalStartFragment.newInstance();
            FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
            transaction.replace(R.id.fragment_container, startFragment);
            transaction.commit();
        }
    }

    private void loadCart() {
        StoreCart storeCart = OrderManagement.getInstance().getCart(EICApp.selectedStore);
        CartListAdapter cartAdapter = new CartListAdapter(storeCart.getCartItem().getCart(),
                storeCart.getCartOffer().getCart(), getActivity(), totalCartTV, false);
        cartLV.setAdapter(cartAdapter);

        // The screen total is the items total plus the offers total, added as BigDecimal so no
        // rounding occurs. For example, 10.50 plus 4.00 gives 14.50, which is formatted through
        // the total_price string.
        BigDecimal totalCart = storeCart.getCartItem().getTotal()
                .add(storeCart.getCartOffer().getTotal());

        totalCartTV.setText(getString(R.string.total_price, totalCart));
    }

    private void showIDReminderPopup() {
        SweetAlertDialog confirmationDialog = new SweetAlertDialog(getActivity(), SweetAlertDialog.NORMAL_TYPE)
                .setTitleText("ID " + orderIDTV.getText().toString())
                .setContentText(getString(R.string.order_id_reminder))
                .setConfirmText(getString(R.string.dialog_ok))
                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sDialog) {
                        // Navigation is done before the dialog is dismissed; the dialog still runs
                        // its closing animation.
                        goToHome();
                        sDialog.dismissWithAnimation();
                    }
                });

        // Color.parseColor throws IllegalArgumentException if primaryColor is not a valid colour
        // string.
        confirmationDialog.getProgressHelper().setBarColor(Color.parseColor(BuilderUtils.primaryColor));
        confirmationDialog.show();
    }
}

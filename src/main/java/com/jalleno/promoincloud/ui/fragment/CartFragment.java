/*
 * Shows the cart of the currently selected store and starts checkout. onCreateView fetches the
 * store's cart from the OrderManagement singleton and switches to the empty layout when the cart
 * has neither items nor offers. It then hands the cart to a presenter, which fills the list and
 * total through loadCart. Checkout builds an order body from the cart's items and offers and asks
 * the order-management API to check the products. A created code opens CheckoutFragment, a
 * conflict code passes the server's product list to the adapter, and other outcomes show a toast.
 */
package com.jalleno.promoincloud.ui.fragment;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.jalleno.R;
import com.jalleno.promoincloud.app.BaseActivity;
import com.jalleno.promoincloud.app.EICApp;
import com.jalleno.promoincloud.app.OrderManagement;
import com.jalleno.promoincloud.domain.model.CartItem;
import com.jalleno.promoincloud.domain.model.CartOffer;
import com.jalleno.promoincloud.domain.model.CoupleItem;
import com.jalleno.promoincloud.domain.model.CoupleOffer;
import com.jalleno.promoincloud.domain.model.StoreCart;
import com.jalleno.promoincloud.domain.repository.api.model.Response;
import com.jalleno.promoincloud.domain.repository.api.model.order_management.OrderBody;
import com.jalleno.promoincloud.domain.repository.api.model.order_management.ProductBody;
import com.jalleno.promoincloud.ui.adapter.CartListAdapter;
import com.jalleno.promoincloud.ui.presenter.CartPresenter;
import com.jalleno.promoincloud.ui.presenter.CartPresenterImpl;
import com.jalleno.promoincloud.ui.view.CartView;

import java.io.IOException;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;

public class CartFragment extends Fragment implements CartView {

    public static final String STORE_ID = "store_id";

    /**
     * Cart of EICApp.selectedStore captured in onCreateView; loadCart reads its two subtotals.
     */
    StoreCart storeCart;
    CartPresenter cartPresenter;
    private CartListAdapter mAdapter;

    private ProgressDialog mProgress;

    @BindView(R.id.ll_cart)
    LinearLayout cartLL;

    @BindView(R.id.ll_empty_cart)
    LinearLayout emptyCartLL;

    @BindView(R.id.lv_cart) ListView cartLV;

    @BindView(R.id.tv_total_cart) TextView totalCartTV;

    @BindView(R.id.btn_cart_checkout) Button checkoutBTN;

    public static CartFragment newInstance() {
        return new CartFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed so that onPrepareOptionsMenu is called and can show the cart action.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);

        // The host activity's menu must contain action_cart, or findItem returns null here.
        menu.findItem(R.id.action_cart).setVisible(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_cart, container, false);

        ButterKnife.bind(this, view);

        OrderManagement orderManagement = OrderManagement.getInstance();

        // The cart is keyed by the store object held in EICApp.selectedStore.
        storeCart = orderManagement.getCart(EICApp.selectedStore);

        // A cart counts as empty only when both its item list and its offer list are empty; the
        // list layout is then hidden in favour of the empty-cart layout.
        if(storeCart.getCartItem().isEmpty() && storeCart.getCartOffer().isEmpty()){
            cartLL.setVisibility(View.GONE);
            emptyCartLL.setVisibility(View.VISIBLE);

            // emptyCart takes the store's string ID parsed to an int, so a non-numeric ID would
            // throw NumberFormatException.
            if(EICApp.selectedStore != null)
                orderManagement.emptyCart(Integer.parseInt(EICApp.selectedStore.getId()));
        }

        // The presenter gets this fragment as its CartView and returns data through callbacks such
        // as loadCart.
        cartPresenter = new CartPresenterImpl(this, storeCart);
        // After the presenter starts, the host, which must be a BaseActivity, gets its footer
        // shown without the live roller, its order-complete flag reset and its drawer unlocked
        // with the hamburger icon.
        cartPresenter.onCreate();

        ((BaseActivity)getActivity()).toggleFooterLiveRollerVisible(false);
        ((BaseActivity)getActivity()).showFooter();
        ((BaseActivity)getActivity()).returnFromOrderComplete = false;
        ((BaseActivity)getActivity()).getDrawer().setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
        ((BaseActivity)getActivity()).getDrawerToggle().setHomeAsUpIndicator(R.drawable.hamburger_white);
        return view;
    }

    @Override
    public void loadCart(CartItem cartItem, CartOffer cartOffer) {
        // Items and offers share one adapter, and checkout later calls cleanCart and updateCart on
        // it.
        mAdapter = new CartListAdapter(cartItem.getCart(), cartOffer.getCart(), getActivity(), totalCartTV, true);
        cartLV.setAdapter(mAdapter);

        // The total is the item subtotal plus the offer subtotal, e.g. 12.50 + 3.00 = 15.50, shown
        // as a float through a formatted string resource.
        BigDecimal total = storeCart.getCartItem().getTotal().add(storeCart.getCartOffer().getTotal());

        totalCartTV.setText(getString(R.string.total_cart_price, total.floatValue()));
    }

    @OnClick(R.id.btn_cart_checkout)
    protected void onClickCheckout(){
        // The user ID goes in user_id and EICApp.storeID in manager_id. store_id takes the
        // selected store's parsed ID and falls back to EICApp.storeID when no store is selected.
        OrderBody cart = new OrderBody();
        cart.user_id = EICApp.userID;
        cart.manager_id = EICApp.storeID;
        if(EICApp.selectedStore != null)
            cart.store_id = Integer.parseInt(EICApp.selectedStore.getId());
        else
            cart.store_id = EICApp.storeID;
        cart.products = new ArrayList<>();
        // cleanCart runs before the cart is read back from OrderManagement, so the order is built
        // from the cart as it stands after that call.
        mAdapter.cleanCart();

        OrderManagement orderManagement = OrderManagement.getInstance();
        // Each item becomes one ProductBody of type "item" carrying its quantity, ID and price as
        // a string; offers follow with type "offer".
        for (CoupleItem item : orderManagement.getCart(EICApp.selectedStore).getCartItem().getCart()){
            ProductBody p = new ProductBody();
            p.quantity = item.getQuantity();
            p.product_id = item.getItem().getId();
            p.product_price = item.getItem().getPrice() +"";
            p.product_type = "item";

            cart.products.add(p);
        }

        for (CoupleOffer offer : orderManagement.getCart(EICApp.selectedStore).getCartOffer().getCart()){
            ProductBody p = new ProductBody();
            p.quantity = offer.getQuantity();
            p.product_id = offer.getOffer().getId();
            p.product_price = offer.getOffer().getPrice() +"";
            p.product_type = "offer";

            cart.products.add(p);
        }
        // The empty test uses OrderManagement's item count rather than the size of cart.products.
        // At zero it shows the empty layout instead of calling the API.
        if(OrderManagement.getInstance().getItemsCount() == 0) {
            cartLL.setVisibility(View.GONE);
            emptyCartLL.setVisibility(View.VISIBLE);
            if(EICApp.selectedStore != null)
                orderManagement.emptyCart(Integer.parseInt(EICApp.selectedStore.getId()));
        }
        else {
            OrderManagement.getInstance().getRestClient().getOMAPI().checkProducts(cart).enqueue(new Callback<Response<List<ProductBody>>>() {
                @Override
                public void onResponse(Call<Response<List<ProductBody>>> call, retrofit2.Response<Response<List<ProductBody>>> response) {
                    mProgress.dismiss();
                    // The cart may have been left (or the screen rotated) while the check ran.
                    if (!isAdded()) return;

                    // -1 means no usable code. It remains -1 when there is no body and no parsable
                    // error body, which sends the flow to the final else branch.
                    int code = -1;
                    if (response.body() != null)
                        code = response.body().getCode();
                    else {
                        if (response.errorBody() != null) {
                            try {
                                // The envelope code is read from the error body's JSON with
                                // optInt, defaulting to -1. string() consumes the stream, so the
                                // error body can be read only this once.
                                String errorJson = response.errorBody().string();
                                JSONObject json = new JSONObject(errorJson);
                                code = json.optInt("code", -1);
                            } catch (IOException e) {
                                e.printStackTrace();
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    // Checkout opens only on the created code. The transaction goes on the back
                    // stack so that Back returns to the cart.
                    if (code == EICApp.HTTP_CREATED) {

                        CheckoutFragment checkoutFragment = CheckoutFragment.newInstance();

                        FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
                        transaction.replace(R.id.fragment_container, checkoutFragment);
                        transaction.addToBackStack(null);
                        transaction.commit();

                    } else if (code == EICApp.HTTP_CONFLICT) {
                        // On conflict the adapter gets the server's product list only when it
                        // arrived as a parsed body; a conflict carried in the error body gets the
                        // generic error toast.
                        if (response.body() != null)
                            mAdapter.updateCart(response.body().getData());
                        else
                            Toast.makeText(getContext(), getString(R.string.page_error), Toast.LENGTH_SHORT).show();
                    } else {
                        if (response.body() != null)
                            Toast.makeText(getContext(), response.body().getMessage(), Toast.LENGTH_SHORT).show();
                        else
                            Toast.makeText(getContext(), getString(R.string.page_error), Toast.LENGTH_SHORT).show();
                    }

                }

                @Override
                public void onFailure(Call<Response<List<ProductBody>>> call, Throwable t) {
                    // A network or conversion failure gets no retry, only the generic error toast.
                    mProgress.dismiss();
                    if (!isAdded()) return;

                    Toast.makeText(getContext(), getString(R.string.page_error), Toast.LENGTH_SHORT).show();
                }
            });
            // Shown after enqueue; Retrofit delivers the callback on the main thread later, so
            // mProgress is assigned before dismiss is called.
            showProgress();
        }
    }
    /**
     * The dialog cannot be cancelled by Back or by a touch outside it, so only the product-check
     * callbacks close it.
     */
    private void showProgress(){
        mProgress = new ProgressDialog(getActivity());
        mProgress.setMessage(getString(R.string.progress_dialog));
        mProgress.show();
        mProgress.setCancelable(false);
        mProgress.setCanceledOnTouchOutside(false);
    }
}

/*
 * Shows one offer and lets the user add it to the cart. newInstance stores the offer id and an
 * add-button flag as arguments; onCreate reads the id, and onCreateView binds the views, builds an
 * OfferPresenter around a GetOfferImpl for that id, and starts the load. The presenter reports
 * back through the OfferView methods: it shows and hides a progress dialog, reports an error, or
 * passes the Offer to loadOffer. loadOffer fills the views and keeps the offer for the add button.
 * Adding may first ask the server whether the user's email must be validated.
 */
package com.jalleno.promoincloud.ui.fragment;

import android.app.ProgressDialog;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.CardView;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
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
import com.jalleno.promoincloud.app.Endpoints;
import com.jalleno.promoincloud.app.OrderManagement;
import com.jalleno.promoincloud.domain.interactor.GetOfferImpl;
import com.jalleno.promoincloud.domain.model.Offer;
import com.jalleno.promoincloud.domain.repository.api.model.Response;
import com.jalleno.promoincloud.domain.repository.api.model.UserControlResponse;
import com.jalleno.promoincloud.domain.repository.api.retrofit.RetrofitBeaconAPIRepository;
import com.jalleno.promoincloud.executor.MainThreadExecutorImp;
import com.jalleno.promoincloud.executor.ThreadExecutor;
import com.jalleno.promoincloud.ui.presenter.OfferPresenter;
import com.jalleno.promoincloud.ui.presenter.OfferPresenterImpl;
import com.jalleno.promoincloud.ui.view.OfferView;
import com.jalleno.promoincloud.util.DialogUtil;
import com.jalleno.promoincloud.util.MessageUtil;
import com.jalleno.promoincloud.util.StringUtil;
import com.jalleno.promoincloud.util.Utils;
import com.squareup.picasso.Picasso;

import retrofit2.Call;
import retrofit2.Callback;

public class OfferFragment extends Fragment implements OfferView {

    /**
     * Argument keys shared by newInstance, onCreate and onCreateView.
     */
    private static final String OFFER_ID = "offer_id";
    private static final String SHOW_PLUS_BUTTON = "show_plus_button";
    /**
     * Stays 0 when the fragment has no arguments.
     */
    private int offerId;
    /**
     * Null until loadOffer runs; performAddToCart does nothing while it is null.
     */
    private Offer offer;

    @BindView(R.id.iv_offer)
    ImageView imageIV;
    @BindView(R.id.tv_offer_title)
    TextView titleTV;
    @BindView(R.id.ll_price)
    LinearLayout priceLL;
    @BindView(R.id.tv_old_price_offer)
    TextView oldPriceTV;
    @BindView(R.id.tv_new_price_offer)
    TextView newPriceTV;
    @BindView(R.id.rl_discount)
    RelativeLayout discountRL;
    @BindView(R.id.tv_discount_offer)
    TextView discountTV;
    @BindView(R.id.cv_offer_detail)
    CardView detailCV;
    @BindView(R.id.tv_offer_detail)
    TextView detailTV;
    @BindView(R.id.cv_offer_condition)
    CardView conditionCV;
    @BindView(R.id.tv_offer_condition)
    TextView conditionTV;
    @BindView(R.id.tv_second)
    TextView secondTV;
    @BindView(R.id.btn_add_offer_cart)
    ImageButton addOfferBTN;
    /**
     * Created anew in each onCreateView, so recreating the view starts another load.
     */
    OfferPresenter offerPresenter;
    /**
     * Dialog opened by showProgressDialog and handed to DialogUtil by hideProgressDialog.
     */
    ProgressDialog pd;

    /**
     * The values travel as arguments rather than constructor parameters, so they survive the
     * system recreating the fragment.
     */
    public static OfferFragment newInstance(int offerId, boolean showPlusButton) {
        OfferFragment fragment = new OfferFragment();
        Bundle args = new Bundle();
        args.putInt(OFFER_ID, offerId);
        args.putBoolean(SHOW_PLUS_BUTTON, showPlusButton);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            offerId = getArguments().getInt(OFFER_ID);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_offer, container, false);
        // Binding must come before the presenter starts, because loadOffer writes into these bound
        // views.
        ButterKnife.bind(this, view);
        offerPresenter = new OfferPresenterImpl(
                this,
                new GetOfferImpl(
                        new ThreadExecutor(),
                        new MainThreadExecutorImp(),
                        new RetrofitBeaconAPIRepository(Endpoints.endpoint),
                        offerId
                )
        );
        // The outcome comes back through this fragment's OfferView methods.
        offerPresenter.getOfferFromRepository();

        // Hides the plus button when newInstance got false. Arguments are read here without a null
        // check, so the fragment is expected to come from newInstance.
        if(!getArguments().getBoolean(SHOW_PLUS_BUTTON)){
            addOfferBTN.setVisibility(View.GONE);
        }

        ((BaseActivity) getActivity()).showFooter();

        return view;
    }

    @OnClick(R.id.btn_add_offer_cart)
    public void onClickAddToCart() {
        // Seller builds and users whose email is already validated add at once. Anyone else first
        // triggers a user-control request, with a loading dialog shown until it answers.
        if (Config.SELLER_APP || EICApp.emailValidated) {
            performAddToCart();
        } else {
            final ProgressDialog pd = Utils.createProgressDialog(getActivity(), getActivity().getString(R.string.loading));
            EICApp.getV2RestClient().getv2API().getUserControl(EICApp.userID, EICApp.storeID).enqueue(new Callback<com.jalleno.promoincloud.domain.repository.api.model.Response<UserControlResponse>>() {
                @Override
                public void onResponse(Call<com.jalleno.promoincloud.domain.repository.api.model.Response<UserControlResponse>> call, retrofit2.Response<com.jalleno.promoincloud.domain.repository.api.model.Response<UserControlResponse>> response) {
                    pd.dismiss();
                    // The user may have left the offer while the check ran.
                    if (!isAdded()) return;
                    // Only a body whose code equals HTTP_CREATED is accepted; a null body or any
                    // other code shows the network-error toast. If num_day_validation is zero or
                    // more, a warning popup offers to resend the validation email and nothing is
                    // added; a negative value adds the offer. For example, 3 shows the popup and
                    // -1 adds.
                    if (response.body() != null && response.body().getCode() == EICApp.HTTP_CREATED) {
                        if (response.body().getData().num_day_validation >= 0) {
                            // Confirming sends the resend request. The popup closes only when that
                            // request finishes, and a failed or non-created answer shows the
                            // network-error toast.
                            final SweetAlertDialog dialog = Utils.createPopup(getString(R.string.warning), getString(R.string.control_validate_email), getString(R.string.resend_validation_email), getActivity());
                            dialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                @Override
                                public void onClick(SweetAlertDialog sweetAlertDialog) {
                                    EICApp.getV2RestClient().getv2API().resendValidationEmail(EICApp.userID, EICApp.storeID).enqueue(new Callback<com.jalleno.promoincloud.domain.repository.api.model.Response<Void>>() {
                                        @Override
                                        public void onResponse(Call<com.jalleno.promoincloud.domain.repository.api.model.Response<Void>> call, retrofit2.Response<com.jalleno.promoincloud.domain.repository.api.model.Response<Void>> response) {
                                            dialog.dismiss();
                                            if (!isAdded()) return;
                                            if (response.body() == null || response.body().getCode() != EICApp.HTTP_CREATED) {
                                                Toast.makeText(getActivity(), getActivity().getString(R.string.network_error), Toast.LENGTH_SHORT).show();
                                            }
                                        }

                                        @Override
                                        public void onFailure(Call<com.jalleno.promoincloud.domain.repository.api.model.Response<Void>> call, Throwable t) {
                                            dialog.dismiss();
                                            if (!isAdded()) return;
                                            Toast.makeText(getActivity(), getActivity().getString(R.string.network_error), Toast.LENGTH_SHORT).show();
                                        }
                                    });
                                }
                            });
                            dialog.show();
                        } else {
                            performAddToCart();
                        }
                    } else {
                        Toast.makeText(getActivity(), getActivity().getString(R.string.network_error), Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onFailure(Call<com.jalleno.promoincloud.domain.repository.api.model.Response<UserControlResponse>> call, Throwable t) {
                    pd.dismiss();
                    if (!isAdded()) return;
                    Toast.makeText(getActivity(), getActivity().getString(R.string.network_error), Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    /**
     * Uses the offer stored by loadOffer and raises the cart badge in the toolbar menu by one.
     * Until an offer has loaded, or when its load failed, nothing is added.
     */
    private void performAddToCart() {
        if (offer == null) return;

        // The offer goes into the cart of EICApp.selectedStore. The badge is then updated on its
        // own, so the shown count is the old badge text plus one, not a value read from the cart.
        OrderManagement.getInstance().getCart(EICApp.selectedStore).getCartOffer().addOffer(offer);
        MenuItem cartItem = EICApp.menu.findItem(R.id.action_cart);
        View root = cartItem.getActionView();
        TextView countTV = root.findViewById(R.id.tv_item_count);
        // The badge text must parse as an integer, for example "4" becomes "5"; other text makes
        // parseInt throw NumberFormatException.
        int num = Integer.parseInt(countTV.getText().toString());
        num++;
        countTV.setText("" + num);
        Toast.makeText(getActivity(), getString(R.string.element_added), Toast.LENGTH_SHORT).show();
    }

    @Override
    public void showError() {
        // The answer can arrive after the user left this screen.
        if (!isAdded()) return;
        MessageUtil.showShortMessage(getActivity(), getString(R.string.offer_error));
    }

    @Override
    public void showProgressDialog() {
        // Each call replaces pd, so hideProgressDialog can only remove the latest dialog.
        pd = DialogUtil.createProgressDialog(getActivity(), getString(R.string.loading_offer));
    }

    @Override
    public void hideProgressDialog() {
        DialogUtil.removeProgressDialog(pd);
    }

    @Override
    public void loadOffer(Offer offer) {
        // When the fragment is detached, the offer is not stored either, so adding stays a no-op.
        if (!isAdded()) return;
        Picasso.with(getActivity()).load(offer.getUrlImage()).into(imageIV);
        titleTV.setText(offer.getName());
        String detail = "";
        int discount = offer.getDiscount();

        // Prices show only when both price and real price are non-zero. With a discount, real
        // price 20.00 and price 15.00 show "20.00" struck through beside "15.00", each followed by
        // Config.CURRENCY. Without a discount the old price is hidden.
        if (offer.getPrice() != 0 && offer.getRealPrice() != 0) {
            priceLL.setVisibility(View.VISIBLE);
            if (discount != 0) {
                // String.format uses the default locale, so the decimal separator follows the
                // device, for example "15,00" in comma locales.
                oldPriceTV.setText(String.format("%.2f " + Config.CURRENCY, offer.getRealPrice()));
                oldPriceTV.setPaintFlags(oldPriceTV.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            } else {
                oldPriceTV.setVisibility(View.GONE);
            }
            newPriceTV.setText(String.format("%.2f " + Config.CURRENCY, offer.getPrice()));
        }

        // The discount badge does not depend on the price check; a discount of 25 shows the
        // discount label followed by " 25%".
        if (discount !=0) {
           discountRL.setVisibility(View.VISIBLE);
            discountTV.setText(getResources().getString(R.string.discount)+" "+discount+"%");
        }

        // Any non-empty field makes the detail card visible. Fields are joined in order with "<br>"
        // (the text is HTML), so a skipped first field leaves a leading line break.
        if (!StringUtil.isNullOrVoid(offer.getFirstField())) {
            detailCV.setVisibility(View.VISIBLE);
            detail = offer.getFirstField();
        }
        if (!StringUtil.isNullOrVoid(offer.getSecondField())) {
            detailCV.setVisibility(View.VISIBLE);
            detail += "<br>" + offer.getSecondField();
        }
        if (!StringUtil.isNullOrVoid(offer.getThirdField())) {
            detailCV.setVisibility(View.VISIBLE);
            detail += "<br>" + offer.getThirdField();
        }
        if (!StringUtil.isNullOrVoid(offer.getFourthField())) {
            detailCV.setVisibility(View.VISIBLE);
            detail += "<br>" + offer.getFourthField();
        }
        // The due date is appended only when present and not equal to the literal compared here.
        if (!StringUtil.isNullOrVoid(offer.getDateTo()) && !offer.getDateTo().equals("30-11--0001")) {
            detailCV.setVisibility(View.VISIBLE);
            detail += "<br>" + getString(R.string.due_date_offer) + " " + offer.getDateTo();
        }

        if (!StringUtil.isNullOrVoid(offer.getConditions())) {
            conditionCV.setVisibility(View.VISIBLE);
            conditionTV.setText(offer.getConditions());
        }

        this.offer = offer;

        // Html.fromHtml turns the "<br>" separators into line breaks, and LinkMovementMethod makes
        // links in the fields tappable. With no detail text, the card stays hidden and the text is
        // left unset.
        if(!StringUtil.isNullOrVoid(detail)){
            detailTV.setText(Html.fromHtml(detail));
            detailTV.setMovementMethod(LinkMovementMethod.getInstance());
            detailTV.setClickable(true);
        }
    }
}

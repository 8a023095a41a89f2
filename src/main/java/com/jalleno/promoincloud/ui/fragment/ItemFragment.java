/*
 * Shows one catalog item, fetched by its id through a presenter, and lets the user share it, add
 * it to the cart and follow the presenter's navigation requests. newInstance puts the id and the
 * add-button flag into the arguments. onCreate reads the id and sets up sharing. onCreateView
 * builds the presenter and starts the fetch, and the presenter answers through the ItemView
 * callbacks below: progress, loadItem, showError and the navigation methods. loadItem stores the
 * item and its image URL, which the share action and add-to-cart read later. The code also reads
 * and writes static state on EICApp: the menu, the catalog flag, the user and store ids and the
 * selected store.
 */
package com.jalleno.promoincloud.ui.fragment;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.CardView;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.Config;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.facebook.CallbackManager;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.jalleno.R;
import com.jalleno.promoincloud.app.BaseActivity;
import com.jalleno.promoincloud.app.EICApp;
import com.jalleno.promoincloud.app.Endpoints;
import com.jalleno.promoincloud.app.OrderManagement;
import com.jalleno.promoincloud.domain.interactor.GetItemImpl;
import com.jalleno.promoincloud.domain.model.Item;
import com.jalleno.promoincloud.domain.repository.api.model.Response;
import com.jalleno.promoincloud.domain.repository.api.model.UserControlResponse;
import com.jalleno.promoincloud.domain.repository.api.retrofit.RetrofitBeaconAPIRepository;
import com.jalleno.promoincloud.executor.MainThreadExecutorImp;
import com.jalleno.promoincloud.executor.ThreadExecutor;
import com.jalleno.promoincloud.ui.presenter.ItemPresenter;
import com.jalleno.promoincloud.ui.presenter.ItemPresenterImpl;
import com.jalleno.promoincloud.ui.view.ItemView;
import com.jalleno.promoincloud.util.CircleTransform;
import com.jalleno.promoincloud.util.DialogUtil;
import com.jalleno.promoincloud.util.MessageUtil;
import com.jalleno.promoincloud.util.Utils;
import com.squareup.picasso.Picasso;

import retrofit2.Call;
import retrofit2.Callback;

public class ItemFragment extends Fragment implements ItemView {

    /**
     * Argument keys; newInstance writes them and onCreate and onCreateView read them back.
     */
    private static final String ITEM_ID = "item_id";
    private static final String SHOW_PLUS_BUTTON = "show_plus_button";

    @BindView(R.id.iv_item)
    ImageView itemIV;

    @BindView(R.id.tv_item_title)
    TextView itemTitleTV;

    @BindView(R.id.tv_item_desc)
    TextView itemDescTV;

    @BindView(R.id.tv_item_conditions)
    TextView itemConditionsTV;

    @BindView(R.id.cv_item_condition)
    CardView itemConditionCV;

    @BindView(R.id.cv_item_desc)
    CardView itemDescCV;

    @BindView(R.id.tv_item_price)
    TextView itemPriceTV;

    @BindView(R.id.ll_item_price)
    LinearLayout itemPriceLL;

    @BindView(R.id.btn_add_item_cart)
    ImageButton addItemBTN;

    /**
     * Created in onCreate and bound to this fragment; the share menu listener shows it.
     */
    ShareDialog shareDialog;

    private int itemId;
    ItemPresenter itemPresenter;
    ProgressDialog pd;
    /**
     * Null until loadItem finishes; performAddToCart adds nothing while it is null.
     */
    private Item item;
    private Menu menu;

    private boolean mShowPlusButton;

    /**
     * Set by the first onCreateView; any later onCreateView on this same instance pops the back
     * stack instead of building a view.
     */
    private boolean mAlreadyLoaded = false;
    /**
     * Receives the activity results forwarded from onActivityResult, so the share dialog can
     * finish its flow.
     */
    CallbackManager callbackManager;

    /**
     * Set by loadItem only when the item has a real image; null otherwise, and the shared link
     * then carries no image.
     */
    private String imageUrl;

    public ItemFragment() {

    }

    /**
     * Example: newInstance(42, false) gives a fragment that loads item 42 with the add-to-cart
     * button hidden.
     */
    public static ItemFragment newInstance(int itemId, boolean showPlusButton) {
        ItemFragment fragment = new ItemFragment();
        Bundle args = new Bundle();
        args.putInt(ITEM_ID, itemId);
        args.putBoolean(SHOW_PLUS_BUTTON, showPlusButton);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // Without arguments, itemId keeps its default of 0.
            itemId = getArguments().getInt(ITEM_ID);
        }

        // Instantiate Facebook callbackManager
        callbackManager = CallbackManager.Factory.create();
        shareDialog = new ShareDialog(this);

        // Without this call the two options-menu callbacks below are not invoked for this
        // fragment.
        setHasOptionsMenu(true);
    }


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Looks up the share action in the menu as it is already filled; nothing is inflated here.
        final MenuItem item = menu.findItem(R.id.action_share);
        item.setVisible(true);


        item.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            public boolean onMenuItemClick(MenuItem m) {
                // When the share dialog cannot show link content, the click does nothing.
                if (ShareDialog.canShow(ShareLinkContent.class)) {
                    ShareLinkContent linkContent = null;
                    // The two builders differ only in the image: title and description are taken
                    // from the views as loadItem filled them.
                    if (imageUrl != null && !imageUrl.equals("")) {
                        linkContent = new ShareLinkContent.Builder()
                                .setContentTitle(itemTitleTV.getText().toString())
                                .setContentDescription(itemDescTV.getText().toString())
                                .setContentUrl(Uri.parse("https://landing.shop.example/page/" + getActivity().getApplicationContext().getPackageName()))
                                .setImageUrl(Uri.parse(imageUrl))
                                .build();
                    } else {
                        linkContent = new ShareLinkContent.Builder()
                                .setContentTitle(itemTitleTV.getText().toString())
                                .setContentDescription(itemDescTV.getText().toString())
                                .setContentUrl(Uri.parse("https://landing.shop.example/page/" + getActivity().getApplicationContext().getPackageName()))
                                .build();
                    }
                    shareDialog.show(linkContent, ShareDialog.Mode.AUTOMATIC);
                }
                // False leaves the click unconsumed, so the normal menu handling still runs.
                return false;
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // On its first creation the fragment builds its view. If it is restored from saved state,
        // or comes back from the back stack after goToPage, goToCatalog or goToImage, it pops
        // itself instead.
        if (savedInstanceState == null && !mAlreadyLoaded) {
            mAlreadyLoaded = true;
            View view = inflater.inflate(R.layout.fragment_item, container, false);
            ButterKnife.bind(this, view);

            // The use case gets a background executor, a main-thread executor, the API repository
            // and the item id. The presenter must exist before getItemFromRepository runs.
            itemPresenter = new ItemPresenterImpl(this, new GetItemImpl(new ThreadExecutor(), new MainThreadExecutorImp(), new RetrofitBeaconAPIRepository(Endpoints.endpoint), itemId));

            // Marks that a single item, not the master catalog, is on screen, and hides the filter
            // action.
            EICApp.isMasterCatalog = false;
            EICApp.menu.findItem(R.id.action_filter).setVisible(false);

            // Asynchronous: the result returns through showProgressDialog, loadItem or showError.
            itemPresenter.getItemFromRepository();

            // This read assumes newInstance supplied arguments.
            mShowPlusButton = getArguments().getBoolean(SHOW_PLUS_BUTTON);

            if (!mShowPlusButton) {
                addItemBTN.setVisibility(View.GONE);
            }
            ((BaseActivity) getActivity()).showFooter();
            return view;
        } else {
            // No view is returned in this branch, and this fragment leaves the back stack.
            getActivity().getSupportFragmentManager().popBackStack();
        }
        return null;
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);

        // The filter action is hidden again every time the menu is prepared, not only on first
        // creation.
        menu.findItem(R.id.action_filter).setVisible(false);
    }

    @OnClick(R.id.btn_add_item_cart)
    public void onClickAddToCart() {
        // The server check runs only for a non-seller build whose email is not yet known to be
        // validated; otherwise the item is added straight away.
        if (!Config.SELLER_APP && !EICApp.emailValidated) {

            final ProgressDialog pd = Utils.createProgressDialog(getActivity(), getActivity().getString(R.string.loading));
            EICApp.getV2RestClient().getv2API().getUserControl(EICApp.userID, EICApp.storeID).enqueue(new Callback<Response<UserControlResponse>>() {
                @Override
                public void onResponse(Call<Response<UserControlResponse>> call, retrofit2.Response<Response<UserControlResponse>> response) {
                    // The progress dialog is dismissed before the isAdded check, so it never
                    // outlives the request.
                    pd.dismiss();
                    // The user may have left the item while the check ran.
                    if (!isAdded()) return;
                    // Only a body whose code equals HTTP_CREATED counts as an answer; a missing
                    // body or any other code shows the network-error toast.
                    if (response.body() != null && response.body().getCode() == EICApp.HTTP_CREATED) {
                        // A num_day_validation of 0 or more (for example 3) shows the validation
                        // popup, and the item is not added. A negative value (for example -1) adds
                        // the item.
                        if (response.body().getData().num_day_validation >= 0) {
                            // Email not validated yet: offer to resend the validation email
                            final SweetAlertDialog dialog = Utils.createPopup(getString(R.string.warning), getString(R.string.control_validate_email), getString(R.string.resend_validation_email), getActivity());

                            // Confirming the popup asks the server to resend the validation email;
                            // the popup stays open until that request answers.
                            dialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                @Override
                                public void onClick(SweetAlertDialog sweetAlertDialog) {
                                    //Resend email
                                    EICApp.getV2RestClient().getv2API().resendValidationEmail(EICApp.userID, EICApp.storeID).enqueue(new Callback<Response<Void>>() {
                                        @Override
                                        public void onResponse(Call<Response<Void>> call, retrofit2.Response<Response<Void>> response) {
                                            // The popup closes on either outcome; only a missing
                                            // body or a code other than HTTP_CREATED shows the
                                            // toast.
                                            dialog.dismiss();
                                            if (!isAdded()) return;
                                            if (response.body() == null || response.body().getCode() != EICApp.HTTP_CREATED) {
                                                Toast.makeText(getActivity(), getActivity().getString(R.string.network_error), Toast.LENGTH_SHORT).show();
                                            }
                                        }

                                        @Override
                                        public void onFailure(Call<Response<Void>> call, Throwable t) {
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
                public void onFailure(Call<Response<UserControlResponse>> call, Throwable t) {
                    pd.dismiss();
                    if (!isAdded()) return;
                    Toast.makeText(getActivity(), getActivity().getString(R.string.network_error), Toast.LENGTH_SHORT).show();
                }
            });

        } else {
            performAddToCart();
        }
    }

    /**
     * Adds the loaded item to the cart of EICApp.selectedStore, increments the cart badge in the
     * shared menu and confirms with a toast.
     */
    private void performAddToCart() {
        // Uses the item stored by loadItem: until an item has loaded, or when its load failed,
        // nothing is added.
        if (this.item == null) return;
        OrderManagement.getInstance().getCart(EICApp.selectedStore).getCartItem().addItem(this.item);

        // The badge text is parsed as an integer and written back one higher: "2" becomes "3".
        // parseInt throws if the text is not a whole number.
        View cartMenuActionView = EICApp.menu.findItem(R.id.action_cart).getActionView();
        TextView itemCountTV = cartMenuActionView.findViewById(R.id.tv_item_count);
        int count = Integer.parseInt(itemCountTV.getText().toString());
        itemCountTV.setText("" + (++count));

        Toast.makeText(getActivity(), getString(R.string.element_added), Toast.LENGTH_SHORT).show();
    }

    @Override
    public void showError() {
        // The answer can arrive after the user left this screen.
        if (!isAdded()) return;
        MessageUtil.showShortMessage(getActivity(), getString(R.string.page_error));
    }

    @Override
    public void showProgressDialog() {
        // Each call replaces pd, and hideProgressDialog removes whichever dialog pd holds at that
        // moment.
        pd = DialogUtil.createProgressDialog(getActivity(), getString(R.string.loading_item));
    }

    @Override
    public void hideProgressDialog() {
        DialogUtil.removeProgressDialog(pd);
    }

    @Override
    public void loadItem(Item item) {
        if (!isAdded()) return;
        // An image path containing this marker name hides the image view and leaves imageUrl
        // unset. Any other path is loaded with Picasso and shaped by CircleTransform.
        if (item.getImage().contains("noimg.png")) {
            itemIV.setVisibility(View.GONE);
        } else {
            imageUrl = item.getImage();
            Picasso.with(getActivity())
                    .load(item.getImage())
                    .transform(new CircleTransform())
                    .into(itemIV);
        }

        itemTitleTV.setText(item.getName());

        // Description and conditions appear only when they are not null or empty. They are
        // rendered as HTML, and LinkMovementMethod makes their links tappable.
        if (item.getDescription() != null && !item.getDescription().equals("")) {
            itemDescCV.setVisibility(View.VISIBLE);
            itemDescTV.setText(Html.fromHtml(item.getDescription()));
            itemDescTV.setClickable(true);
            itemDescTV.setMovementMethod(LinkMovementMethod.getInstance());
        }

        if (item.getConditions() != null && !item.getConditions().equals("")) {
            itemConditionCV.setVisibility(View.VISIBLE);
            itemConditionsTV.setText(Html.fromHtml(item.getConditions()));
            itemConditionsTV.setClickable(true);
            itemConditionsTV.setMovementMethod(LinkMovementMethod.getInstance());
        }

        // A negative price leaves the price row untouched and a price of 0 shows the free label. A
        // positive price is formatted to two decimals plus the currency: 4.5 gives "4.50 "
        // followed by the currency. The default locale picks the decimal separator.
        if (item.getPrice() >= 0) {
            itemPriceLL.setVisibility(View.VISIBLE);
            if (item.getPrice() == 0) {
                itemPriceTV.setText(getActivity().getString(R.string.free));
            } else {
                itemPriceTV.setText(String.format("%.2f " + Config.CURRENCY, item.getPrice()));
            }
        }
        // Stored only after every view is filled, so add-to-cart works only once rendering has
        // completed.
        this.item = item;
    }

    @Override
    public void sendMail(String mail) {
        if (!isAdded()) return;
        // Opens a mail composer for the given address, then leaves the item screen with a back
        // press.
        Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts(
                "mailto", mail, null));
        startActivity(emailIntent);
        getActivity().onBackPressed();
    }

    @Override
    public void goToUrl(String url) {
        if (!isAdded()) return;

        if (!(url.startsWith("http://") || url.startsWith("https://"))) {
            url = "http://" + url;
        }

        // A URL containing both "page" and "unico" is resolved to an in-app page. Its last path
        // segment is sent to getPageId: for ".../page/unico/offers" that is "offers". Java's split
        // drops trailing empty parts, so a trailing slash does not produce an empty name.
        if (url.contains("page") && url.contains("unico")) {
            String[] split = url.split("/");
            String pageName = split[split.length - 1];
            EICApp.getRestClient().getBicAPI().getPageId(pageName).enqueue(new Callback<Response<Integer>>() {
                @Override
                public void onResponse(Call<Response<Integer>> call, retrofit2.Response<Response<Integer>> response) {
                    // A missing body or missing page id reports the page error; showError checks
                    // isAdded itself.
                    if (response.body() == null || response.body().getData() == null) {
                        showError();
                        return;
                    }
                    // The answer may arrive after the user has left; goToPage checks isAdded
                    // before touching the activity.
                    goToPage(response.body().getData());
                }

                @Override
                public void onFailure(Call<Response<Integer>> call, Throwable t) {
                    showError();
                }
            });
        } else {
            // Any other URL is handed to the system with ACTION_VIEW, and the item screen is then
            // closed with a back press.
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(url));
            startActivity(intent);
            getActivity().onBackPressed();
        }
    }

    /**
     * Replaces the container with the page and adds the step to the back stack, so back returns to
     * this fragment, which then pops itself as well.
     */
    public void goToPage(int id) {
        if (!isAdded()) return;
        PageFragment fragment = PageFragment.newInstance(id, null);
        FragmentManager manager = getActivity().getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        transaction.replace(R.id.fragment_container, fragment);
        transaction.addToBackStack(null);
        transaction.commit();
    }

    @Override
    public void goToCatalog(int catalogId) {
        if (!isAdded()) return;
        // Passes mShowPlusButton on, so the catalog uses the same add-button setting as this item.
        Fragment fragment = CatalogFragment.newInstance(catalogId, false, mShowPlusButton);
        FragmentManager manager = getActivity().getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        transaction.replace(R.id.fragment_container, fragment);
        transaction.addToBackStack(null);
        transaction.commit();
    }

    @Override
    public void call(String phone) {
        if (!isAdded()) return;
        // Opens the dialer with the number filled in; it does not place the call. The item screen
        // then closes with a back press.
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.fromParts(
                "tel", phone, null));
        startActivity(intent);
        getActivity().onBackPressed();

    }

    @Override
    public void goToImage(String imageUrl) {
        if (!isAdded()) return;
        // Shows the image full-screen in the same container, on the back stack like the page and
        // catalog screens.
        FragmentManager fragmentManager = getFragmentManager();
        Fragment fragment = ImageFragment.newInstance(imageUrl);
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.replace(R.id.fragment_container, fragment);
        transaction.addToBackStack(null);
        transaction.commit();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The Facebook callback manager needs these results to complete a share started from this
        // fragment.
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }
}

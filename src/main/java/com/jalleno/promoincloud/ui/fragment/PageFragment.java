/*
 * Shows one page, fetched by its id, as a vertical stack of modules, and handles the taps that
 * lead from it to other screens. onCreateView builds a PagePresenterImpl around a GetPageImpl,
 * which gets a background executor, a main-thread executor and a Retrofit repository, then asks it
 * for the page. As a PageView, the fragment receives calls such as loadPage, initView and the add
 * methods; each add method inflates a row and appends it to pageLL, so modules appear in the order
 * of those calls. Gallery and multi-offer carousels share one Timer and the page counter, and
 * onDestroyView cancels them together with the child fragments. The navigation methods replace the
 * activity's fragment_container, and moduleClicked stops a second tap from starting another
 * navigation until onCreateView or onResume clears it.
 */
package com.jalleno.promoincloud.ui.fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import app.Config;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.facebook.share.widget.LikeView;
import com.jalleno.R;
import com.jalleno.promoincloud.app.BaseActivity;
import com.jalleno.promoincloud.app.EICApp;
import com.jalleno.promoincloud.app.Endpoints;
import com.jalleno.promoincloud.builder.BuilderUtils;
import com.jalleno.promoincloud.domain.interactor.GetPageImpl;
import com.jalleno.promoincloud.domain.model.Catalog;
import com.jalleno.promoincloud.domain.model.Item;
import com.jalleno.promoincloud.domain.model.Offer;
import com.jalleno.promoincloud.domain.model.Page;
import com.jalleno.promoincloud.domain.model.Store;
import com.jalleno.promoincloud.domain.repository.api.model.Response;
import com.jalleno.promoincloud.domain.repository.api.retrofit.RetrofitBeaconAPIRepository;
import com.jalleno.promoincloud.executor.MainThreadExecutorImp;
import com.jalleno.promoincloud.executor.ThreadExecutor;
import com.jalleno.promoincloud.ui.adapter.GalleryPageAdapter;
import com.jalleno.promoincloud.ui.adapter.GridCatalogItemAdapter;
import com.jalleno.promoincloud.ui.adapter.OfferPageAdapter;
import com.jalleno.promoincloud.ui.presenter.PagePresenter;
import com.jalleno.promoincloud.ui.presenter.PagePresenterImpl;
import com.jalleno.promoincloud.ui.view.PageView;
import com.jalleno.promoincloud.util.CircleTransform;
import com.jalleno.promoincloud.util.DialogUtil;
import com.jalleno.promoincloud.util.ExpandableHeightGridView;
import com.jalleno.promoincloud.util.MessageUtil;
import com.jalleno.promoincloud.util.Utils;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import retrofit2.Call;

import uk.co.senab.photoview.PhotoViewAttacher;

public class PageFragment extends Fragment implements PageView {

    /**
     * Argument keys: newInstance writes them and onCreate reads them back.
     */
    private static final String PAGE_ID = "pageId";
    private static final String BEACONS = "BEACONS";
    private static final String FROM_BEACON = "from_beacon";
    /**
     * Read from the arguments in onCreate; null when no arguments were set or the array is
     * missing.
     */
    private String[] beacons;
    /**
     * Index shared by every RemindTask of this fragment: each tick of any carousel shows page %
     * its own size and then increments it. With two carousels on one page, each ticking every 3 s,
     * the shared counter moves twice per period, so each pager skips positions instead of stepping
     * one by one.
     */
    int page = 0;
    @BindView(R.id.ll_page)
    LinearLayout pageLL;
    @BindView(R.id.sv_page)
    ScrollView pageSV;
    /**
     * Created on first use by pageSwitcher, then cancelled and set to null in onDestroyView, so
     * each view gets a fresh timer thread.
     */
    Timer timer;
    PagePresenter pagePresenter;
    /**
     * Set by navigateToOffer, navigateToBrowser and openPageInBrowser so repeated taps start only
     * one navigation; cleared in onCreateView and onResume.
     */
    private boolean moduleClicked = false;
    /**
     * Dialog shown while navigateToBrowser resolves a page name to an id; both callbacks dismiss
     * it.
     */
    private ProgressDialog mProgress;
    private boolean mAlreadyLoaded = false;
    private int mVideoID;
    /**
     * Stays 0 when the fragment has no arguments. It is handed to GetPageImpl in onCreateView, so
     * onCreate must have read it by then.
     */
    private int pageId;
    /**
     * Kept so hideProgressDialog can remove the dialog that showProgressDialog created.
     */
    ProgressDialog pd;

    // Required empty public constructor
    public PageFragment() {
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param pageId page id
     * @param beacons beacon identifiers
     * @return A new instance of fragment PageFragment.
     */
    public static PageFragment newInstance(int pageId, String[] beacons) {
        // The id and beacons travel in the arguments bundle, which Android restores when it
        // re-creates the fragment; plain fields would be lost.
        PageFragment fragment = new PageFragment();
        Bundle args = new Bundle();
        args.putInt(PAGE_ID, pageId);
        args.putStringArray(BEACONS, beacons);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments, pageId keeps its default of 0 and beacons stays null.
        if (getArguments() != null) {
            pageId = getArguments().getInt(PAGE_ID);
            beacons = getArguments().getStringArray(BEACONS);
        }

        // App-wide static flag, cleared every time a page fragment is created.
        EICApp.isMasterCatalog = false;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // Runs only because onCreateView calls setHasOptionsMenu(true); it hides the filter action
        // while a page is shown.
        menu.findItem(R.id.action_filter).setVisible(false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_home, container, false);
        // A new presenter and use case are built for every view, so a re-created view loads the
        // page again from the repository instead of reusing the last result.
        pagePresenter = new PagePresenterImpl(this,
                new GetPageImpl(new ThreadExecutor(),
                        new MainThreadExecutorImp(),
                        new RetrofitBeaconAPIRepository(Endpoints.endpoint),
                        pageId));
        // Binding must come before pageLL is used: the @BindView fields are null until ButterKnife
        // fills them from rootView.
        ButterKnife.bind(this, rootView);
        // Clears any rows already present in the inflated container, so only modules from this
        // load get appended.
        pageLL.removeAllViews();
        // Starts the load; the results arrive later through the PageView methods, which append to
        // pageLL bound above.
        pagePresenter.getPageFromRepository();
        moduleClicked = false;
        mVideoID = View.generateViewId();
        setHasOptionsMenu(true);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ((BaseActivity) getActivity()).showFooter();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Passes the resume on to the presenter, then re-enables taps, because returning from a
        // pushed screen brings this fragment back with moduleClicked still true.
        pagePresenter.onResume();
        moduleClicked = false;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The carousels go with the view; the next view's carousels start a new timer.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        // So do the pictures, offers and videos shown in it: the next view, once its page has
        // loaded, adds its own, and the old ones would find no pager or container to go back to.
        FragmentTransaction ft = getChildFragmentManager().beginTransaction();
        // commitNowAllowingStateLoss removes the children before this method returns, and it still
        // runs if the activity has already saved its state.
        for (Fragment fragment : getChildFragmentManager().getFragments()) ft.remove(fragment);
        ft.commitNowAllowingStateLoss();
    }

    @Override
    public void showError() {
        // A page that failed to load after the user left it has nothing to say it on.
        if (!isAdded()) return;
        MessageUtil.showShortMessage(getActivity(),
                getString(R.string.page_error));
    }

    @Override
    public void showProgressDialog() {
        // DialogUtil both creates and shows the dialog; only the latest one is remembered in pd.
        pd = DialogUtil.createProgressDialog(getActivity(),
                getString(R.string.loading_page));
    }

    @Override
    public void hideProgressDialog() {
        // The null check covers a hide that arrives before any dialog was shown.
        if (pd != null)
            DialogUtil.removeProgressDialog(pd);
    }

    @Override
    public void finishActivity() {
        // Finishes the whole host activity, not just this fragment.
        getActivity().finish();
    }

    @Override
    public void loadPage(Page page) {
        // The page can arrive after the user left it: its view has gone, and a view made again
        // loads the page anew.
        if (getView() == null) return;
        // Hands the page back to the presenter only while a view exists to receive the module
        // calls it leads to.
        pagePresenter.loadPage(page);
    }

    @Override
    public void initView(String backgroundColor) {
        // The colour comes without a leading '#': "FF8800" becomes "#FF8800". Null or empty falls
        // back to BuilderUtils.primaryColor, which is parsed as it stands and so must already
        // carry its '#'. A malformed value makes Color.parseColor throw IllegalArgumentException.
        if (backgroundColor != null && !backgroundColor.equals("")) {
            pageLL.setBackgroundColor(Color.parseColor("#" + backgroundColor));
            pageSV.setBackgroundColor(Color.parseColor("#" + backgroundColor));
        } else {
            pageLL.setBackgroundColor(Color.parseColor(BuilderUtils.primaryColor));
            pageSV.setBackgroundColor(Color.parseColor(BuilderUtils.primaryColor));
        }
    }

    @Override
    public void addHeaderBar(String imageHeader) {
        // Inflated without a parent, so the row takes the container's default layout params when
        // added. Picasso fills the image asynchronously after the row is already on screen.
        View rowView = getActivity().getLayoutInflater().inflate(R.layout.module_image, null, true);
        ImageView iv = rowView.findViewById(R.id.iv_image_module);
        Picasso.with(getActivity()).load(imageHeader).into(iv);
        pageLL.addView(rowView);
    }

    @Override
    public void addHeader(final Store store, String tintColor) {

        // Without this guard, getActivity() below would be null once the fragment is detached.
        if (!isAdded()) return;

        View rowView = getActivity().getLayoutInflater().inflate(R.layout.module_header, null, true);
        TextView tvStoreName = rowView.findViewById(R.id.tv_store_name_det);
        TextView tvStoreAddress = rowView.findViewById(R.id.tv_store_address_det);
        TextView tvStoreInfoTop = rowView.findViewById(R.id.tv_store_note1);
        TextView tvStoreInfoBottom = rowView.findViewById(R.id.tv_store_note2);
        ImageButton btnStoreWeb = rowView.findViewById(R.id.ib_website);
        ImageButton btnStoreFacebook = rowView.findViewById(R.id.ib_facebook);
        ImageButton btnStoreGooglePlus = rowView.findViewById(R.id.ib_google);
        ImageButton btnStoreTwitter = rowView.findViewById(R.id.ib_twitter);
        ImageButton btnStoreYoutubeChannel = rowView.findViewById(R.id.ib_youtube);
        ImageButton btnTripAdvisor = rowView.findViewById(R.id.ib_tripadvisor);
        ImageButton btnEmail = rowView.findViewById(R.id.ib_email);
        ImageButton btnPhone = rowView.findViewById(R.id.ib_phone);
        ImageButton btnLinkedin = rowView.findViewById(R.id.ib_linkedin);
        ImageView storeLogo = rowView.findViewById(R.id.iv_store_det);
        LikeView facebookLikeView = rowView.findViewById(R.id.ib_likeview);

        LinearLayout ll = rowView.findViewById(R.id.ll_header_page);

        // The header strip always uses the primary colour; tintColor only changes the text
        // colours.
        ll.setBackgroundColor(Color.parseColor(BuilderUtils.primaryColor));

        tvStoreName.setText(store.getName());

        // Name and both notes are tinted here and the address further down, all with the same '#'
        // prefix rule as initView.
        if (tintColor != null && !tintColor.equals("")) {
            tvStoreName.setTextColor(Color.parseColor("#" + tintColor));
            tvStoreInfoTop.setTextColor(Color.parseColor("#" + tintColor));
            tvStoreInfoBottom.setTextColor(Color.parseColor("#" + tintColor));
        }

        Picasso.with(getActivity()).load(store.getFoto()).transform(new CircleTransform()).into(storeLogo);

        // Joined as "address cap city (province)"; with values A, B, C and D the text is "A B C
        // (D)". A null field prints as the word null.
        tvStoreAddress.setText(String.format("%s %s %s (%s)",
                store.getAddress(),
                store.getCap(),
                store.getCity(),
                store.getProvince()));

        tvStoreInfoTop.setText(store.getNote1());
        tvStoreInfoBottom.setText(store.getNote2());

        if (tintColor != null && !tintColor.equals("")) {
            tvStoreAddress.setTextColor(Color.parseColor("#" + tintColor));
        }

        // Each contact button is made visible and given a listener only when its store field is
        // non-null and non-empty; otherwise it keeps the visibility set in the layout.
        if (store.getWebsite() != null
                && !store.getWebsite().equals("")) {
            btnStoreWeb.setVisibility(View.VISIBLE);
            btnStoreWeb.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    pagePresenter.goToFacebook(store.getWebsite());
                }
            });
        }

        if (store.getProfilefb() != null
                && !store.getProfilefb().equals("")) {
            btnStoreFacebook.setVisibility(View.VISIBLE);
            btnStoreFacebook.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    pagePresenter.goToFacebook(store.getProfilefb());
                }
            });

            // The like widget is configured only when a Facebook profile exists, using that
            // profile value as the Open Graph object id.
            facebookLikeView.setLikeViewStyle(LikeView.Style.STANDARD);
            facebookLikeView.setAuxiliaryViewPosition(LikeView.AuxiliaryViewPosition.INLINE);
            facebookLikeView.setObjectIdAndType(
                    store.getProfilefb(),
                    LikeView.ObjectType.OPEN_GRAPH);

        }

        if (store.getGooglePlus() != null
                && !store.getGooglePlus().equals("")) {
            btnStoreGooglePlus.setVisibility(View.VISIBLE);
            btnStoreGooglePlus.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    pagePresenter.goToGooglePlus(store.getGooglePlus());
                }
            });
        }

        if (store.getProfiletw() != null
                && !store.getProfiletw().equals("")) {
            btnStoreTwitter.setVisibility(View.VISIBLE);
            btnStoreTwitter.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    pagePresenter.goToTwitter(store.getProfiletw());
                }
            });
        }

        if (store.getYoutubeChannel() != null
                && !store.getYoutubeChannel().equals("")) {
            btnStoreYoutubeChannel.setVisibility(View.VISIBLE);
            btnStoreYoutubeChannel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    pagePresenter.goToYoutube(store.getYoutubeChannel());
                }
            });
        }

        if (store.getTripadvisor() != null
                && !store.getTripadvisor().equals("")) {
            btnTripAdvisor.setVisibility(View.VISIBLE);
            btnTripAdvisor.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    pagePresenter.goToTripadvisor(store.getTripadvisor());
                }
            });
        }

        if (store.getEmail() != null
                && !store.getEmail().equals("")) {
            btnEmail.setVisibility(View.VISIBLE);
            btnEmail.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Email and phone actions also get the activity, presumably to start an intent
                    // from it; the other links pass only the address.
                    pagePresenter.goToEmail(store.getEmail(), getActivity());
                }
            });
        }

        if (store.getPhone() != null
                && !store.getPhone().equals("")) {
            btnPhone.setVisibility(View.VISIBLE);
            btnPhone.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    pagePresenter.goToPhone(store.getPhone(), getActivity());
                }
            });
        }

        if (store.getLinkedin() != null
                && !store.getLinkedin().equals("")) {
            btnLinkedin.setVisibility(View.VISIBLE);
            btnLinkedin.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    pagePresenter.goToLinkedin(store.getLinkedin());
                }
            });
        }

        pageLL.addView(rowView);
    }

    @Override
    public void addFooterMap(String imageFooter) {
        // These views are looked up in the activity's layout, not in this fragment's, so the map
        // footer lives outside the page and removeFooterMap must undo these changes.
        final ImageView imgView = getActivity().findViewById(R.id.iv_map);
        ImageButton ibMapFooter = getActivity().findViewById(R.id.ib_map_footer);
        ibMapFooter.setVisibility(View.VISIBLE);
        SlidingUpPanelLayout slidingUpLayout = getActivity().findViewById(R.id.sliding_layout);
        slidingUpLayout.setEnabled(true);

        Callback callback = new Callback() {
            @Override
            public void onSuccess() {
                // The zoom attacher is added only after Picasso has set the bitmap. On error
                // nothing happens and the image view stays as it was.
                PhotoViewAttacher attacher = new PhotoViewAttacher(imgView);
            }

            @Override
            public void onError() {
            }
        };

        Picasso.with(getActivity()).load(imageFooter).into(imgView, callback);
    }

    @Override
    public void removeFooterMap() {
        ImageButton ibMapFooter = getActivity().findViewById(R.id.ib_map_footer);
        ibMapFooter.setVisibility(View.GONE);
        SlidingUpPanelLayout slidingUpLayout = getActivity().findViewById(R.id.sliding_layout);
        slidingUpLayout.setEnabled(false);
    }

    @Override
    public void addTextModule(String html) {

        // A detached fragment has no activity to inflate with, so the module is dropped.
        if (getActivity() == null) return;

        View rowView = getActivity().getLayoutInflater().inflate(R.layout.module_text, null, true);
        TextView tvText = rowView.findViewById(R.id.tv_text_module);
        // Html.fromHtml turns the markup into styled text, and LinkMovementMethod makes the links
        // in it respond to taps.
        tvText.setText(Html.fromHtml(html));
        tvText.setMovementMethod(LinkMovementMethod.getInstance());
        pageLL.addView(rowView);
    }

    @Override
    public void addImageModule(String imageUrl, final String link) {

        if (getActivity() == null) return;

        View rowView = getActivity().getLayoutInflater().inflate(R.layout.module_image, null, true);
        ImageView ivImage = rowView.findViewById(R.id.iv_image_module);

        // Only a non-empty link makes the image tappable. The tap goes through navigateToBrowser
        // and so obeys its moduleClicked guard and its internal-page handling.
        if (link != null && !link.equals("")) {
            ivImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    navigateToBrowser(link);
                }
            });
        }

        Picasso.with(getActivity()).load(imageUrl).into(ivImage);
        pageLL.addView(rowView);
    }

    @Override
    public void addGalleryModule(List<String> images) {

        if (getActivity() == null) return;

        View rowView = getActivity().getLayoutInflater().inflate(R.layout.module_image_gallery, null, true);
        ViewPager vpImage = rowView.findViewById(R.id.vp_gallery);

        List<Fragment> galleryFragments = new ArrayList<>();

        for (String image : images) {
            galleryFragments.add(GalleryFragment.newInstance(image, ""));
        }

        // Each call adds a carousel to the page's timer, which runs until the view is destroyed.
        GalleryPageAdapter adapter = new GalleryPageAdapter(getChildFragmentManager(), galleryFragments);
        // The adapter uses the child fragment manager, so the gallery fragments belong to this
        // fragment and onDestroyView removes them with it.
        vpImage.setAdapter(adapter);
        pageLL.addView(rowView);

        // Set duration to 3 seconds
        pageSwitcher(3, vpImage, images.size());
    }

    @Override
    public void addMultipleOfferModule(List<Offer> offers) {

        if (getActivity() == null) return;

        // Passing pageLL as the root with attachToRoot false gives the row LinearLayout params
        // without attaching it; addView below attaches it.
        View rowView = getActivity().getLayoutInflater().inflate(R.layout.module_offer_gallery, pageLL, false);
        ViewPager vpOffer = rowView.findViewById(R.id.vp_offer);

        List<Fragment> offerFragments = new ArrayList<>();

        for (final Offer offer : offers) {

            OfferGalleryFragment offerFragment = OfferGalleryFragment.newInstance(offer.getDiscount(),
                    offer.getPrice(),
                    offer.getRealPrice(),
                    offer.getName(),
                    offer.getUrlImage());

            // Each listener captures its own final offer, so a tap opens that offer's id through
            // the presenter.
            offerFragment.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    pagePresenter.goToOffer(offer.getId());
                }
            });

            offerFragments.add(offerFragment);
        }

        // Set adapter to ViewPager
        OfferPageAdapter adapter = new OfferPageAdapter(getChildFragmentManager(), offerFragments);
        vpOffer.setAdapter(adapter);
        pageLL.addView(rowView);
        pageSwitcher(3, vpOffer, offers.size());
    }

    @Override
    public void addSingleOfferModule(final Offer offer) {

        if (getActivity() == null) return;

        View rowView = getActivity().getLayoutInflater().inflate(R.layout.module_offer, null, true);
        TextView tvDiscountOffer = rowView.findViewById(R.id.tv_discount_offer);
        ImageView ivOfferImage = rowView.findViewById(R.id.iv_offer_image_1);
        TextView tvOfferTitle = rowView.findViewById(R.id.tv_offer_title);
        TextView tvOfferOldPrice = rowView.findViewById(R.id.tv_old_price_offer);
        TextView tvOfferNewPrice = rowView.findViewById(R.id.tv_new_price_offer);

        // Prices are shown only when both are non-zero. With price 8.0, real price 10.0 and
        // discount 20, the labels read "20%", "10.00 " plus Config.CURRENCY struck through, and
        // "8.00 " plus Config.CURRENCY. %.2f follows the default locale, so the decimal mark may
        // be a comma.
        if (offer.getPrice() != 0.0 && offer.getRealPrice() != 0.0) { // If offer prices exist
            if (offer.getDiscount() != 0) {
                // Display discount percentage
                tvDiscountOffer.setText(offer.getDiscount() + "%");
                tvOfferOldPrice.setText(String.format("%.2f " + Config.CURRENCY, offer.getRealPrice()));
                tvOfferOldPrice.setPaintFlags(tvOfferOldPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            } else {
                // With no discount, only the new price remains visible.
                tvDiscountOffer.setVisibility(View.GONE);
                tvOfferOldPrice.setVisibility(View.GONE);
            }

            tvOfferNewPrice.setText(String.format("%.2f " + Config.CURRENCY, offer.getPrice()));

        } else { // No prices, hide offer price labels
            // If either price is 0.0, all three price labels are hidden and only the title and
            // image show.
            tvOfferNewPrice.setVisibility(View.GONE);
            tvDiscountOffer.setVisibility(View.GONE);
            tvOfferOldPrice.setVisibility(View.GONE);
        }

        tvOfferTitle.setText(offer.getName());
        Picasso.with(getActivity()).load(offer.getUrlImage()).into(ivOfferImage);

        rowView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pagePresenter.goToOffer(offer.getId());
            }
        });

        pageLL.addView(rowView);
    }

    @Override
    public void addCatalogModule(final Catalog catalog, List<Item> items, boolean gridView, String backgroundColor, String textColor) {
        // Uses at most three columns: 5 items give 3 columns and 2 items give 2.
        if (gridView) {
            ExpandableHeightGridView gv = new ExpandableHeightGridView(getActivity());
            if (items.size() > 2)
                gv.setNumColumns(3);
            else
                gv.setNumColumns(items.size());
            gv.setChoiceMode(GridView.CHOICE_MODE_SINGLE);
            gv.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

            gv.setAdapter(new GridCatalogItemAdapter(items, getActivity(), backgroundColor, textColor));
            gv.setExpanded(true);
            gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The tapped item is read from the adapter at the clicked position, and its id
                    // is passed to the presenter.
                    Item item = (Item) parent.getAdapter().getItem(position);
                    pagePresenter.goToItem(item.getId());
                }
            });
            pageLL.addView(gv);
        } else {
            // In button mode, items is not used; the button opens the whole catalog by its id in
            // the secondary colour.
            View rowView = getActivity().getLayoutInflater().inflate(R.layout.module_catalog, null, true);
            Button catalogButton = rowView.findViewById(R.id.btn_catalog);
            catalogButton.setText(catalog.getTitle());
            catalogButton.setBackgroundColor(Color.parseColor(BuilderUtils.secondaryColor));
            catalogButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    pagePresenter.goToCatalog(catalog.getId());
                }
            });
            pageLL.addView(rowView);
        }
    }

    @Override
    public void navigateToItem(int itemId, boolean showPlusButton) {
        // Added to the back stack, so Back returns to this page. Unlike navigateToOffer, this
        // method does not check moduleClicked.
        ItemFragment fragment = ItemFragment.newInstance(itemId, showPlusButton);
        FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
        ft.replace(R.id.fragment_container, fragment);
        ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
        ft.addToBackStack(null);
        ft.commit();
    }

    @Override
    public void addVideoModule(ArrayList<String> videoList) {

        // A null or empty list adds no row and no fragment.
        if (videoList == null || videoList.isEmpty())
            return;

        LinearLayout video = (LinearLayout) getActivity().getLayoutInflater().inflate(R.layout.module_youtube, null, true);
        // The fresh id gives the child transaction a container to target; each video module gets
        // its own id, so several can coexist.
        video.setId(View.generateViewId());
        pageLL.addView(video);
        // Construct our Fragment
        YoutubeFragment fragment = YoutubeFragment.newInstance(videoList);

        // Display the fragment inside the newly added layout
        FragmentTransaction ft = getChildFragmentManager().beginTransaction();
        // The container is added to pageLL before the transaction, so it already exists when the
        // asynchronous commit attaches the fragment.
        ft.add(video.getId(), fragment);
        ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
        ft.commit();
    }

    @Override
    public void navigateToCatalog(int catalogId, boolean showPlusButton) {
        CatalogFragment fragment = CatalogFragment.newInstance(catalogId, false, showPlusButton);
        FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
        ft.replace(R.id.fragment_container, fragment);
        ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
        ft.addToBackStack(null);
        ft.commit();
    }

    @Override
    public void navigateToOffer(int offerId, boolean showPlusButton) {

        // A second tap before the transaction runs is ignored.
        if (moduleClicked)
            return;

        moduleClicked = true;

        OfferFragment fragment = OfferFragment.newInstance(offerId, showPlusButton);
        FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
        ft.replace(R.id.fragment_container, fragment);
        ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
        ft.addToBackStack(null);
        ft.commit();
    }

    public void pageSwitcher(int seconds, ViewPager vp, int maxSize) {
        // One Timer runs every carousel of the view; onDestroyView cancels it.
        if (timer == null) timer = new Timer(); // At this line a new Thread will be created
        // Starts with no delay and repeats every seconds * 1000 ms, so 3 becomes 3000. Every call
        // adds another task to the same timer.
        timer.scheduleAtFixedRate(new RemindTask(vp, maxSize), 0, seconds * 1000); // period in milliseconds
    }

    // Continuously scrolls the ViewPager to the next page, wrapping around at the end
    class RemindTask extends TimerTask {

        /**
         * The pager this task moves and the page count used as the modulo for that pager.
         */
        private ViewPager viewPager;
        private int max;

        public RemindTask(ViewPager vp, int maxSize) {
            this.viewPager = vp;
            this.max = maxSize;
        }

        @Override
        public void run() {

            // The tick can fire after the fragment was detached; without an activity there is no
            // UI thread to post to.
            if (getActivity() == null) return;

            // As the TimerTask run on a separate thread from UI thread we have
            // to call runOnUiThread to do work on UI thread.
            getActivity().runOnUiThread(new Runnable() {

                public void run() {
                    try {
                        // Each tick shows page % max and then increments. With max 3, ticks show
                        // 0, 1, 2, 0 and so on. When max is 0, the modulo throws
                        // ArithmeticException, which is caught and logged here. A page that has
                        // left the front (its view leaving or in the back stack) moves no pager.
                        if (isResumed()) viewPager.setCurrentItem(page++ % max);
                    } catch (Exception e) {
                        Log.e("PageFragment", e.getMessage());
                    }
                }
            });
        }
    }

    @Override
    public void navigateToBrowser(String url) {

        if (moduleClicked)
            return;

        moduleClicked = true;

        if (!url.startsWith("http://") && !url.startsWith("https://"))
            url = "http://" + url;

        if (url.contains("page") && url.contains("unico")) {
            String[] listUrl = url.split("/");
            String pageName = listUrl[listUrl.length - 1];
            Call<Response<Integer>> call = EICApp.getRestClient().getBicAPI().getPageId(pageName);
            // Shown before the call is queued; each callback path dismisses it.
            mProgress = Utils.createProgressDialog(getActivity(), getActivity().getString(R.string.loading));
            call.enqueue(new retrofit2.Callback<Response<Integer>>() {
                @Override
                public void onResponse(Call<Response<Integer>> call, retrofit2.Response<Response<Integer>> response) {
                    // An error status has no body and an unknown page no id: both fail.
                    if (response.body() == null || response.body().getData() == null) {
                        // Routing through onFailure reuses its dismiss and error message; t is
                        // null here.
                        onFailure(call, null);
                        return;
                    }
                    // The dialog is dismissed before the isAdded check so it never stays on screen
                    // after the user leaves.
                    mProgress.dismiss();
                    // The answer can come after the user left this page.
                    if (!isAdded()) return;
                    // The target page opens with no beacons, as a new PageFragment pushed on the
                    // back stack.
                    goToPage(response.body().getData(), new String[]{});
                }

                @Override
                public void onFailure(Call<Response<Integer>> call, Throwable t) {
                    mProgress.dismiss();
                    // showError itself returns early when the fragment is no longer added.
                    showError();
                }
            });
        } else {
            // Any other URL goes to whichever app handles ACTION_VIEW for it, usually a browser.
            Intent iBrowser = new Intent(Intent.ACTION_VIEW);
            iBrowser.setData(Uri.parse(url));
            startActivity(iBrowser);
        }
    }

    @Override
    public void openPageInBrowser(String url, boolean pageModuleExternalBrowser) {

        if (moduleClicked || getActivity() == null)
            return;

        moduleClicked = true;

        // The in-app WebView replaces this page without a back stack entry. The external path
        // opens the browser and then calls onBackPressed to leave this page.
        if (!pageModuleExternalBrowser) {
            WebViewFragment fragment = WebViewFragment.newInstance(url);
            FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
            ft.replace(R.id.fragment_container, fragment);
            ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
            ft.commit();
        } else {
            Intent iBrowser = new Intent(Intent.ACTION_VIEW);
            iBrowser.setData(Uri.parse(url));
            startActivity(iBrowser);
            getActivity().onBackPressed();
        }
    }

    public void goToPage(int pageId, String[] beacons) {
        // Pushes a new page over this one on the back stack, so Back returns here.
        PageFragment fragment = PageFragment.newInstance(pageId, beacons);
        FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
        ft.replace(R.id.fragment_container, fragment);
        ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
        ft.addToBackStack(null);
        ft.commit();
    }
}

/*
 * Builds the app's minimal home screen from remote configuration. After binding the layout it
 * loads the cached BuilderUtils settings and asks AppBuilder for home buttons and slides; the
 * screen is filled when homeButtons and slider receive the answers as events. The first three
 * buttons become large main buttons, and any further ones become rows in a sliding layer, whose
 * open state toggleSlidingLayer keeps in step with two overlay views. A Timer moves the slide
 * pager through RemindTask, and the shared timer field lets each new slide list and onDestroyView
 * cancel the running timer. Codes typed by the user go through sendCode, which checks the user's
 * status on the server before launching them.
 */
package com.jalleno.promoincloud.ui.fragment;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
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
import com.jalleno.builder.AppBuilder;
import com.jalleno.builder.events.HomeButtonsEvent;
import com.jalleno.builder.events.SliderEvent;
import com.jalleno.builder.model.BuilderButton;
import com.jalleno.builder.model.BuilderSlide;
import com.jalleno.promoincloud.app.BaseActivity;
import com.jalleno.promoincloud.app.EICApp;
import com.jalleno.promoincloud.app.Endpoints;
import com.jalleno.promoincloud.app.OrderManagement;
import com.jalleno.promoincloud.builder.BuilderUtils;
import com.jalleno.promoincloud.domain.repository.api.model.UserControlResponse;
import com.jalleno.promoincloud.ui.adapter.GalleryPageAdapter;
import com.squareup.otto.Subscribe;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;
import com.wunderlist.slidinglayer.SlidingLayer;

import io.paperdb.Paper;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import retrofit2.Call;
import retrofit2.Callback;

public class MinimalStartFragment extends Fragment {

    /**
     * Edge, in dp, of every home button icon. It is scaled by the system density, so 48 at density
     * 3 gives 144 px.
     */
    public static final int HOME_BUTTON_SIZE = 48;


    /**
     * Root of the inflated layout; homeButtons finds views inside it by names built at run time.
     */
    View view;
    /**
     * Holds strong references to the image targets. Picasso keeps targets only weakly, so a target
     * referenced nowhere else could be collected before its bitmap arrives.
     */
    List<Target> mPicassoTargets;
    /**
     * Index of the slide the timer shows. It is never reset, so a new slide list continues
     * counting from the old value, modulo its own size.
     */
    private int currentSlide = 0;
    /**
     * Set by pageSwitcher; it stays null until the first non-empty slide list arrives.
     */
    Timer timer;
    @BindView(R.id.start_live_roller_container) FrameLayout liveRollerContainerFL;

    @BindView(R.id.ll_start) RelativeLayout startLL;
    @BindView(R.id.sliding_layer_button) ImageView slidingLayerBTN;
    @BindView(R.id.slidingLayer) SlidingLayer slidingLayer;
    @BindView(R.id.rl_hidden_layer) RelativeLayout hiddenLayerRL;
    @BindView(R.id.rl_slider) RelativeLayout sliderRL;
    @BindView(R.id.rl_sliding_layer_button) RelativeLayout slidingLayerButtonRL;
    @BindView(R.id.ll_button_list) LinearLayout buttonListLL;
    @BindView(R.id.rl_app_code) RelativeLayout appCodeRL;

    @BindView(R.id.tv_item_count) TextView itemCountTV;
    
    @BindView(R.id.iv_slide) ImageView slideIV;
    @BindView(R.id.vp_gallery) ViewPager galleryVP;
    
    @BindView(R.id.iv_logo) ImageView logoIV;
    @BindView(R.id.iv_hamburger) ImageView hamburgerIV;
    @BindView(R.id.iv_app_code) ImageView appCodeIV;
    @BindView(R.id.iv_exit) ImageView exitIV;
    @BindView(R.id.et_code) EditText codeET;

    @BindView(R.id.fl_cart) FrameLayout cartFL;
    @BindView(R.id.iv_language) ImageView languageIV;

    /**
     * Held in a field for the same reason as mPicassoTargets.
     */
    Target mToolbarTarget;
    /**
     * Scratch field overwritten by each icon load; every load builds its own drawable and uses it
     * straight away.
     */
    BitmapDrawable drawable;

    public static MinimalStartFragment newInstance() {
        return new MinimalStartFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.fragment_start_minimal, container, false);
        // Binding fills the @BindView fields and wires the @OnClick methods, so it must come
        // before any of them is used below.
        ButterKnife.bind(this, view);

        // Loads the cached settings into BuilderUtils before the module flags and colors are read
        // below.
        BuilderUtils.deserialize();

        AppBuilder.init(EICApp.appID, Config.LANGUAGE, Endpoints.endpoint_app, Endpoints.endpoint_oauth);                  // INICIALIZAR AppBuilder
        // Subscribing before the requests lets homeButtons and slider receive their answers.
        AppBuilder.subscribeToAppBuilder(this);
        mPicassoTargets = new ArrayList<>();
        AppBuilder.getInstance().requestHomeButtons(Config.LANGUAGE);
        AppBuilder.getInstance().requestSlider();

        ((BaseActivity)getActivity()).subscribeToProximityEvents(this);
        ((BaseActivity)getActivity()).hideToolbar();

        // Live Roller
        LiveRollerFragment liveRollerFragment = LiveRollerFragment.newInstance();
        // The child fragment manager ties the live roller to this fragment's lifecycle. It is
        // added even when its container is hidden below, and only once: a view made again (after
        // Back or a rotation) finds it there already.
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        if (getChildFragmentManager().findFragmentById(R.id.start_live_roller_container) == null)
            transaction.add(R.id.start_live_roller_container, liveRollerFragment);
        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
        transaction.commit();

        // The live roller is shown only while the module_bc_active flag is set.
        if(BuilderUtils.module_bc_active) liveRollerContainerFL.setVisibility(View.VISIBLE);
        else liveRollerContainerFL.setVisibility(View.GONE);

        // Consume touches so they don't reach the views underneath
        buttonListLL.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    return true;
                }
        });

        // exist is checked first, so a missing key never reaches the Boolean cast of read's
        // result, which would throw on unboxing null.
        if(Paper.book().exist("app_code_enabled") && (Boolean) Paper.book().read("app_code_enabled")) appCodeRL.setVisibility(View.VISIBLE);
        if(Config.SELLER_APP) exitIV.setVisibility(View.VISIBLE);

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ((BaseActivity)getActivity()).hideFooter();
        // The logo is requested here and again in onResume.
        setToolbar();

        // Color.parseColor throws on a malformed string, so primaryColor must hold a valid color.
        buttonListLL.setBackgroundColor(Color.parseColor(BuilderUtils.primaryColor));
        slidingLayerButtonRL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toggleSlidingLayer();
            }
        });

        // The user_circle background is drawn at alpha 150 of 255 and recolored with
        // secondaryColor. The three checks cover the drawable types that take a color this way;
        // any other type keeps its own color.
        Drawable d = ContextCompat.getDrawable(getContext(), R.drawable.user_circle);
        d.setAlpha(150);
        if (d instanceof ShapeDrawable) {
            ((ShapeDrawable)d).getPaint().setColor(Color.parseColor(BuilderUtils.secondaryColor));
        } else if (d instanceof GradientDrawable) {
            ((GradientDrawable)d).setColor(Color.parseColor(BuilderUtils.secondaryColor));
        } else if (d instanceof ColorDrawable) {
            ((ColorDrawable)d).setColor(Color.parseColor(BuilderUtils.secondaryColor));
        }
        slidingLayerButtonRL.setBackground(d);

        itemCountTV.setText(""+OrderManagement.getInstance().getItemsCount());

        // The cart stays visible only while the module_om_active flag is set.
        if(!BuilderUtils.module_om_active) cartFL.setVisibility(View.GONE);

        languageIV.setImageDrawable(ResourcesCompat.getDrawable(getResources(), EICApp.getLanguageFlag(Config.LANGUAGE), null));
        languageIV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((BaseActivity)getActivity()).showLanguageSelection();
            }
        });
        // The language selector is made visible only when the multi-language module is active and
        // more than one language is configured; otherwise this code leaves its visibility
        // unchanged.
        if(BuilderUtils.module_ml_active == true && BuilderUtils.languages.size() > 1) languageIV.setVisibility(View.VISIBLE);
    }

    @Override
    public void onStart() {
        // Hiding the toolbar whenever the home becomes visible, and showing it again in onStop,
        // keeps the toolbar hidden only while this screen is on show.
        super.onStart();
        ((BaseActivity)getActivity()).hideToolbar();
    }

    @Override
    public void onStop() {
        super.onStop();
        ((BaseActivity)getActivity()).showToolbar();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The slides' timer moves this view's pager: it ends with the view, and the next view's
        // slides start a new one.
        if(timer != null) timer.cancel();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each return to the front reloads the settings and asks again for buttons and slides. The
        // answers arrive through homeButtons and slider, as they do after onCreateView, so both
        // are rebuilt from fresh data.
        BuilderUtils.deserialize();
        setToolbar();
        // Recargar AppBuilderApi y pedir botones
        AppBuilder.getInstance().deserialize();
        AppBuilder.subscribeToAppBuilder(this);
        AppBuilder.getInstance().requestHomeButtons(Config.LANGUAGE);
        AppBuilder.getInstance().requestSlider();
    }

    private int getViewId(String name){
        // getIdentifier returns 0 when no id has the given name, so callers need the layout to
        // contain every name they build.
        return getResources().getIdentifier(name, "id", getContext().getPackageName());
    }

    public boolean isMenuOpen() {
        return slidingLayer.isOpened();
    }

    public void toggleSlidingLayer() {
        // The hidden layer and the layer button are given opposite visibilities, chosen from the
        // layer's state before it changes. While the layer is open only the hidden layer shows,
        // and a tap on it (onClickHiddenLayer) closes the layer again.
        if (slidingLayer.isClosed()) {
            slidingLayer.openLayer(true);
            hiddenLayerRL.setVisibility(View.VISIBLE);
            slidingLayerButtonRL.setVisibility(View.GONE);
        } else {
            slidingLayer.closeLayer(true);
            hiddenLayerRL.setVisibility(View.GONE);
            slidingLayerButtonRL.setVisibility(View.VISIBLE);
        }
    }

    private void setToolbar() {
        // The logo is loaded only when a store is set and appLogo is a non-empty URL; a failed
        // load leaves the current logo image in place.
        if (EICApp.store != null) {
            if (BuilderUtils.appLogo != null && !BuilderUtils.appLogo.equals("")) {
                mToolbarTarget = new Target() {
                    @Override
                    public void onBitmapLoaded(final Bitmap bitmap, Picasso.LoadedFrom from) {
                        logoIV.setImageBitmap(bitmap);
                    }
                    @Override
                    public void onBitmapFailed(Drawable errorDrawable) {}
                    @Override
                    public void onPrepareLoad(Drawable placeHolderDrawable) {}
                };
                Picasso.with(getContext()).load(BuilderUtils.appLogo).into(mToolbarTarget);
            }
        }
    }

    @OnClick(R.id.iv_hamburger)
    protected void onClickHamburger(){
        ((BaseActivity)getActivity()).toggleDrawer();
    }

    @OnClick(R.id.rl_hidden_layer)
    protected void onClickHiddenLayer(){
        toggleSlidingLayer();
    }

    @OnClick(R.id.fl_cart)
    protected void onClickCart(){
        ((BaseActivity)getActivity()).navigateToMultiCart();
    }

    @OnClick(R.id.et_code)
    protected void onClickCode(){
        com.jalleno.promoincloud.util.Utils.createProgressDialog(getActivity(), getString(R.string.loading)).dismiss();
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());

        LinearLayout layout = new LinearLayout(getContext());
        layout.setOrientation(LinearLayout.VERTICAL);
        int dpValue = 16;
        float d = getResources().getDisplayMetrics().density;
        // The side padding is 2 × 16 dp converted to pixels and rounded: at density 2 that is 32 ×
        // 2 + 0.5 = 64.5, truncated to 64 px.
        int margin = (int) (2 * dpValue * d + 0.5f);
        layout.setPadding(margin, 0, margin, 0);

        final EditText userET = new EditText(getContext());
        final EditText passET = new EditText(getContext());

        // Both fields share one LayoutParams object with weight 1 in the vertical layout.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 1.0f);
        userET.setLayoutParams(lp);
        userET.setHint(getString(R.string.username));
        passET.setLayoutParams(lp);
        passET.setHint(getString(R.string.password));

        layout.addView(userET);
        layout.addView(passET);

        builder.setMessage(getString(R.string.insert_data));
        builder.setTitle("");
        builder.setView(layout);

        builder.setPositiveButton(getString(R.string.ok_alert), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // The code is sent only when the password field is not empty and the user field
                // reads exactly "promo". The password is lowercased before sending; any other
                // input shows the format error toast.
                if(passET.getText().toString().length() > 0 && userET.getText().toString().equals("promo")){
                    sendCode(passET.getText().toString().toLowerCase());
                } else {
                    Toast.makeText(getContext(), getString(R.string.format_password_error), Toast.LENGTH_SHORT).show();
                }
            }
        });

        builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                Log.d(getActivity().getLocalClassName(), "cancel");
            }
        });

        // The message view exists only after the dialog is shown, so it is looked up and restyled
        // after show.
        AlertDialog dialog = builder.show();
        TextView message = dialog.findViewById(android.R.id.message);
        message.setGravity(Gravity.CENTER);
        message.setTextSize(14.0f);
    }

    @OnClick(R.id.iv_app_code)
    protected void onClickAppCode(){
        // Unlike the dialog path, the typed code is sent exactly as entered, without lowercasing.
        sendCode(codeET.getText().toString());
    }

    private void sendCode(final String code){
        // The request sends only the user and store ids, and the code is used only if the answer
        // allows a launch. Each outer callback dismisses the progress dialog before its isAdded
        // check, so the dialog does not stay on screen after the fragment has gone.
        final ProgressDialog progressDialog = com.jalleno.promoincloud.util.Utils.createProgressDialog(getActivity(), getActivity().getString(R.string.loading));
        EICApp.getV2RestClient().getv2API().getUserControl(EICApp.userID, EICApp.storeID).enqueue(new Callback<com.jalleno.promoincloud.domain.repository.api.model.Response<UserControlResponse>>() {
            @Override
            public void onResponse(Call<com.jalleno.promoincloud.domain.repository.api.model.Response<UserControlResponse>> call, final retrofit2.Response<com.jalleno.promoincloud.domain.repository.api.model.Response<UserControlResponse>> response) {
                progressDialog.dismiss();
                // The answer can come after the user left the app.
                if (!isAdded()) return;
                // Only a body whose code equals HTTP_CREATED counts as success; a missing body or
                // any other code shows the network error toast.
                if (response.body()!=null && response.body().getCode() == EICApp.HTTP_CREATED) {
                    final UserControlResponse userControlResponse = response.body().getData();
                    // A num_day_validation of zero or more stops here with a popup that offers to
                    // resend the validation email. Only a negative value goes on to decode and
                    // launch the code.
                    if (userControlResponse.num_day_validation>=0) {
                        final SweetAlertDialog dialog = com.jalleno.promoincloud.util.Utils.createPopup(getString(R.string.warning), getString(R.string.control_validate_email), getString(R.string.resend_validation_email), getActivity());
                        dialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(final SweetAlertDialog confirmDialog) {
                                // The popup stays open until the resend call answers. Both
                                // callbacks dismiss it, and a failed call or an answer that is not
                                // HTTP_CREATED shows the network error toast.
                                EICApp.getV2RestClient().getv2API().resendValidationEmail(EICApp.userID, EICApp.storeID).enqueue(new Callback<com.jalleno.promoincloud.domain.repository.api.model.Response<Void>>() {
                                    @Override
                                    public void onResponse(Call<com.jalleno.promoincloud.domain.repository.api.model.Response<Void>> call, retrofit2.Response<com.jalleno.promoincloud.domain.repository.api.model.Response<Void>> response) {
                                        dialog.dismiss();
                                        if (!isAdded()) return;
                                        // An error status has no body: it failed too.
                                        if (response.body() == null || response.body().getCode() != EICApp.HTTP_CREATED) Toast.makeText(getActivity(), getActivity().getString(R.string.network_error), Toast.LENGTH_SHORT).show();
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
                        try {
                            // Any exception from decoding or launching is reported to the user as
                            // an invalid code.
                            BuilderUtils.decodeAndLaunchApp(code, getContext());
                        } catch (Exception e) {
                            Toast.makeText(getContext(), getString(R.string.invalid_code), Toast.LENGTH_SHORT).show();
                        }
                    }
                } else Toast.makeText(getActivity(), getActivity().getString(R.string.network_error), Toast.LENGTH_SHORT).show();
            }
            @Override
            public void onFailure(Call<com.jalleno.promoincloud.domain.repository.api.model.Response<UserControlResponse>> call, Throwable t) {
                progressDialog.dismiss();
                // The answer can come after the user left the app.
                if (!isAdded()) return;
                Toast.makeText(getActivity(), getActivity().getString(R.string.network_error), Toast.LENGTH_SHORT).show();
            }
        });
    }

    @OnClick(R.id.iv_exit)
    protected void clickExit(){
        ((BaseActivity)getActivity()).exitButton();
    }

    @Subscribe
    public void homeButtons(HomeButtonsEvent event){
        // Events can arrive after the fragment is detached, when the getResources and getContext
        // calls below would fail.
        if(!isAdded()) return;

        // Counter for the 1-based names ll_main_1 to ll_main_3 and button_main_1 to button_main_3;
        // only the first three buttons in the list fill them.
        int cont = 1;

        //Botones
        for(final BuilderButton button : event.getBuilderButtons()){
            if(cont <= 3) {

                view.findViewById(getViewId("ll_main_"+cont)).setVisibility(View.VISIBLE);

                final Button btn = view.findViewById(getViewId("button_main_"+cont));

                if (button.image != null && !button.image.equals("")) {
                    Target target = new Target() {
                        @Override
                        public void onBitmapLoaded (final Bitmap bitmap, Picasso.LoadedFrom from){
                            try {
                                // The icon is scaled to HOME_BUTTON_SIZE dp using the system
                                // density and set as the top compound drawable, above the text.
                                // Any error while scaling is only logged.
                                int size = (int) (HOME_BUTTON_SIZE * Resources.getSystem().getDisplayMetrics().density);
                                drawable = new BitmapDrawable(getResources(), Bitmap.createScaledBitmap(bitmap, size, size, true));
                                btn.setCompoundDrawablesRelativeWithIntrinsicBounds(null, drawable, null, null);
                            } catch (Exception e) {
                                Log.e(getClass().getName(), e.getMessage());
                            }
                        }

                        @Override
                        public void onBitmapFailed (Drawable errorDrawable){}

                        @Override
                        public void onPrepareLoad (Drawable placeHolderDrawable){}
                    };

                    mPicassoTargets.add(target);
                    Picasso.with(getContext()).load(button.image).into(target);
                }
                btn.setText(button.text);
                // Color.parseColor throws on a malformed color string, so text_color must be a
                // valid color such as #RRGGBB; a button without one gets white.
                if (button.text_color == null) button.text_color = "#ffffff";
                btn.setTextColor(Color.parseColor(button.text_color));
                // Tapping a main button runs its configured action through BuilderUtils, with the
                // hosting activity.
                btn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick (View v){
                        BuilderUtils.executeAction(button.action_type, button.action_params, (BaseActivity) getActivity());
                    }
                });

                cont++;
            }
        }

        // Buttons from list index 3 onward fill the sliding layer's rows, named by that same
        // index: the fourth button goes to button_3, the fifth to button_4. The layout therefore
        // needs a row, an icon and a text view for each index used.
        for(int i=3; i<event.getBuilderButtons().size(); i++){

            final BuilderButton b = event.getBuilderButtons().get(i);

            RelativeLayout rl = view.findViewById(getViewId("button_"+i));
            rl.setVisibility(View.VISIBLE);
            rl.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    // The action runs only on the finger-down event, and then the layer is
                    // toggled. Returning true for every event consumes the whole gesture, so no
                    // click handling reaches the row or the views beneath it.
                    if(motionEvent.getActionMasked() == MotionEvent.ACTION_DOWN){
                        BuilderUtils.executeAction(b.action_type, b.action_params, (BaseActivity) getActivity());
                        toggleSlidingLayer();
                    }
                    return true;
                }
            });

            final ImageView iv = view.findViewById(getViewId("button_"+i+"_icon"));
            if (b.image != null && !b.image.equals("")) {
                Target target = new Target() {
                    @Override
                    public void onBitmapLoaded(final Bitmap bitmap, Picasso.LoadedFrom from) {
                        try {
                            int size = (int) (HOME_BUTTON_SIZE * Resources.getSystem().getDisplayMetrics().density);
                            drawable = new BitmapDrawable(getResources(), Bitmap.createScaledBitmap(bitmap, size, size, true));
                            // Here the scaled icon becomes the image view's background rather than
                            // a compound drawable.
                            iv.setBackground(drawable);
                        } catch (Exception e) {
                            Log.e(getClass().getName(), e.getMessage());
                        }
                    }

                    @Override
                    public void onBitmapFailed(Drawable errorDrawable) {}

                    @Override
                    public void onPrepareLoad(Drawable placeHolderDrawable) {}
                };

                mPicassoTargets.add(target);
                Picasso.with(getContext()).load(b.image).into(target);
            }

            TextView tv = view.findViewById(getViewId("button_"+i+"_text"));
            tv.setText(b.text);
            // Same white default as the main buttons, set before parseColor so it has a valid
            // color to parse.
            if (b.text_color == null) b.text_color = "#ffffff";
            tv.setTextColor(Color.parseColor(b.text_color));
        }

        // The layer is sized to one 65 dp row per extra button, with each row rounded to whole
        // pixels: 5 buttons at density 2 give 2 × (int) 130.5 = 260 px, pinned to the bottom of
        // the parent. With three buttons or fewer the layer gets no rows, so its open button is
        // hidden.
        int size = event.getBuilderButtons().size() - 3;
        if(size > 0) {
            float d = getResources().getDisplayMetrics().density;
            int height = size * (int) (65 * d + 0.5f);
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, height);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
            slidingLayer.setLayoutParams(layoutParams);
        } else slidingLayerButtonRL.setVisibility(View.GONE);
    }

    /**
     * Rebuilds the slide pager on each slider event. An empty list hides the pager and shows the
     * single static image instead.
     */
    @Subscribe
    public void slider(SliderEvent event){
        // A home in the back stack has no view: it starts no timer on its old pager.
        if(!isAdded() || getView() == null) return;

        List<BuilderSlide> list = event.getBuilderSlider();

        if (list.size() == 0) {
            galleryVP.setVisibility(View.GONE);
            slideIV.setVisibility(View.VISIBLE);
        } else {
            // Each slide becomes a GalleryFragment with its image and link, hosted by the child
            // fragment manager.
            List<Fragment> fragments = new ArrayList<>();
            for (BuilderSlide s : list) {
                fragments.add(GalleryFragment.newInstance(
                        s.image, s.link));
            }

            // Cancelling the old timer before making a new one keeps a single timer moving the
            // pager; purge removes its cancelled tasks from the queue.
            if(timer != null) {
                timer.cancel();
                timer.purge();
            }
            galleryVP.setAdapter(new GalleryPageAdapter(this.getChildFragmentManager(), fragments));

            // Slides change every 5 seconds.
            pageSwitcher(5, galleryVP, list.size());
        }
    }

    /**
     * The period is seconds × 1000 ms, and the first run has no delay. With currentSlide at 0 and
     * 3 slides, the pager moves to slide 1 at once, then to 2, 0 and 1 at each later interval.
     */
    public void pageSwitcher(int seconds, ViewPager viewPager, int size) {
        timer = new Timer();
        timer.scheduleAtFixedRate(new RemindTask(viewPager, size), 0, seconds * 1000);
    }

    /**
     * Runs on the Timer's background thread and passes each step to the UI thread, where the
     * ViewPager may be changed.
     */
    class RemindTask extends TimerTask {
        private ViewPager viewPager;
        private int max;

        public RemindTask(ViewPager viewPager, int size) {
            this.viewPager = viewPager;
            // max is the slide count. slider starts a task only for a non-empty list, so the
            // modulo below never divides by zero.
            max = size;
        }

        @Override
        public void run() {
            // getActivity is null once the fragment is detached, and that tick is then skipped.
            if (getActivity() == null) return;
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // The index advances even when the pager is not moved, so the count keeps
                        // running while the home is in the background.
                        currentSlide = (currentSlide + 1) % max;
                        // A home that has left the front moves no pager.
                        if (isResumed()) viewPager.setCurrentItem(currentSlide);
                    } catch (Exception e) {
                        // An error in a step is only logged, and the timer keeps running.
                        Log.e("PageFragment", e.getMessage());
                    }
                }
            });
        }
    }
}

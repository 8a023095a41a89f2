/*
 * Builds the home screen. When the view is made, it binds the layout, starts AppBuilder,
 * subscribes this fragment to its events and requests the home buttons and the slider; each resume
 * requests both again. The answers arrive as subscribed events. homeButtons fills a three-column
 * table with buttons whose icons Picasso loads into held targets. slider fills the pager with
 * gallery pages and starts a timer whose RemindTask advances the shared currentSlide on the UI
 * thread every five seconds. A live roller child fragment sits in its own container, shown only
 * while the beacon module flag is on.
 */
package com.jalleno.promoincloud.ui.fragment;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TableRow;

import app.Config;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.jalleno.R;
import com.jalleno.builder.AppBuilder;
import com.jalleno.builder.events.HomeButtonsEvent;
import com.jalleno.builder.events.SliderEvent;
import com.jalleno.builder.model.BuilderButton;
import com.jalleno.builder.model.BuilderSlide;
import com.jalleno.gamification.event.RegisterPlayerEvent;
import com.jalleno.promoincloud.app.BaseActivity;
import com.jalleno.promoincloud.app.EICApp;
import com.jalleno.promoincloud.app.Endpoints;
import com.jalleno.promoincloud.builder.BuilderUtils;
import com.jalleno.promoincloud.events.BeaconListEvent;
import com.jalleno.promoincloud.events.BluetoothEvent;
import com.jalleno.promoincloud.ui.adapter.GalleryPageAdapter;
import com.squareup.otto.Subscribe;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import io.paperdb.Paper;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class StartFragment extends Fragment {

    /**
     * Icon edge in dp; onBitmapLoaded scales each downloaded button image to this many pixels on
     * both sides.
     */
    public static final int HOME_BUTTON_SIZE = 48;
    /**
     * Index of the page the timer moves to; shared by every RemindTask and not reset when a new
     * slider arrives, so RemindTask wraps it by the new slide count before use.
     */
    private int currentSlide = 0;
    /**
     * Holds the last icon scaled in onBitmapLoaded; each load overwrites it, while the button it
     * was set on keeps its own reference.
     */
    BitmapDrawable drawableTop;
    @BindView(R.id.vp_gallery)
    ViewPager galleryVP;
    /**
     * Strong references to the Picasso targets: Picasso keeps targets only weakly, so a target not
     * held here could be collected before its image arrives.
     */
    List<Target> mPicassoTargets;
    /**
     * Auto-advance timer for the pager; replaced in pageSwitcher and cancelled before a new slider
     * is set up and in onDestroyView.
     */
    Timer timer;
    @BindView(R.id.start_live_roller_container)
    FrameLayout liveRollerContainerFL;
    @BindView(R.id.iv_slide)
    ImageView slideIV;
    @BindView(R.id.ll_start)
    RelativeLayout startLL;
    @BindView(R.id.table_layout)
    TableLayout tableLayout;
    @BindView(R.id.live_roller_wizard)
    ImageView liveRollerWizardIV;
    @BindView(R.id.live_roller_wizard_click)
    ImageView liveRollerWizardImageIV;

    public StartFragment() {
        // Required empty public constructor
    }

    public static StartFragment newInstance() {
        return new StartFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_start, container, false);

        ButterKnife.bind(this, view);

        // Subscribing comes before the requests so that homeButtons and slider are registered when
        // HomeButtonsEvent and SliderEvent arrive.
        AppBuilder.init(EICApp.appID, Config.LANGUAGE, Endpoints.endpoint_app, Endpoints.endpoint_oauth);
        AppBuilder.subscribeToAppBuilder(this);
        // Created before the button request so homeButtons always has a list to add targets to.
        mPicassoTargets = new ArrayList<>();
        AppBuilder.getInstance().requestHomeButtons(Config.LANGUAGE);
        AppBuilder.getInstance().requestSlider();

        LiveRollerFragment liveRollerFragment = LiveRollerFragment.newInstance();

        FragmentManager fragmentManager = this.getChildFragmentManager();

        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

        // The live roller goes into the child fragment manager, so it lives and dies with this
        // fragment: a view made again (after Back or a rotation) finds it there already.
        if (fragmentManager.findFragmentById(R.id.start_live_roller_container) == null)
            fragmentTransaction.add(R.id.start_live_roller_container, liveRollerFragment);

        fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);

        fragmentTransaction.commit();

        // The module flag decides whether the live roller container is shown; the child fragment
        // is added either way.
        if (BuilderUtils.module_bc_active) {
            toggleLiveRollerVisible(true);
        } else {
            toggleLiveRollerVisible(false);
        }

        ((BaseActivity) getActivity()).subscribeToProximityEvents(this);

        // Lets onPrepareOptionsMenu run, which shows or hides the cart item.
        setHasOptionsMenu(true);

        return view;

    }

    @Subscribe
    public void registerPlayer(RegisterPlayerEvent e) {
        e.getUsername();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Each time the home view is made, the footer is hidden and the toolbar shown.
        super.onViewCreated(view, savedInstanceState);

        ((BaseActivity) getActivity()).hideFooter();

        ((BaseActivity) getActivity()).getToolbar().setVisibility(View.VISIBLE);

    }

    /**
     * Opens page 527 in the activity's main container in place of the home; the back stack entry
     * lets Back return here, and this fragment's view is then made again.
     */
    @OnClick(R.id.btn_start_contact_us)
    protected void onClickContactUs() {
        PageFragment pageFragment = PageFragment.newInstance(527, null);
        FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.fragment_container, pageFragment);
        transaction.addToBackStack(null);
        transaction.commit();
    }

    /**
     * Shows both wizard overlays and fades them towards 0.9 opacity; a tap on the first one hides
     * both.
     */
    public void showLiveRollerWizard() {

        liveRollerWizardIV.setVisibility(View.VISIBLE);
        liveRollerWizardIV.animate().alpha(0.9f);

        liveRollerWizardImageIV.setVisibility(View.VISIBLE);
        liveRollerWizardImageIV.animate().alpha(0.9f);

        liveRollerWizardIV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                liveRollerWizardIV.setVisibility(View.GONE);
                liveRollerWizardImageIV.setVisibility(View.GONE);

            }
        });

    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // The Boolean stored in Paper under om_active decides whether the cart action is visible.
        boolean omActive = (Boolean) Paper.book().read("om_active");

        if (omActive) {
            menu.findItem(R.id.action_cart).setVisible(true);

        } else {
            menu.findItem(R.id.action_cart).setVisible(false);
        }

        super.onPrepareOptionsMenu(menu);
    }

    @Subscribe
    public void homeButtons(HomeButtonsEvent e) {
        // Events can arrive after the fragment is detached, and getResources and getContext below
        // need an attached fragment.
        if (!isAdded()) {
            return;
        }

        // navigation buttons
        final List<BuilderButton> builderButtonList = e.getBuilderButtons();

        // dp to pixels, rounded to the nearest: at density 2.0, 200 dp gives (int)400.5 = 400, 8
        // dp gives 16 and 16 dp gives 32.
        final float scale = getResources().getDisplayMetrics().density;
        final int pixels200 = (int) (200 * scale + 0.5f);
        final int pixels8 = (int) (8 * scale + 0.5f);
        final int pixels16 = (int) (16 * scale + 0.5f);

        int columns = 3;

        // The first button's text colour is defaulted to white, then used as the background of the
        // whole table. An app with no home button keeps the table's background.
        if (!builderButtonList.isEmpty() && builderButtonList.get(0).text_color == null) {
            builderButtonList.get(0).text_color = "#ffffff";
        }

        if (!builderButtonList.isEmpty()) tableLayout.setBackgroundColor(Color.parseColor(builderButtonList.get(0).text_color));

        // Old rows are removed first, because every resume requests the buttons again and the new
        // event would otherwise add a second set.
        tableLayout.removeAllViews();
        // Rows round up: 7 buttons in 3 columns give ceil(2.33) = 3 rows, the last holding one
        // button; an empty list gives 0 rows and an empty table.
        double rows = Math.ceil(builderButtonList.size() / (double) columns);
        for (int rowIndex = 0; rowIndex < rows; rowIndex++) {

            TableRow row = new TableRow(getContext());

            TableRow.LayoutParams rowParams = new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.MATCH_PARENT, 1);
            row.setLayoutParams(rowParams);

            // Exclusive end index of this row: for 7 buttons and rowIndex = 2 it is 6 + min(3, 1) = 7.
            int to = rowIndex * columns + Math.min(columns, builderButtonList.size() - columns * rowIndex);
            for (int i = rowIndex * columns; i < to; i++) {
                final BuilderButton b = e.getBuilderButtons().get(i);

                final Button btn = new Button(getContext());

                TableRow.LayoutParams params = new TableRow.LayoutParams(pixels200, TableRow.LayoutParams.MATCH_PARENT, 1);
                btn.setPadding(pixels16, pixels8, pixels16, pixels8);
                btn.setAllCaps(false);

                // A button without its own background colour falls back to the app's primary
                // colour.
                if (b.bg_color == null) {
                    btn.setBackgroundColor(Color.parseColor(BuilderUtils.primaryColor));
                } else {
                    btn.setBackgroundColor(Color.parseColor(b.bg_color));
                }

                // A non-empty image URL is loaded asynchronously into a Target that sets the top
                // icon when the bitmap arrives; otherwise the default_home drawable goes on top at
                // once.
                if (b.image != null && (!b.image.equals(""))) {
                    final Target mTarget = new Target() {

                        @Override
                        public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                            // If the image arrives after the fragment is detached, getResources
                            // throws; the error is logged and the button stays without an icon.
                            try {

                                // Uses the system density: at 3.0, 48 dp gives 144 px, and the
                                // bitmap is stretched to that square whatever its own proportions.
                                final int pixels48 = (int) (StartFragment.HOME_BUTTON_SIZE * Resources.getSystem().getDisplayMetrics().density);

                                drawableTop = new BitmapDrawable(getResources(), Bitmap.createScaledBitmap(bitmap, pixels48, pixels48, true));

                                btn.setCompoundDrawablesWithIntrinsicBounds(null, drawableTop, null, null);
                            } catch (Exception e) {
                                Log.e(getClass().getName(), e.getMessage());
                            }
                        }

                        @Override
                        public void onBitmapFailed(Drawable errorDrawable) {

                        }

                        @Override
                        public void onPrepareLoad(Drawable placeHolderDrawable) {

                        }

                    };

                    mPicassoTargets.add(mTarget);

                    Picasso.with(getContext())
                            .load(b.image)
                            .into(mTarget);
                } else {
                    Drawable drawable = getResources().getDrawable(R.drawable.default_home);
                    btn.setCompoundDrawablesWithIntrinsicBounds(null, drawable, null, null);
                }

                btn.setText(b.text);
                // Every button without a text colour gets the first one's default, white.
                if (b.text_color == null) {
                    b.text_color = "#ffffff";
                }
                btn.setTextColor(Color.parseColor(b.text_color));
                btn.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);

                // The click runs this button's configured action and parameters against the
                // hosting activity.
                btn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        BuilderUtils.executeAction(b.action_type, b.action_params, (BaseActivity) getActivity());
                    }
                });

                btn.setLayoutParams(params);

                row.addView(btn);

            }

            tableLayout.addView(row);

        }
    }

    @Subscribe
    public void slider(SliderEvent event) {
        // A home in the back stack has no view: it starts no timer on its old pager.
        if (!isAdded() || getView() == null) {
            return;
        }

        final List<BuilderSlide> slideList = event.getBuilderSlider();

        // With no slides, the pager is hidden and the single image is shown in its place.
        if (slideList.size() == 0) {
            galleryVP.setVisibility(View.GONE);
            slideIV.setVisibility(View.VISIBLE);
        } else {
            List<Fragment> fragments = new ArrayList<>();

            for (BuilderSlide slide : slideList) {
                // One gallery page per slide, in the event's order, each given that slide's image
                // and link.
                fragments.add(GalleryFragment.newInstance(slide.image, slide.link));
            }

            // A resume delivers the slider again, so the earlier timer is stopped first and only
            // one task moves the pager; purge drops the cancelled task from the timer's queue.
            if (timer != null) {
                timer.cancel();
                timer.purge();
            }

            // Uses the child fragment manager, so the gallery pages belong to this fragment.
            galleryVP.setAdapter(new GalleryPageAdapter(getChildFragmentManager(), fragments));

            // Five seconds between pages; max is the slide count, which is never 0 here because
            // this branch needs a non-empty list.
            pageSwitcher(5, galleryVP, slideList.size());
        }
    }


    @Override
    public void onResume() {
        super.onResume();

        // Runs on every resume, including the one straight after onCreateView, so a new home sends
        // each request twice and the table and pager are rebuilt from the latest answers.
        AppBuilder.subscribeToAppBuilder(this);
        AppBuilder.getInstance().requestHomeButtons(Config.LANGUAGE);
        AppBuilder.getInstance().requestSlider();

        ((BaseActivity) getActivity()).subscribeToProximityEvents(this);
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The slides' timer moves this view's pager: it ends with the view, and the next view's
        // slides start a new one.
        if (timer != null) timer.cancel();
    }

    public void toggleLiveRollerVisible(boolean visible) {
        if (visible) {
            liveRollerContainerFL.setVisibility(View.VISIBLE);
        } else {
            liveRollerContainerFL.setVisibility(View.GONE);
        }
    }

    /**
     * The first run comes at once (delay 0), then every seconds × 1000 ms: for 5, at 0, 5000 and
     * 10000 ms. The first run already moves to the next page.
     */
    public void pageSwitcher(int seconds, ViewPager viewPager, int max) {
        timer = new Timer(); // At this line a new Thread will be created
        timer.scheduleAtFixedRate(new RemindTask(viewPager, max), 0, seconds * 1000);
    }

    @Subscribe
    public void bluetooth(BluetoothEvent event) {

    }

    @Subscribe
    public void beacons(BeaconListEvent event) {

    }

    /**
     * An inner class, so it reads and writes the fragment's currentSlide; the timer thread only
     * posts work, and the change and the pager move both happen on the UI thread.
     */
    class RemindTask extends TimerTask {
        private ViewPager viewPager;
        private int max;

        public RemindTask(ViewPager pager, int max) {
            viewPager = pager;
            this.max = max;
        }

        @Override
        public void run() {
            // The timer thread can outlive the fragment's attachment; without an activity there is
            // no UI thread to post to.
            if (getActivity() == null) {
                return;
            }

            getActivity().runOnUiThread(new Runnable() {
                public void run() {
                    // Errors are logged here instead of being thrown on the UI thread.
                    try {
                        // Advance, then wrap: with max = 3, currentSlide goes 0, 1, 2, 0, so the
                        // first tick shows page 1, not page 0.
                        currentSlide = 1 + currentSlide;
                        currentSlide %= max;

                        // A home that has left the front moves no pager.
                        if (isResumed()) viewPager.setCurrentItem(currentSlide);
                    } catch (Exception e) {
                        Log.e("PageFragment", e.getMessage());
                    }
                }
            });
        }

    }
}

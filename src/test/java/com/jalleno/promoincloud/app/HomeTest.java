/*
 * Robolectric tests that drive the main screen through an AppDriver against the stub server that
 * ServerRule runs. Some tests first edit the stub's JSON state to pick the home skin, buttons or
 * slides. Each test reaches the screen through mainScreen, which starts LoadingActivity as a
 * logged-in user and settles until a BaseActivity is current. The tests then act through drawer
 * rows, home and footer buttons, slides and Back, and check the front fragment, fired intents,
 * toasts, dialogs and the requests the stub received. Where a test changes process-wide statics
 * such as the endpoints or physicalStore, it restores them in a finally block, so the next test in
 * the same sandbox starts from the seed.
 */
package com.jalleno.promoincloud.app;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.util.Base64;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.NumberPicker;
import android.widget.TableLayout;
import android.widget.Toast;

import androidx.test.platform.app.InstrumentationRegistry;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.jalleno.AppDriver;
import com.jalleno.R;
import com.jalleno.ServerRule;
import com.jalleno.builder.AppBuilder;
import com.jalleno.promoincloud.builder.BuilderUtils;
import com.jalleno.promoincloud.domain.repository.api.retrofit.RetrofitOMAPIRepository;
import com.jalleno.promoincloud.ui.activity.LoadingActivity;
import com.jalleno.promoincloud.ui.activity.QRCodeActivity;
import com.jalleno.promoincloud.ui.fragment.AccessManagementFragment;
import com.jalleno.promoincloud.ui.fragment.IdentityFragment;
import com.jalleno.promoincloud.ui.fragment.LiveRollerFragment;
import com.jalleno.promoincloud.ui.fragment.LiveConsoleFragment;
import com.jalleno.promoincloud.ui.fragment.MinimalStartFragment;
import com.jalleno.promoincloud.ui.fragment.OfferFragment;
import com.jalleno.promoincloud.ui.fragment.OrderHistoryFragment;
import com.jalleno.promoincloud.ui.fragment.RewardsFragment;
import com.jalleno.promoincloud.ui.fragment.StartFragment;
import com.jalleno.promoincloud.ui.fragment.TOKKBudgetFragment;
import com.jalleno.promoincloud.ui.fragment.TutorialFragment;
import com.jalleno.promoincloud.util.DialogUtil;
import com.jalleno.promoincloud.util.GrayScaleTransform;
import com.jalleno.promoincloud.util.ImageUtils;
import com.jalleno.promoincloud.util.MessageUtil;
import com.jalleno.promoincloud.util.Utils;

import io.norveno.NorvenoSupportActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stubserver.State;

/** The main screen's shell and both home skins: drawer, footer and home buttons, each builder action they run, Back. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    /**
     * This is the address the drawer shows for the logged-in user, and also the text that the
     * Base64 token in the promotions and gaming links decodes to.
     */
    private static final String EMAIL = "mario.rossi@example.com";

    /**
     * received returns the requests the stub saw that match a method-and-path or path-and-status
     * text. server.server can hold, release or fail responses, which lets a test time an answer to
     * arrive after the screen has closed.
     */
    @Rule
    public ServerRule server = new ServerRule();

    private final AppDriver app = new AppDriver();
    /**
     * base is set only by mainScreen, so every helper that reads it needs mainScreen to have run
     * first.
     */
    private BaseActivity base;

    @Test
    public void drawerOpensOnTheToolbarButtonWithTheUserTheSeedsRowsAndTheVendorLinks() {
        mainScreen();
        // The toolbar's first child is its navigation button, and one click toggles the drawer
        // open or shut.
        View hamburger = base.getToolbar().getChildAt(0);
        hamburger.performClick();
        // The drawer slides over several frames, so its open state is only read after frames has
        // drawn them.
        frames();
        assertTrue(base.getDrawer().isDrawerOpen(Gravity.START));
        app.see("m\n" + EMAIL + "\nHome\nProfile\nVisited stores\nMy orders\nPromotions\nWrite to us\nCall us\n"
                + "Bluetooth\nBeacons\nAccess\nChat\nSupport\nPlay\nOther app\nLogout");

        tap(base.findViewById(R.id.iv_jalleno_website));
        // app.last returns the most recent intent fired with the given action, so each check reads
        // the link just tapped.
        assertEquals("http://www.vendor-one.example", app.last(Intent.ACTION_VIEW).getDataString());
        tap(base.findViewById(R.id.iv_jalleno_mail));
        assertEquals("info@vendor-one.example", app.last(Intent.ACTION_SENDTO).getData().getSchemeSpecificPart());

        hamburger.performClick();
        frames();
        assertFalse(base.getDrawer().isDrawerOpen(Gravity.START));
    }

    @Test
    public void drawerRowsRunTheirActions() {
        mainScreen();
        app.drawer("Profile");
        assertTrue(front() instanceof IdentityFragment);
        app.drawer("Visited stores");
        // Visited stores reuses the stores fragment and tells it apart by the TYPE argument, the
        // same key that footer buttons 2 and 3 set to list and map.
        assertEquals("history", front().getArguments().getString("TYPE"));
        app.drawer("My orders");
        assertTrue(front() instanceof OrderHistoryFragment);

        app.drawer("Promotions");
        Uri promotions = Uri.parse(shadowOf((WebView) front().getView().findViewById(R.id.webview)).getLastLoadedUrl());
        assertEquals("/page/promo", promotions.getPath());
        // Base64 flag 0 is DEFAULT, so the token decodes back to the plain address.
        assertEquals(EMAIL, new String(Base64.decode(promotions.getQueryParameter("token"), 0)));
        app.drawer("Chat");
        assertEquals("http://chat.livechat-host.example/?app_code=1&email=" + EMAIL,
                shadowOf((WebView) front().getView().findViewById(R.id.webview)).getLastLoadedUrl());

        app.drawer("Write to us");
        // Write to us wraps the mail in a chooser, so the mail intent itself is read from the
        // chooser's EXTRA_INTENT.
        Intent mail = app.last(Intent.ACTION_CHOOSER).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("info@shop.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        assertEquals("Informazioni", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        app.drawer("Call us");
        assertEquals("+390212345678", app.last(Intent.ACTION_DIAL).getData().getSchemeSpecificPart());
        // With checkActivities on, Robolectric resolves each started intent, so ACTION_DIAL has no
        // target and the app must fall back to a toast. It is switched off again so later starts
        // are only recorded.
        shadowOf(app.current.getApplication()).checkActivities(true); // a wifi-only tablet: no app takes ACTION_DIAL
        app.drawer("Call us");
        assertEquals("There are no phone apps installed.", ShadowToast.getTextOfLatestToast());
        shadowOf(app.current.getApplication()).checkActivities(false);
        // app.intents keeps every intent from the test, so the request count is taken before and
        // after, and the difference shows one new request.
        long asked = bluetoothRequests();
        app.drawer("Bluetooth");
        assertEquals(asked + 1, bluetoothRequests());
        app.drawer("Play");
        Uri gaming = app.last(Intent.ACTION_VIEW).getData();
        assertEquals("gaming.vendor.example", gaming.getHost());
        assertEquals(EMAIL, new String(Base64.decode(gaming.getQueryParameter("token"), 0)));

        app.drawer("Beacons");
        app.see("[dialog]\n" + base.getString(R.string.beacon_start_message));
        assertTrue("no beacon and no store visited", front() instanceof TutorialFragment);
        app.drawer("Access");
        assertTrue(front() instanceof AccessManagementFragment);

        app.drawer("Support");
        // Support opens its activity only after some asynchronous steps, so the loop settles up to
        // ten times. Afterwards app.current is pointed back at base by hand, so the next drawer
        // call acts on the main screen.
        for (int i = 0; i < 10 && !(app.current instanceof NorvenoSupportActivity); i++) app.settle();
        app.see("[NorvenoSupportActivity]\nHi Mario, how can we help you?");
        app.current.finish();
        app.current = base;

        // The five endpoint statics are saved before Other app rewrites them for the whole
        // process.
        String[] endpoints = {Endpoints.endpoint, Endpoints.endpoint_app, Endpoints.endpoint_v2, Endpoints.endpoint_oauth, Endpoints.endpoint_om};
        try {
            app.drawer("Other app");
            assertEquals("the app registers the user in the app of the code", 1, server.received("POST portal.sampleportal.example/api/v2/users/register").size());
        } finally {
            // The code switched this process to the other app's servers: the next test starts on the seed's app.
            Endpoints.endpoint = endpoints[0];
            Endpoints.endpoint_app = endpoints[1];
            Endpoints.endpoint_v2 = endpoints[2];
            Endpoints.endpoint_oauth = endpoints[3];
            Endpoints.endpoint_om = endpoints[4];
            // The order-management client was built from the old endpoint_om, so it is rebuilt
            // from the restored value.
            OrderManagement.getInstance().setRestClient(new RetrofitOMAPIRepository(Endpoints.endpoint_om));
        }
    }

    @Test
    public void homeGridAndFooterButtonsRunTheirActions() {
        mainScreen();
        // The default skin shows all eleven home buttons at once, with the cart action visible.
        app.see("Catalog\nOffer\nAbout us\nQR code\nMap\nStores\nCredit\nRewards\nNotice\nCollections\nContact us");
        assertTrue(EICApp.menu.findItem(R.id.action_cart).isVisible());

        app.click("Catalog");
        assertEquals(1, front().getArguments().getInt("catalogId"));
        // Back after each button brings the home grid to the front again, so the next click finds
        // its button.
        back();
        app.click("Offer");
        assertTrue(front() instanceof OfferFragment);
        back();
        app.click("Credit");
        assertTrue(front() instanceof TOKKBudgetFragment);
        back();
        app.click("Rewards");
        assertTrue(front() instanceof RewardsFragment);
        back();
        app.click("Notice");
        app.see("[dialog]\nSaldi dal 1 luglio!");
        app.click("Contact us");
        app.see("Contact us: info@shop.example, +39 02 1234 5678");
        assertEquals(527, front().getArguments().getInt("pageId"));

        // Footer children are reached by index: 0 home, 1 QR code, 2 store list, 3 map, and 4 is
        // the offers button, as the next check confirms.
        ViewGroup footer = base.findViewById(R.id.footer);
        tap(footer.getChildAt(0));
        assertTrue(front() instanceof StartFragment);
        tap(footer.getChildAt(1));
        assertTrue(app.current instanceof QRCodeActivity);
        app.current.finish();
        app.current = base;
        tap(footer.getChildAt(2));
        assertEquals("list", front().getArguments().getString("TYPE"));
        tap(footer.getChildAt(3));
        assertEquals("map", front().getArguments().getString("TYPE"));

        ImageButton offers = base.findViewById(R.id.ib_offers);
        assertTrue(offers == footer.getChildAt(4));
        // With physicalStore null the offers button leaves the front fragment unchanged. Setting
        // it to managerStore opens the live console, and finally sets it back to null for later
        // tests.
        Fragment before = front();
        tap(offers);
        assertTrue("no store visited yet", before == front());
        EICApp.physicalStore = EICApp.managerStore;
        try {
            tap(offers);
            assertTrue(front() instanceof LiveConsoleFragment);
        } finally {
            EICApp.physicalStore = null;
        }
    }

    @Test
    public void fullHomeShowsThreeMainButtonsTheSlidingLayerAndTheAppCode() {
        // The stub state is edited before mainScreen, so the app loads the full skin with the
        // app-code field on.
        JsonObject settings = State.data().getAsJsonArray("apps").get(0).getAsJsonObject().getAsJsonObject("settings");
        settings.addProperty("home_skin", "full");
        settings.addProperty("app_code_enabled", true);
        mainScreen();
        // The full skin uses MinimalStartFragment with the toolbar hidden, and shows only three
        // main buttons until the sliding layer is opened.
        assertTrue(front() instanceof MinimalStartFragment);
        assertEquals(View.GONE, base.getToolbar().getVisibility());
        app.see("Catalog\nOffer\nAbout us");
        assertFalse(app.screen().contains("Notice"));

        base.findViewById(R.id.rl_sliding_layer_button).performClick();
        app.see("QR code\nMap\nStores\nCredit\nRewards\nNotice");
        // The first Back closes the layer and does not leave the app.
        back();
        assertFalse("Back closes the layer", app.screen().contains("Notice"));
        base.findViewById(R.id.rl_sliding_layer_button).performClick();
        View notice = base.findViewById(R.id.button_8);
        // The layer's Notice button is driven by a raw ACTION_DOWN touch rather than performClick.
        // The checks show that the dialog opens and the layer shuts.
        notice.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        app.settle();
        app.see("[dialog]\nSaldi dal 1 luglio!");
        assertFalse(((MinimalStartFragment) front()).isMenuOpen());

        app.click("About us");
        app.see("Jalleno Duomo");
        back();
        assertTrue(front() instanceof MinimalStartFragment);

        ((EditText) base.findViewById(R.id.et_code)).setText("nocode");
        base.findViewById(R.id.iv_app_code).performClick();
        // The check of the code runs asynchronously, so the test waits for the toast rather than
        // reading it at once.
        AppDriver.waitFor("the refusal", () -> ShadowToast.showedToast(base.getString(R.string.invalid_code)));

        base.findViewById(R.id.et_code).performClick();
        app.see("[dialog]\n" + base.getString(R.string.insert_data));
        // codeDialog fills the dialog opened by tapping the code field. These credentials are
        // answered with the password-format toast.
        codeDialog("someone", "secret");
        assertTrue(ShadowToast.showedToast(base.getString(R.string.format_password_error)));

        back();
        assertTrue("Back on the home leaves the app", base.isFinishing());
    }

    @Test
    public void backReturnsAsTheRulesSay() {
        mainScreen();
        app.click("About us");
        app.see("Jalleno Duomo");
        back();
        assertTrue(front() instanceof StartFragment);

        ViewPager slider = front().getView().findViewById(R.id.vp_gallery);
        slider.setCurrentItem(1, false);
        // setCurrentItem without smooth scrolling moves at once, so the slide's view exists when
        // it is tapped. The second slide's link opens outside the app, while the first opens a
        // page inside it.
        tap(((FragmentStatePagerAdapter) slider.getAdapter()).getItem(1).getView());
        assertEquals("https://landing.shop.example/page/slide2", app.last(Intent.ACTION_VIEW).getDataString());
        slider.setCurrentItem(0, false);
        tap(((FragmentStatePagerAdapter) slider.getAdapter()).getItem(0).getView());
        app.see("Jalleno Brera");
        // The slide's page replaces the last back-stack entry instead of adding one, so a single
        // Back returns home.
        assertEquals("the slide's page took the place of the last entry", 1, base.getSupportFragmentManager().getBackStackEntryCount());
        back();
        assertTrue("Back on the last entry runs Home", front() instanceof StartFragment);

        app.drawer("Beacons");
        // The beacon tutorial hides the toolbar. Its back button must show the toolbar again,
        // unlock the drawer and return to StartFragment.
        assertEquals(View.GONE, base.getToolbar().getVisibility());
        tap(base.findViewById(R.id.tutorial_qrcode_ll));
        assertTrue(app.current instanceof QRCodeActivity);
        app.current.finish();
        app.current = base;
        tap(base.findViewById(R.id.btn_back));
        assertEquals(View.VISIBLE, base.getToolbar().getVisibility());
        assertEquals(DrawerLayout.LOCK_MODE_UNLOCKED, base.getDrawer().getDrawerLockMode(Gravity.START));
        assertTrue(front() instanceof StartFragment);
        app.drawer("Beacons");
        long asked = bluetoothRequests();
        // The tutorial's Bluetooth row asks to enable Bluetooth and also returns to the home with
        // the toolbar shown.
        tap(base.findViewById(R.id.tutorial_bluetooth_ll));
        assertEquals(asked + 1, bluetoothRequests());
        assertEquals(View.VISIBLE, base.getToolbar().getVisibility());
        assertTrue(front() instanceof StartFragment);

        back();
        assertTrue("Back on the home leaves the app", base.isFinishing());
    }

    @Test
    public void shellTakesTheAppsColoursAndKeepsItsStateAcrossAPause() {
        mainScreen();
        int primary = Color.parseColor("#1e88e5");
        assertEquals(primary, ((ColorDrawable) base.getToolbar().getBackground()).getColor());
        // The status bar takes a darker shade of the primary colour, as derived by
        // Utils.calculateDarkColor.
        assertEquals(Utils.calculateDarkColor(primary), base.getWindow().getStatusBarColor());
        // The logo loads asynchronously, so simulated time is advanced until it is set.
        AppDriver.passTimeUntil("the logo", () -> base.getToolbar().getLogo() != null);

        InstrumentationRegistry.getInstrumentation().callActivityOnSaveInstanceState(base, new Bundle());
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(base);
        // The cached settings and categories are cleared while the activity is paused, so the
        // checks after resume show that resuming loads them again.
        BuilderUtils.invalidateCache();
        BuilderUtils.categories = null;
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(base);
        app.settle();

        assertEquals("#1e88e5", BuilderUtils.primaryColor);
        assertEquals(Arrays.asList("it", "en"), BuilderUtils.languages);
        assertEquals(3, BuilderUtils.categories.size());
        assertTrue(BuilderUtils.module_bc_active && BuilderUtils.module_om_active);
        assertFalse(BuilderUtils.checkInfoMissing());
        base.getDrawer().openDrawer(Gravity.START, false);
        app.settle();
        app.see(EMAIL + "\nHome\nProfile");
        base.getDrawer().closeDrawer(Gravity.START, false);

        // Nothing calls these yet: the footer tour, the error toast and the offers toggle, as the host would.
        base.startWizard();
        for (String[] step : new String[][]{{"home_wizard", "Next"}, {"qrcode_wizard", "Next"}, {"beacon_wizard", "Got it"}}) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            app.see(base.getString(base.getResources().getIdentifier(step[0], "string", base.getPackageName())) + "\n" + step[1]);
            app.click(step[1]);
        }
        assertFalse(app.screen().contains("Got it"));
        base.showError();
        assertEquals(base.getString(R.string.page_error), ShadowToast.getTextOfLatestToast());
        base.toggleOfferButtonVisible(false);
        assertEquals(View.GONE, base.findViewById(R.id.ib_offers).getVisibility());
    }

    /**
     * NATIVE graphics mode gives real bitmap pixels, so getPixel returns the drawn colours.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void uiHelpersNothingCallsYetWork() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        DialogUtil.showNumberPicker(host, null);
        Dialog quantity = ShadowDialog.getLatestDialog();
        NumberPicker picker = quantity.findViewById(R.id.np_quantity);
        assertEquals(1, picker.getMinValue());
        // The quantity picker ranges from 1 to 10, and its set button closes the dialog even with
        // the null second argument.
        assertEquals(10, picker.getMaxValue());
        quantity.findViewById(R.id.btn_quantity_set).performClick();
        assertFalse(quantity.isShowing());

        MessageUtil.showLongMessage(host, "Saved");
        assertEquals("Saved", ShadowToast.getTextOfLatestToast());
        assertEquals(Toast.LENGTH_LONG, ShadowToast.getLatestToast().getDuration());

        // Each byte becomes an opaque grey pixel with that value in all three channels: 0x80 gives
        // 0xff808080 and 0xff gives 0xffffffff, for a width of 2 and a height of 1.
        assertArrayEquals(new int[]{0xff808080, 0xffffffff}, ImageUtils.applyGrayScale(new byte[]{(byte) 0x80, (byte) 0xff}, 2, 1));
        Bitmap red = Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888);
        red.eraseColor(Color.rgb(200, 0, 0));
        // Inverting subtracts each channel from 255, so rgb(200, 0, 0) gives rgb(55, 255, 255).
        assertEquals(Color.rgb(55, 255, 255), ImageUtils.createInvertedBitmap(red, 2, 2).getPixel(0, 0));
        int gray = new GrayScaleTransform().transform(red).getPixel(1, 1);
        // The grey transform leaves all three channels equal, and not zero, for a red pixel.
        assertTrue(Color.red(gray) == Color.green(gray) && Color.green(gray) == Color.blue(gray) && Color.red(gray) > 0);
    }

    @Test
    public void homeTakesButtonsWithoutTextColourOrNoneAndLeavesNoSlideTimerBehind() {
        JsonArray home = app().getAsJsonObject("buttons").getAsJsonArray("home");
        // Removing text_color from the second home button checks that the home still builds a
        // button without it.
        home.get(1).getAsJsonObject().remove("text_color");
        homeLeftForAPageAndBack();

        while (home.size() > 0) home.remove(0); // the app has no home button now
        // Invalidating the builder cache and then pausing and resuming makes the home rebuild from
        // the emptied list, which leaves the table with no rows.
        AppBuilder.getInstance().invalidateCache();
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(base);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(base);
        app.settle();
        assertEquals(0, ((TableLayout) base.findViewById(R.id.table_layout)).getChildCount());
    }

    @Test
    public void slideLinkToAnUnknownPageSaysSoAndAnAnswerAfterTheAppClosedIsDropped() {
        // The first slide now links to a page name the stub does not serve, and tapping it gives
        // the page-error toast.
        app().getAsJsonArray("slider").get(0).getAsJsonObject().addProperty("link", "https://unico.shop.example/page/nowhere");
        mainScreen();
        ViewPager slider = front().getView().findViewById(R.id.vp_gallery);
        slider.setCurrentItem(1, false); // the user swipes to the second slide and back
        slider.setCurrentItem(0, false);
        View slide = ((FragmentStatePagerAdapter) slider.getAdapter()).getItem(0).getView();
        tap(slide);
        app.toast(base.getString(R.string.page_error));

        // The page request is held while the slide is tapped again and the app closes, then
        // released. The answer reaches a destroyed activity, and both requests show as answered
        // with 200.
        server.server.hold("pages/name/nowhere");
        slide.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        closeApp();
        server.server.release();
        app.settle();
        assertEquals(2, server.received("pages/name/nowhere -> 200").size());
    }

    @Test
    public void fullHomeLeavesNoSlideTimerBehindSaysWhenTheValidationMailFailsAndDropsALateCheck() {
        JsonObject settings = app().getAsJsonObject("settings");
        settings.addProperty("home_skin", "full");
        settings.addProperty("app_code_enabled", true);
        app().getAsJsonObject("buttons").getAsJsonArray("home").get(1).getAsJsonObject().remove("text_color");
        // An unvalidated user makes the code check ask to validate the email first. The resend
        // then fails with 500, which gives the network-error toast.
        State.find(State.data().getAsJsonArray("users"), "id", "1").addProperty("validated", false);
        homeLeftForAPageAndBack();

        server.server.fail("/mail/register/", 500);
        ((EditText) base.findViewById(R.id.et_code)).setText("nocode");
        base.findViewById(R.id.iv_app_code).performClick();
        app.see(base.getString(R.string.control_validate_email));
        app.click(base.getString(R.string.resend_validation_email));
        app.toast(base.getString(R.string.network_error));

        // The held check is answered only after the wait dialog is cancelled and the activity
        // destroyed. The test passes if settling that late answer throws nothing.
        server.server.hold("/control");
        base.findViewById(R.id.iv_app_code).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowDialog.getLatestDialog().cancel(); // Back closes the wait
        closeApp();
        server.server.release();
        app.settle();
    }

    /** Starts as a logged-in user does, and lets the loading chain run to the main screen. */
    private void mainScreen() {
        app.loggedIn().start(LoadingActivity.class);
        // Loading reaches the main screen through several asynchronous steps, so the loop settles
        // up to ten times.
        for (int i = 0; i < 10 && !(app.current instanceof BaseActivity); i++) app.settle();
        base = (BaseActivity) app.current;
    }

    private Fragment front() {
        return base.getCurrentFragment();
    }

    private void tap(View view) {
        view.performClick();
        app.settle();
    }

    private void back() {
        app.current.onBackPressed();
        app.settle();
    }

    private long bluetoothRequests() {
        // All recorded intents are counted, so callers compare counts taken before and after an
        // action.
        return app.intents.stream().filter(i -> BluetoothAdapter.ACTION_REQUEST_ENABLE.equals(i.getAction())).count();
    }

    /** Lets a second of animation run frame by frame, as a device draws it (Robolectric draws none by itself). */
    private void frames() {
        View decor = base.getWindow().getDecorView();
        // The bitmap takes the decor view's size, so the view must already be laid out, because
        // createBitmap rejects a zero width or height.
        Canvas canvas = new Canvas(Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888));
        // Sixty frames of 16 ms run about 0.96 s of animation, each drawn onto the canvas before
        // the next.
        for (int i = 0; i < 60; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            decor.draw(canvas);
        }
        app.settle();
    }

    private static JsonObject app() {
        // The first app in the stub state is the one the logged-in user's app loads, so edits made
        // here before mainScreen change what it builds.
        return State.data().getAsJsonArray("apps").get(0).getAsJsonObject();
    }

    /** The timers' threads alive now. */
    /** The main screen, left for a page and come back to: the slides' timer ended with the home left, and one live roller is back. */
    private void homeLeftForAPageAndBack() {
        // Timer threads alive before the main screen starts are removed, so slides holds only the
        // timers the home started.
        List<Thread> before = timers();
        mainScreen();
        app.see("Catalog\nOffer\nAbout us");
        List<Thread> slides = timers();
        slides.removeAll(before);
        app.click("About us");
        app.see("Jalleno Duomo");
        // Leaving home for a page must end the slides' timers, and the test waits until none of
        // them is alive.
        AppDriver.waitFor("the slides' timer to end", () -> slides.stream().noneMatch(Thread::isAlive));
        back();
        // The count is exactly one, so coming back must not leave a second roller next to the
        // first.
        assertEquals("one live roller after Back", 1, liveRollers(front()));
    }

    private static List<Thread> timers() {
        List<Thread> timers = new ArrayList<>();
        // java.util.Timer names its threads Timer- followed by a number, and getAllStackTraces
        // lists every live thread, so this collects all live timers in the process.
        for (Thread thread : Thread.getAllStackTraces().keySet()) if (thread.getName().startsWith("Timer-")) timers.add(thread);
        return timers;
    }

    private static long liveRollers(Fragment home) {
        return home.getChildFragmentManager().getFragments().stream().filter(f -> f instanceof LiveRollerFragment).count();
    }

    /** Back on the home before an answer comes: the app finishes, and the host destroys it. */
    private void closeApp() {
        // Back on the home finishes the activity. Pause, stop and destroy are then run by hand, as
        // the host would run them.
        base.onBackPressed();
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(base);
        InstrumentationRegistry.getInstrumentation().callActivityOnStop(base);
        InstrumentationRegistry.getInstrumentation().callActivityOnDestroy(base);
    }

    /** Fills the hidden code dialog's user name and password and confirms. */
    private void codeDialog(String user, String password) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The custom view's first child holds the fields: the user name at index 0 and the
        // password at index 1.
        ViewGroup fields = (ViewGroup) ((ViewGroup) dialog.findViewById(android.R.id.custom)).getChildAt(0);
        ((EditText) fields.getChildAt(0)).setText(user);
        ((EditText) fields.getChildAt(1)).setText(password);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        app.settle();
    }
}

/*
 * Robolectric tests start the app as a logged-in user and check the page screen: the page's text,
 * colour, header buttons and gallery; where header buttons, modules and notifications lead; web
 * page settings; zoomable pictures; and leaving a page before its requests answer. Most tests go
 * through mainScreen, act through tap, click and back, which each settle the app afterwards, and
 * read the front fragment from BaseActivity. Requests are checked against the server rule's log,
 * and one test edits the server data through State before the page loads it. The last test builds
 * a bare FragmentActivity to check that video screens survive recreation.
 */
package com.jalleno.promoincloud.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import app.Config;

import com.jalleno.AppDriver;
import com.jalleno.R;
import com.jalleno.ServerRule;
import com.jalleno.promoincloud.app.BaseActivity;
import com.jalleno.promoincloud.ui.activity.LoadingActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stubserver.State;

/** The page screen: a store's page from the stand-in server, its modules, and the links it follows. */
@RunWith(RobolectricTestRunner.class)
public class PageTest {

    /**
     * Every header button, so the loops can check them all; the second page shows only the e-mail
     * one.
     */
    private static final int[] HEADER_BUTTONS = {R.id.ib_website, R.id.ib_facebook, R.id.ib_google, R.id.ib_twitter,
            R.id.ib_youtube, R.id.ib_tripadvisor, R.id.ib_linkedin, R.id.ib_email, R.id.ib_phone};

    @Rule
    public ServerRule server = new ServerRule();

    private final AppDriver app = new AppDriver();

    @Test
    public void aboutUsPageShowsItsColourHeaderAndEveryModule() {
        mainScreen();
        app.click("About us");

        // The cast also asserts that About us opens a PageFragment.
        PageFragment page = (PageFragment) front();
        // The screen's lines in order, from the header through the offers with their discount and
        // prices, the price list, the grid items and the video ids.
        app.see(String.join("\n", "Jalleno Duomo", "Piazza del Duomo 1 20121 Milano (MI)",
                "The downtown shop", "Open every day", "Like",
                "Welcome to Jalleno: fashion and accessories on Piazza del Duomo.",
                "Winter jacket", "40%", "99.90 €", "59.90 €",
                "Wool scarf", "40%", "24.9 €", "14.9 €", "Leather belt", "33%", "29.9 €", "19.9 €",
                "Price list", "Trench coat", "Cardigan", "Swimsuit",
                "JaLleNo0001", "JaLleNo0002"));
        // Exactly one request, so showing the page does not fetch it twice.
        assertEquals(1, server.received("GET portal.vendor.example/pages/1 -> 200").size());
        // The page's background colour from its data, compared as a parsed ARGB int.
        assertEquals(Color.parseColor("#e3f2fd"), ((ColorDrawable) page.pageLL.getBackground()).getColor());
        assertEquals("€", Config.CURRENCY);
        for (int id : HEADER_BUTTONS) assertEquals(View.VISIBLE, page.getView().findViewById(id).getVisibility());
        ViewPager gallery = page.getView().findViewById(R.id.vp_gallery);
        // Three pictures in the gallery; clicking the first must start no VIEW intent after the
        // count recorded here.
        assertEquals(3, gallery.getAdapter().getCount());
        int opened = app.intents.size();
        click(((Fragment) gallery.getAdapter().instantiateItem(gallery, 0)).getView());
        assertTrue("a gallery picture has no link", app.intents.stream().skip(opened).noneMatch(i -> Intent.ACTION_VIEW.equals(i.getAction())));
        // Same instance, so the click left the page in front.
        assertTrue(page == front());
    }

    @Test
    public void headerButtonsAndModulesLeadWhereTheyPoint() {
        mainScreen();
        app.click("About us");
        app.see("Jalleno Duomo");

        tap(R.id.ib_website);
        assertEquals("https://landing.shop.example/", app.last(Intent.ACTION_VIEW).getDataString());
        // A second tap before the activity pauses and resumes opens nothing: the last VIEW intent
        // is still the website.
        tap(R.id.ib_facebook);
        assertEquals("one tap until the page is back in front", "https://landing.shop.example/", app.last(Intent.ACTION_VIEW).getDataString());
        returnFromOtherApp();
        tap(R.id.ib_facebook);
        assertEquals("https://social.example/facebook/jalleno", app.last(Intent.ACTION_VIEW).getDataString());
        tap(R.id.ib_email);
        // The mail intent goes through a chooser; the send intent is its EXTRA_INTENT.
        Intent mail = app.last(Intent.ACTION_CHOOSER).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("duomo@shop.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        tap(R.id.ib_phone);
        // The dial URI's scheme-specific part is the bare number.
        assertEquals("+390212345601", app.last(Intent.ACTION_DIAL).getData().getSchemeSpecificPart());

        returnFromOtherApp();
        // The image module links to another page, fetched by name with one request.
        click(front().getView().findViewById(R.id.iv_image_module));
        app.see("Jalleno Brera\nVia Brera 10 20121 Milano (MI)\nClothes and accessories");
        assertEquals(1, server.received("GET portal.vendor.example/pages/name/novita -> 200").size());
        // The linked page's data leaves only the e-mail button visible.
        for (int id : HEADER_BUTTONS) {
            assertEquals(id == R.id.ib_email ? View.VISIBLE : View.GONE, front().getView().findViewById(id).getVisibility());
        }
        back();
        app.see("Winter jacket");
        app.click("Winter jacket");
        // Each offer opens its own screen, and the offer id argument follows the data: 1 and then
        // 3.
        assertEquals(1, ((OfferFragment) front()).getArguments().getInt("offer_id"));
        back();
        app.see("Leather belt");
        app.click("Leather belt");
        assertEquals(3, ((OfferFragment) front()).getArguments().getInt("offer_id"));
        back();
        app.see("Price list");
        app.click("Price list");
        assertEquals(1, ((CatalogFragment) front()).getArguments().getInt("catalogId"));
        back();
        app.see("Trench coat");
        GridView grid = gridOf(front().getView());
        // Position 1 of the grid opens the item with id 6, so the argument comes from the data and
        // not from the position.
        grid.performItemClick(grid.getChildAt(1), 1, 1);
        app.settle();
        assertEquals(6, ((ItemFragment) front()).getArguments().getInt("item_id"));
    }

    @Test
    public void linksAndNotificationsOpenPagesInsideTheAppOrAsWebPages() {
        mainScreen();

        // A page link in a notification opens inside the app as a page fragment.
        notification("7", "https://portal.sampleportal.example/page/contatti");
        app.see("Contact us: info@shop.example, +39 02 1234 5678");
        assertTrue(front() instanceof PageFragment);

        notification("5", "9");
        AppDriver.waitFor("the browser", () -> app.intents.stream().anyMatch(i -> i.getDataString() != null && i.getDataString().contains("catalogo")));
        app.settle();
        // The opened URL carries the user's e-mail as a query parameter.
        assertEquals("https://landing.shop.example/catalogo?email=mario.rossi@example.com", app.last(Intent.ACTION_VIEW).getDataString());
        // The page with id 527 stays in front after the browser opens.
        assertEquals("the page closes behind the browser", 527, front().getArguments().getInt("pageId"));

        notification("5", "8");
        AppDriver.waitFor("the web page", () -> front() instanceof WebViewFragment);
        WebView web = front().getView().findViewById(R.id.webview);
        // Loaded in the app's web view with the e-mail and isApp=1 appended.
        assertEquals("https://landing.shop.example/news?email=mario.rossi@example.com&isApp=1", shadowOf(web).getLastLoadedUrl());
        app.see("[dialog]\n" + app.current.getString(R.string.progress_dialog));
        // Cancelling the wait dialog goes back to the page shown before.
        ShadowDialog.getLatestDialog().cancel();
        app.settle();
        assertEquals("cancelling the wait goes back", 527, front().getArguments().getInt("pageId"));

        notification("5", "99");
        // An id the server does not know ends in the page error toast.
        AppDriver.waitFor("the error", () -> app.current.getString(R.string.page_error).equals(ShadowToast.getTextOfLatestToast()));

        // Cleared so the toast check below can only match a new toast.
        ShadowToast.reset();
        // The page link needs its id looked up by name, so failing that lookup gives the page
        // error.
        server.server.fail("/pages/name/", 500); // the page's id, asked for by its name
        notification("7", "https://portal.sampleportal.example/page/contatti");
        app.toast(app.current.getString(R.string.page_error));
    }

    @Test
    public void picturesOpenedAsTheHostWouldShowZoomable() {
        mainScreen();
        app.click("About us");
        app.see("Jalleno Duomo");
        // PagePresenterImpl calls neither yet: a page's header bar and map footer, as the page view offers them.
        PageFragment page = (PageFragment) front();
        page.addHeaderBar("https://portal.vendor.example/img/page_1_gallery_2.png");
        page.addFooterMap("https://portal.vendor.example/img/page_1_gallery_3.png");
        // The header bar is added as the page layout's last child.
        ImageView bar = (ImageView) page.pageLL.getChildAt(page.pageLL.getChildCount() - 1);
        ImageView map = app.current.findViewById(R.id.iv_map);
        // The images load asynchronously; time is passed until both have drawables.
        AppDriver.passTimeUntil("the header bar and the map", () -> bar.getDrawable() != null && map.getDrawable() != null);
        assertEquals(View.VISIBLE, app.current.findViewById(R.id.ib_map_footer).getVisibility());
        // With the map present the sliding layout is enabled; removing the map disables it again
        // and hides its button.
        assertTrue(app.current.findViewById(R.id.sliding_layout).isEnabled());
        assertEquals("zoomable", ImageView.ScaleType.MATRIX, map.getScaleType());
        page.removeFooterMap();
        assertEquals(View.GONE, app.current.findViewById(R.id.ib_map_footer).getVisibility());
        assertFalse(app.current.findViewById(R.id.sliding_layout).isEnabled());

        // ItemView.goToImage, which nothing calls yet, opens it as the access cards' QR icon does.
        ((BaseActivity) app.current).getSupportFragmentManager().beginTransaction()
                .replace(R.id.fragment_container, ImageFragment.newInstance("https://portal.vendor.example/img/page_1_banner.png"))
                .addToBackStack(null).commit();
        // Runs the commit, so the image screen is in front.
        app.settle();
        ImageView image = front().getView().findViewById(R.id.sgv_gallery);
        AppDriver.passTimeUntil("the picture", () -> image.getDrawable() != null);
        // MATRIX scaling is what makes the picture zoomable.
        assertEquals(ImageView.ScaleType.MATRIX, image.getScaleType());
    }

    @Test
    public void phoneLinkOnADeviceWithNoDialerSaysSo() {
        mainScreen();
        app.click("About us");
        app.see("Jalleno Duomo");
        // With activity checks on, starting an intent that no activity resolves fails.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true); // a wifi-only tablet: no app takes ACTION_DIAL
        tap(R.id.ib_phone);
        // The app catches that failure and shows this toast.
        assertEquals("There are no phone apps installed.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void pageLeftBeforeItsLinkAnswersEndsItsCarouselsAndAnUnknownPageSaysSo() {
        mainScreen();
        // Timer threads alive before the page, so that only the page's carousel timers are
        // counted.
        List<Thread> before = timers();
        app.click("About us");
        app.see("Jalleno Duomo");
        List<Thread> carousels = timers();
        carousels.removeAll(before);
        // The held request is the linked page's; Back closes the wait and a second Back leaves the
        // page.
        app.leaveBeforeTheAnswer(server, "pages/name/novita", () -> tapAndCloseTheWait(front().getView().findViewById(R.id.iv_image_module)));
        // The start screen is in front again.
        assertTrue(front() instanceof StartFragment);
        // Leaving the page must also stop its carousels' timer threads.
        AppDriver.waitFor("the carousels' timer to end", () -> carousels.stream().noneMatch(Thread::isAlive));
        assertTrue("the pictures and offers went with the page", ((BaseActivity) app.current).getSupportFragmentManager().getFragments()
                .stream().noneMatch(f -> f instanceof GalleryFragment || f instanceof OfferGalleryFragment || f instanceof YoutubeFragment));

        // The promo page's second module now links to a page name the server lacks, so tapping it
        // gets the page error.
        State.find(State.data().getAsJsonArray("pages"), "name", "promo").getAsJsonArray("modules").get(1).getAsJsonObject()
                .addProperty("image_links", "https://unico.shop.example/page/nowhere");
        app.click("About us");
        app.see("Jalleno Duomo");
        tap(R.id.iv_image_module);
        app.toast(app.current.getString(R.string.page_error));
    }

    @Test
    public void pageLeftBeforeItLoadsDropsItsAnswer() {
        mainScreen();
        app.leaveBeforeTheAnswer(server, "/pages/1", // About us
                () -> tapAndCloseTheWait(((TableRow) ((TableLayout) app.current.findViewById(R.id.table_layout)).getChildAt(0)).getChildAt(2)));
        // The request still completes with 200; only its answer is dropped.
        assertEquals(1, server.received("/pages/1 -> 200").size());
        // The dropped answer opened nothing, so the start screen stays in front.
        assertTrue(front() instanceof StartFragment);
    }

    @Test
    public void webPageTakesNoInsecureContentNorFilesAndItsWaitGoesWithIt() {
        mainScreen();
        notification("5", "8");
        AppDriver.waitFor("the web page", () -> front() instanceof WebViewFragment);
        WebSettings settings = ((WebView) front().getView().findViewById(R.id.webview)).getSettings();
        // The web view refuses mixed content and both file and content access.
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, settings.getMixedContentMode());
        assertFalse(settings.getAllowFileAccess() || settings.getAllowContentAccess());
        // The wait dialog the web page opened, kept to check after another page replaces it.
        Dialog wait = ShadowDialog.getLatestDialog();
        notification("7", "https://portal.sampleportal.example/page/contatti");
        app.see("Contact us: info@shop.example, +39 02 1234 5678");
        // Opening another page dismisses the web page's wait dialog.
        assertFalse(wait.isShowing());
    }

    @Test
    public void videosAreCuedAgainWhenTheirScreenIsRebuilt() {
        // A bare FragmentActivity, so the fragment is tested apart from the app's screens.
        ActivityController<FragmentActivity> host = Robolectric.buildActivity(FragmentActivity.class).setup();
        host.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content,
                YoutubeFragment.newInstance(new ArrayList<>(Arrays.asList("https://www.youtube.com/watch?v=JaLleNo0001")))).commitNow();
        // Recreation rebuilds the fragment from its saved state.
        host.recreate();
        Fragment video = host.get().getSupportFragmentManager().findFragmentById(android.R.id.content);
        // After rebuilding, the child fragment's view again shows the video id.
        assertEquals("JaLleNo0001", ((TextView) video.getChildFragmentManager().findFragmentById(R.id.fragment_youtube).getView()).getText());
        // Tears the activity down so its fragments end with the test.
        host.pause().stop().destroy();
    }

    /** Starts as a logged-in user does, and lets the loading chain run to the main screen. */
    private void mainScreen() {
        app.loggedIn().start(LoadingActivity.class);
        // Up to ten settles, since the loading chain passes through screens before the main one.
        for (int i = 0; i < 10 && !(app.current instanceof BaseActivity); i++) app.settle();
    }

    private Fragment front() {
        // The fragment in front of the main screen; app.current must be a BaseActivity.
        return ((BaseActivity) app.current).getCurrentFragment();
    }

    private void tap(int id) {
        click(front().getView().findViewById(id));
    }

    private void click(View view) {
        view.performClick();
        app.settle();
    }

    private void back() {
        app.current.onBackPressed();
        app.settle();
    }

    /** Taps with no settling, for a held call, and then Back closes the wait; a second Back leaves the page. */
    private void tapAndCloseTheWait(View view) {
        // Idles the main looper without settling, so the held request stays unanswered while the
        // wait dialog is cancelled.
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowDialog.getLatestDialog().cancel();
    }

    /** The user comes back from the browser, the mail app or the dialer: the main screen pauses and resumes. */
    private void returnFromOtherApp() {
        // A pause then a resume, as when the user comes back to the app.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(app.current);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(app.current);
        app.settle();
    }

    /** A notification tapped while the main screen is open: MessagingService's intent reaches onNewIntent. */
    private void notification(String action, String param) {
        // Delivers the notification's action and parameter extras to the open activity.
        InstrumentationRegistry.getInstrumentation().callActivityOnNewIntent(app.current,
                new Intent().putExtra("action_id", action).putExtra("action_param", param));
        app.settle();
    }

    /** The timers' threads alive now. */
    private static List<Thread> timers() {
        List<Thread> timers = new ArrayList<>();
        // Threads named Timer- come from java.util.Timer, which names its threads that way.
        for (Thread thread : Thread.getAllStackTraces().keySet()) if (thread.getName().startsWith("Timer-")) timers.add(thread);
        return timers;
    }

    /**
     * Depth-first search for the first GridView in the tree, or null when there is none.
     */
    private static GridView gridOf(View view) {
        if (view instanceof GridView) return (GridView) view;
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                GridView found = gridOf(group.getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }
}

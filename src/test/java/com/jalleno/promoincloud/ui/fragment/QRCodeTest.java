/*
 * Robolectric tests open the app's scanner screen and feed its camera a made-up preview frame that
 * holds a generated barcode, then check where each scanned text leads: a store's page with a
 * recorded visit, the browser, an error toast, or a result returned to the screen that opened it.
 * The static helpers newProcessWithCamera, startOnTheMainScreen, see, toast and scan are shared
 * with IdentityTest. The back camera must be registered before the scanner opens, and scan needs
 * the scanner to be the current activity with its camera open. The promo slider tests also check
 * that a destroyed scanner screen gets no later slides.
 */
package com.jalleno.promoincloud.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.hardware.Camera;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.daimajia.slider.library.SliderLayout;
import androidx.test.platform.app.InstrumentationRegistry;

import com.google.gson.JsonObject;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.jalleno.AppDriver;
import com.jalleno.R;
import com.jalleno.ServerRule;
import com.jalleno.promoincloud.app.BaseActivity;
import com.jalleno.promoincloud.app.EICApp;
import com.jalleno.promoincloud.ui.activity.LoadingActivity;
import com.jalleno.promoincloud.ui.activity.QRCodeActivity;

import me.dm7.barcodescanner.core.BarcodeScannerView;
import me.dm7.barcodescanner.core.CameraPreview;
import me.dm7.barcodescanner.core.CameraWrapper;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;

import stubserver.State;

/** The QR screen (builder action 2) and what a scan does: a page's QR, another URL, a wrong code, an order's QR. */
@RunWith(RobolectricTestRunner.class)
public class QRCodeTest {

    @Rule
    public ServerRule server = new ServerRule();

    private final AppDriver app = new AppDriver();

    @Before
    public void newProcess() {
        // Each test gets a back camera before the app starts.
        newProcessWithCamera();
    }

    /** A new process (see ServerRule) on a device with a back camera, which the scanner opens. */
    static void newProcessWithCamera() {
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        // Registered as camera 0, so the scanner finds a back camera to open.
        ShadowCamera.addCameraInfo(0, back);
    }

    @Test
    public void qrScreenFromHomeAndFooterShowsThePromoSliderAndBackCancels() {
        startOnTheMainScreen(app);
        app.click("QR code");
        assertTrue(app.screen(), app.current instanceof QRCodeActivity);
        SliderLayout slider = app.current.findViewById(R.id.sl_qrcode);
        AppDriver.waitFor("the promo slides", () -> slider.getCurrentSlider() != null);
        assertEquals(View.VISIBLE, slider.getVisibility());
        // With no banner extra the slider shows and the banner is hidden; the order confirmation
        // test below shows the reverse.
        assertEquals(View.GONE, app.current.findViewById(R.id.iv_banner).getVisibility());

        // A tap on the slide shown opens its own link in the browser.
        slider.getCurrentSlider().getView().performClick();
        // The slide is found by the image URL now shown, so the check holds whichever slide is in
        // front.
        JsonObject slide = State.find(State.data().getAsJsonArray("apps").get(0).getAsJsonObject().getAsJsonArray("qrcode_slider"),
                "image", slider.getCurrentSlider().getUrl());
        Intent browser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(slide.get("link").getAsString(), browser.getDataString());

        app.current.onBackPressed();
        // Back cancels with an empty QRCODE extra, not a missing one.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(app.current).getResultCode());
        assertEquals("", shadowOf(app.current).getResultIntent().getStringExtra("QRCODE"));
        app.deliverResult();
        // After the cancelled result the main screen shows the start screen.
        assertTrue(((BaseActivity) app.current).getCurrentFragment() instanceof StartFragment);

        ((ViewGroup) app.current.findViewById(R.id.footer)).getChildAt(1).performClick(); // the seed's footer QR button
        app.settle();
        // The footer's QR button opens the same scanner.
        assertTrue(app.screen(), app.current instanceof QRCodeActivity);
    }

    @Test
    public void scanningAPageQrRecordsTheVisitAndOpensTheStoresPage() throws WriterException {
        startOnTheMainScreen(app);
        app.click("QR code");

        scan(BarcodeFormat.QR_CODE, "https://unico.shop.example/page/duomo-ingresso");
        AppDriver.waitFor("the scanner to close", app.current::isFinishing);
        app.deliverResult();

        // The visit's code, user id and store id joined into one string: duomo-ingresso, user 1,
        // store 1.
        JsonObject visit = State.data().getAsJsonArray("history").get(0).getAsJsonObject();
        assertEquals("duomo-ingresso 1 1", visit.get("qrcode").getAsString() + " " + visit.get("user_id").getAsString()
                + " " + visit.get("store_id").getAsString());
        // The scan also sets the current physical store.
        assertEquals("1", EICApp.physicalStore.getId());
        Fragment page = ((BaseActivity) app.current).getCurrentFragment();
        assertTrue(String.valueOf(page), page instanceof PageFragment);
        assertEquals(1, page.getArguments().getInt("pageId"));
        // The QR is the store's activator: back from the page leads to the store's live console.
        app.current.onBackPressed();
        app.settle();
        // Back from the page goes to the live console, not back to where the scan started.
        assertTrue(((BaseActivity) app.current).getCurrentFragment() instanceof LiveConsoleFragment);
    }

    @Test
    public void anotherUrlOpensTheBrowserAndAWrongCodeClosesTheScanner() throws WriterException {
        startOnTheMainScreen(app);
        app.click("QR code");
        scan(BarcodeFormat.QR_CODE, "https://www.example.org/menu");
        AppDriver.waitFor("the browser", () -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        assertEquals("https://www.example.org/menu", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString());
        // Another URL opens the browser but leaves the scanner open, and records no visit.
        assertFalse(app.current.isFinishing());
        assertTrue(server.received("history").isEmpty());

        // Each row is a format name, the scanned text and the toast it must give.
        String[][] wrong = {{"CODE_128", "4006381333931", "Unsupported QR code"},
                {"QR_CODE", "not an address", "This QR code does not hold a valid address"}};
        for (String[] code : wrong) {
            // Leaves the scanner still open from the step before, so each case starts a new
            // scanner.
            app.current.onBackPressed();
            app.deliverResult();
            app.click("QR code");
            scan(BarcodeFormat.valueOf(code[0]), code[1]);
            toast(code[2]);
            // A wrong code closes the scanner after its toast.
            assertTrue(app.current.isFinishing());
        }
    }

    @Test
    public void theOrderConfirmationScanReturnsTheCodeAsTheCheckoutOpensIt() throws WriterException {
        startOnTheMainScreen(app);
        // Opened with the confirm-order action and a banner URL, as a checkout would open it.
        app.follow(new Intent(RuntimeEnvironment.getApplication(), QRCodeActivity.class)
                .putExtra("action", QRCodeActivity.QRCodeAction.ACTION_CONFIRM_ORDER.getValue())
                .putExtra("banner", "https://app.vendor.example/img/qr_slide_1.png"));
        assertEquals(View.VISIBLE, app.current.findViewById(R.id.iv_banner).getVisibility());

        scan(BarcodeFormat.QR_CODE, "https://unico.shop.example/page/duomo-ingresso");
        AppDriver.waitFor("the scanner to close", app.current::isFinishing);

        assertEquals(Activity.RESULT_OK, shadowOf(app.current).getResultCode());
        // The result is only the last path segment of the scanned URL, returned with RESULT_OK.
        assertEquals("duomo-ingresso", shadowOf(app.current).getResultIntent().getStringExtra("QRCODE"));
    }

    @Test
    public void visitsTheServerRefusesSayPageErrorAndCloseTheScanner() throws WriterException {
        startOnTheMainScreen(app);
        // a QR that is no activator (a code in the body), then error statuses of the store lookup and of the visit
        String[][] cases = {{"", "unknown-qr"}, {"stores/pages/", "duomo-ingresso"}, {"history/add", "duomo-ingresso"}};
        for (String[] c : cases) {
            // An empty path sets no failure, so the first case fails by its QR alone.
            if (!c[0].isEmpty()) server.server.fail(c[0], 500);
            app.click("QR code");
            // Cleared after the click, so only this scan's toast can match.
            ShadowToast.reset();
            scan(BarcodeFormat.QR_CODE, "https://unico.shop.example/page/" + c[1]);
            toast(app.current.getString(R.string.page_error));
            AppDriver.waitFor("the scanner to close", app.current::isFinishing);
            app.deliverResult();
        }
    }

    @Test
    public void aDestroyedQrScreenTakesNoMoreSlides() {
        startOnTheMainScreen(app);
        app.click("QR code");
        Activity first = app.current;
        SliderLayout slider = first.findViewById(R.id.sl_qrcode);
        AppDriver.waitFor("the promo slides", () -> slider.getCurrentSlider() != null);
        // The slider's adapter is private, so its slide count is read by reflection.
        int slides = ReflectionHelpers.<PagerAdapter>getField(slider, "mSliderAdapter").getCount();
        first.onBackPressed();
        app.deliverResult();
        InstrumentationRegistry.getInstrumentation().callActivityOnDestroy(first); // as the host does with a finished screen
        app.click("QR code");
        SliderLayout shown = app.current.findViewById(R.id.sl_qrcode);
        AppDriver.waitFor("the new screen's slides", () -> shown.getCurrentSlider() != null);
        // The old slider's count is unchanged after the new screen's slides arrive.
        assertEquals(slides, ReflectionHelpers.<PagerAdapter>getField(slider, "mSliderAdapter").getCount());
    }

    /** Starts the app as a user who logged in earlier and follows it to the main screen, however slow the server. */
    static void startOnTheMainScreen(AppDriver app) {
        app.loggedIn().start(LoadingActivity.class);
        // Up to five settles, enough for the loading chain to reach the main screen.
        for (int i = 0; i < 5 && !(app.current instanceof BaseActivity); i++) app.settle();
    }

    /** Waits until the screen shows the text (lines of the screen, one after the other). */
    static void see(AppDriver app, String text) {
        try {
            AppDriver.waitFor(text, () -> app.screen().contains(text));
        } catch (AssertionError e) {
            // On timeout the message shows the whole screen, so a failure shows what was there
            // instead.
            throw new AssertionError("\"" + text + "\" not in\n" + app.screen());
        }
    }

    static void toast(String text) {
        // Waits, since a toast can show some time after the action that causes it.
        AppDriver.waitFor("the toast " + text, () -> ShadowToast.showedToast(text));
    }

    /**
     * Holds the code before the camera, inside the viewfinder: the preview gets its surface (a device's display
     * calls surfaceChanged with one), and the camera hands on a preview frame (NV21) that shows the code.
     */
    static void scan(AppDriver app, BarcodeFormat format, String text) throws WriterException {
        // The scanner view is the first child of the QR fragment's container.
        BarcodeScannerView scanner = (BarcodeScannerView) ((ViewGroup) app.current.findViewById(R.id.qr_code_fragment)).getChildAt(0);
        // The camera wrapper is set only once the camera has opened, which happens after the
        // screen starts.
        AppDriver.waitFor("the camera", () -> ReflectionHelpers.getField(scanner, "mCameraWrapper") != null);
        for (int i = 0; i < scanner.getChildCount(); i++) {
            // Each preview child gets its surface, as a display would give it, before frames are
            // taken.
            if (scanner.getChildAt(i) instanceof CameraPreview) ((CameraPreview) scanner.getChildAt(i)).showCameraPreview();
        }
        Camera camera = ((CameraWrapper) ReflectionHelpers.getField(scanner, "mCameraWrapper")).mCamera;
        Camera.Size size = camera.getParameters().getPreviewSize();
        // The viewfinder in preview coordinates, so the code lands where the decoder looks.
        Rect finder = scanner.getFramingRectInPreview(size.width, size.height);
        // The code's side is four fifths of the viewfinder's shorter side: a 500 by 400 finder
        // gives 320.
        int side = Math.min(finder.width(), finder.height()) * 4 / 5;
        // QR codes are square; other formats get half the height, 320 by 160 in that example.
        BitMatrix code = new MultiFormatWriter().encode(text, format, side, format == BarcodeFormat.QR_CODE ? side : side / 2);
        // NV21 stores a full luma plane and then chroma at a quarter of the pixel count in byte
        // pairs, 1.5 bytes per pixel: a 640 by 480 preview takes 460800 bytes.
        byte[] frame = new byte[size.width * size.height * 3 / 2];
        // 0x80 is neutral chroma, so the frame has no colour.
        Arrays.fill(frame, (byte) 0x80);
        // The luma plane set to white.
        Arrays.fill(frame, 0, size.width * size.height, (byte) 0xff);
        // The code is centred on the viewfinder's centre.
        int left = finder.centerX() - code.getWidth() / 2, top = finder.centerY() - code.getHeight() / 2;
        for (int y = 0; y < code.getHeight(); y++) {
            // Each dark module becomes black luma, at row-major offset row times width plus
            // column.
            for (int x = 0; x < code.getWidth(); x++) if (code.get(x, y)) frame[(top + y) * size.width + left + x] = 0;
        }
        // Hands the frame to the preview callback the scanner registered, which decodes it.
        shadowOf(camera).invokePreviewCallback(frame);
    }

    private void scan(BarcodeFormat format, String text) throws WriterException {
        scan(app, format, text);
    }
}

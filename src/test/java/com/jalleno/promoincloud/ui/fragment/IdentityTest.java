/*
 * Robolectric tests drive the app through AppDriver against the server that ServerRule provides,
 * covering the profile code and association between users, access cards, reward scores and
 * wearables activated by code or by NFC tag. Many tests then read the server's State to confirm
 * what the app changed. Before each test, newProcess adds a back camera and an NFC adapter that
 * exists but is off, then follows the logged-in start to the main screen. The tests share one
 * AppDriver with the helpers: open pushes a fragment into the main container, enterCodes works the
 * code dialogs, tap builds the intent a tag read delivers, and row and identity look up a listed
 * card and a stored identity.
 */
package com.jalleno.promoincloud.ui.fragment;

import static com.jalleno.promoincloud.ui.fragment.QRCodeTest.see;
import static com.jalleno.promoincloud.ui.fragment.QRCodeTest.startOnTheMainScreen;
import static com.jalleno.promoincloud.ui.fragment.QRCodeTest.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.jalleno.AppDriver;
import com.jalleno.R;
import com.jalleno.ServerRule;
import com.jalleno.promoincloud.app.BaseActivity;
import com.jalleno.promoincloud.ui.activity.QRCodeActivity;
import com.jalleno.tokk.TOKK;
import com.jalleno.tokk.events.TOKKNewIDEvent;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNfcAdapter;
import org.robolectric.shadows.ShadowToast;

import stubserver.State;

/** The user's identity and association (action 6), access cards (20), rewards (24) and TOKK wearables (15) with their NFC tags. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h800dp") // a phone tall enough to show the lists
public class IdentityTest {

    /**
     * Public, as JUnit requires of a rule field; tests read the requests it logged through
     * received and make paths fail through its server's fail.
     */
    @Rule
    public ServerRule server = new ServerRule();

    /**
     * JUnit builds a new instance for each test, so each test gets a fresh driver; its current
     * field is the activity in front, and every helper below acts on it.
     */
    private final AppDriver app = new AppDriver();

    @Before
    public void newProcess() {
        // Taken from QRCodeTest so the scanner screens that association and card registration open
        // find a back camera.
        QRCodeTest.newProcessWithCamera();
        // The hardware exists but the adapter starts disabled, so the NFC test first sees the
        // message asking to turn NFC on.
        ShadowNfcAdapter.setNfcHardwareExists(true); // turned off
        // The package manager also reports the NFC feature, so a check through either the feature
        // or the adapter finds NFC.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
        // Runs after the NFC setup, so the main screen is created on a device that already has
        // NFC.
        startOnTheMainScreen(app);
    }

    @Test
    public void identityShowsTheUsersCodeAndAssociationByCodeLinksTheTwoUsers() {
        app.drawer("Profile");
        // JD-4821 is the logged-in user's code in the server data, and the association card is
        // shown while the user has no association.
        see(app, "JD-4821");
        assertEquals(View.VISIBLE, app.current.findViewById(R.id.cv_associate).getVisibility());
        // The QR picture loads asynchronously, so the test waits for its request to show in the
        // server log.
        AppDriver.waitFor("the QR image", () -> !server.received("GET portal.vendor.example/img/identity_1.png -> 200").isEmpty());

        // Each pair is a code and the toast it must produce; the unknown code goes first, so the
        // known code's success is what leaves the users linked for the checks below.
        String[][] codes = {{"JD-0000", "Unknown association code"}, {"JD-7305", "Association completed"}};
        for (String[] code : codes) {
            // A new fragment on each pass, so each attempt types into an empty field on a new
            // screen.
            open(AssociationFragment.newInstance());
            ((EditText) app.current.findViewById(R.id.et_association_code)).setText(code[0]);
            app.click("Associate");
            toast(code[1]);
        }

        app.drawer("Profile");
        see(app, "Giulia Bianchi");
        // Once linked, the profile shows the other user's name and hides the association card.
        assertEquals(View.GONE, app.current.findViewById(R.id.cv_associate).getVisibility());
    }

    @Test
    public void associationByQrSendsTheScannedCode() throws WriterException {
        open(AssociationFragment.newInstance());
        app.click("Scan QR code");
        assertTrue(app.screen(), app.current instanceof QRCodeActivity);
        // Only the last path segment names the user, JD-7305; the check below shows that user 1 is
        // then linked to user 2.
        QRCodeTest.scan(app, BarcodeFormat.QR_CODE, "https://unico.shop.example/page/JD-7305");
        AppDriver.waitFor("the scanner to close", app.current::isFinishing);
        // Hands the finished scanner's result to the activity below it, which then sends the
        // association.
        app.deliverResult();

        toast("Association completed");
        assertEquals(2, identity(1).get("associated_user_id").getAsInt());
    }

    @Test
    public void aCardRegisteredByCodeIsListedShowsItsQrAndCanBeRemoved() {
        app.drawer("Access");
        // Each card lists as its id followed by a number, such as CARD-0001 with 12.
        see(app, "Your access cards\nCARD-0001\n12");

        app.click("Register");
        // A wrong code first, which gets Unknown card, then a valid one, which is listed after
        // CARD-0001 with 0.
        enterCodes("Enter code", "CARD-9999", "Unknown card", "CARD-0002", "Card registered");
        see(app, "CARD-0001\n12\nCARD-0002\n0");

        // row matches the id text, so the remove icon belongs to CARD-0002 whatever its position.
        row("CARD-0002").findViewById(R.id.iv_icon_remove).performClick();
        app.settle();
        // Confirms the removal dialog.
        app.click("OK");
        toast("Card removed");
        // The toast can show before the list reloads, so the test waits for the row to go.
        AppDriver.waitFor("the list without the card", () -> !app.screen().contains("CARD-0002"));
        // Removal leaves the card record on the server with user_id 0 rather than deleting it.
        assertEquals(0, State.find(State.data().getAsJsonArray("cards"), "card_id", "CARD-0002").get("user_id").getAsInt());

        // The other card's QR icon opens an image screen whose argument is that card's image URL.
        row("CARD-0001").findViewById(R.id.iv_icon_qrcode).performClick();
        app.settle();
        Fragment image = ((BaseActivity) app.current).getCurrentFragment();
        assertTrue(String.valueOf(image), image instanceof ImageFragment);
        assertEquals("https://portal.vendor.example/img/card_0001.png", image.getArguments().getString("image_url"));
    }

    @Test
    public void aCardRegisteredByScanningItsCodeIsListed() throws WriterException {
        app.drawer("Access");
        app.click("Register");
        app.click("Scan QR code");
        // A card's code is taken as scanned, in any barcode format.
        QRCodeTest.scan(app, BarcodeFormat.CODE_128, "CARD-0003");
        // The scanner finishes itself after a read; the result can be delivered only after that.
        AppDriver.waitFor("the scanner to close", app.current::isFinishing);
        app.deliverResult();

        toast("Card registered");
        // The scanned card is listed with the number 4 from the server data.
        see(app, "CARD-0003\n4");
    }

    @Test
    public void rewardsShowTheUsersScoresAndTotal() {
        app.click("Rewards");
        // Each score row shows its name then two numbers; the total below, 5.5, is the sum of the
        // first numbers, 3 plus 2.5.
        see(app, "Visits\n3\n10\nPurchases\n2.5\n5");
        see(app, "5.5");
    }

    @Test
    public void wearablesAreListedAndOneIsActivatedByItsCode() {
        app.click("Credit");
        see(app, "Your wearables\nTK-1001\n25.00\nTK-1002\n12.50");

        app.click("Register");
        // An unknown code gets Device not found; TK-2001 is then activated and shows under Budget
        // with 10.00.
        enterCodes("Code", "TK-9999", "Device not found", "TK-2001", "Wearable activated");
        app.click("Budget");
        see(app, "TK-2001\n10.00");
    }

    @Test
    public void aWearableIsActivatedByTappingItsNfcTag() {
        // The shadow adapter, present because newProcess declared the hardware.
        NfcAdapter adapter = NfcAdapter.getDefaultAdapter(app.current);
        app.click("Credit");
        // Foreground dispatch: while the main screen is in front, every tag comes to it.
        assertSame(app.current, shadowOf(adapter).getEnabledActivity());

        app.click("Register");
        // While the adapter is off, NFC only shows a toast; after enabling it, the same button
        // prompts for the tag.
        app.click("NFC");
        assertEquals("Turn on NFC to read the tag", ShadowToast.getTextOfLatestToast());
        shadowOf(adapter).setEnabled(true);
        app.click("NFC");
        see(app, "Hold the wearable near the phone");

        // The fourth wearable in the server data, index 3, gives an id that tag activation
        // accepts.
        String wearId = State.data().getAsJsonObject("tokk").getAsJsonArray("wearables").get(3).getAsJsonObject().get("id_wear").getAsString();
        // A tag with no NDEF message at all.
        tap(adapter);
        assertEquals("No tag found", ShadowToast.getTextOfLatestToast());
        // A readable text record with an id that tag activation does not accept, though TK-2001 is
        // accepted by typed code in the test above.
        tap(adapter, NdefRecord.createTextRecord("en", "TK-2001"));
        assertEquals("Invalid tag", ShadowToast.getTextOfLatestToast());
        // The language tag differs from the record before it (en-US here, it later), so the id is
        // read whatever the language.
        tap(adapter, NdefRecord.createTextRecord("en-US", wearId));
        toast("Wearable activated");
        app.click("Budget");
        see(app, wearId + "\n30.00");

        // A new id from TOKK asks for the tag again, and the tag tapped then is activated.
        TOKK.getBus().post(new TOKKNewIDEvent(wearId));
        see(app, "Hold the wearable near the phone");
        tap(adapter, NdefRecord.createTextRecord("it", wearId));
        // Two activation posts in the log show that the second tap was sent and not dropped.
        AppDriver.waitFor("the second activation", () -> server.received("POST service.example/new_tokk/activate_wearable.php -> 200").size() == 2);
    }

    @Test
    public void identityAnsweredAfterTheUserLeftOrWithAnErrorChangesNothing() {
        // The failure is set before the drawer opens, so the first code request is the one
        // affected.
        server.server.fail("users/code/", -1);
        ((DrawerLayout) app.current.findViewById(R.id.drawerLayout)).openDrawer(Gravity.START, false);
        // Lets the drawer open before Profile is tapped.
        app.settle();
        // app.tap returns the action that leaveBeforeTheAnswer runs while it holds the request.
        app.leaveBeforeTheAnswer(server, "users/code/", app.tap("Profile"));

        // With a 500 answer the profile opens but the code never shows.
        server.server.fail("users/code/", 500);
        app.drawer("Profile");
        assertFalse(app.screen(), app.screen().contains("JD-4821"));
    }

    @Test
    public void associationAnsweredAfterTheUserLeftChangesNothing() throws WriterException {
        open(AssociationFragment.newInstance());
        ((EditText) app.current.findViewById(R.id.et_association_code)).setText("JD-7305");
        // The typed-code path: the association request is held and the screen left before it
        // answers.
        app.leaveBeforeTheAnswer(server, "users/associate", app.tap("Associate"));

        open(AssociationFragment.newInstance());
        app.click("Scan QR code");
        QRCodeTest.scan(app, BarcodeFormat.QR_CODE, "https://unico.shop.example/page/JD-0000");
        AppDriver.waitFor("the scanner to close", app.current::isFinishing);
        // Kept because app.current moves to the activity below.
        Activity scanner = app.current;
        // Replays the result inside the lambda so that the association request it triggers is the
        // one held.
        app.leaveBeforeTheAnswer(server, "users/associate", () -> { // the scanner's result, as deliverResult hands it
            // The activity started just before the scanner in app.started is the one that launched
            // it and takes its result.
            app.current = app.started.get(app.started.indexOf(scanner) - 1);
            // Delivers the scanner's own intent, result code and result data, as onActivityResult
            // would receive them.
            shadowOf(app.current).receiveResult(scanner.getIntent(), shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());
        });
    }

    @Test
    public void accessCardsAnsweredAfterTheUserLeftChangeNothing() {
        app.drawer("Access");
        see(app, "CARD-0001");
        // Update requests the card list again; the user leaves before it answers.
        app.leaveBeforeTheAnswer(server, "users/1/cards", app.tap("Update"));
    }

    @Test
    public void rewardsThatFailAfterTheUserLeftChangeNothing() {
        // The rewards request fails, and its failure arrives after the screen is left.
        server.server.fail("/scores", -1);
        app.leaveBeforeTheAnswer(server, "/scores", app.tap("Rewards"));
    }

    @Test
    public void wearablesAnsweredAfterTheUserLeftChangeNothing() {
        app.leaveBeforeTheAnswer(server, "new_tokk/user_wearables", app.tap("Credit"));
    }

    /** A tag held to the phone: Android hands the foreground dispatch's intent, with the tag and its NDEF message, to the activity. */
    private void tap(NfcAdapter adapter, NdefRecord... text) {
        // The foreground dispatch's PendingIntent holds the intent to deliver; copying it keeps
        // the target and adds the NDEF action and a mock tag.
        Intent tag = new Intent(shadowOf(shadowOf(adapter).getIntent()).getSavedIntent()).setAction(NfcAdapter.ACTION_NDEF_DISCOVERED)
                .putExtra(NfcAdapter.EXTRA_TAG, ShadowNfcAdapter.createMockTag());
        // With no records there is no message extra, which the app reports as No tag found.
        if (text.length > 0) tag.putExtra(NfcAdapter.EXTRA_NDEF_MESSAGES, new NdefMessage[]{new NdefMessage(text)});
        // Delivered to the current activity, as Android does with a tag while that activity is in
        // front.
        app.newIntent(tag);
    }

    /** Opens a screen that nothing in the app opens, as the host app would: in the main screen's container. */
    private void open(Fragment fragment) {
        ((BaseActivity) app.current).getSupportFragmentManager().beginTransaction()
                .replace(R.id.fragment_container, fragment).addToBackStack(null).commit();
        // Runs the commit so the fragment's view exists before the test uses it.
        app.settle();
    }

    /** For each code and the message it gets: taps the button, types the code in the dialog that it opens and confirms. */
    private void enterCodes(String button, String... codesAndToasts) {
        // Reads the array two at a time, so it must hold an even count: code, toast, code, toast.
        for (int i = 0; i < codesAndToasts.length; i += 2) {
            app.click(button);
            // The dialog's field is found as the first EditText in its window's view tree.
            editText(ShadowDialog.getLatestDialog().getWindow().getDecorView()).setText(codesAndToasts[i]);
            app.click("OK");
            toast(codesAndToasts[i + 1]);
        }
    }

    /**
     * Depth-first search that returns the first EditText found, or null when the tree has none.
     */
    private static EditText editText(View view) {
        if (view instanceof EditText) return (EditText) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                EditText found = editText(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    /** The row of the access card list that shows the card. */
    private View row(String cardId) {
        ListView list = app.current.findViewById(R.id.access_list_lv);
        for (int i = 0; i < list.getChildCount(); i++) {
            // Only rows laid out as children are searched, so the card must be on screen.
            if (cardId.equals(((TextView) list.getChildAt(i).findViewById(R.id.tv_access_id)).getText().toString())) return list.getChildAt(i);
        }
        throw new AssertionError(cardId + " not listed");
    }

    private static JsonObject identity(int userId) {
        // State.find compares a string value, so the number is converted first.
        return State.find(State.data().getAsJsonArray("identities"), "user_id", String.valueOf(userId));
    }
}

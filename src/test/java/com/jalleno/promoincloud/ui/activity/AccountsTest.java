/*
 * Runs the app's account flows under Robolectric, driving real activities through AppDriver
 * against a stub server. Tests seed and inspect that server's JSON state with State.data(). Before
 * starting LoadingActivity they edit that state or force error statuses with server.server.fail.
 * They then use on, fill and answer to wait for a screen, type into fields and reply to permission
 * prompts. Because the sandbox keeps static fields between tests, newProcess clears the app's
 * statics before each test. restoreStatics puts back the locale, language, endpoints and order
 * client afterwards. Requests are checked with server.received, whose entries read as method, host
 * and path, then " -> " and the status.
 */
package com.jalleno.promoincloud.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import app.Config;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.jalleno.AppDriver;
import com.jalleno.R;
import com.jalleno.ServerRule;
import com.jalleno.ShadowProcessPhoenix;
import com.jalleno.builder.AppBuilder;
import com.jalleno.promoincloud.app.BaseActivity;
import com.jalleno.promoincloud.app.BeaconRangingService;
import com.jalleno.promoincloud.app.EICApp;
import com.jalleno.promoincloud.app.Endpoints;
import com.jalleno.promoincloud.app.OrderManagement;
import com.jalleno.promoincloud.domain.interactor.RegisterUserImpl;
import com.jalleno.promoincloud.domain.repository.api.retrofit.RetrofitBeaconAPIRepository;
import com.jalleno.promoincloud.domain.repository.api.retrofit.RetrofitOMAPIRepository;
import com.jalleno.promoincloud.executor.MainThreadExecutorImp;
import com.jalleno.promoincloud.executor.ThreadExecutor;
import com.jalleno.promoincloud.ui.presenter.LoginPresenterImpl;
import com.jalleno.promoincloud.ui.view.LoginView;

import io.paperdb.Paper;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import stubserver.State;

/** Accounts: sign-up, login checks, password mail, subscribe, welcome, user control, logout, language, permissions. */
@RunWith(RobolectricTestRunner.class)
public class AccountsTest {

    @Rule
    public ServerRule server = new ServerRule();

    private final AppDriver app = new AppDriver();
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Captured when the test object is built, before the test runs, so restoreStatics can put back
     * a default that the language test changes.
     */
    private final Locale locale = Locale.getDefault();
    /**
     * Snapshot of the five endpoint statics. restoreStatics writes them back by index in this same
     * order, from endpoint at 0 to endpoint_om at 4.
     */
    private final String[] endpoints = {Endpoints.endpoint, Endpoints.endpoint_v2, Endpoints.endpoint_app,
            Endpoints.endpoint_oauth, Endpoints.endpoint_om};

    @Before
    public void newProcess() {
        // The sandbox keeps statics from test to test; a new process starts with none of them.
        EICApp.userID = 0;
        EICApp.emailValidated = false;
        // Cleared so a test waiting for the menu to appear cannot see one left over from an
        // earlier test.
        EICApp.menu = null;
    }

    @After
    public void restoreStatics() {
        Locale.setDefault(locale);
        // Whichever language a test switched to, later tests start again from "it".
        Config.LANGUAGE = "it";
        Endpoints.endpoint = endpoints[0];
        Endpoints.endpoint_v2 = endpoints[1];
        Endpoints.endpoint_app = endpoints[2];
        Endpoints.endpoint_oauth = endpoints[3];
        Endpoints.endpoint_om = endpoints[4];
        // The order client is built from endpoint_om, so it is rebuilt after that field is
        // restored. Otherwise it would keep the host a test switched to.
        OrderManagement.getInstance().setRestClient(new RetrofitOMAPIRepository(Endpoints.endpoint_om));
    }

    @Test
    public void newUserSignsUpLandsOnTheMainScreenAndIsKnownToTheServer() {
        app.start(LoadingActivity.class);
        on(LoginActivity.class);
        // Going to registration and back first checks both links before the real sign-up.
        app.click(context.getString(R.string.lbl_login_to_register));
        app.click(context.getString(R.string.lbl_register_to_login));
        on(LoginActivity.class);
        app.click(context.getString(R.string.lbl_login_to_register));
        String screen = app.screen();
        assertTrue(screen, screen.contains("Iscriviti per ricevere le nostre offerte")); // the v1 store's intro
        assertTrue(screen, screen.contains("I want to receive marketing messages")); // the v2 store's comm box

        // Each value breaks a rule: a two-letter name, an address with nothing after the @, and a
        // seven-character password. One click must flag all three fields.
        EditText name = fill(R.id.et_register_name, "Al");
        EditText email = fill(R.id.et_register_email, "anna.bianchi@");
        EditText password = fill(R.id.et_register_password, "1234567");
        app.click(context.getString(R.string.lbl_register));
        assertEquals(context.getString(R.string.name_length), String.valueOf(name.getError()));
        assertEquals(context.getString(R.string.email_not_valid), String.valueOf(email.getError()));
        assertEquals(context.getString(R.string.password_length), String.valueOf(password.getError()));

        fill(R.id.et_register_name, "Anna Bianchi");
        fill(R.id.et_register_email, "anna.bianchi@example.com");
        fill(R.id.et_register_password, "password9");
        // Every field is valid but the consent box is unticked, so the app shows the mandatory
        // toast and sends no register request.
        app.click(context.getString(R.string.lbl_register));
        assertEquals(context.getString(R.string.mandatory), ShadowToast.getTextOfLatestToast());
        assertTrue(server.received("register").isEmpty());

        app.click("I agree to the processing of my personal data");
        app.click("I want to receive marketing messages");
        app.click("I want to receive marketing messages"); // ticked and unticked again
        app.click(context.getString(R.string.lbl_register));
        app.seeSettled(context.getString(R.string.verify_email_popup_content));
        app.click(context.getString(R.string.verify_email_popup_confirm));

        on(BaseActivity.class);
        JsonArray users = State.data().getAsJsonArray("users");
        // The new user is read from the end of the stub's users array.
        JsonObject user = users.get(users.size() - 1).getAsJsonObject();
        assertEquals("anna.bianchi@example.com", user.get("email").getAsString());
        // The marketing box was ticked and then unticked, so false is sent.
        assertFalse(user.get("marketing").getAsBoolean());
        // The id the server gave is stored locally under user_id as a Long; the cast unboxes it so
        // it compares with getAsLong.
        assertEquals(user.get("id").getAsLong(), (long) (Long) Paper.book().read("user_id"));
        // Signed up today, not yet validated: the user control at the start reminds of the mail.
        app.seeSettled(context.getString(R.string.control_validate_email));
    }

    @Test
    public void existingEmailLeadsToTheLoginWithItFilledIn() {
        // Counted before the attempt, so the final assertion shows that the duplicate e-mail added
        // no user.
        int seedUsers = State.data().getAsJsonArray("users").size();
        app.start(LoadingActivity.class);
        on(LoginActivity.class);
        app.click(context.getString(R.string.lbl_login_to_register));
        fill(R.id.et_register_name, "Mario Rossi");
        fill(R.id.et_register_email, "mario.rossi@example.com");
        fill(R.id.et_register_password, "password9");
        app.click("I agree to the processing of my personal data");
        app.click(context.getString(R.string.lbl_register));

        on(LoginActivity.class);
        assertEquals("This e-mail is already registered: log in", ShadowToast.getTextOfLatestToast());
        assertEquals("mario.rossi@example.com", ((EditText) app.current.findViewById(R.id.et_login_email)).getText().toString());
        assertEquals(seedUsers, State.data().getAsJsonArray("users").size());
    }

    @Test
    public void loginChecksItsFieldsAndSendsThePasswordMailWithAFreshToken() {
        app.start(LoadingActivity.class);
        on(LoginActivity.class);
        // "mario.rossi" has no @ and "abc" is too short, so both fields get errors. The recover
        // tap that follows must send nothing to users/.
        EditText email = fill(R.id.et_login_email, "mario.rossi");
        EditText password = fill(R.id.et_login_password, "abc");
        app.click(context.getString(R.string.lbl_login));
        assertEquals(context.getString(R.string.invalid_mail), String.valueOf(email.getError()));
        assertEquals(context.getString(R.string.password_length), String.valueOf(password.getError()));
        app.click(context.getString(R.string.lbl_recover_password));
        assertTrue(server.received("users/").isEmpty());

        fill(R.id.et_login_email, "nobody@example.com");
        app.click(context.getString(R.string.lbl_recover_password));
        app.toast("No such account");

        // The app's token has expired: the 401 gets a new one and the call goes through.
        State.data().getAsJsonObject("oauth").getAsJsonArray("tokens").forEach(t -> t.getAsJsonObject().addProperty("expires", 0));
        fill(R.id.et_login_email, "mario.rossi@example.com");
        app.click(context.getString(R.string.lbl_recover_password));
        app.toast("We sent you an e-mail to choose a new password");
        // The first seed user's password mail counter rises to 1, so exactly one mail went out.
        assertEquals(1, State.data().getAsJsonArray("users").get(0).getAsJsonObject().get("password_mails").getAsInt());
        String recover = "POST portal.vendor.example/api/v1/users/resetPassword -> ";
        // In order: the unknown address's request answered 200, the expired token got 401, and the
        // retry with a new token got 200. The app retried exactly once.
        assertEquals(Arrays.asList(recover + 200, recover + 401, recover + 200), server.received("resetPassword"));
        // The stub names each issued token tok-N after its issued counter, so this checks that the
        // newest token was stored under access_token.
        assertEquals("tok-" + State.data().getAsJsonObject("oauth").get("issued").getAsInt(), Paper.book().read("access_token"));
    }

    @Test
    public void subscribeKeepsTheUserForTheMainScreen() {
        app.start(LoadingActivity.class);
        on(LoginActivity.class);
        app.start(SubscribeActivity.class);
        assertTrue(app.screen(), app.screen().contains("Iscriviti per ricevere le nostre offerte"));
        app.click(context.getString(R.string.lbl_subscribe));
        // Consent is checked before anything else: with the box unticked the toast is mandatory
        // even though name and email are empty. Then an empty name is caught, then a bad e-mail,
        // in that order.
        assertEquals(context.getString(R.string.mandatory), ShadowToast.getTextOfLatestToast());
        app.click("Accetto il trattamento dei dati personali");
        app.click(context.getString(R.string.lbl_subscribe));
        assertEquals(context.getString(R.string.empty_name), ShadowToast.getTextOfLatestToast());
        fill(R.id.et_subscribe_name, "Anna");
        EditText email = fill(R.id.et_subscribe_email, "anna@");
        app.click(context.getString(R.string.lbl_subscribe));
        assertEquals(context.getString(R.string.email_not_valid), ShadowToast.getTextOfLatestToast());
        // A rejected e-mail is cleared from the field, not only flagged.
        assertEquals("", email.getText().toString());

        fill(R.id.et_subscribe_email, "anna@example.com");
        app.click(context.getString(R.string.lbl_subscribe));
        app.toast("Thank you for subscribing");
        on(BaseActivity.class);
        // The drawer's email view fills in later than the screen change, so the test waits for its
        // text instead of settling once.
        app.settleUntil("the drawer", () -> "anna@example.com".equals(((TextView) app.current.findViewById(R.id.tv_email)).getText().toString()));
        JsonObject subscriber = State.data().getAsJsonObject("portal").getAsJsonArray("stores").get(0).getAsJsonObject()
                .getAsJsonArray("subscribers").get(0).getAsJsonObject();
        assertEquals("Anna", subscriber.get("nome").getAsString());
        // The stub records the subscriber in the first store's list, with the name under nome and
        // a2 sent as "1".
        assertEquals("1", subscriber.get("a2").getAsString());
    }

    @Test
    public void presenterRegistrationReportsToItsView() {
        List<String> calls = new ArrayList<>();
        // Records each callback, so the test can wait on the list's size: one entry per
        // registration attempt.
        LoginView view = new LoginView() {
            public void navigateToBaseActivity() { calls.add("base"); }

            public void showError() { calls.add("error"); }
        };
        new LoginPresenterImpl(view, new RegisterUserImpl(new ThreadExecutor(), new MainThreadExecutorImp(),
                new RetrofitBeaconAPIRepository(Endpoints.endpoint))).registerUserOnServer("token", "Anna", "Bianchi", "anna@example.com", "email");
        int seedUsers = State.data().getAsJsonArray("users").size();
        // Registration answers asynchronously, so the test polls until the view is called instead
        // of asserting right away.
        AppDriver.waitFor("the registration", () -> calls.size() == 1);
        assertEquals("base", calls.get(0));
        assertEquals(seedUsers + 1, State.data().getAsJsonArray("users").size());

        // The same registration sent to an unknown host fails, and the view gets showError rather
        // than navigation.
        new LoginPresenterImpl(view, new RegisterUserImpl(new ThreadExecutor(), new MainThreadExecutorImp(),
                new RetrofitBeaconAPIRepository("https://unknown.example/"))).registerUserOnServer("token", "Anna", "Bianchi", "anna@example.com", "email");
        AppDriver.waitFor("the failed registration", () -> calls.size() == 2);
        assertEquals("error", calls.get(1));
    }

    @Test
    public void welcomeShowsTheBuilderTextAsksPermissionsAndBeginsAtTheLogin() {
        app.start(LoadingActivity.class);
        on(LoginActivity.class);
        app.start(WelcomeActivity.class);
        app.seeSettled("Welcome to our shop!\nBegin");

        // Location granted clears the static denial flag.
        answer(true, false); // location
        assertFalse(EICApp.locationPermissionDenied);
        answer(false, true); // camera
        assertTrue(EICApp.cameraPermissionDenied);
        assertTrue(Paper.book().read("camera_permission_denied"));
        // After the camera answer the welcome screen asks for write storage next, so the three
        // prompts come in the order location, camera, storage.
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(app.current).getLastRequestedPermission().requestedPermissions[0]);
        answer(false, false); // storage, never ask again: nothing kept
        assertFalse(Paper.book().exist("write_permission_denied"));

        app.click(context.getString(R.string.begin));
        on(LoginActivity.class);

        // Back on the welcome screen finishes it instead of moving on.
        app.start(WelcomeActivity.class).onBackPressed();
        assertTrue(app.current.isFinishing());
    }

    @Test
    public void aDestroyedWelcomeTakesNoMoreOfTheBuildersText() {
        app.start(LoadingActivity.class);
        on(LoginActivity.class);
        Activity first = app.start(WelcomeActivity.class);
        app.seeSettled("Welcome to our shop!");
        InstrumentationRegistry.getInstrumentation().callActivityOnDestroy(first); // as a rotation does
        TextView title = first.findViewById(R.id.tv_welcome_title);
        // Blanked so the next assertion can tell whether the destroyed activity gets the text
        // written again.
        title.setText("");
        app.start(WelcomeActivity.class);
        app.seeSettled("Welcome to our shop!");
        // The new welcome shows the text while the destroyed one's title stays blank, so the
        // answer reaches only the live activity.
        assertEquals("", title.getText().toString());
    }

    @Test
    public void unvalidatedUserIsRemindedAtStartAndAskedToValidateBeforePlaying() {
        JsonObject user = State.data().getAsJsonArray("users").get(0).getAsJsonObject();
        user.addProperty("validated", false);
        // Not validated and registered two weeks ago: the start reminder is expected here as well,
        // and Play asks for a resend.
        user.addProperty("registered", LocalDate.now().minusDays(14).toString());
        app.loggedIn().start(LoadingActivity.class);
        on(BaseActivity.class);
        app.seeSettled(context.getString(R.string.control_validate_email));
        app.click(context.getString(R.string.dialog_ok));

        app.drawer("Play");
        app.seeSettled(context.getString(R.string.resend_validation_email));
        app.click(context.getString(R.string.resend_validation_email));
        // The dialog closing marks the end of the resend; the stub then counts one validation
        // mail.
        app.settleUntil("the mail sent", () -> !app.screen().contains("[dialog]"));
        assertEquals(1, user.get("validation_mails").getAsInt());

        // Validated: the control lets the game open, with no popup.
        user.addProperty("validated", true);
        app.click("Play");
        // Counts the control requests so far: one at start and one for each of the two Play taps.
        app.settleUntil("the control", () -> server.received("/api/v1/users/1/1/control -> 200").size() == 3);
        assertFalse(app.screen(), app.screen().contains("[dialog]"));

        // The mail refused by the server: the user is told.
        user.addProperty("validated", false);
        // With the mail request answering 500, the resend ends in the network error toast.
        server.server.fail("/mail/register/", 500);
        app.click("Play");
        app.seeSettled(context.getString(R.string.resend_validation_email));
        app.click(context.getString(R.string.resend_validation_email));
        app.toast(context.getString(R.string.network_error));
    }

    @Test
    public void mainScreenWhoseUserControlIsRefusedSaysSoAndCloses() {
        // The user control refused with 500 at start: the main screen must show the network error
        // and finish.
        server.server.fail("/control", 500);
        app.loggedIn().start(LoadingActivity.class);
        on(BaseActivity.class);
        app.toast(context.getString(R.string.network_error));
        assertTrue(app.current.isFinishing());
    }

    @Test
    public void aTokenRequestRefusedIsMadeOnceAndTheCallFailsWithoutACrash() throws InterruptedException {
        JsonObject user = State.data().getAsJsonArray("users").get(0).getAsJsonObject();
        user.addProperty("validated", false);
        user.addProperty("registered", LocalDate.now().minusDays(3).toString()); // Play asks the server's user control
        app.loggedIn().start(LoadingActivity.class);
        on(BaseActivity.class);
        // Every token expires, so the next call needs a new one, and the token request itself
        // answers 401.
        State.data().getAsJsonObject("oauth").getAsJsonArray("tokens").forEach(t -> t.getAsJsonObject().addProperty("expires", 0));
        server.server.fail("oauth/token", 401); // e.g. the client's credentials refused
        // crashesDuring collects crashes raised inside the block. An empty list means the refused
        // token ended in the toast with no crash.
        assertEquals(List.of(), AppDriver.crashesDuring(() -> {
            app.drawer("Play");
            app.toast(context.getString(R.string.network_error));
        }));
        // A single 401 from the token request shows that the refused token request is not retried.
        assertEquals(1, server.received("oauth/token -> 401").size());
    }

    @Test
    public void logoutClearsTheDataAndRestartsAtTheLauncher() {
        app.loggedIn().start(LoadingActivity.class);
        on(BaseActivity.class);
        // Counted before logout; Robolectric's shadow of ProcessPhoenix records each restart, so
        // logout must add exactly one.
        int rebirths = ShadowProcessPhoenix.rebirths.size();
        app.drawer(context.getString(R.string.lbl_logout));
        assertTrue(app.screen(), app.screen().contains(context.getString(R.string.logout_popup_content)));
        app.click(context.getString(R.string.dialog_ok));

        on(LoginActivity.class);
        assertEquals(rebirths + 1, ShadowProcessPhoenix.rebirths.size());
        // Logout removes the stored email and id, which is why the restart lands on the login
        // screen.
        assertFalse(Paper.book().exist("user_email"));
        assertFalse(Paper.book().exist("user_id"));
    }

    @Test
    public void languageChosenFromTheMenuRestartsTheAppInThatLanguage() {
        Activity before = app.loggedIn().start(LoadingActivity.class);
        // The options menu exists only once the main screen creates it, so the test waits for
        // EICApp.menu before using it.
        app.settleUntil("the menu", () -> EICApp.menu != null);
        assertEquals("en", prefs().getString(context.getString(R.string.lang_storage), null)); // the device's, on the first run
        EICApp.menu.performIdentifierAction(R.id.action_language, 0);
        // The dialog lists Italiano at 0 and English at 1, so clicking item 0 picks Italian.
        ListView languages = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        assertEquals("Italiano", languages.getAdapter().getItem(0));
        assertEquals("English", languages.getAdapter().getItem(1));
        languages.performItemClick(null, 0, 0);
        // The restart builds a new main screen, so the wait needs a BaseActivity other than the
        // one started before.
        app.settleUntil("the restart", () -> app.current instanceof BaseActivity && app.current != before);

        assertEquals("it", prefs().getString(context.getString(R.string.lang_storage), null));
        app.seeSettled("Catalogo"); // the home's first button, in Italian
    }

    @Test
    public void mainScreenAsksForItsPermissionsAndKeepsEachAnswer() {
        Activity first = app.loggedIn().start(LoadingActivity.class);
        on(BaseActivity.class);
        // The first request covers location and storage together. A denial with "ask again" shows
        // the location denial text and stores true.
        answer(false, true); // location and storage
        assertTrue(app.screen(), app.screen().contains(context.getString(R.string.location_permission_denied)));
        assertTrue(Paper.book().read("location_permission_denied"));
        answer(true, false); // camera
        assertFalse(Paper.book().read("camera_permission_denied"));
        answer(false, true); // storage
        assertTrue(Paper.book().read("write_permission_denied"));

        // Camera access is taken back at system level, so the relaunched main screen asks for it
        // again.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.CAMERA);
        app.start(LoadingActivity.class);
        app.settleUntil("the main screen again", () -> app.current instanceof BaseActivity && app.current != first);
        answer(true, false);
        assertFalse(EICApp.locationPermissionDenied);
        // Granting location this time is followed by BeaconRangingService in the record of stopped
        // services.
        assertEquals(BeaconRangingService.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService().getComponent().getClassName());
        answer(false, true); // camera; storage was granted with the location
        assertTrue(EICApp.cameraPermissionDenied);
        // Storage was granted together with location, so its stored denial is now false.
        assertFalse(Paper.book().read("write_permission_denied"));
    }

    @Test
    public void loadingChainErrorsEndTheLoading() {
        // With the seeded store's id changed, the loading chain fails: the network error toast
        // shows and the loading screen finishes.
        State.data().getAsJsonObject("portal").getAsJsonArray("stores").get(0).getAsJsonObject().addProperty("id", "9");
        app.start(LoadingActivity.class);
        app.toast(context.getString(R.string.network_error));
        assertTrue(app.current.isFinishing());

        State.data().getAsJsonArray("apps").get(0).getAsJsonObject().addProperty("id", 9);
        // Drops the builder kept from the first start, so the second start fetches the app again
        // and meets the changed app id, whose error toast begins with 404.
        AppBuilder.destroy();
        app.start(LoadingActivity.class);
        app.settleUntil("the builder's error", () -> ShadowToast.getTextOfLatestToast().startsWith("404"));
        assertTrue(app.current.isFinishing());
    }

    @Test
    public void switchedAppIsRestoredWithItsStoredEndpoints() {
        app.loggedIn();
        // Stored ids and endpoints make it look as if another app was chosen earlier; loading must
        // take its hosts from storage rather than the defaults.
        Paper.book().write("old_store_id", 1);
        Paper.book().write("store_id", 1);
        Paper.book().write("app_id", 1);
        for (String service : new String[]{"endpoint", "endpoint_v2", "endpoint_app", "endpoint_oauth", "endpoint_om"}) {
            // endpoint and endpoint_v2 map to the portal host. For the others, substring(9) drops
            // "endpoint_", giving app, om, and "oauth", which becomes "oauth2".
            String host = service.equals("endpoint") || service.equals("endpoint_v2") ? "portal" : service.substring(9).replace("oauth", "oauth2");
            Paper.book().write(service, "https://" + host + ".pharmacyclient.example/");
        }
        app.start(LoadingActivity.class);

        on(BaseActivity.class);
        app.settleUntil("the user control", () -> server.received("GET portal.pharmacyclient.example/api/v1/users/1/1/control -> 200").size() == 1);
        assertEquals(1, server.received("GET portal.pharmacyclient.example/stores/1 -> 200").size());
        // Nothing may reach the default hosts once the stored ones are in use.
        assertTrue(server.received("vendor.example/").isEmpty());
    }

    @Test
    public void loginAndPasswordMailErrorStatusesSayNetworkError() {
        app.start(LoadingActivity.class);
        on(LoginActivity.class);
        // Fails every path under /api/v1/users/, which covers both the login and the password mail
        // requests.
        server.server.fail("/api/v1/users/", 500);
        fill(R.id.et_login_email, "mario.rossi@example.com");
        fill(R.id.et_login_password, "password1");
        app.click(context.getString(R.string.lbl_login));
        app.toast(context.getString(R.string.network_error));
        // The login button is enabled again after the failure, so the user can retry.
        assertTrue(app.current.findViewById(R.id.btn_login).isEnabled());
        // Cleared so the second toast check cannot pass on the login's toast.
        ShadowToast.reset();
        app.click(context.getString(R.string.lbl_recover_password));
        app.toast(context.getString(R.string.network_error));
    }

    @Test
    public void subscribeErrorStatusSaysSoAndKeepsTheForm() {
        app.start(LoadingActivity.class);
        on(LoginActivity.class);
        app.start(SubscribeActivity.class);
        // A subscribe failure shows page_error, not network_error, and leaves the form open for
        // another try.
        server.server.fail("/subscribe", 500);
        app.click("Accetto il trattamento dei dati personali");
        fill(R.id.et_subscribe_name, "Anna");
        fill(R.id.et_subscribe_email, "anna@example.com");
        app.click(context.getString(R.string.lbl_subscribe));
        app.toast(context.getString(R.string.page_error));
        assertTrue(app.current instanceof SubscribeActivity && !app.current.isFinishing());
    }

    @Test
    public void welcomeStoreErrorStatusSaysSoAndCloses() {
        app.start(LoadingActivity.class);
        on(LoginActivity.class);
        // The v1 API answering 500 makes the welcome screen show the network error and finish.
        server.server.fail("portal.vendor.example/api/v1/", 500);
        app.start(WelcomeActivity.class);
        app.toast(context.getString(R.string.network_error));
        assertTrue(app.current.isFinishing());
    }

    /** Settles until the app shows that screen: an answer may come later than settle's quiet time. */
    private void on(Class<?> screen) {
        app.settleUntil(screen.getSimpleName(), () -> screen.isInstance(app.current));
    }

    private EditText fill(int id, String text) {
        // Sets the text directly and returns the field, so callers can check the error set on it
        // later.
        EditText field = app.current.findViewById(id);
        field.setText(text);
        return field;
    }

    private android.content.SharedPreferences prefs() {
        // The chosen language is kept in this preferences file under the lang_storage key.
        return context.getSharedPreferences(context.getString(R.string.preference_file_key), Context.MODE_PRIVATE);
    }

    /** Answers the last permission request as the user does: grant, or deny with or without "ask again". */
    private void answer(boolean grant, boolean askAgain) {
        ShadowActivity.PermissionsRequest request = shadowOf(app.current).getLastRequestedPermission();
        // Fails the test when the activity made no permission request to answer.
        assertNotNull(request);
        int[] results = new int[request.requestedPermissions.length];
        // Every permission in the request gets the same answer, so one call cannot grant some and
        // deny others.
        Arrays.fill(results, grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
        for (String permission : request.requestedPermissions) {
            // A grant also changes the application's permission state so later permission checks
            // agree; a denial leaves that state unchanged.
            if (grant) shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permission);
            // askAgain sets the rationale flag. A denial with false is the "never ask again" case,
            // which the welcome test expects to store nothing.
            shadowOf(context.getPackageManager()).setShouldShowRequestPermissionRationale(permission, askAgain);
        }
        // As the system answers: the result comes back to the activity that asked.
        shadowOf(app.current).internalCallDispatchActivityResult("@android:requestPermissions:", request.requestCode, Activity.RESULT_OK,
                new Intent().putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", request.requestedPermissions)
                        .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", results));
        // Settling lets the activity handle the result and make its next request before the next
        // answer call.
        app.settle();
    }
}

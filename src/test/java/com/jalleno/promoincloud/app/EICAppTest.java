/*
 * Checks that the application object Robolectric starts exposes itself as the singleton, builds
 * its four REST clients and initialises the Facebook SDK. It also checks that its static session
 * fields survive a serialize and deserialize pass through Paper's default book. Each test sets the
 * statics, calls serialize, clears or blanks them and reads them back. Since the sandbox keeps
 * statics between tests, the @After method puts them back to their defaults.
 */
package com.jalleno.promoincloud.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.facebook.FacebookSdk;
import com.google.gson.Gson;
import com.jalleno.promoincloud.domain.model.Store;

import io.paperdb.Paper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class EICAppTest {

    @Test
    public void processStartsAndItsStateRoundTripsThroughPaper() {
        EICApp app = (EICApp) RuntimeEnvironment.getApplication();
        assertSame(app, EICApp.getInstance());
        assertNotNull(EICApp.getRestClient().getBicAPI());
        assertNotNull(EICApp.getAppRestClient().getPicAPI());
        assertNotNull(EICApp.getV2RestClient().getv2API());
        assertNotNull(EICApp.getOauthRestClient());
        assertTrue(FacebookSdk.isInitialized());

        EICApp.appID = 7;
        EICApp.userName = "Mario";
        // Gson fills only id and name on the Store, and only the name is checked after the round
        // trip.
        EICApp.store = new Gson().fromJson("{\"id\":\"3\",\"name\":\"Shop\"}", Store.class);
        EICApp.beaconMap = new HashMap<>();
        EICApp.beaconMap.put("b1", 12);
        app.serialize();

        EICApp.appID = 0;
        EICApp.storeID = 0;
        EICApp.store = null;
        EICApp.beaconMap = null;
        // The key is written straight to Paper between the two calls, so the assertion on
        // cameraPermissionDenied shows that deserialize reads this key itself rather than only
        // restoring what serialize wrote.
        Paper.book().write("camera_permission_denied", true);
        app.deserialize();

        assertEquals(7, EICApp.appID);
        assertEquals(1, EICApp.storeID);
        assertEquals("Shop", EICApp.store.getName());
        assertEquals(Integer.valueOf(12), EICApp.beaconMap.get("b1"));
        assertEquals("Mario", Paper.book().read("user_name"));
        assertTrue(EICApp.cameraPermissionDenied);
    }

    @Test
    public void aSavedUserNameIsKeptByTheNextStart() {
        EICApp app = (EICApp) RuntimeEnvironment.getApplication();
        EICApp.userName = "Mario";
        app.serialize();

        EICApp.userName = ""; // as a new process starts
        // onCreate runs between serialize and deserialize here, so this test fails if starting the
        // app again overwrites the saved name with the blank one.
        app.onCreate();
        app.deserialize();
        assertEquals("Mario", EICApp.userName);
        assertEquals("Mario", Paper.book().read("user_name"));
    }

    @After
    public void restoreStatics() {
        // The sandbox keeps statics for the tests that run after this one.
        EICApp.appID = 0;
        EICApp.userName = "";
        EICApp.store = null;
        EICApp.beaconMap = new HashMap<>();
        EICApp.cameraPermissionDenied = false;
    }
}

/*
 * Exercises PlacesEngine with its background PlacesService. The engine is initialized for app 1
 * with a count of 2 stores. The test starts the service the way the system would, feeds a location
 * fix through the shadow LocationManager, and waits for the PlacesEvent or ConnectionFailedEvent
 * posted on the engine's bus. The server log shows which stores query, if any, the fix produced.
 */
package com.jalleno.places;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;

import com.jalleno.AppDriver;
import com.jalleno.ServerRule;
import com.jalleno.places.events.ConnectionFailedEvent;
import com.jalleno.places.events.PlacesEvent;
import com.jalleno.promoincloud.app.Endpoints;
import com.squareup.otto.Subscribe;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.util.ArrayList;
import java.util.List;

import stubserver.State;

@RunWith(RobolectricTestRunner.class)
public class PlacesEngineTest {

    @Rule
    public ServerRule server = new ServerRule();

    private final Listener listener = new Listener();
    private final Application app = RuntimeEnvironment.getApplication();
    private final LocationManager locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);

    public static class Listener {
        final List<Object> events = new ArrayList<>();

        @Subscribe public void on(PlacesEvent e) { events.add(e); }
        @Subscribe public void on(ConnectionFailedEvent e) { events.add(e); }
    }

    @Before
    public void setUp() {
        // The engine is initialized and subscribed before the service starts, so its first event
        // is not missed; the fine and coarse location permissions and the GPS provider are then
        // enabled for the service.
        PlacesEngine.getInstance().initialize(app, "en", 1, Endpoints.endpoint_app, Endpoints.endpoint_oauth, 2, 0);
        PlacesEngine.subscribeToPlacesEvents(listener);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
    }

    /** Starts the service PlacesEngine asks for, as the system would. */
    private ServiceController<PlacesService> startService() {
        // Under Robolectric, startService only records the intent on the shadow application and
        // creates nothing, so the loop finds the intent and builds the service by hand.
        PlacesEngine.getInstance().startBackgroundService(app);
        Intent intent;
        // Services that other SDKs start are queued first and skipped until the intent naming
        // PlacesService comes up.
        do {
            intent = shadowOf(app).getNextStartedService(); // the SDKs start services of their own
        } while (intent.getComponent() == null || !intent.getComponent().getClassName().equals(PlacesService.class.getName()));
        // create followed by startCommand (flags 0, start id 1) follows the order the system runs
        // a started service.
        return Robolectric.buildService(PlacesService.class, intent).create().startCommand(0, 1);
    }

    private <T> T await(Class<T> type) {
        return AppDriver.await(listener.events, type);
    }

    @Test
    public void postsTheStoresNearestToEachFix() {
        ServiceController<PlacesService> service = startService();
        Location brera = new Location(LocationManager.GPS_PROVIDER);
        brera.setLatitude(45.4719);
        brera.setLongitude(9.1881);
        brera.setTime(System.currentTimeMillis());
        // The simulated fix reaches the listener the service registered with the location manager.
        shadowOf(locationManager).simulateLocation(brera);

        PlacesEvent event = await(PlacesEvent.class);
        // Two places match the count 2 given at initialize, nearest first: Brera before Duomo for
        // a fix at Brera's coordinates.
        assertEquals(2, event.getPlaces().size());
        assertEquals("Jalleno Brera", event.getPlaces().get(0).getName());
        assertEquals("Clothes and accessories", event.getPlaces().get(0).getDescription());
        assertEquals("Jalleno Duomo", event.getPlaces().get(1).getName());
        assertEquals(45.4719, event.getCurrentLocation().getLatitude(), 0);
        // The query carries the fix's latitude and longitude as given and count=2, and was made
        // once.
        assertEquals(1, server.received("/places/1/stores?lang=en&latitude=45.4719&longitude=9.1881&count=2 -> 200").size());
        service.destroy();
    }

    @Test
    public void aTokenRequestRefusedIsMadeOnceAndTheStoresFailWithoutACrash() throws InterruptedException {
        // Expiring every token makes the stores call need a new one, and the token endpoint
        // refuses it with 401.
        State.data().getAsJsonObject("oauth").getAsJsonArray("tokens").forEach(t -> t.getAsJsonObject().addProperty("expires", 0));
        server.server.fail("oauth/token", 401); // e.g. the client's credentials refused
        ServiceController<PlacesService> service = startService();
        // The expected value is an empty list: handling the fix and posting the failure reports no
        // crash.
        assertEquals(List.of(), AppDriver.crashesDuring(() -> {
            Location brera = new Location(LocationManager.GPS_PROVIDER);
            brera.setTime(System.currentTimeMillis());
            shadowOf(locationManager).simulateLocation(brera);
            await(ConnectionFailedEvent.class);
        }));
        // The refused token request is made exactly once, not retried.
        assertEquals(1, server.received("oauth/token -> 401").size());
        service.destroy();
    }

    @Test
    public void withNoLocationProviderTheConnectionFails() {
        // Every provider the manager knows is turned off. The service is created and destroyed at
        // once, and its failure event still arrives with no places call made.
        for (String provider : locationManager.getAllProviders()) {
            shadowOf(locationManager).setProviderEnabled(provider, false);
        }
        startService().destroy();

        await(ConnectionFailedEvent.class);
        assertEquals(0, server.received("/places/").size());
    }
}

/*
 * Robolectric tests that drive TOKK against the ServerRule and record the events TOKK posts on its
 * Otto bus in a Listener. Each test makes a request, blocks in AppDriver.await until an event of
 * the expected type is in the list, then checks that event and the requests the rule recorded.
 */
package com.jalleno.tokk;

import static org.junit.Assert.assertEquals;


import com.jalleno.AppDriver;
import com.jalleno.ServerRule;
import com.jalleno.tokk.events.TOKKDeviceNotFoundEvent;
import com.jalleno.tokk.events.TOKKNetworkErrorEvent;
import com.jalleno.tokk.events.TOKKUserWearablesEvent;
import com.jalleno.tokk.events.TOKKWearActivatedEvent;
import com.jalleno.tokk.model.UserWearablesResponse;
import com.squareup.otto.Subscribe;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TOKKTest {

    @Rule
    public ServerRule server = new ServerRule();

    private final Listener listener = new Listener();

    public static class Listener {
        final List<Object> events = new ArrayList<>();

        @Subscribe public void on(TOKKUserWearablesEvent e) { events.add(e); }
        @Subscribe public void on(TOKKWearActivatedEvent e) { events.add(e); }
        @Subscribe public void on(TOKKDeviceNotFoundEvent e) { events.add(e); }
        @Subscribe public void on(TOKKNetworkErrorEvent e) { events.add(e); }
    }

    @Before
    public void setUp() {
        TOKK.init();
        TOKK.getBus().register(listener);
    }

    private <T> T await(Class<T> type) {
        return AppDriver.await(listener.events, type);
    }

    /**
     * Joins each wearable as id=budget with a space after it and trims the last space, so two
     * wearables give "TK-1001=25.00 TK-1002=12.50".
     */
    private static String codes(TOKKUserWearablesEvent event) {
        StringBuilder codes = new StringBuilder();
        for (UserWearablesResponse w : event.getList()) codes.append(w.id_wear).append('=').append(w.budget).append(' ');
        return codes.toString().trim();
    }

    @Test
    public void listsTheUsersWearablesAndActivatesOneByItsCode() {
        TOKK.getInstance().requestWearables(1, 1);
        assertEquals("TK-1001=25.00 TK-1002=12.50", codes(await(TOKKUserWearablesEvent.class)));

        TOKK.getInstance().activateWearable("TK-2001", 1, 1);
        await(TOKKWearActivatedEvent.class);
        // Clearing removes the first list event from the list that await searches, so the next
        // await can only match the list sent after the activation.
        listener.events.clear();
        TOKK.getInstance().requestWearables(1, 1);

        assertEquals("TK-1001=25.00 TK-1002=12.50 TK-2001=10.00", codes(await(TOKKUserWearablesEvent.class)));
        // Exactly one activation request is expected, and its answer is 200.
        assertEquals(1, server.received("POST service.example/new_tokk/activate_wearable.php -> 200").size());
    }

    @Test
    public void anUnknownCodeIsReportedAsNotFound() {
        TOKK.getInstance().activateWearable("TK-9999", 1, 1);

        // Activating a code the server does not know gets a 404, and TOKK reports it as a
        // device-not-found event.
        await(TOKKDeviceNotFoundEvent.class);
        assertEquals(1, server.received("POST service.example/new_tokk/activate_wearable.php -> 404").size());
    }
}

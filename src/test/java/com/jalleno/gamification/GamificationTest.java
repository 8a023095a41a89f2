package com.jalleno.gamification;

import static org.junit.Assert.assertEquals;


import com.jalleno.AppDriver;
import com.jalleno.ServerRule;
import com.jalleno.gamification.event.ActionResponseEvent;
import com.jalleno.gamification.event.RegisterPlayerEvent;
import com.jalleno.gamification.model.ActionResponse;
import com.squareup.otto.Subscribe;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GamificationTest {

    @Rule
    public ServerRule server = new ServerRule();

    private final Listener listener = new Listener();

    public static class Listener {
        final List<Object> events = new ArrayList<>();

        @Subscribe public void on(RegisterPlayerEvent e) { events.add(e); }
        @Subscribe public void on(ActionResponseEvent e) { events.add(e); }
    }

    private <T> T await(Class<T> type) {
        return AppDriver.await(listener.events, type);
    }

    @Test
    public void registersAPlayerAndFiresARule() {
        Gamification.getBus().register(listener);
        try {
            Gamification.getInstance().registerPlayer("Mario Rossi", "mario.rossi@example.com", "password1");
            assertEquals("mario-rossi", await(RegisterPlayerEvent.class).getUsername());

            Gamification.getInstance().fireAction("purchase");
            ActionResponse fired = await(ActionResponseEvent.class).getActionResponse();
            assertEquals(50, fired.gainedPoints.BASE);
            assertEquals(Arrays.asList("Bronzo", "Argento"), fired.gainedLevel);
            assertEquals(1, server.received("POST gamification.example/players -> 200").size());
            assertEquals(1, server.received("POST gamification.example/players/demo-player/actions/purchase -> 200").size());
        } finally {
            Gamification.getBus().unregister(listener);
        }
    }
}

/*
 * Starts the logged-in app up to its main screen, registers a player, fires one rule action, and
 * checks the dialogs that follow and the points the server stored. Gamification keeps its instance
 * and bus in statics, so newProcess nulls both before each test.
 */
package com.jalleno.gamification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonArray;
import com.jalleno.AppDriver;
import com.jalleno.ServerRule;
import com.jalleno.promoincloud.app.BaseActivity;
import com.jalleno.promoincloud.ui.activity.LoadingActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;

import stubserver.State;

@RunWith(RobolectricTestRunner.class)
public class GamificationTest {

    @Rule
    public ServerRule server = new ServerRule();

    private final AppDriver app = new AppDriver();

    /** A new process: a sandbox keeps its statics, and the main screens of earlier tests stay on the gamification bus. */
    @Before
    public void newProcess() throws ReflectiveOperationException {
        // Both fields are set to null through reflection. Dropping the bus also drops the
        // subscribers that main screens of earlier tests left on it.
        for (String name : new String[]{"sInstance", "sBus"}) {
            Field field = Gamification.class.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, null);
        }
    }

    @Test
    public void registeredPlayerFiresARuleAndTheMainScreenShowsThePointsThenTheNewLevel() {
        app.loggedIn().start(LoadingActivity.class);
        app.settleUntil("the main screen", () -> app.current instanceof BaseActivity);
        Gamification.getInstance().registerPlayer("Mario Rossi", "mario.rossi@example.com", "password1");
        // Registration runs asynchronously: the test waits for the one POST answered 200, then
        // settles so the app finishes handling the reply.
        app.settleUntil("the registration", () -> server.received("POST gamification.example/players -> 200").size() == 1);
        app.settle();

        Gamification.getInstance().fireAction("purchase");
        // The points dialog comes first. Only after OK is pressed does the level dialog appear.
        app.settleUntil("the points popup", () -> app.screen().contains("[dialog]\nCongratulazioni!\nHai guadagnato 50 punti!"));
        app.click("OK");
        assertTrue(app.screen(), app.screen().contains("[dialog]\nNuovo livello!\nArgento"));
        JsonArray players = State.data().getAsJsonObject("gamification").getAsJsonArray("players");
        // The server's player record, keyed by the username derived from the registered name, now
        // holds 50 points.
        assertEquals(50, State.find(players, "username", "mario-rossi").get("points").getAsInt());
        assertEquals(1, server.received("POST gamification.example/players/mario-rossi/actions/purchase -> 200").size());
    }
}

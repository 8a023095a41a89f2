/*
 * Drives the AppBuilder singleton against the server through its request methods. Every event it
 * posts on its Otto bus is collected in one Listener list, and the test picks events out of that
 * list by type with AppDriver.await. Each test re-initializes the builder for an app id and clears
 * its cached answers, so requests really reach the server. ServerRule's log then shows which calls
 * were made and with what status. The tests cover parsing of every content part, an unknown app,
 * kept answers with token refresh and retry, and a refused token request.
 */
package com.jalleno.builder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;


import com.google.gson.JsonElement;
import com.jalleno.AppDriver;
import com.jalleno.ServerRule;
import com.jalleno.builder.events.CategoriesEvent;
import com.jalleno.builder.events.FooterButtonsEvent;
import com.jalleno.builder.events.HomeButtonsEvent;
import com.jalleno.builder.events.NavDrawerButtonsEvent;
import com.jalleno.builder.events.NetworkErrorEvent;
import com.jalleno.builder.events.QRCodeSliderEvent;
import com.jalleno.builder.events.SettingsEvent;
import com.jalleno.builder.events.SliderEvent;
import com.jalleno.builder.events.WelcomeEvent;
import com.jalleno.promoincloud.app.Endpoints;
import com.squareup.otto.Subscribe;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stubserver.State;

@RunWith(RobolectricTestRunner.class)
public class AppBuilderTest {

    @Rule
    public ServerRule server = new ServerRule();

    private final Listener listener = new Listener();

    public static class Listener {
        final List<Object> events = new ArrayList<>();

        @Subscribe public void on(SettingsEvent e) { events.add(e); }
        @Subscribe public void on(CategoriesEvent e) { events.add(e); }
        @Subscribe public void on(HomeButtonsEvent e) { events.add(e); }
        @Subscribe public void on(NavDrawerButtonsEvent e) { events.add(e); }
        @Subscribe public void on(FooterButtonsEvent e) { events.add(e); }
        @Subscribe public void on(SliderEvent e) { events.add(e); }
        @Subscribe public void on(QRCodeSliderEvent e) { events.add(e); }
        @Subscribe public void on(WelcomeEvent e) { events.add(e); }
        @Subscribe public void on(NetworkErrorEvent e) { events.add(e); }
    }

    /**
     * The order matters. destroy and init drop whatever an earlier test left. Subscribing before
     * any request means no event is missed. invalidateCache makes the first request of the test go
     * to the server rather than being answered from kept data.
     */
    private AppBuilder start(int appId) {
        AppBuilder.destroy();
        AppBuilder.init(appId, "en", Endpoints.endpoint_app, Endpoints.endpoint_oauth);
        AppBuilder.subscribeToAppBuilder(listener);
        AppBuilder.getInstance().invalidateCache();
        return AppBuilder.getInstance();
    }

    @After
    public void tearDown() {
        // Clears the cache and the singleton so the next test in the same sandbox, which keeps
        // statics, starts from nothing.
        AppBuilder.getInstance().invalidateCache();
        AppBuilder.destroy();
    }

    private <T> T await(Class<T> type) {
        return AppDriver.await(listener.events, type);
    }

    @Test
    public void deliversEveryPartOfTheAppInTheAskedLanguage() {
        AppBuilder builder = start(1);
        // All eight requests go out before any wait. Their events may arrive in any order, and
        // each await below picks its own type out of the shared list.
        builder.requestSettings();
        builder.requestCategories("en");
        builder.requestHomeButtons("en");
        builder.requestNavDrawerItems("en");
        builder.requestFooterButtons("en");
        builder.requestSlider();
        builder.requestQRCodeSlider();
        builder.requestWelcome("en");

        assertEquals("#1e88e5", await(SettingsEvent.class).getBuilderSettings().primary_color);
        assertEquals(Arrays.asList("appbc", "appml", "waom01", "appsl"), await(SettingsEvent.class).getBuilderSettings().modules);
        assertEquals("Ristoranti", await(CategoriesEvent.class).getCategories().get(1).name);
        assertEquals("Catalog", await(HomeButtonsEvent.class).getBuilderButtons().get(0).text);
        assertEquals(10, await(HomeButtonsEvent.class).getBuilderButtons().size());
        assertEquals(14, await(NavDrawerButtonsEvent.class).getBuilderButtons().size());
        assertEquals(Arrays.asList("+390212345678"), await(NavDrawerButtonsEvent.class).getBuilderButtons().get(6).action_params);
        assertEquals(4, await(FooterButtonsEvent.class).getBuilderButtons().size());
        assertEquals("https://app.vendor.example/img/slide_1.png", await(SliderEvent.class).getBuilderSlider().get(0).image);
        assertEquals(2, await(QRCodeSliderEvent.class).getQRCodeBuilderSlider().size());
        assertEquals("Welcome to our shop!", await(WelcomeEvent.class).getBuilderWelcome().text);
        // The home buttons were fetched with exactly one call, answered 200.
        assertEquals(1, server.received("builder/1/buttons/home?lang=en -> 200").size());
    }

    @Test
    public void anUnknownAppGetsANetworkError() {
        start(99).requestHomeButtons("en");

        // For an app id the server does not know, the error message starts with the HTTP status
        // 404.
        assertTrue(await(NetworkErrorEvent.class).getMessage().startsWith("404"));
        assertEquals(1, server.received("builder/99/buttons/home?lang=en -> 404").size());
    }

    @Test
    public void answersAreKeptAndAnExpiredTokenIsRefreshedAndTheCallRetried() {
        AppBuilder builder = start(1);
        builder.requestSettings();
        // The first call goes out without a valid token and is answered 401, then retried after a
        // token request and answered 200.
        await(SettingsEvent.class);
        listener.events.clear();
        builder.requestSettings();
        // The second request is served from kept data: the server log still holds only the two
        // lines of the first fetch.
        await(SettingsEvent.class);
        assertEquals(Arrays.asList("GET app.vendor.example/builder/1/settings -> 401",
                "GET app.vendor.example/builder/1/settings -> 200"), server.received("builder/1/settings"));

        // Setting every stored token's expires to 0 on the server expires them. invalidateCache
        // then forces a new call that must present a token.
        for (JsonElement token : State.data().getAsJsonObject("oauth").getAsJsonArray("tokens")) {
            token.getAsJsonObject().addProperty("expires", 0);
        }
        builder.invalidateCache();
        listener.events.clear();
        builder.requestSettings();

        assertEquals(1, await(SettingsEvent.class).getBuilderSettings().manager_id);
        assertEquals(4, server.received("builder/1/settings").size());
        assertEquals("GET app.vendor.example/builder/1/settings -> 401", server.received("builder/1/settings").get(2));
        assertEquals("GET app.vendor.example/builder/1/settings -> 200", server.received("builder/1/settings").get(3));
        assertEquals(2, server.received("oauth/token -> 200").size());
    }

    @Test
    public void aTokenRequestRefusedLeavesTheCallWithItsOwn401() {
        AppBuilder builder = start(1);
        for (JsonElement token : State.data().getAsJsonObject("oauth").getAsJsonArray("tokens")) {
            token.getAsJsonObject().addProperty("expires", 0);
        }
        // With the tokens expired, the token endpoint is made to answer 500, so no refresh can
        // succeed.
        server.server.fail("oauth/token", 500);
        builder.requestSettings();

        // The caller sees the call's own 401, not the token endpoint's 500. The message is also
        // passed as the assertion text so a failure shows it.
        assertTrue(await(NetworkErrorEvent.class).getMessage(), await(NetworkErrorEvent.class).getMessage().startsWith("401"));
    }
}

/*
 * Starts the logged-in app up to its main screen and sends one event, one exception and one screen
 * view through BaseActivity's tracking methods. The hits are read back from the GoogleAnalytics
 * log tag that ShadowLog captures. The test checks there are exactly three, in call order, each
 * carrying the tracker id plus the hit type and the field of its call.
 */
package com.jalleno.promoincloud.analytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.jalleno.AppDriver;
import com.jalleno.ServerRule;
import com.jalleno.promoincloud.app.BaseActivity;
import com.jalleno.promoincloud.ui.activity.LoadingActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.List;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsTest {

    @Rule
    public ServerRule server = new ServerRule();

    @Test
    public void mainScreenStartsTheAppsTrackerAndSendsItsHits() {
        AppDriver app = new AppDriver();
        app.loggedIn().start(LoadingActivity.class);
        app.settleUntil("the main screen", () -> app.current instanceof BaseActivity);
        BaseActivity main = (BaseActivity) app.current;
        main.trackEvent("cart", "add", "item 1");
        main.trackException(new IllegalStateException("no store"));
        main.trackScreenView("Home");

        // Each logged message is one hit's parameter string, in the order the hits were sent.
        List<String> hits = ShadowLog.getLogsForTag("GoogleAnalytics").stream().map(log -> log.msg).collect(Collectors.toList());
        assertEquals(3, hits.size());
        for (String hit : hits) assertTrue(hit, hit.contains("&tid=UA-000000-1"));
        // The event hit carries t=event and ea, its action, "add".
        assertTrue(hits.get(0), hits.get(0).contains("&t=event") && hits.get(0).contains("&ea=add"));
        assertTrue(hits.get(1), hits.get(1).contains("&t=exception") && hits.get(1).contains("IllegalStateException"));
        // The screen view hit carries cd, its screen name, "Home".
        assertTrue(hits.get(2), hits.get(2).contains("&t=screenview") && hits.get(2).contains("&cd=Home"));
    }
}

/*
 * Robolectric tests for App. init2 must read the "settings" preferences and config into static
 * fields, and a base_url preference must override the default on the next init2. The install id
 * must survive a second init2. reportView must raise the StandIn server's view count for an id.
 */
package com.rendavo.util;

import android.content.Context;

import com.rendavo.StandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class AppTest {

    @Test
    public void init2ReadsSettingsAndConfigAndKeepsInstallId() {
        Context context = RuntimeEnvironment.getApplication();
        App.init2(context);
        assertEquals("http://localhost:8080/text/", App.baseUrl);
        // Keep the first install id so it can be compared after re-initialising.
        String bit = App.instanceId;
        assertFalse(bit.isEmpty());
        assertEquals(App.AdState.ON, App.interstitialAdState);     // show_ad
        assertEquals(App.AdState.ON, App.breakAdState);            // show_ad_break
        assertEquals(App.AdState.ON, App.downloadsEnabled);        // disable_dl false: buttons show
        assertTrue(App.castOk && App.showFeed && App.initialized);

        // commit() writes synchronously, so the following init2 reads the new base_url.
        context.getSharedPreferences("settings", Context.MODE_PRIVATE).edit()
                .putString("base_url", "http://example.org/text/").commit();
        App.init2(context);
        assertEquals("http://example.org/text/", App.baseUrl);
        assertEquals(bit, App.instanceId);
    }

    @Test
    public void reportViewCountsAView() throws Exception {
        StandIn.start();
        App.init2(RuntimeEnvironment.getApplication());
        // The server is shared by the tests, so the count is checked relative to its value before
        // the call.
        int before = StandIn.server.views("7");
        App.reportView("7");
        // The test polls the server until the count rises instead of assuming the view was
        // recorded when reportView returned.
        StandIn.await(() -> StandIn.server.views("7") == before + 1);
        assertEquals(before + 1, StandIn.server.views("7"));
    }
}

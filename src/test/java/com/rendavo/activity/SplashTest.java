/*
 * Checks that Splash initializes App during setup and, two seconds after it starts, opens
 * MainActivity and finishes; the StandIn server is started first, and Robolectric's main looper
 * clock is stepped to either side of the two-second mark.
 */
package com.rendavo.activity;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;

import com.rendavo.StandIn;
import com.rendavo.util.App;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SplashTest {

    @Test
    public void opensMainActivityAfterTwoSecondsAndFinishes() throws Exception {
        StandIn.start();
        // t0 is read before setup so the time animation frames take during setup can be subtracted
        // below.
        long t0 = SystemClock.uptimeMillis();
        Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
        assertTrue(App.initialized);

        // the pulsing animation's frames already move the clock during setup
        long elapsed = SystemClock.uptimeMillis() - t0;
        // Brings the total to 1900 ms after start, 100 ms short of two seconds, when nothing may
        // have started yet.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1900 - elapsed));
        assertNull(shadowOf(splash).getNextStartedActivity());
        assertFalse(splash.isFinishing());

        // 200 ms more reaches 2100 ms, past the two-second mark.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }
}

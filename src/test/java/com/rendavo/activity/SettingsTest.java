/*
 * Checks that the Settings screen's two switches start from the values stored through
 * com.rendavo.util.Settings, write each click back to that store and update the static App fields
 * at once, and that App.init2 later reads the same stored values. App fields are set before each
 * click so its change is observable, and are reset after the test.
 */
package com.rendavo.activity;

import androidx.appcompat.widget.SwitchCompat;

import com.rendavo.R;
import com.rendavo.util.App;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /**
     * App.autoplay and App.feedSound are static, so they are put back for whatever runs next.
     */
    @After
    public void reset() {
        App.autoplay = false;
        App.feedSound = App.AdState.OFF;
    }

    @Test
    public void switchesShowStoredValuesPersistAndUpdateApp() {
        // Values are stored before the activity is built, so the switches' initial states can only
        // come from storage.
        com.rendavo.util.Settings stored = new com.rendavo.util.Settings(RuntimeEnvironment.getApplication());
        stored.setAutoplay(true);
        stored.setMuted(false);
        Settings screen = Robolectric.buildActivity(Settings.class).setup().get();
        SwitchCompat autoplay = screen.findViewById(R.id.autoplay_switch);
        SwitchCompat mute = screen.findViewById(R.id.mute_autoplay);
        assertTrue(autoplay.isChecked());
        assertFalse(mute.isChecked());

        // Set to ON first so the click's move to OFF is observable.
        App.feedSound = App.AdState.ON;
        mute.performClick();
        assertTrue(stored.isMuted());
        assertEquals(App.AdState.OFF, App.feedSound);  // the feeds play muted on OFF
        mute.performClick();
        assertFalse(stored.isMuted());
        assertEquals(App.AdState.ON, App.feedSound);

        App.autoplay = true;
        autoplay.performClick();
        assertFalse(stored.isAutoplay());
        assertFalse(App.autoplay);

        // what the screen stored is what App reads at the next start
        mute.performClick();
        App.autoplay = true;
        App.feedSound = App.AdState.ON;
        App.init2(RuntimeEnvironment.getApplication());
        assertFalse(App.autoplay);
        assertEquals(App.AdState.OFF, App.feedSound);
    }
}

/*
 * Shows two switches, autoplay and muted autoplay, that mirror values stored through the util
 * Settings helper. Each switch is set from the stored value before its listener is attached, so
 * the initial setChecked does not write back. Each toggle then updates both the stored preference
 * and a static field on App, so code reading App sees the change without reloading preferences.
 */
package com.rendavo.activity;

import android.os.Bundle;
import android.widget.CompoundButton;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;

import com.rendavo.R;
import com.rendavo.util.App;

public class Settings extends AppCompatActivity {

    /**
     * Fully qualified because this activity's own class name is Settings.
     */
    private com.rendavo.util.Settings preferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setTheme(R.style.AppTheme_Others);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);

        setTitle(R.string.setting);

        preferences = new com.rendavo.util.Settings(Settings.this);

        SwitchCompat autoplaySwitch = (SwitchCompat)findViewById(R.id.autoplay_switch);

        if (preferences.isAutoplay()) {
            autoplaySwitch.setChecked(true);
        }else{
            autoplaySwitch.setChecked(false);
        }
        autoplaySwitch.setOnCheckedChangeListener(new SwitchCompat.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // Persists the value and also updates App.autoplay, because code reading
                // App.autoplay does not read the preference again.
                preferences.setAutoplay(b);
                App.autoplay = b;
            }
        });

        SwitchCompat muteAutoplay = (SwitchCompat)findViewById(R.id.mute_autoplay);

        if(preferences.isMuted()) {
            muteAutoplay.setChecked(true);
        }else{
            muteAutoplay.setChecked(false);
        }

        muteAutoplay.setOnCheckedChangeListener(new SwitchCompat.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                preferences.setMuted(b);
                // The mapping is inverted: muted true sets feedSound to OFF, and unmuted sets it
                // to ON.
                App.feedSound = b?App.AdState.OFF:App.AdState.ON;
            }
        });
    }
}

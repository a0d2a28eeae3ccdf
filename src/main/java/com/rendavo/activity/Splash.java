/*
 * Launch screen that calls App.init2, animates the logo and opens MainActivity after a fixed
 * delay. The logo fades in while an ObjectAnimator scales it without end. onCreate posts
 * openMainRunnable on the handler, and onDestroy removes that same runnable, so the handler and
 * runnable fields are shared between the two callbacks.
 */
package com.rendavo.activity;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.rendavo.R;
import com.rendavo.util.App;

public class Splash extends AppCompatActivity {
    private Handler handler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setTheme(R.style.AppTheme);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        handler = new Handler();
        // Runs app initialisation here, on the launch screen, before MainActivity starts.
        App.init2(this);

        ImageView logoImageView = (ImageView) findViewById(R.id.logo);
        Animation animation = AnimationUtils.loadAnimation(this, R.anim.fade_in);
        logoImageView.setAnimation(animation);
        // With a single value, each animator runs from the view's current scale, 1.0 by default,
        // to 1.2.
        @SuppressLint("ObjectAnimatorBinding") PropertyValuesHolder pvhX = PropertyValuesHolder.ofFloat("scaleX", 1.2f);
        PropertyValuesHolder pvhY = PropertyValuesHolder.ofFloat("scaleY", 1.2f);
        ObjectAnimator anim = ObjectAnimator.ofPropertyValuesHolder(logoImageView, pvhX, pvhY);
        // 610 ms each way with REVERSE and INFINITE repeats, so the logo pulses between 1.0 and
        // 1.2 until the activity goes away.
        anim.setDuration(610);
        anim.setRepeatCount(ObjectAnimator.INFINITE);
        anim.setRepeatMode(ObjectAnimator.REVERSE);
        anim.start();

        // MainActivity opens 2000 ms after creation, whatever the animation state, unless the
        // splash is destroyed first.
        handler.postDelayed(openMainRunnable, 2000);

    }

    /**
     * Kept as a field so that onDestroy can pass this exact instance to removeCallbacks.
     */
    final Runnable openMainRunnable = new Runnable() {
        public void run() {
            Intent intent = new Intent(Splash.this, MainActivity.class);
            Splash.this.startActivity(intent);
            // Finishing the splash takes it off the back stack, so pressing back in MainActivity
            // does not return here.
            Splash.this.finish();
        }
    };

    @Override
    protected void onDestroy() {
        // Must come before super.onDestroy so the posted runnable is removed while the handler is
        // still in use.
        handler.removeCallbacks(openMainRunnable);
        super.onDestroy();
    }
}

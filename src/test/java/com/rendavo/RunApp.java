/*
 * Runs the app's start path in the Robolectric JVM. It starts the API server through StandIn,
 * builds Splash, advances time, then builds MainActivity from the intent Splash started. Once the
 * feed and now-playing lists have loaded, it prints their visible rows and renders the whole
 * window to a PNG file.
 */
package com.rendavo;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.rendavo.activity.MainActivity;
import com.rendavo.activity.Splash;

import app.lists.VideoFeedAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/** The start command (see README): runs the app from Splash against the API stand-in. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class RunApp {

    @Test
    public void run() throws Exception {
        System.out.println("API stand-in at " + StandIn.start().baseUrl());
        Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
        // Advances the main looper by two seconds, so anything Splash posts with a delay runs
        // before its started intent is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Intent next = shadowOf(splash).getNextStartedActivity();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        RecyclerView feed = main.findViewById(R.id.shimmer_recycler_view);
        RecyclerView nowPlaying = main.findViewById(R.id.now_playing_recycler);
        StandIn.await(() -> feed.getAdapter() instanceof VideoFeedAdapter && feed.getAdapter().getItemCount() > 0
                && nowPlaying.getAdapter() != null && nowPlaying.getAdapter().getItemCount() > 0);
        View screen = main.getWindow().getDecorView();
        System.out.println("Now playing:");
        print(nowPlaying, R.id.now_playing_category);
        System.out.println("Newest videos:");
        print(feed, R.id.title);
        // 1080 by 1920 pixels is the configured 360dp by 640dp screen at xxhdpi, three pixels per
        // dp.
        Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        // Drawing real pixels works because the class runs in native graphics mode.
        screen.draw(new Canvas(bitmap));
        // The path is relative to the working directory, so a target folder must exist there.
        try (FileOutputStream out = new FileOutputStream("target/main-screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen saved to target/main-screen.png");
    }

    /**
     * Prints only the children that are laid out, not every item in the adapter.
     */
    static void print(ViewGroup list, int textId) {
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView text = list.getChildAt(i).findViewById(textId);
            System.out.println("  " + text.getText());
        }
    }
}

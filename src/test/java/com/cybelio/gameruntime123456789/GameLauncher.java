package com.cybelio.gameruntime123456789;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.app.gamemaker.GameSurfaceView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;

/**
 * Starts the app the way Android does, under Robolectric, and echoes logcat to stdout. It is the
 * host's part only and asserts nothing: `mvn -q test -Dtest=GameLauncher`. The system property
 * game.qualifiers (for example zh-rCN) sets the device configuration, game.seconds how long the
 * app runs (default 10), game.tap=true taps the splash logo. Activities the app starts are printed.
 */
@RunWith(RobolectricTestRunner.class)
public class GameLauncher {

    @Test
    public void run() throws Exception {
        // Every log line, engine calls included, goes to stdout.
        ShadowLog.stream = System.out;
        String qualifiers = System.getProperty("game.qualifiers");
        if (qualifiers != null && !qualifiers.isEmpty()) {
            RuntimeEnvironment.setQualifiers(qualifiers);
        }
        // setup() runs the full lifecycle, as launching the app does.
        GameController activity = Robolectric.buildActivity(GameController.class).setup().get();
        if (Boolean.getBoolean("game.tap")) {
            // a tap on the splash logo: the bar added last, or the only image of the splash
            ViewGroup root = (ViewGroup) GameSurfaceView.getInstance().getParent();
            // The last child of the root is either the bar itself or the splash group, whose first
            // child is the logo.
            View logo = root.getChildAt(root.getChildCount() - 1);
            if (logo instanceof ViewGroup) {
                logo = ((ViewGroup) logo).getChildAt(0);
            }
            logo.performClick();
        }
        int seconds = Integer.getInteger("game.seconds", 10);
        // seconds × 10 rounds of 100 ms, so 100 rounds by default.
        for (int i = 0; i < seconds * 10; i++) {
            // the loader and render threads run in real time, the main looper in looper time
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Intent started;
            // All intents started in this round are drained, so none is missed.
            while ((started = shadowOf(activity).getNextStartedActivity()) != null) {
                System.out.println("started: " + started.getAction() + " " + started.getData());
            }
        }
    }
}

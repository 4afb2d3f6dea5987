package com.app.gamemaker;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class EngineCallsTest {

    @Test
    public void openUrlOpensTheLinkWithHttpsWhenItHasNoScheme() throws Exception {
        ShadowActivity activity = shadowOf(Engine.start());

        MainController.openURL("example.org/x");
        // The test drains the main looper before reading the started activity, because it expects
        // the start to be posted there.
        shadowOf(Looper.getMainLooper()).idle();
        Intent intent = activity.getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(Uri.parse("https://example.org/x"), intent.getData());

        // A link that already has a scheme is kept unchanged, so "http" is not upgraded to
        // "https".
        MainController.openURL("http://example.org/y");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Uri.parse("http://example.org/y"), activity.getNextStartedActivity().getData());
    }
}

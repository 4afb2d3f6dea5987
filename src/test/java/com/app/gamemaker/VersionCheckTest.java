/*
 * Checks what a tap on the splash logo does. The app fetches a version file from a local
 * GameServer, whose URL it takes from the gamemaker.serverUrl system property, and opens the
 * download link listed for the device language. serve rewrites the file the server returns, so
 * each tap sees the latest text. A reply cut short, a non-numeric reply or a missing file must
 * start no activity.
 */
package com.app.gamemaker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.cybelio.gameruntime123456789.GameController;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import server.GameServer;

@RunWith(RobolectricTestRunner.class)
public class VersionCheckTest {

    @Rule
    public TemporaryFolder serverFolder = new TemporaryFolder();

    private static final String VERSION = "1\n2\n-\n2\n-\n"
            + "en\n1\nNew levels\nhttps://example.org/download/en\n-\n"
            + "cn\n0\nhttps://example.org/download/cn\n-\n";

    private File versionFile;

    private void serve(String text) throws Exception {
        Files.write(versionFile.toPath(), text.getBytes(StandardCharsets.UTF_8));
    }

    @Test
    public void tapOnTheLogoOpensTheDownloadUrlOfTheLanguage() throws Exception {
        versionFile = new File(serverFolder.newFolder("store"), "version.txt");
        // Port 0 is passed, and the port actually used is read back from getPort to build the URL.
        GameServer server = new GameServer(0, serverFolder.getRoot().toPath());
        // The property is set before Engine.start and is not cleared afterwards.
        System.setProperty("gamemaker.serverUrl", "http://127.0.0.1:" + server.getPort() + "/gamemaker/MainEntry");
        try {
            GameController activity = Engine.start();
            ShadowActivity shadow = shadowOf(activity);
            ViewGroup splash = (ViewGroup) ((ViewGroup) GameSurfaceView.getInstance().getParent()).getChildAt(1);
            ImageView logo = (ImageView) splash.getChildAt(0);

            serve(VERSION);
            logo.performClick();
            // The request runs off the main thread, so the test polls until an activity has been
            // started.
            Engine.runUntil(() -> shadow.peekNextStartedActivity() != null);
            Intent intent = shadow.getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, intent.getAction());
            assertEquals(Uri.parse("https://example.org/download/en"), intent.getData());

            // With the Chinese (China) qualifiers, the same tap must choose the cn link.
            RuntimeEnvironment.setQualifiers("zh-rCN");
            logo.performClick();
            Engine.runUntil(() -> shadow.peekNextStartedActivity() != null);
            assertEquals(Uri.parse("https://example.org/download/cn"), shadow.getNextStartedActivity().getData());
            RuntimeEnvironment.setQualifiers("en-rUS");

            // a short reply, a reply that is not numeric and a missing file start nothing
            for (String reply : new String[] {"1\n2\n-\n2\n-\nen\n1\n", "1\nnew\n", null}) {
                if (reply == null) {
                    versionFile.delete();
                } else {
                    serve(reply);
                }
                logo.performClick();
                // There is no event to wait for when nothing should start, so the test sleeps a
                // fixed second and then drains the looper.
                Thread.sleep(1000);
                shadowOf(Looper.getMainLooper()).idle();
                assertNull(shadow.peekNextStartedActivity());
            }
        } finally {
            // The server is stopped in finally, so it shuts down even when an assertion fails.
            server.stop();
        }
    }
}

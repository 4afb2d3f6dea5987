package com.app.gamemaker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.drawable.BitmapDrawable;
import android.opengl.EGL14;
import android.os.Looper;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;

import com.cybelio.gameruntime123456789.GameController;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void startShowsTheLogoThenLaunchesTheEngineAfterTheSplashTime() throws Exception {
        GameController activity = Engine.start();
        // The surface view's parent is the root that the splash is added to.
        ViewGroup root = (ViewGroup) GameSurfaceView.getInstance().getParent();

        assertSame(activity, MainController.activity);
        int flags = activity.getWindow().getAttributes().flags;
        assertEquals(WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                flags & (WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON));
        // dawnInit gets the root's size, the external folder, the language index (2 is English)
        // and "packageName".
        assertEquals("dawnInit " + root.getWidth() + " " + root.getHeight() + " "
                        + FileUtil.getExternalDirPath(activity) + " 2 packageName",
                Engine.calls("dawnInit").get(0));

        // Robolectric's device has no OpenGL ES 3.0: the view's warning reads in the locale
        AlertDialog warning = (AlertDialog) ShadowDialog.getShownDialogs().get(0);
        assertEquals("Warning", shadowOf(warning).getTitle());
        assertEquals("Your device does not support OpenGL ES 3.0!", shadowOf(warning).getMessage());
        assertEquals("Done", warning.getButton(DialogInterface.BUTTON_POSITIVE).getText());
        // the contexts are made for the ES 3 programs
        int[] version = new int[1];
        // Reads the client version that the EGL context was created with.
        EGL14.eglQueryContext(GameSurfaceView.getInstance().eglDisplay, GameSurfaceView.getInstance().eglContext,
                EGL14.EGL_CONTEXT_CLIENT_VERSION, version, 0);
        assertEquals(3, version[0]);

        // the splash: the logo alone, scaled to the screen width
        assertEquals(2, root.getChildCount());
        ViewGroup splash = (ViewGroup) root.getChildAt(1);
        ImageView logo = (ImageView) splash.getChildAt(0);
        // The logo bitmap is scaled to the root's width.
        assertEquals(root.getWidth(),
                ((BitmapDrawable) logo.getDrawable()).getBitmap().getWidth());
        // the placeholder logo is not the game maker's, so the digest check fails
        assertEquals(1, Engine.calls("RomSetCF").size());
        // a digest keeps its leading zero, as the expected ones are written
        assertEquals("0cc175b9c0f1b6a831c399e269772661",
                FileUtil.computeMd5(new ByteArrayInputStream("a".getBytes(StandardCharsets.UTF_8))));

        // the ROM is loaded, but the splash stays up for 3 s
        Engine.runUntil(() -> !Engine.calls("dawnLoadRom").isEmpty());
        // 0.5 s of real time plus 1.5 s of looper time is still inside the 3 s splash, so the
        // emulator has not started.
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertTrue(Engine.calls("EmulatorStart").isEmpty());
        assertEquals(2, root.getChildCount());

        Engine.runUntil(() -> !Engine.calls("EmulatorStart").isEmpty());
        // Once the splash is gone, only the surface is left.
        assertEquals(1, root.getChildCount());
        assertSame(GameSurfaceView.getInstance(), root.getChildAt(0));

        // a new activity, after a configuration change, shows the running game full screen
        Engine.controller.recreate();
        GameController again = Engine.controller.get();
        assertSame(again, MainController.activity);
        assertSame(root, ((ViewGroup) again.findViewById(android.R.id.content)).getChildAt(0));
        assertEquals(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                again.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN);
        assertEquals(1, Engine.calls("dawnInit").size());
    }
}

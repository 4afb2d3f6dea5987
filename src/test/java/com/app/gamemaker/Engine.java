package com.app.gamemaker;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.cybelio.gameruntime123456789.GameController;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Test helper: starts the app as Android does and reads what the engine stand-in was told, from
 * its logcat lines (tag "engine").
 */
final class Engine {

    /**
     * Kept so a test can pause, resume or recreate the activity that start() built.
     */
    static ActivityController<GameController> controller;

    static GameController start() {
        // setup() runs the whole lifecycle up to resumed. The return value is the instance the
        // activity stores, not controller.get().
        controller = Robolectric.buildActivity(GameController.class).setup();
        return GameController.instance;
    }

    /** The app's external folder, where it installs the game's data. */
    static File externalDir() {
        return RuntimeEnvironment.getApplication().getExternalFilesDir(null);
    }

    /** Writes rom/material/sounds/sounds.dat as the game's data holds it. */
    static void writeSoundList(String[] names, int[] flags) throws IOException {
        File dir = new File(externalDir(), "rom/material/sounds");
        dir.mkdirs();
        // The buffer is a fixed 4096 bytes, so a longer list throws BufferOverflowException. Each
        // entry is an int length, UTF-8 bytes and an int flag, all little-endian; "hit.wav" takes
        // 4 + 7 + 4 = 15 bytes.
        ByteBuffer buffer = ByteBuffer.allocate(4096).order(ByteOrder.LITTLE_ENDIAN);
        buffer.putInt(names.length);
        for (int i = 0; i < names.length; i++) {
            byte[] name = names[i].getBytes(StandardCharsets.UTF_8);
            buffer.putInt(name.length).put(name).putInt(flags[i]);
        }
        // Only the bytes written so far go to the file, not the whole 4096.
        Files.write(new File(dir, "sounds.dat").toPath(), Arrays.copyOf(buffer.array(), buffer.position()));
    }

    /** The engine's calls of the method so far, each as its log line: the name, then the arguments. */
    static List<String> calls(String method) {
        List<String> found = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("engine")) {
            // The name has to match exactly or be followed by a space, so "dawnLoadRom" does not
            // pick up another method that starts with the same letters.
            if (item.msg.equals(method) || item.msg.startsWith(method + " ")) {
                found.add(item.msg);
            }
        }
        return found;
    }

    /** Lets the main looper and the app's own threads run until the condition holds. */
    static void runUntil(BooleanSupplier condition) throws InterruptedException {
        // At most 300 rounds. Each round sleeps 50 ms of real time, for the app's threads, and
        // runs 100 ms of looper time. That is about 15 s of real time before "timed out".
        for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        assertTrue("timed out", condition.getAsBoolean());
    }
}

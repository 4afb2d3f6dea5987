/*
 * Checks the first start of a version, when no versioncode1 marker exists. The game data must be
 * unpacked under rom, .save files must be kept, and other old files in rom must be removed. The
 * zip must be deleted and the marker written before the engine is told to load. A second test
 * checks that FileUtil.unzip skips any entry whose path climbs out of the destination folder.
 */
package com.app.gamemaker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
public class InstallTest {

    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    @Test
    public void firstStartOfAVersionInstallsTheGameDataAndKeepsTheSaves() throws Exception {
        File external = Engine.externalDir();
        File rom = new File(external, "rom");
        rom.mkdirs();
        // A save and a stale file are placed before the start so that the test can tell what the
        // install keeps from what it removes.
        Files.write(new File(rom, "slot1.save").toPath(), "progress".getBytes(StandardCharsets.UTF_8));
        new File(rom, "stale.dat").createNewFile();

        Engine.start();
        // The install runs off the main thread, so the test polls until dawnLoadRom has been
        // logged.
        Engine.runUntil(() -> !Engine.calls("dawnLoadRom").isEmpty());

        assertTrue(new File(rom, "material/sounds/sounds.dat").isFile());
        assertEquals("progress", new String(Files.readAllBytes(new File(rom, "slot1.save").toPath()), StandardCharsets.UTF_8));
        assertFalse(new File(rom, "stale.dat").exists());
        // The save must end up back in rom, not left in the external folder itself.
        assertFalse(new File(external, "slot1.save").exists());
        assertFalse(new File(external, "data.zip").exists());
        assertTrue(new File(external, "versioncode1").exists());
        assertEquals(Arrays.asList("dawnAddFontName SystemUniversalFont.ttf"), Engine.calls("dawnAddFontName"));
        // The rom path is passed with a trailing slash, followed by two zero arguments.
        assertEquals("dawnLoadRom " + rom.getPath() + "/ 0 0", Engine.calls("dawnLoadRom").get(0));
        // Even though sounds.dat is installed, no sound names are read on this start.
        assertTrue(MainController.instance.soundNames.isEmpty());
    }

    @Test
    public void unzipSkipsAnEntryThatWouldLandOutsideTheFolder() throws Exception {
        File zip = temp.newFile("game.zip");
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            // "../outside.txt" resolves to the temporary root, which is one level above dest.
            for (String name : new String[] {"../outside.txt", "rom/inside.txt"}) {
                out.putNextEntry(new ZipEntry(name));
                out.write(name.getBytes(StandardCharsets.UTF_8));
                out.closeEntry();
            }
        }
        File dest = temp.newFolder("external");

        FileUtil.unzip(zip.getPath(), dest.getPath() + "/");

        assertFalse(new File(temp.getRoot(), "outside.txt").exists());
        assertTrue(new File(dest, "rom/inside.txt").isFile());
    }
}

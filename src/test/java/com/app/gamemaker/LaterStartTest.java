/*
 * Checks a start where versioncode1 already exists. Nothing is unpacked, the fonts already in the
 * external folder are still passed to dawnAddFontName, and sounds.dat is read into soundNames in
 * file order. The flags from sounds.dat are used only once soundsfolder.dat exists. The test shows
 * this by creating that file and calling MainController.loadSoundList again.
 */
package com.app.gamemaker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class LaterStartTest {

    @Test
    public void laterStartLeavesTheGameDataAndReadsItsSoundList() throws Exception {
        File external = Engine.externalDir();
        File rom = new File(external, "rom");
        rom.mkdirs();
        new File(external, "versioncode1").createNewFile();
        new File(rom, "slot1.save").createNewFile();
        new File(external, "Title.otf").createNewFile();
        // The flags 3, 5 and 7 are all different, so both whether they are read and their order
        // show in the final check.
        Engine.writeSoundList(new String[] {"music.ogg", "hit.wav", "jump.wav"}, new int[] {3, 5, 7});

        Engine.start();
        Engine.runUntil(() -> !Engine.calls("dawnLoadRom").isEmpty());

        // nothing is unpacked, the fonts are still registered
        assertTrue(new File(rom, "slot1.save").exists());
        // The absence of the font that a first-start install provides shows that no data was
        // unpacked.
        assertFalse(new File(external, "SystemUniversalFont.ttf").exists());
        assertEquals(Arrays.asList("dawnAddFontName Title.otf"), Engine.calls("dawnAddFontName"));

        // the sound list in order; its flags only with soundsfolder.dat
        assertEquals(Arrays.asList("music.ogg", "hit.wav", "jump.wav"), MainController.instance.soundNames);
        // Zeros are expected instead of 3, 5 and 7 because soundsfolder.dat does not exist yet.
        assertEquals(Arrays.asList(0, 0, 0), MainController.instance.soundFlags);
        new File(rom, "material/sounds/soundsfolder.dat").createNewFile();
        MainController.loadSoundList();
        assertEquals(Arrays.asList(3, 5, 7), MainController.instance.soundFlags);
    }
}

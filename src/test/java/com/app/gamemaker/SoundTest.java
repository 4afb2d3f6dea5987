package com.app.gamemaker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;
import android.media.SoundPool;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.State;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

@RunWith(RobolectricTestRunner.class)
public class SoundTest {

    private final List<ShadowMediaPlayer> players = new ArrayList<>();

    /** Whether the media player can read the files, or fails to set their data source. */
    private boolean playable = true;

    /**
     * Reads private fields by name, so renaming sSoundPlayers, iSoundResIndex or iSoundPool breaks
     * this helper. It returns null when no player has that index.
     */
    private static SoundPool poolOf(int index) {
        Vector<SoundPlayer> all = ReflectionHelpers.getStaticField(SoundPlayer.class, "sSoundPlayers");
        for (SoundPlayer player : all) {
            if ((int) ReflectionHelpers.getField(player, "iSoundResIndex") == index) {
                return ReflectionHelpers.getField(player, "iSoundPool");
            }
        }
        return null;
    }

    @Test
    public void theEnginePlaysMusicAndEffectsOfItsSoundList() throws Exception {
        // a game whose data is installed already, with three sounds, one of them missing
        new File(Engine.externalDir(), "versioncode1").createNewFile();
        Engine.writeSoundList(new String[] {"music.ogg", "missing.ogg", "hit.wav"}, new int[] {0, 0, 0});
        File sounds = new File(Engine.externalDir(), "rom/material/sounds");
        Files.write(new File(sounds, "music.ogg").toPath(), new byte[] {1, 2, 3});
        Files.write(new File(sounds, "hit.wav").toPath(), new byte[] {4, 5, 6});
        // Every source reports 60 s of media. While playable is false it reports none, so setting
        // the data source fails.
        ShadowMediaPlayer.setMediaInfoProvider(source -> playable ? new ShadowMediaPlayer.MediaInfo(60000, 0) : null);
        // Records each MediaPlayer in the order it is created, so players.get(n) is the (n+1)th
        // one created.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));

        Engine.start();
        Engine.runUntil(() -> !Engine.calls("dawnLoadRom").isEmpty());

        // music: the named file with its loop flag, once while it plays
        SoundPlayer.playBGM(1, 0, 0.5f);
        SoundPlayer.playBGM(3, 0, 0.5f);
        SoundPlayer.playBGM(0, 1, 0.5f);
        assertEquals(1, players.size());
        MediaPlayer music = (MediaPlayer) ReflectionHelpers.getField(players.get(0), "player");
        assertEquals(State.STARTED, players.get(0).getState());
        assertTrue(music.isLooping());
        // Asking again for the music that is already playing creates no new player.
        SoundPlayer.playBGM(0, 1, 0.5f);
        assertEquals(1, players.size());

        // the activity's pause and resume
        Engine.controller.pause();
        assertEquals(State.PAUSED, players.get(0).getState());
        Engine.controller.resume();
        assertEquals(State.STARTED, players.get(0).getState());

        // other music stops the one that plays
        SoundPlayer.playBGM(2, 0, 1f);
        assertEquals(State.END, players.get(0).getState());
        assertEquals(State.STARTED, players.get(1).getState());
        SoundPlayer.stopBGM(2);
        assertEquals(State.END, players.get(1).getState());

        // an effect loads on first use and plays once loaded; then its kept sample plays
        String hit = new File(sounds, "hit.wav").getPath();
        // The first effect call creates the pool and loads the file. Nothing plays until the load
        // reports success.
        SoundPlayer.playSFX(2, 0.7f);
        SoundPool pool = poolOf(2);
        ShadowSoundPool shadowPool = shadowOf(pool);
        assertFalse(shadowPool.wasPathPlayed(hit));
        shadowPool.notifyPathLoaded(hit, true);
        // The volume argument becomes the left volume of the playback.
        assertEquals(0.7f, shadowPool.getPathPlaybacks(hit).get(0).leftVolume, 0f);
        shadowPool.clearPlayed();
        SoundPlayer.playSFX(2, 0.3f);
        // The second call reuses the pool and its loaded sample, so there is one playback with the
        // new volume.
        assertSame(pool, poolOf(2));
        assertEquals(1, shadowPool.getPathPlaybacks(hit).size());
        assertEquals(0.3f, shadowPool.getPathPlaybacks(hit).get(0).leftVolume, 0f);

        // clear releases every player
        SoundPlayer.playBGM(0, 0, 1f);
        SoundPlayer.clear();
        assertEquals(State.END, players.get(2).getState());
        // clear() also drops the effect players from the list, so no pool is found.
        assertEquals(null, poolOf(2));

        // music that cannot be read is not taken as playing, and a later call plays it
        playable = false;
        // players.get(3) is created but fails. Because it is not taken as playing, the next call
        // with the same index creates players.get(4) and starts it.
        SoundPlayer.playBGM(0, 0, 1f);
        playable = true;
        SoundPlayer.playBGM(0, 0, 1f);
        assertEquals(5, players.size());
        assertEquals(State.STARTED, players.get(4).getState());
    }
}

/*
 * Plays game sounds by resId, an index into MainController.instance.soundNames, and each name is
 * resolved to a file under rom/material/sounds/ in the external dir. A static list of SoundPlayer
 * entries is shared, each keyed by iSoundResIndex and owning a SoundPool for effects plus an
 * optional MediaPlayer for background music. getSoundPlayer finds or creates the entry that
 * playBGM and playSFX then use. playBGM stops any other playing track, and playSFX loads a sample
 * once and then replays it by its ID. The pause and resume methods follow the activity's
 * lifecycle, and clear releases every entry.
 */
package com.app.gamemaker;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Vector;

public class SoundPlayer {

    // ====================================================================================================
    // constants

    private static final int MAX_SOUND_PLAYER_COUNT = 5;

    // ====================================================================================================
    // variables

    private static Vector<SoundPlayer> sSoundPlayers = new Vector<SoundPlayer>();

    /**
     * Called first from the music completion callback, before this entry's MediaPlayer is
     * released.
     */
    public MediaPlayer.OnCompletionListener iOnCompletionListener;

    /**
     * Non-null only while music is loaded for this entry; it becomes null after completion,
     * stopBGM or a failed start.
     */
    private MediaPlayer iMediaContainer;
    private SoundPool iSoundPool;

    /**
     * Volume for the latest effect request; the load-complete callback reads it to play a newly
     * loaded sample.
     */
    private float iVolume;

    /**
     * Lookup key; -1 until playBGM or playSFX assigns the resId.
     */
    private int iSoundResIndex;

    /**
     * Stays -1 until the SoundPool reports a successful load for this entry.
     */
    private int iSampleID;

    private boolean iBGMInplaying;

    // ====================================================================================================
    // initialize

    public SoundPlayer() {
        iBGMInplaying = false;
        iSampleID = -1;
        iSoundResIndex = -1;
    }

    // ====================================================================================================
    // public static methods
    public static final void playBGM(final int resId, final int loop, final float volume) {

        // An index out of range is ignored, which includes every index while soundNames is empty.
        if (resId < 0 || resId >= MainController.instance.soundNames.size()) {
            return;
        }
        
        // Stops every other playing track; if the requested track is already playing, the method
        // returns with nothing changed.
        final SoundPlayer player = getSoundPlayer(resId);
        for (int i = 0; i < sSoundPlayers.size(); ++i) {
            SoundPlayer playing = sSoundPlayers.elementAt(i);
            if (playing.iBGMInplaying) {
                if (playing.iSoundResIndex == resId) {
                    return;
                }
                stopBGM(playing.iSoundResIndex);
            }
        }
        player.iSoundResIndex = resId;

        String fn = MainController.instance.soundNames.elementAt(resId);
        String path = FileUtil.getExternalDirPath(MainController.activity) + "rom/material/sounds/" + fn;

        // An entry that already holds a MediaPlayer, such as a paused one, is left as it is, so
        // the call plays nothing new.
        if (player.iMediaContainer == null) {
            FileInputStream fis = null;
            try {
                File file = new File(path);
                if (file.exists()) {
                    fis = new FileInputStream(file);
                    player.iMediaContainer = new MediaPlayer();
                    // A loop value of 1 loops the track; any other value plays it once, after
                    // which the completion callback releases the player.
                    player.iMediaContainer.setLooping(loop == 1);
                    player.iMediaContainer.setVolume(volume, volume);
                    player.iMediaContainer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                        @Override
                        public void onCompletion(final MediaPlayer mediaPlayer) {

                            if (player.iOnCompletionListener != null) {
                                player.iOnCompletionListener.onCompletion(mediaPlayer);
                            }

                            player.iBGMInplaying = false;
                            mediaPlayer.stop();
                            mediaPlayer.release();
                            player.iMediaContainer = null;
                        }

                    });
                    // The file descriptor is used for a synchronous prepare, so fis can be closed
                    // in finally once start has been called.
                    player.iMediaContainer.setDataSource(fis.getFD());
                    player.iMediaContainer.prepare();
                    player.iMediaContainer.start();
                    // Only music that has started is marked as playing.
                    player.iBGMInplaying = true;
                }
            } catch (Exception e) {
                e.printStackTrace();
                // A file that cannot be played leaves no player behind, so a later call tries again.
                if (player.iMediaContainer != null) {
                    player.iMediaContainer.release();
                    player.iMediaContainer = null;
                }
            } finally {
                try {
                    if (fis != null) fis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Acts on the first entry with this index: it clears the playing flag and releases the
     * MediaPlayer, but keeps the SoundPool and any cached effect sample. An unknown id does
     * nothing.
     */
    public static final void stopBGM(final int resId) {

        SoundPlayer player = null;
        for (int i = 0; i < sSoundPlayers.size(); ++i) {
            if (sSoundPlayers.elementAt(i).iSoundResIndex == resId) {
                player = sSoundPlayers.elementAt(i);
                break;
            }
        }

        if (player != null) {
            player.iBGMInplaying = false;
            if (player.iMediaContainer != null) {
                player.iMediaContainer.stop();
                player.iMediaContainer.release();
                player.iMediaContainer = null;
            }
        }
    }

    public static final void pauseAllBGM() {

        for (int i = 0; i < sSoundPlayers.size(); ++i) {
            MediaPlayer mp = sSoundPlayers.elementAt(i).iMediaContainer;
            if (mp != null) {
                // Pauses every loaded MediaPlayer whether or not it is playing.
                mp.pause();
            }
        }
    }

    public static final void resumeAllBGM() {

        for (int i = 0; i < sSoundPlayers.size(); ++i) {
            MediaPlayer mp = sSoundPlayers.elementAt(i).iMediaContainer;
            if (mp != null) {
                mp.start();
            }
        }
    }

    // ====================================================================================================
    // public static
    public static final void playSFX(final int resId, final float volume) {

        if (resId < 0 || resId >= MainController.instance.soundNames.size()) {
            return;
        }

        // The first call for an id only starts an asynchronous load, and the sound then plays from
        // the load-complete callback at iVolume. Later calls replay the cached sample at once with
        // priority 0, no loop and rate 1.0.
        final SoundPlayer player = getSoundPlayer(resId);
        player.iSoundResIndex = resId;

        player.iVolume = volume;
        if (player.iSampleID == -1) {
            String fn = MainController.instance.soundNames.elementAt(resId);
            String path = FileUtil.getExternalDirPath(MainController.activity) + "rom/material/sounds/" + fn;
            player.iSoundPool.load(path, 0);
        } else {
            player.iSoundPool.play(player.iSampleID, volume, volume, 0, 0, 1.0f);
        }
    }

    // ====================================================================================================
    // public static
    public static final SoundPlayer getSoundPlayer(final int resId) {

        for (int i = 0; i < sSoundPlayers.size(); ++i) {
            if (sSoundPlayers.elementAt(i).iSoundResIndex == resId) {
                return sSoundPlayers.elementAt(i);
            }
        }


        // 不能超出最大数量的声音文件句柄
        if (sSoundPlayers.size() >= MAX_SOUND_PLAYER_COUNT) {
            // Only entries without a MediaPlayer are removed, so a loaded track keeps its entry;
            // when every entry has one, the list grows past the limit. A removed entry's cached
            // sample is lost, so a later playSFX loads it again.
            for (int i = 0; i < sSoundPlayers.size(); ++i) {
                SoundPlayer p = sSoundPlayers.elementAt(i);
                if (p.iMediaContainer == null) {
                    SoundPool sp = p.iSoundPool;
                    if (sp != null) {
                        sp.release();
                    }

                    sSoundPlayers.removeElementAt(i);
                    break;
                }
            }
        }

        // The new player keeps iSoundResIndex at -1 until playBGM or playSFX sets it, so that a
        // later lookup by this resId finds it.
        final SoundPlayer player = new SoundPlayer();

        // One stream per entry, so replaying the same effect cuts off its earlier playback.
        final SoundPool soundPool = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);
        soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
            @Override
            public void onLoadComplete(final SoundPool pool, final int sampleID, final int status) {
                // Status 0 means the load succeeded; the sample ID is cached for replays and
                // played immediately.
                if (status == 0) {
                    player.iSampleID = sampleID;
                    pool.play(sampleID, player.iVolume, player.iVolume, 0, 0, 1.0f);
                }
            }
        });
        player.iSoundPool = soundPool;
        sSoundPlayers.addElement(player);
        return player;
    }

    // ====================================================================================================
    // public static
    public static final void clear() {

        // stop and release all sound players
        for (int i = 0; i < sSoundPlayers.size(); ++i) {
            // Releases each entry's music through stopBGM and then its SoundPool; afterwards the
            // list is emptied, so the next play creates new entries.
            SoundPlayer player = sSoundPlayers.elementAt(i);
            SoundPlayer.stopBGM(player.iSoundResIndex);

            SoundPool sp = player.iSoundPool;
            if (sp != null) {
                sp.release();
            }
        }

        // remove all sound players
        sSoundPlayers.removeAllElements();
    }

    // ====================================================================================================
    // Deals with actions and requests.
    public void ______Action__________________________________() {
    }

    public void ______Getter__________________________________() {
    }

}

/*
 * Preloads four sound players from resources, the first as WAV and the rest as MPEG, and registers
 * itself as listener on each. play starts a track only while sound is enabled and nothing is
 * playing. The playing flag, set after a successful start, is cleared only by an endOfMedia event,
 * so requests that overlap a playing track are dropped.
 */
import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;

public final class SoundPlayer implements PlayerListener, Runnable {
    private int currentTrack;
    private String[] soundPaths = {"/sound/0.wav", "/sound/sound2.mp3", "/sound/sound4.mp3", "/sound/sound6.mp3"};
    private InputStream[] streams = new InputStream[4];
    private Player[] players = new Player[4];
    private boolean playing;

    public SoundPlayer() {
        try {
            for (int i = 0; i < 4; i++) {
                this.streams[i] = getClass().getResourceAsStream(this.soundPaths[i]);
                if (i == 0) {
                    this.players[i] = Manager.createPlayer(this.streams[i], "audio/x-wav");
                } else {
                    this.players[i] = Manager.createPlayer(this.streams[i], "audio/mpeg");
                }
                this.players[i].addPlayerListener(this);
            }
        } catch (Exception e) {
        }
    }

    public final void play(int track) {
        if (GameMIDlet.soundEnabled && !this.playing) {
            this.currentTrack = track;
            // run executes on the caller's thread. A player that was never created, or that fails
            // to start, throws inside run and is ignored, leaving playing false.
            run();
        }
    }

    public final void run() {
        try {
            this.players[this.currentTrack].start();
            markPlaying();
        } catch (Exception e) {
        }
    }

    public final void playerUpdate(Player player, String event, Object eventData) {
        if ("endOfMedia".equals(event)) {
            markStopped();
        }
    }

    private void markPlaying() {
        this.playing = true;
    }

    private void markStopped() {
        this.playing = false;
    }
}

/*
 * Keeps sound state for one GameScreen: a single Player slot and four 20-entry byte arrays of
 * track data, with activeTrack, pendingTrack, lastTrack and soundFlag starting at -1. vibrate goes
 * through the Display of the screen's game, and the inner MediaListener updates activeTrack when a
 * player reports the end of its media.
 */
package ds2.ui;

import ds2.game.GameScreen;

import java.io.IOException;

import javax.microedition.lcdui.Display;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;

public class SoundPlayer implements Runnable {
    public GameScreen screen;
    public Player[] players;
    public byte[] trackIds;
    public byte[] trackOffsets;
    public byte[] trackLengths;
    public byte[] trackStates;
    public int trackIndex;
    public byte[] trackPattern;
    public boolean playing;
    private int activeTrack;
    private int pendingTrack;
    public int lastTrack;
    public int sampleCount;
    public byte soundMode;
    private byte soundFlag;
    
    public SoundPlayer(final GameScreen screen) {
        this.screen = screen;
        this.players = new Player[1];
        this.trackIds = new byte[20];
        this.trackOffsets = new byte[20];
        this.trackLengths = new byte[20];
        this.trackStates = new byte[20];
        this.playing = false;
        this.activeTrack = -1;
        this.pendingTrack = -1;
        this.lastTrack = -1;
        this.soundFlag = -1;
    }
    
    public void run() {
    }
    
    public void reset() {
    }
    
    public void playSound(final int sound, final byte b) {
    }

    /**
     * Vibrates the phone for ms milliseconds.
     */
    public void vibrate(final int ms) {
        // Display.getDisplay takes the MIDlet, reached here through screen.game.
        Display.getDisplay(this.screen.game).vibrate(ms);
    }
    
    public void loadTrack(final int n) throws IOException {
    }
    
    public void startPlayback() throws IOException {
    }
    
    public void stopPlayback() {
    }
    
    public void refreshState() {
    }
    
    public void closePlayers() {
    }
    
    public final void playTrack(final int n) {
    }
    
    public final void stopTrack(final int n) {
    }
    
    public void seekTrack(final int n) {
    }
    
    public void unloadTracks() {
    }
    
    class MediaListener implements PlayerListener {
        public void playerUpdate(final Player player, final String event, final Object eventData) {
            if (event == "endOfMedia") {
                // A track whose trackLengths entry is 1 stays active at its end, while any other
                // clears activeTrack to -1; activeTrack must index one of the 20 entries when this
                // runs.
                if (SoundPlayer.this.trackLengths[SoundPlayer.this.activeTrack] == 1) {
                    return;
                }
                SoundPlayer.this.activeTrack = -1;
            }
        }
    }
}

package ds2.game;

import game.DS2Skt;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts the MIDlet once in MicroEmulator without a window, as org.microemu.app.Headless does,
 * and stops its frame loop so that each test runs the frames it needs itself, through
 * GameScreen.runFrame as the loop does.
 */
final class Phone {
    static DS2Skt midlet;
    static GameScreen screen;
    static Hero hero;
    /** The screen the program opened on. */
    static int openedOn;

    /** The bits of bank A of the level's three trigger zones, with their scenes. */
    static final int[] ZONES = {1, 3, 4};

    /**
     * A new game, with the MIDlet running and no key pending. The trigger zones count as used, so
     * that their scenes stay out of the way; a test of one clears its bit.
     */
    static GameScreen start() throws InterruptedException {
        // The MIDlet is started only once. Later calls reuse it through the static fields.
        if (midlet == null) {
            Headless.main(new String[]{"--usesystemclassloader", "game.DS2Skt"});
            midlet = (DS2Skt) MIDletBridge.getCurrentMIDlet();
            // destroyApp ends the MIDlet's own frame loop. Three frame times give it time to stop
            // before the tests call runFrame themselves.
            midlet.destroyApp(true);
            Thread.sleep(3 * midlet.frameTime);
            openedOn = midlet.screen.screenMode;
        }
        screen = midlet.screen;
        // Flags that tests change are reset before every new game.
        screen.canContinue = true;
        screen.toggleWalk = 0;
        screen.showPickups = 1;
        screen.isPaused = false;
        screen.newGame();
        screen.godMode = false;
        for (final int bit : ZONES) {
            // Op 0 sets the zone bit, marking its scene as already played.
            screen.checkBankA(0, bit);
        }
        hero = screen.player;
        // No key is down or queued, and two frames let the new game settle.
        midlet.clearKeys();
        midlet.setSoftKey(0);
        frames(2);
        return screen;
    }

    /** Runs n frames. */
    static void frames(final int n) {
        for (int i = 0; i < n; i++) {
            screen.runFrame();
        }
    }

    /** The hero standing at x, y in room r. */
    static void place(final int r, final int x, final int y) {
        screen.enterRoom(r);
        hero.posX = (short) x;
        hero.posY = (short) y;
        // Row 0: standing, as the tests expect after a place.
        hero.setAnimation((byte) 0, (byte) 0, (byte) 0);
        frames(2);
    }

    /** A key pressed and let go, then n frames. */
    static void tap(final int key, final int n) {
        // Queueing the press and setting the release before the frames gives a press and release
        // within the same run of frames.
        midlet.queueKey(key);
        midlet.setSoftKey(key);
        frames(n);
    }

    /** A key held down for n frames. */
    static void hold(final int key, final int n) {
        midlet.queueKey(key);
        frames(n);
    }

    /** Lets go of a held key, then n frames. */
    static void release(final int key, final int n) {
        midlet.setSoftKey(key);
        frames(n);
    }

    private Phone() {
    }
}

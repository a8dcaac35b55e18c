/*
 * MIDlet entry point: startApp builds the GameCanvas and GameScreen, sets screen flags from free
 * memory and device properties, and starts a thread whose run loop calls screen.runFrame about
 * once per frameTime. Canvas key events arrive through queueKey and setSoftKey, and the game reads
 * each one back once through takeKey, takeIdleKey and takeSoftKey. destroyApp only sets exiting,
 * which ends the loop at its next check.
 */
package game;

import ds2.game.GameScreen;
import ds2.ui.GameCanvas;
import ds2.ui.SoundPlayer;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

public class DS2Skt extends MIDlet implements Runnable {
    protected boolean started;
    public GameCanvas canvas;
    public GameScreen screen;
    public long frameTime = 100L;
    protected boolean exiting;
    protected int idleKey;
    public boolean keyQueued;
    protected boolean keyPending;
    protected boolean softKeyQueued;
    protected int softKey;
    protected boolean softKeyPending;
    public int activeKey;
    public static String vendor;
    public static String model;

    protected void startApp() throws MIDletStateChangeException
    {
        // The AMS calls startApp again when the paused MIDlet comes back; the game goes on.
        if (this.started) {
            return;
        }
        DS2Skt.vendor = System.getProperty("m.VENDER");
        DS2Skt.model = System.getProperty("m.MODEL");
        this.canvas = new GameCanvas(this);
        this.screen = new GameScreen(this);
        // Example: 300 KB free gives freeKb 235, so hasHints is true and busy is false.
        final int freeKb = (int)(Runtime.getRuntime().freeMemory() >> 10) - 65;// 可用内存（KB），扣除65KB预留
        this.screen.compactMode = false;
        this.screen.debugMode = (freeKb >= 210);
        this.screen.hasHints = (freeKb >= 230);
        this.screen.busy = (freeKb >= 240);
        this.screen.debugMode = true;
        try {
            // A null or non-numeric model makes parseInt throw, leaving specialDevice unset here.
            final int modelNumber = Integer.parseInt(DS2Skt.model);
            this.screen.specialDevice = (("SS".equals(DS2Skt.vendor) && (94 == modelNumber || 83 == modelNumber)) || ("SK".equals(DS2Skt.vendor) && 32 <= modelNumber && modelNumber <= 41));
        }
        catch (Exception ex) {}
        // started is set before the thread starts, so a later startApp returns at once.
        this.started = true;
        this.screen.controller = new SoundPlayer(this.screen);
        this.canvas.initGame(this.screen);
        Display.getDisplay(this).setCurrent(this.canvas);
        this.exiting = false;
        new Thread(this).start();
    }
    
    public void destroyApp(final boolean unconditional) {
        this.exiting = true;
    }
    
    protected void pauseApp() {
        // Pausing reuses the canvas hide path, whose hideHandled guard stops a double pause when
        // the system also calls hideNotify.
        this.canvas.hideNotify();
    }
    
    public void resetGame() {
        this.screen.isPaused = true;
        this.screen.redrawAll = 1;
        this.screen.switchMode(0);
        this.screen.controller.closePlayers();
    }
    
    public void run() {
        try {
            while (!this.exiting) {
                // After destroyApp sets exiting, this iteration still runs its frame; the loop
                // ends at the next check.
                if (!this.screen.canContinue) {
                    try {
                        this.platformRequest("http://publisher.example");
                    }
                    catch (Exception ex) {}
                    this.screen.canContinue = true;
                    this.destroyApp(true);
                    this.notifyDestroyed();
                }
                final long currentTimeMillis = System.currentTimeMillis();
                Thread.yield();
                this.screen.runFrame();
                // timeLeft is the time left in the frame. With frameTime 100 and a frame that took
                // 30 ms, timeLeft is 70.
                final long timeLeft = currentTimeMillis + (this.frameTime - System.currentTimeMillis());
                // A frame that overran, say 130 ms against 100, gives timeLeft -30, and the thread
                // still sleeps 10 ms.
                Thread.sleep((timeLeft <= 0L) ? 10L : timeLeft);
            }
        }
        catch (Exception ex2) {
            ex2.printStackTrace();
        }
    }
    
    public void queueKey(final int keyCode) {
        if (0 != keyCode) {
            // The code goes to activeKey or idleKey depending on screen.active and the other is
            // zeroed, so each take method only sees presses made in its own state.
            if (this.screen.active) {
                this.activeKey = keyCode;
                this.idleKey = 0;
            }
            else {
                this.idleKey = keyCode;
                this.activeKey = 0;
            }
            this.keyQueued = true;
            this.keyPending = true;
            this.softKeyQueued = false;
        }
    }
    
    public void setSoftKey(final int keyCode) {
        // keyQueued is true only from a press until the next release, which is what isKeyQueued
        // reports.
        this.keyQueued = false;
        if (0 != keyCode) {
            this.softKeyQueued = true;
            this.softKey = keyCode;
            this.softKeyPending = true;
        }
    }
    
    public boolean isKeyQueued() {
        return this.keyQueued;
    }
    
    public int takeIdleKey() {
        if (!this.keyPending) {
            return 0;
        }
        // While the screen is active this returns 0 without clearing keyPending, so the press
        // stays pending for takeKey.
        if (this.screen.active) {
            return 0;
        }
        this.keyPending = false;
        return this.idleKey;
    }
    
    /**
     * Returns each press once; a press made while inactive yields 0 here, as queueKey zeroed
     * activeKey.
     */
    public int takeKey() {
        if (!this.keyPending) {
            return 0;
        }
        this.keyPending = false;
        return this.activeKey;
    }
    
    public int takeSoftKey() {
        if (!this.softKeyPending) {
            return 0;
        }
        this.softKeyPending = false;
        return this.softKey;
    }
    
    /**
     * activeKey and keyQueued are left as they are, so isKeyQueued can still be true after this.
     */
    public void clearKeys() {
        this.idleKey = 0;
        this.keyPending = false;
        this.softKey = 0;
        this.softKeyPending = false;
    }
}

/*
 * Full-screen MIDP canvas that shows the game and turns system events into game state, plus static
 * helpers for rectangles, bit banks, alignment and short arrays. paint copies the GameScreen's
 * offscreenImage or, while paused, draws a pause screen; keyPressed and keyReleased hand keys to
 * the DS2Skt midlet's queue. hideNotify pauses once, recording the time and muting, and key code
 * -5 in keyPressed resumes, the two pairing through hideHandled.
 */
package ds2.ui;

import game.DS2Skt;
import ds2.game.GameScreen;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public class GameCanvas extends Canvas {
    // Bits set in each nibble value.
    public static byte[] nibbleTable = new byte[]{0, 1, 1, 2, 1, 2, 2, 3, 1, 2, 2, 3, 2, 3, 3, 4};
    protected DS2Skt midlet;
    public int width;
    public int height;
    public boolean hideHandled;
    public boolean paused;
    public static boolean debugEnabled;
    
    /**
     * Rectangles throughout are int[4] arrays ordered x, y, width, height.
     */
    public static void setRect(final int[] rect, final int x, final int y, final int width, final int height) {
        rect[0] = x;
        rect[1] = y;
        rect[2] = width;
        rect[3] = height;
    }
    
    /**
     * Uses strict comparisons, so edges that only touch do not count: a at x 0 with width 10 and b
     * at x 10 give 10 < 10, which is false.
     */
    public static boolean rectsIntersect(final int[] a, final int[] b) {
        final int ax = a[0];
        final int ay = a[1];
        final int bx = b[0];
        final int by = b[1];
        return bx < ax + a[2] && by < ay + a[3] && ax < bx + b[2] && ay < by + b[3];
    }
    
    /**
     * Bytes per row of a 1-bit-per-pixel bitmap n pixels wide, rounded up to whole 4-byte words: n
     * 1 gives 4, n 32 gives 4, n 33 gives 8.
     */
    public static int bitmapRowBytes(final int n) {
        return n + 31 >> 3 & 0xFFFFFFFC;
    }
    
    /**
     * Adds the nibbleTable entry for each nibble of the first length bytes. The table must have 16
     * entries.
     */
    public static int sumNibbleWeights(final byte[] bytes, final int length) {
        // With the bit-count table this totals the set bits: a byte 0xF3 adds 4 + 2 = 6.
        int sum = 0;
        for (int i = 0; i < length; ++i) {
            final int value = bytes[i] & 0xFF;
            sum = sum + GameCanvas.nibbleTable[value >> 4] + GameCanvas.nibbleTable[value & 0xF];
        }
        return sum;
    }
    
    public static void clearBuffer(final byte[] bytes, final int n) {
        clearBytes(bytes, n);
    }
    
    /**
     * Bit index of bank. Op 0 sets it and returns true only if it was clear. Op 1 clears it and
     * returns true only if it was set. Op 2 tests it. Any other op returns false.
     */
    public static boolean bitOp(final byte[] bank, final int op, final int index) {
        // Bit 0 is the low bit of byte 0; index 11 gives byteIndex 1 and mask 1 << 3 = 8.
        final int byteIndex = index >> 3;
        final int mask = 1 << index - (byteIndex << 3);
        final boolean isSet = 0 != (bank[byteIndex] & mask);
        switch (op) {
            case 0: {
                if (isSet) {
                    return false;
                }
                bank[byteIndex] |= (byte)mask;
                return true;
            }
            case 1: {
                if (!isSet) {
                    return false;
                }
                bank[byteIndex] &= (byte)(~mask);
                return true;
            }
            case 2: {
                return isSet;
            }
            default: {
                return false;
            }
        }
    }
    
    /**
     * Shorts are read big-endian as DataInput defines, and offset advances only in this local
     * copy; writeShorts is the matching writer.
     */
    public static void readShorts(final DataInput dataInput, final short[] shorts, int offset, final int count) throws IOException {
        for (int i = 0; i < count; ++i) {
            shorts[offset++] = dataInput.readShort();
        }
    }
    
    public static void writeShorts(final DataOutput dataOutput, final short[] shorts, int offset, final int count) throws IOException {
        for (int i = 0; i < count; ++i) {
            dataOutput.writeShort(shorts[offset++]);
        }
    }
    
    /**
     * Rounds n up to a multiple of 4 by adding 3 and clearing the low two bits: 5 gives 8, 8 stays
     * 8.
     */
    public static int alignTo4(final int n) {
        return n + 3 & 0xFFFFFFFC;
    }
    
    /**
     * Same rounding to a multiple of 2: 5 gives 6, 6 stays 6.
     */
    public static int alignTo2(final int n) {
        return n + 1 & 0xFFFFFFFE;
    }
    
    public static void clearBytes(final byte[] bytes, final int length) {
        for (int i = 0; i < length; ++i) {
            bytes[i] = 0;
        }
    }
    
    public static void clearShorts(final short[] shorts, final int length) {
        for (int i = 0; i < length; ++i) {
            shorts[i] = 0;
        }
    }
    
    public static void clearRefs(final Object[] refs, int offset, final int count) {
        for (int i = 0; i < count; ++i) {
            refs[offset++] = null;
        }
    }
    
    public static void touchBytes(final byte[] array, final int n, final int n2) {
    }
    
    public static boolean verifyBytes(final byte[] array, final int n, final int n2) {
        return true;
    }
    
    /**
     * Overwrites chars 4 and 5 with the last two decimal digits of n, ones at 5, so sb needs at
     * least 6 chars and n should be non-negative; n 7 writes 07 and n 123 writes 23.
     */
    public static String formatTwoDigits(final StringBuffer sb, int n) {
        for (int i = 5; i >= 4; --i) {
            sb.setCharAt(i, (char)(48 + n % 10));
            n /= 10;
        }
        return sb.toString();
    }
    
    /**
     * Digit keys always pass; pound and star pass unless vendor is "SS", and a null vendor lets
     * them pass because equals(null) is false.
     */
    public static boolean isAllowedKey(final int keyCode) {
        if (KEY_NUM0 <= keyCode && keyCode <= KEY_NUM9) {
            return true;
        }
        switch (keyCode) {
            case -7:
            case -4:
            case -3: {
                return true;
            }
            case KEY_POUND:
            case KEY_STAR: {
                return !"SS".equals(DS2Skt.vendor);
            }
            default: {
                return false;
            }
        }
    }
    
    /**
     * 240 by 320 is the area paint clips and fills; the real canvas size is not read here.
     */
    public GameCanvas(final DS2Skt midlet) {
        this.width = 240;
        this.height = 320;
        this.hideHandled = false;
        this.paused = false;
        this.midlet = midlet;
        this.setFullScreenMode(true);
    }
    
    public void initGame(final GameScreen gameScreen) {
        gameScreen.layoutScreen();
    }
    
    /**
     * Exceptions are printed and swallowed so a failed paint does not escape this method.
     */
    protected void paint(final Graphics graphics) {
        try {
            if (this.paused) {
                graphics.setClip(0, 0, this.width, this.height);
                graphics.setColor(0, 0, 0);
                graphics.fillRect(0, 0, this.width, this.height);
                graphics.setColor(16777215);
                // The two text lines sit 16 pixels apart: the first ends 8 above the vertical
                // center and the second starts 8 below it.
                graphics.drawString("\u6e38\u620f\u5df2\u7ecf\u6682\u505c", this.width / 2, this.height / 2 - 8, Graphics.HCENTER | Graphics.BOTTOM);
                graphics.drawString("\u6309\u786e\u5b9a\u952e\u7ee7\u7eed", this.width / 2, this.height / 2 + 8, Graphics.HCENTER | Graphics.TOP);
            }
            else {
                graphics.setColor(0, 0, 0);
                graphics.setClip(0, 0, this.width, this.height);
                graphics.drawImage(this.midlet.screen.offscreenImage, 0, 0, 0);
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    
    protected void keyPressed(final int keyCode) {
        // Pound toggles debugEnabled before the pause check, so it works while paused and, when
        // not paused, is still queued as a key.
        if (keyCode == KEY_POUND) {
            GameCanvas.debugEnabled = !GameCanvas.debugEnabled;
        }
        if (this.paused) {
            // Only key code -5 resumes; every other key is dropped while paused.
            if (keyCode == -5) {
                // Clearing hideHandled lets the next hideNotify pause again.
                this.hideHandled = false;
                // pauseStart turns from the pause timestamp into the pause length, which is added
                // to startTime so elapsed time skips the pause: paused at 10000 and resumed at
                // 13000 shifts startTime by 3000.
                this.midlet.screen.pauseStart = System.currentTimeMillis() - this.midlet.screen.pauseStart;
                this.midlet.screen.startTime += this.midlet.screen.pauseStart;
                this.paused = false;
                this.midlet.screen.isPaused = false;
                this.midlet.screen.redrawAll = 1;
                this.midlet.screen.isMuted = false;
            }
        }
        else {
            this.midlet.queueKey(keyCode);
        }
    }
    
    protected void keyReleased(final int keyCode) {
        // Every release is recorded as a soft key, whatever the key.
        this.midlet.setSoftKey(keyCode);
    }
    
    public void drawOverlay(final Graphics graphics) {
    }
    
    /**
     * The region arguments are ignored; the whole canvas is repainted and serviceRepaints waits
     * for paint to finish.
     */
    public void refreshScreen(final int x, final int y, final int width, final int height) {
        this.repaint();
        this.serviceRepaints();
    }
    
    public void showNotify() {
    }
    
    public void hideNotify() {
        // The guard makes repeated calls, from the system and from pauseApp, record pauseStart
        // only once until a resume clears hideHandled.
        if (!this.hideHandled) {
            this.paused = true;
            this.hideHandled = true;
            this.midlet.screen.pauseStart = System.currentTimeMillis();
            this.midlet.screen.isPaused = true;
            this.midlet.screen.stopMusic();
            this.midlet.screen.isMuted = true;
            // In screenMode 5, menuPage, scrollOffset and nextMode are set to 3, 0 and 6.
            if (this.midlet.screen.screenMode == 5) {
                this.midlet.screen.menuPage = 3;
                this.midlet.screen.scrollOffset = 0;
                this.midlet.screen.nextMode = 6;
            }
        }
    }
}

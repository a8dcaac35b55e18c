/*
 * Smoke tests that the MIDlet boots under the headless harness, draws its HUD and honours pause,
 * and that a data section loads whole even from a stream that gives up one byte per read or skip.
 */
package ds2.game;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import java.io.DataInputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.util.Arrays;

import org.junit.Test;

public class BuildTest {
    @Test
    public void theMidletStartsAndDrawsItsFrames() throws Exception {
        final GameScreen screen = Phone.start();
        final int[] pixel = new int[1];
        Phone.frames(3);
        // Samples one pixel of the offscreen image at (30, 300); masking with 0xFFFFFF drops the
        // alpha byte, so only a colour that is not black passes.
        screen.offscreenImage.getRGB(pixel, 0, 1, 30, 300, 1, 1);
        assertNotEquals("the HUD is drawn", 0, pixel[0] & 0xFFFFFF);
        Phone.hold(54, 2);
        // Two frames of the held 6 key have the hero walking, so any change of posX during the
        // four paused frames would show.
        screen.isPaused = true;
        final short x = Phone.hero.posX;
        Phone.frames(4);
        screen.isPaused = false;
        Phone.release(54, 0);
        assertEquals("nothing moves while paused", x, Phone.hero.posX);
    }

    @Test
    public void aSectionIsReadWholeFromAStreamThatMovesAByteAtATime() throws Exception {
        Phone.start();
        final GameScreen screen = new GameScreen(Phone.midlet) {
            public DataInputStream openStream(final String name, final boolean record) throws IOException {
                // Caps every read and every skip at one byte, so loadSection passes only if it
                // keeps looping until the whole length has arrived.
                return new DataInputStream(new FilterInputStream(super.openStream(name, record)) {
                    public int read(final byte[] b, final int off, final int len) throws IOException {
                        return super.read(b, off, Math.min(len, 1));
                    }

                    public long skip(final long n) throws IOException {
                        return super.skip(Math.min(n, 1));
                    }
                });
            }
        };
        screen.controller = Phone.screen.controller;
        final DataBlock section = new DataBlock(1, 0, 101);
        section.loadSection(screen, "ds2.res", new DataBlock(100, 3, 300), 2);
        final byte[] expected = new byte[100];
        final DataInputStream in = Phone.screen.openStream("ds2.res", false);
        in.skipBytes(200);
        in.readFully(expected);
        in.close();
        // The first 100 bytes must match the source read after skipping 200 bytes. Byte 100 of the
        // 101-byte block must stay zero, so nothing is written past the section.
        assertArrayEquals(expected, Arrays.copyOf(section.data, 100));
        assertEquals(0, section.data[100]);
    }
}

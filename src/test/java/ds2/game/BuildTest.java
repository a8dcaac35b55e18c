package ds2.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import org.junit.Test;

public class BuildTest {
    @Test
    public void theMidletStartsAndDrawsItsFrames() throws Exception {
        final GameScreen screen = Phone.start();
        final int[] pixel = new int[1];
        Phone.frames(3);
        screen.offscreenImage.getRGB(pixel, 0, 1, 30, 300, 1, 1);
        assertNotEquals("the HUD is drawn", 0, pixel[0] & 0xFFFFFF);
        Phone.hold(54, 2);
        screen.isPaused = true;
        final short x = Phone.hero.posX;
        Phone.frames(4);
        screen.isPaused = false;
        Phone.release(54, 0);
        assertEquals("nothing moves while paused", x, Phone.hero.posX);
    }
}

/*
 * Movement tests cover walking, skidding, jumping, steps, slopes, thin floors, walls, attacks,
 * shooting and leaving a room. Each starts from a placed hero and checks positions and action
 * numbers after a set count of frames. Keys are MIDP digit codes: 52 is 4, 54 is 6, 50 is 2, 56 is
 * 8, and so on.
 */
package ds2.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class PlayTest {
    @Test
    public void theGameStartsWithTheHeroStandingInTheFirstRoom() throws Exception {
        final GameScreen screen = Phone.start();
        Phone.frames(20);
        assertEquals(0, screen.room);
        assertEquals(0, Phone.hero.action);
        assertTrue(screen.isBlocked(Phone.hero, 2));
    }

    @Test
    public void holdingARightWalksAndLettingGoSkids() throws Exception {
        Phone.start();
        Phone.place(0, 60, 239);
        Phone.hold(54, 8);
        assertEquals(3, Phone.hero.action);
        // Eight held frames carry the hero 48 pixels, from 60 to 108, still in the walk action 3.
        assertEquals(60 + 4 * 12, Phone.hero.posX);
        Phone.release(54, 1);
        assertEquals("a full step cycle ends in the skid", 2, Phone.hero.action);
        Phone.frames(4);
        assertEquals(0, Phone.hero.action);
    }

    @Test
    public void theJumpsRiseAndLand() throws Exception {
        Phone.start();
        final Hero hero = Phone.hero;
        // Each pair is a key and its direction in x: 2 jumps straight up, 3 to the right, 1 to the
        // left. The peak is at y 209, 30 above the floor at 239, and the landing is 48 pixels
        // along.
        final int[][] jumps = {{50, 0}, {51, 1}, {49, -1}};
        for (final int[] jump : jumps) {
            Phone.place(4, 120, 239);
            Phone.tap(jump[0], 8);
            assertEquals(209, hero.posY);
            Phone.frames(10);
            assertEquals(239, hero.posY);
            assertEquals(0, hero.action);
            assertEquals(120 + jump[1] * 48, hero.posX);
        }
    }

    @Test
    public void heWalksUpTheStepsAndStepsDownThem() throws Exception {
        Phone.start();
        final Hero hero = Phone.hero;
        Phone.place(1, 150, 239);
        Phone.hold(52, 10);
        assertEquals("still walking", 3, hero.action);
        // Ten frames of 4 from x 150 climb onto the ledge at y 207; stepping off it with 6 lands
        // on the step at 215.
        assertEquals("up on the ledge", 207, hero.posY);
        Phone.release(52, 4);
        Phone.hold(54, 1);
        assertEquals("off the top step", 11, hero.action);
        Phone.release(54, 2);
        assertEquals("on the next one", 215, hero.posY);
    }

    @Test
    public void heWalksUpAndDownTheSlopeBothWays() throws Exception {
        Phone.start();
        final Hero hero = Phone.hero;
        Phone.place(0, 100, 239);
        Phone.hold(54, 10);
        assertEquals("still walking", 3, hero.action);
        assertEquals("on the plateau", 207, hero.posY);
        Phone.release(54, 6);
        Phone.hold(52, 10);
        assertEquals(3, hero.action);
        assertEquals("back down", 239, hero.posY);
        Phone.release(52, 6);
    }

    @Test
    public void eightOnAThinFloorDropsThroughIt() throws Exception {
        Phone.start();
        // At y 183 the hero stands on a thin floor above the plateau at 207, and 8 drops him
        // through it.
        Phone.place(0, 190, 183);
        assertEquals(183, Phone.hero.posY);
        Phone.tap(56, 4);
        assertEquals("on the plateau under it", 207, Phone.hero.posY);
    }

    @Test
    public void wallsStopHim() throws Exception {
        Phone.start();
        Phone.place(0, 40, 239);
        Phone.hold(52, 8);
        // From x 40, walking left with 4 stops at 22, against the wall.
        assertEquals(22, Phone.hero.posX);
        Phone.release(52, 4);
    }

    @Test
    public void fiveAttacks() throws Exception {
        Phone.start();
        Phone.place(0, 60, 239);
        Phone.tap(53, 1);
        assertEquals(8, Phone.hero.action);
        assertEquals(1, Phone.hero.actionBusy);
    }

    @Test
    public void sevenShootsAndUsesAmmoAndWithoutAmmoClicks() throws Exception {
        final GameScreen screen = Phone.start();
        final Hero hero = Phone.hero;
        Phone.place(0, 60, 239);
        // Firing leaves ammo at 9. With no ammo the 7 key plays action 38 instead and sets
        // blinkTimer2 to flash the gauge.
        Phone.tap(55, 3);
        assertEquals(9, hero.action);
        assertEquals(9, hero.ammo);
        Phone.frames(4);
        hero.ammo = 0;
        Phone.tap(55, 1);
        assertEquals(38, hero.action);
        Phone.frames(1);
        assertTrue("the ammo gauge flashes", screen.blinkTimer2 > 0);
    }

    @Test
    public void walkingOffTheScreenEdgeEntersTheNextRoom() throws Exception {
        final GameScreen screen = Phone.start();
        // From x 220 on the plateau, six frames of 6 cross the right edge into room 1, putting the
        // hero near its left side; room 0's left edge holds.
        Phone.place(0, 220, 207);
        Phone.hold(54, 6);
        assertEquals(1, screen.room);
        assertTrue(Phone.hero.posX < 40);
        Phone.release(54, 4);
        Phone.place(0, 30, 239);
        Phone.hold(52, 6);
        assertEquals("the first room's left edge holds", 0, screen.room);
        Phone.release(52, 4);
    }
}

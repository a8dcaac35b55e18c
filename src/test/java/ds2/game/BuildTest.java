package ds2.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class BuildTest {
    @Test
    public void theMidletStartsAndDrawsItsFrames() throws Exception {
        final GameScreen screen = Phone.start();
        assertTrue(screen.canContinue);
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

    @Test
    public void theHurtHeroLosesHpUnlessGodModeIsSet() throws Exception {
        Phone.start();
        final Hero hero = Phone.hero;
        final short hp = hero.hp;
        hero.staminaCost = 7;
        hero.setAnimation((byte) 1, (byte) 0, (byte) 0);
        Phone.frames(hero.frameCount + 1);
        assertEquals(hp - 7, hero.hp);
        Phone.screen.godMode = true;
        hero.setAnimation((byte) 1, (byte) 0, (byte) 0);
        Phone.frames(hero.frameCount + 1);
        Phone.screen.godMode = false;
        assertEquals(hp - 7, hero.hp);
    }

    @Test
    public void aSpellCostsItsMp() throws Exception {
        Phone.start();
        final Hero hero = Phone.hero;
        hero.specialIndex = 1;
        final short mp = hero.mp;
        Phone.tap(48, 1);
        assertEquals(32, hero.action);
        assertEquals(mp - 20, hero.mp);
        Phone.frames(40);
        Phone.screen.baseStats[92] = 1;
        Phone.tap(48, 1);
        Phone.screen.baseStats[92] = 0;
        assertEquals("baseStats[92] makes spells free", mp - 20, hero.mp);
    }
}

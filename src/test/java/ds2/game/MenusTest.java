/*
 * Menu tests drive the start screen, the in-game menu, save and continue, options, exit, game over
 * and pause through key taps, checking screenMode and menuPage after each step. The save test
 * first changes room, level, hp, gear and an enemy, so that continuing can show each was kept. The
 * pause test goes through MicroEmulator's MIDletBridge to pause and restart the MIDlet as the
 * platform would.
 */
package ds2.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class MenusTest {
    @Test
    public void theProgramOpensOnTheStartScreenAndANewGameTakesItsDifficulty() throws Exception {
        final GameScreen screen = Phone.start();
        assertEquals(0, Phone.openedOn);
        // switchMode(0) and one frame bring back the start screen from a running game; the taps
        // then pick a new game at difficulty 2.
        screen.switchMode(0);
        Phone.frames(1);
        Phone.tap(-2, 1);
        Phone.tap(-4, 1);
        Phone.tap(-4, 1);
        Phone.tap(-1, 1);
        Phone.tap(-5, 2);
        assertEquals(5, screen.screenMode);
        assertEquals(2, screen.difficulty);
        Phone.place(2, 10, 239);
        // Difficulty 2 raises the soldier's power from 3 to 6. Difficulty goes back to 0
        // afterwards, since every test shares the one MIDlet.
        assertEquals("the soldier's power, 3, grows by 3", 6, CombatTest.find(7, 5).power);
        screen.difficulty = 0;
    }

    @Test
    public void theRightSoftKeyOpensTheMenuAndResumeClosesIt() throws Exception {
        final GameScreen screen = Phone.start();
        Phone.tap(-7, 2);
        assertEquals(6, screen.screenMode);
        assertEquals(3, screen.menuPage);
        Phone.tap(-5, 1);
        assertEquals(5, screen.screenMode);
    }

    @Test
    public void saveQuitAndContinuePutTheGameBackAsItWas() throws Exception {
        final GameScreen screen = Phone.start();
        final Hero hero = Phone.hero;
        Phone.place(2, 10, 239);
        final Entity walker = CombatTest.find(7, 34);
        // unlinkFromSide removes the walker, so the save has to record it as gone.
        screen.unlinkFromSide(walker);
        Phone.frames(1);
        hero.gainExp(hero.calcExpNeeded(hero.level));
        hero.hp = 20;
        screen.increaseSlot(71);
        Phone.tap(-7, 2);
        Phone.tap(-2, 1);
        Phone.tap(-5, 1);
        Phone.tap(-2, 1);
        Phone.tap(-2, 1);
        Phone.tap(-5, 1);
        assertEquals("quit to the start screen", 0, screen.screenMode);
        // newGame wipes the state before the continue, so every check below has to come from the
        // save.
        screen.newGame();
        screen.switchMode(0);
        Phone.tap(-2, 1);
        Phone.tap(-2, 1);
        Phone.tap(-5, 1);
        assertEquals(5, screen.screenMode);
        assertEquals(2, screen.room);
        assertEquals(2, hero.level);
        assertEquals(20, hero.hp);
        assertTrue(screen.baseStats[71] != 0);
        assertNull("the walker stays gone", CombatTest.find(7, 34));
        assertTrue(CombatTest.find(7, 5) != null);
        Phone.frames(2);
    }

    @Test
    public void theOptionsChangeHowWalkingWorksAndLast() throws Exception {
        final GameScreen screen = Phone.start();
        final Hero hero = Phone.hero;
        Phone.tap(-7, 2);
        Phone.tap(-2, 1);
        Phone.tap(-2, 1);
        Phone.tap(-5, 1);
        assertEquals(4, screen.menuPage);
        Phone.tap(-4, 1);
        assertEquals(1, screen.toggleWalk);
        Phone.tap(-7, 1);
        Phone.tap(-7, 1);
        Phone.place(4, 60, 239);
        Phone.tap(54, 6);
        assertEquals("one press walks on", 3, hero.action);
        Phone.tap(54, 1);
        Phone.frames(4);
        assertEquals(0, hero.action);
        screen.toggleWalk = 0;
        // Loading after zeroing toggleWalk shows that the option reached the record store. It is
        // then zeroed and saved again so the stored value does not carry into other tests.
        screen.loadOptions();
        assertEquals("kept in the record store", 1, screen.toggleWalk);
        screen.toggleWalk = 0;
        screen.saveOptions();
    }

    @Test
    public void exitEndsTheProgram() throws Exception {
        final GameScreen screen = Phone.start();
        screen.switchMode(0);
        Phone.frames(1);
        Phone.tap(-1, 1);
        Phone.tap(-5, 1);
        assertFalse(screen.canContinue);
    }

    @Test
    public void gameOverLeadsBackToTheStartScreen() throws Exception {
        final GameScreen screen = Phone.start();
        final Hero hero = Phone.hero;
        hero.hp = 1;
        hero.pendingDamage = 5;
        hero.setAnimation((byte) 1, (byte) 0, (byte) 0);
        // The hurt animation plus 14 frames covers the death and reaches game over (mode 12); key
        // 53 then returns to the start screen.
        Phone.frames(hero.frameCount + 14);
        assertEquals(12, screen.screenMode);
        Phone.tap(53, 1);
        assertEquals(0, screen.screenMode);
    }

    @Test
    public void hidingTheWindowPausesAndFireBringsTheGameBackWithTheMenu() throws Exception {
        final GameScreen screen = Phone.start();
        Phone.place(4, 60, 239);
        Phone.hold(54, 2);
        // pauseApp through the bridge while 6 is held must set isPaused, and the hero may not move
        // during the five frames.
        MIDletBridge.getMIDletAccess(Phone.midlet).pauseApp();
        final int x = Phone.hero.posX;
        Phone.frames(5);
        assertTrue(screen.isPaused);
        assertEquals(x, Phone.hero.posX);
        MIDletBridge.getMIDletAccess(Phone.midlet).startApp();
        // After startApp, key -5 resumes play but leaves the menu open at page 3.
        MIDletBridge.getMIDletAccess(Phone.midlet).getDisplayAccess().keyPressed(-5);
        Phone.release(54, 2);
        assertFalse(screen.isPaused);
        assertEquals(6, screen.screenMode);
        assertEquals(3, screen.menuPage);
    }
}

/*
 * Script tests cover talking to people, scripted moves, a switch and its platform, trigger zones,
 * breakable blocks, cut scenes, the beam puzzle and two script commands. Tests either walk the
 * hero into place and tap keys, or set screen.operands and call readCommand directly. Results are
 * read back from screenMode, entity fields and the script stack. Trigger zones stay used from
 * Phone.start unless a test clears a bit with checkBankA(1, bit).
 */
package ds2.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ScriptsTest {
    @Test
    public void eightNearAPersonStartsItsTalkAndItWalks() throws Exception {
        final GameScreen screen = Phone.start();
        Phone.place(0, 40, 239);
        // Standing near the villager (state 8, kind 0) makes it the hero's targetActor and puts a
        // mark (state 2, kind 58) above it.
        final Entity villager = CombatTest.find(8, 0);
        assertSame(villager, Phone.hero.targetActor);
        assertNotNull("the ! over it", CombatTest.find(2, 58));
        // Mode 7 is the talk; each tap of 5 for two frames moves it on.
        Phone.tap(56, 1);
        assertEquals(7, screen.screenMode);
        assertEquals("\u524d\u9762\u6709\u602a\u7269\u51fa\u6ca1\u3002", screen.speech);
        Phone.tap(53, 2);
        Phone.tap(53, 2);
        assertEquals("the hero answers", "\u52c7\u8005", screen.speaker);
        Phone.tap(53, 8);
        assertEquals("it gives a potion", 8, screen.screenMode);
        assertEquals(1, screen.bagCounts[screen.bagSlot(0)]);
        // While mode 8 waits after the gift, the villager stays at 60. The next key lets it walk
        // off, and after 60 frames it is back with no script running.
        assertEquals("and waits for a key", 60, villager.posX);
        Phone.tap(53, 8);
        assertEquals(5, screen.screenMode);
        assertTrue("it walks", villager.posX > 60);
        Phone.frames(60);
        assertEquals("and comes back", 60, villager.posX);
        assertEquals(0, screen.scriptRunning);
        Phone.tap(56, 1);
        Phone.tap(53, 2);
        Phone.tap(53, 2);
        Phone.tap(53, 2);
        // Talking to it again starts nothing: the game stays in mode 5.
        assertEquals("only once", 5, screen.screenMode);
    }

    @Test
    public void aPersonIsTargetedWithNoMarkWhenThePoolIsFull() throws Exception {
        final GameScreen screen = Phone.start();
        Phone.place(0, 150, 239);
        // With the pool full no mark can be spawned, yet moving the hero to x 40 must still target
        // the villager and let 8 start its talk.
        CombatTest.fillPool();
        Phone.hero.posX = 40;
        Phone.frames(2);
        assertSame(CombatTest.find(8, 0), Phone.hero.targetActor);
        Phone.tap(56, 1);
        assertEquals("it talks", 7, screen.screenMode);
    }

    @Test
    public void scriptedMovesEndInTheRowsTheirCallersAsk() throws Exception {
        final GameScreen screen = Phone.start();
        final Hero hero = Phone.hero;
        Phone.place(1, 150, 239);
        final Entity walker = CombatTest.find(7, 34);
        // Command 8 with operands 21, 1 and 3, while scriptRunning is 1, makes the hero play row
        // 21; afterwards he is back in action 0.
        screen.operands[0] = 21;
        screen.operands[1] = 1;
        screen.operands[2] = 3;
        screen.scriptRunning = 1;
        hero.readCommand(8);
        Phone.frames(4);
        assertEquals("the hero plays the row for its rounds", 21, hero.action);
        Phone.frames(3);
        assertEquals("then stands as before", 0, hero.action);
        screen.scriptRunning = 0;
        // Command 6 walks the walker toward x 180. The loop waits up to 60 frames for movers[0] to
        // clear, after which the walker must stand in row 0.
        screen.operands[0] = 180;
        screen.operands[1] = 0;
        walker.readCommand(6);
        for (int i = 0; i < 60 && screen.movers[0] != null; i++) {
            Phone.frames(1);
        }
        assertEquals("an enemy walked stands in its row 0", 0, walker.action);
    }

    @Test
    public void hittingASwitchStartsThePlatformAndItCarriesTheHero() throws Exception {
        final GameScreen screen = Phone.start();
        Phone.place(3, 50, 239);
        final Entity platform = CombatTest.find(2, 12);
        Phone.hero.facing = 1;
        // Attacking to the right from x 50 hits the switch, which sets the platform's subtype to
        // 1.
        Phone.tap(53, 4);
        assertEquals(1, platform.subtype);
        Phone.hero.posX = 96;
        Phone.frames(4);
        // The gap between hero and platform, measured once he stands on it at x 96, must stay the
        // same as it moves past 110, with him still at y 239.
        final int gap = Phone.hero.posX - platform.posX;
        Phone.frames(10);
        assertTrue(platform.posX > 110);
        assertEquals("it carries him", gap, Phone.hero.posX - platform.posX);
        assertEquals(239, Phone.hero.posY);
    }

    @Test
    public void aTriggerZoneRunsItsScriptOnceAndNeverAgain() throws Exception {
        final GameScreen screen = Phone.start();
        // Clears zone bit 1 so that entering room 1 runs its script.
        screen.checkBankA(1, 1);
        Phone.place(1, 100, 239);
        assertEquals(7, screen.screenMode);
        assertEquals("\u8fd9\u91cc\u597d\u50cf\u5f88\u5371\u9669\u2026\u2026", screen.speech);
        Phone.tap(53, 2);
        assertEquals(5, screen.screenMode);
        Phone.frames(3);
        assertEquals(5, screen.screenMode);
        // Leaving and coming back into room 1 must not restart the talk, and the zone entity
        // (state 1, kind 1) is gone.
        Phone.place(2, 10, 239);
        Phone.place(1, 100, 239);
        assertEquals("not again", 5, screen.screenMode);
        assertNull(CombatTest.find(1, 1));
    }

    @Test
    public void aBlockBreaksUnderSpellTwoAndStaysBroken() throws Exception {
        final GameScreen screen = Phone.start();
        final Hero hero = Phone.hero;
        Phone.place(3, 185, 239);
        final Entity block = CombatTest.find(2, 0);
        // Spell 2 on team 2, cast facing right from x 185 with the 0 key, breaks the block.
        // checkBankA(2, 2) then reports its bit set, and the block does not come back.
        hero.specialIndex = 2;
        hero.team = 2;
        hero.facing = 1;
        Phone.tap(48, 6);
        assertTrue(block.state != 2);
        assertNull(CombatTest.find(2, 0));
        assertTrue(screen.checkBankA(2, 2));
        Phone.place(2, 10, 239);
        Phone.place(3, 185, 239);
        assertNull("it stays broken", CombatTest.find(2, 0));
    }

    @Test
    public void aCutSceneMovesTheFocusToAPropAndBack() throws Exception {
        final GameScreen screen = Phone.start();
        final Hero hero = Phone.hero;
        // Clears zone bit 3 so that entering room 4 starts the cut scene: the focus moves to the
        // entity findEntity(2, 6, 1) returns, and the hero stops colliding until the scene ends
        // within 20 frames.
        screen.checkBankA(1, 3);
        Phone.place(4, 10, 239);
        assertEquals(1, screen.focusRequest[0]);
        assertSame("the receiver", screen.findEntity(2, 6, 1), screen.focusTarget[0]);
        assertFalse("the hero is out of the scene", hero.collides);
        Phone.frames(20);
        assertEquals(0, screen.focusRequest[0]);
        assertTrue(hero.collides);
        assertEquals(0, screen.focusAway);
    }

    @Test
    public void switchesTurnThePiecesAndTheBeamReachesTheReceiver() throws Exception {
        final GameScreen screen = Phone.start();
        final Hero hero = Phone.hero;
        Phone.place(4, 120, 239);
        // Piece 1's beam starts on and piece 15's off. One attack sets beamDirB[1] to 2 and
        // beamDirB[15] to 4; hitting piece 15 from x 160 then sets it to 0.
        assertTrue(screen.beamEnabled[1]);
        assertFalse(screen.beamEnabled[15]);
        hero.facing = 1;
        Phone.tap(53, 6);
        assertEquals("piece 1 turns the beam up to piece 15", 2, screen.beamDirB[1]);
        assertEquals(4, screen.beamDirB[15]);
        hero.posX = 160;
        Phone.tap(53, 6);
        assertEquals("piece 15 sends it to the receiver", 0, screen.beamDirB[15]);
    }

    @Test
    public void commandFourHidesAnEntityAndCommandSevenTellsIt() throws Exception {
        final GameScreen screen = Phone.start();
        Phone.place(4, 120, 239);
        final Entity piece = screen.findEntity(2, 7, 1);
        screen.operands[0] = 1;
        // Command 4 reads operands[0]: 1 hides the piece and 0 shows it again. Command 7 pushes
        // the hidden flag onto screen.stack, so each check pops it by decrementing stackSize.
        piece.readCommand(4);
        assertFalse(piece.active);
        piece.readCommand(7);
        assertEquals(1, screen.stack[--screen.stackSize]);
        screen.operands[0] = 0;
        piece.readCommand(4);
        assertTrue(piece.active);
        piece.readCommand(7);
        assertEquals(0, screen.stack[--screen.stackSize]);
    }
}

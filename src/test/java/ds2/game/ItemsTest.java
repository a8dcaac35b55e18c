/*
 * Item tests cover picking up with the 8 key, a full bag, the bag menu, the quick item, worn
 * equipment and its stat changes, and the skills and spells that items grant. They mostly fill the
 * bag directly with increaseSlot, then drive the menu by tapping key codes. Results are read back
 * from bagCounts, bagSlot, baseStats and the hero's stats. A bagSlot of -1 means the bag no longer
 * holds the item.
 */
package ds2.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ItemsTest {
    @Test
    public void eightOnAnItemPicksItUpAndItStaysGone() throws Exception {
        final GameScreen screen = Phone.start();
        Phone.place(0, 90, 239);
        // Key 56 is the 8 key in the MIDP key codes; at (90, 239) in room 0 the hero stands on the
        // item.
        Phone.tap(56, 1);
        assertEquals(1, screen.bagCounts[screen.bagSlot(0)]);
        assertEquals("what was found is shown", 4, screen.popup);
        assertTrue(screen.popupTime > 0);
        // Leaving for room 1 and coming back reloads room 0, which shows whether the pickup was
        // recorded for good.
        Phone.place(1, 20, 207);
        Phone.place(0, 90, 239);
        assertNull("it does not come back", CombatTest.find(4, 0));
        // With showPickups at 0 the pickup in room 1 must leave popupTime at 0. The value goes
        // back to 1 before the asserts.
        screen.showPickups = 0;
        Phone.place(1, 200, 239);
        screen.popupTime = 0;
        Phone.tap(56, 1);
        screen.showPickups = 1;
        assertEquals("picked up without a word", 0, screen.popupTime);
        // The room 1 pickup is checked through baseStats[70] rather than the bag counts.
        assertTrue(screen.baseStats[70] != 0);
    }

    @Test
    public void aFullBagSaysSoAndKeepsTheItemOnTheFloor() throws Exception {
        final GameScreen screen = Phone.start();
        // Twelve items, 35 to 40 and 70 to 75, fill the bag, so the next pickup fails with popup 5
        // and message 21 and the item stays on the floor.
        for (int item = 35; item < 41; item++) {
            screen.increaseSlot(item);
        }
        for (int item = 70; item < 76; item++) {
            screen.increaseSlot(item);
        }
        Phone.place(0, 90, 239);
        Phone.tap(56, 1);
        assertEquals(5, screen.popup);
        assertEquals("SLOT_FAIL's message", 21, screen.popupId);
        assertTrue(CombatTest.find(4, 0) != null);
    }

    @Test
    public void theBagMenuShowsTheItemsAndUsingAPotionRestoresHp() throws Exception {
        final GameScreen screen = Phone.start();
        final Hero hero = Phone.hero;
        screen.increaseSlot(1);
        screen.increaseSlot(0);
        screen.increaseSlot(0);
        hero.hp = 5;
        // Two frames after key -6 the menu is open (screenMode 6), and with items 1 and 0 held,
        // bagRows reports 2.
        Phone.tap(-6, 2);
        assertEquals(6, screen.screenMode);
        assertEquals(2, screen.bagRows());
        Phone.tap(-2, 1);
        Phone.tap(-5, 1);
        // The potion takes hp from 5 to 45 and leaves one of the two potions.
        assertEquals(45, hero.hp);
        assertEquals(1, screen.bagCounts[screen.bagSlot(0)]);
        Phone.tap(-6, 1);
        assertEquals(5, screen.screenMode);
    }

    @Test
    public void starUsesTheQuickItem() throws Exception {
        final GameScreen screen = Phone.start();
        final Hero hero = Phone.hero;
        screen.increaseSlot(1);
        hero.mp = 0;
        Phone.tap(-6, 2);
        // Key 42 inside the menu makes the item quick; outside the menu the same key uses it, here
        // setting mp to 30 and emptying the item's slot.
        Phone.tap(42, 1);
        Phone.tap(-6, 1);
        assertEquals(1, screen.selectedItem);
        Phone.tap(42, 1);
        assertEquals(30, hero.mp);
        assertEquals(-1, screen.bagSlot(1));
    }

    @Test
    public void wearingAnItemChangesTheStats() throws Exception {
        final GameScreen screen = Phone.start();
        final Hero hero = Phone.hero;
        final int defense = hero.defense;
        screen.increaseSlot(71);
        Phone.tap(-6, 2);
        Phone.tap(-5, 1);
        // Pressing -5 on item 71 wears it for +8 defence, and pressing again takes it off.
        assertEquals(defense + 8, hero.defense);
        Phone.tap(-5, 1);
        assertEquals("taken off again", defense, hero.defense);
        Phone.tap(-6, 1);
    }

    @Test
    public void theWardingCharmWornKeepsEveryStatusAway() throws Exception {
        final GameScreen screen = Phone.start();
        final Hero hero = Phone.hero;
        screen.increaseSlot(79);
        Phone.tap(-6, 2);
        Phone.tap(-5, 1);
        Phone.tap(-6, 1);
        // Every status from 1 to 6 is tried; with item 79 worn none sticks and state2 stays 0.
        for (int status = 1; status <= 6; status++) {
            hero.setStatus(status);
        }
        assertEquals(0, hero.state2);
    }

    @Test
    public void theSkillsThatItemsGrantWork() throws Exception {
        final GameScreen screen = Phone.start();
        final Hero hero = Phone.hero;
        for (int item = 35; item < 41; item++) {
            screen.increaseSlot(item);
        }
        // Level 5 and items 35 to 40 unlock the moves below; each pair of taps is one key
        // sequence, with ten frames between sequences.
        hero.level = 5;
        Phone.place(4, 120, 239);
        Phone.tap(53, 3);
        Phone.tap(53, 3);
        assertEquals("the combo's next link", 16, hero.action);
        Phone.frames(10);
        Phone.tap(53, 1);
        Phone.tap(54, 1);
        assertEquals("the dodge", 19, hero.action);
        Phone.frames(10);
        Phone.tap(55, 1);
        Phone.tap(54, 1);
        assertEquals("the side finisher", 22, hero.action);
        Phone.frames(10);
        Phone.tap(55, 1);
        Phone.tap(50, 1);
        assertEquals("the up finisher", 43, hero.action);
        Phone.frames(10);
        Phone.tap(50, 4);
        Phone.tap(50, 1);
        assertEquals("the air jump", 7, hero.action);
        Phone.frames(30);
        // Holding 9 for 27 frames sets poweredUp; letting go then raises the shield.
        Phone.hold(57, 27);
        assertEquals("charged", 1, hero.poweredUp);
        Phone.release(57, 4);
        assertEquals("the shield rises at full charge", 1, hero.shieldUp);
    }

    @Test
    public void zeroCastsTheChosenSpellAndPaysItsMp() throws Exception {
        final GameScreen screen = Phone.start();
        final Hero hero = Phone.hero;
        Phone.place(4, 120, 239);
        Phone.tap(-6, 2);
        // Three presses of -4 in the menu move the choice to spell 3, which costs 10 mp and sends
        // out the fireball, found as state 10, kind 85.
        for (int i = 0; i < 3; i++) {
            Phone.tap(-4, 1);
        }
        Phone.tap(-6, 1);
        assertEquals(3, hero.specialIndex);
        final short mp = hero.mp;
        Phone.tap(48, 3);
        assertEquals(35, hero.action);
        assertEquals(mp - 10, hero.mp);
        assertTrue("the fireball flies", CombatTest.find(10, 85) != null);
    }

    @Test
    public void thePhoenixFeatherBringsTheHeroBack() throws Exception {
        final GameScreen screen = Phone.start();
        final Hero hero = Phone.hero;
        // Item 248 can be neither used nor made quick from the bag. It acts only when a hit would
        // kill, restoring hp to maxHp2 and leaving the bag.
        screen.increaseSlot(248);
        Phone.tap(-6, 2);
        Phone.tap(-5, 1);
        Phone.tap(42, 1);
        Phone.tap(-6, 1);
        assertEquals("the bag neither uses it", 1, screen.bagCounts[screen.bagSlot(248)]);
        assertEquals("nor makes it quick", 0, screen.selectedItem);
        hero.hp = 3;
        hero.pendingDamage = 10;
        hero.setAnimation((byte) 1, (byte) 0, (byte) 0);
        Phone.frames(hero.frameCount + 1);
        assertEquals(hero.maxHp2, hero.hp);
        assertEquals(-1, screen.bagSlot(248));
    }
}

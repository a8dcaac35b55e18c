/*
 * Combat tests run real rooms frame by frame through Phone and check enemy behaviours, damage,
 * knockback, invulnerability, experience, levelling, status effects and death. find is the lookup
 * the other test classes share as well. It scans only the first play list. fillPool exhausts the
 * spawn pool so tests can reach the pool-full case. The long runs pin the hero in place every
 * frame and set godMode, so his death cannot cut them short.
 */
package ds2.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.Test;

public class CombatTest {
    /**
     * Returns the first of the first playCounts[0] entries of playLists[0] whose state and kind
     * both match, or null when none does; a second match is never reached.
     */
    static Entity find(final int state, final int kind) {
        final GameScreen screen = Phone.screen;
        for (int i = 0; i < screen.playCounts[0]; i++) {
            final Entity e = screen.playLists[0][i];
            if (e.state == state && e.kind == kind) {
                return e;
            }
        }
        return null;
    }

    @Test
    public void theEnemiesOfARoomBehaveDifferently() throws Exception {
        final GameScreen screen = Phone.start();
        final Hero hero = Phone.hero;
        Phone.place(2, 20, 239);
        screen.godMode = true;
        final Entity walker = find(7, 34);
        final Entity creeper = find(7, 18);
        assertNotNull(find(7, 2));
        boolean turned = false;
        boolean threw = false;
        boolean bat = false;
        boolean swooped = false;
        boolean grabbed = false;
        // Each of the 400 frames puts the hero back at (20, 239), so the enemies keep acting
        // against the same spot. The flags only go from false to true, so each behaviour need show
        // only once.
        for (int i = 0; i < 400; i++) {
            Phone.frames(1);
            hero.posX = 20;
            hero.posY = 239;
            turned |= walker.facing < 0;
            threw |= find(16, 47) != null;
            final Entity flyer = find(7, 0);
            bat |= flyer != null;
            swooped |= flyer != null && flyer.action == 3;
            grabbed |= hero.lockedAction == 1;
        }
        assertTrue("the walker turns at the wall", turned);
        assertTrue("the soldier throws blades", threw);
        assertTrue("the nest lets out bats", bat);
        assertTrue("a bat flies at the hero", swooped);
        assertTrue("the creeper comes and grabs the hero", grabbed);
        assertTrue("then lets go and is gone", creeper.state != 7);
        Phone.place(5, 40, 239);
        final Entity boss = find(7, 14);
        Phone.frames(3);
        assertEquals("the boss dashes", 2, boss.action);
        screen.godMode = false;
    }

    @Test
    public void aGrabThatTheGuardMailStopsLetsTheHeroGo() throws Exception {
        // The guard roll depends on screen.random, so up to 50 seeds are tried. The first seed
        // whose creeper reaches action 1 is checked and ends the test; if none does, the test
        // fails.
        for (int seed = 0; seed < 50; seed++) {
            final GameScreen screen = Phone.start();
            final Hero hero = Phone.hero;
            // Puts item 76 straight into the worn slot that itemStat(76, 3) picks, without going
            // through the bag menu.
            screen.worn[screen.itemStat(76, 3)] = 76;
            screen.godMode = true;
            screen.random.setSeed(seed);
            Phone.place(2, 20, 239);
            final Entity creeper = find(7, 18);
            for (int i = 0; i < 400 && creeper.action != 1 && creeper.action != 3; i++) {
                Phone.frames(1);
                hero.posX = 20;
                hero.posY = 239;
            }
            if (creeper.action != 1) {
                continue; // the guard roll failed: the creeper holds on
            }
            Phone.frames(5);
            // Holding key -4 for ten frames must carry the hero right of x = 20 once the grab has
            // let him go.
            Phone.hold(-4, 10);
            Phone.release(-4, 1);
            assertTrue("he walks again", hero.posX > 20);
            return;
        }
        fail("no seed gave a guard");
    }

    @Test
    public void enemiesHurtTheHeroByTheirDamageLessHisDefence() throws Exception {
        final GameScreen screen = Phone.start();
        final Hero hero = Phone.hero;
        Phone.place(2, 20, 239);
        // A kind-47 shot spawned at (22, 225) next to the hero; the hp set on it, 9, comes out as
        // the hero's pendingDamage.
        final Entity shot = screen.spawnOrReuse(47, 22, 225, -1, null);
        shot.hp = 9;
        Phone.frames(1);
        assertEquals("hurt", 1, hero.action);
        assertEquals(9, hero.pendingDamage);
        final short hp = hero.hp;
        final int x = hero.posX;
        Phone.frames(hero.frameCount);
        assertEquals(hp - 9, hero.hp);
        // The knockback is 3 pixels against facing: with facing 1 and x = 20 the hero ends at 17.
        assertEquals("knocked back, away from the shot", x - 3 * hero.facing, hero.posX);
        assertEquals("then he cannot be hurt for a while", 20, hero.invulnTimer);
        final Entity walker = find(7, 34);
        hero.posX = walker.posX;
        walker.action = 2;
        Phone.frames(hero.invulnTimer + 1);
        assertEquals("contact hurts", 1, hero.action);
        // Contact damage is twice the walker's power less the defence, at least 1; power 5 and
        // defence 4 give 6. When the defence reaches twice the power, any value up to 4 is
        // accepted instead.
        final int expected = Math.max(walker.power * 2 - hero.defense, 1);
        assertTrue(hero.pendingDamage == expected || hero.defense >= walker.power * 2 && hero.pendingDamage <= 4);
    }

    /** Takes every free entity of the pool, as a room full of effects does. */
    static void fillPool() {
        // The empty loop spawns until spawnSprite returns null, which the test takes as the pool
        // being full.
        while (Phone.screen.spawnSprite(0, 0, 0, 0, 1) != null) {
        }
    }

    @Test
    public void bossesWhoseFollowerFindsNoRoomInThePoolGoOn() throws Exception {
        final GameScreen screen = Phone.start();
        Phone.place(5, 40, 239);
        final Entity boss = find(7, 14);
        // Two extra entities, of kinds 24 and 29, are set up and put in action 2 as summoners for
        // the boss.
        final Entity[] summoners = {screen.spawnSprite(7, 24, 120, 239, -1), screen.spawnSprite(7, 29, 160, 150, -1)};
        for (final Entity e : summoners) {
            e.setupStats(0);
            e.setAnimation((byte) 2, (byte) 0, (byte) 0);
        }
        boss.hp = 1;
        boss.counterDamage = 5;
        boss.setAnimation((byte) 1, (byte) 0, (byte) 0);
        fillPool();
        // One frame past the hurt animation, with hp 1 and counterDamage 5, the boss must be in
        // action 6. With the pool full, neither summoner may end up with a parent.
        Phone.frames(boss.frameCount + 1);
        assertEquals("the boss falls and waits for a helper", 6, boss.action);
        for (final Entity e : summoners) {
            assertNull(e.parent);
        }
    }

    @Test
    public void theHerosHitsHurtEnemiesAndTheHudShowsThem() throws Exception {
        final GameScreen screen = Phone.start();
        final Hero hero = Phone.hero;
        Phone.place(1, 140, 239);
        final Entity walker = find(7, 34);
        walker.posX = 160;
        walker.facing = -1;
        hero.facing = 1;
        final short hp = walker.hp;
        Phone.tap(53, 3);
        // The first three frames of the attack must already make the walker the HUD's target.
        assertSame(walker, screen.target);
        Phone.frames(6);
        final int damage = hero.attackPower - walker.armour;
        // Accepts a normal hit of attackPower minus armour, or one half again as big with integer
        // division: 16 gives 16 or 24.
        assertTrue(walker.hp == hp - damage || walker.hp == hp - damage * 3 / 2);
    }

    @Test
    public void aKilledEnemyGivesExperienceAndDropsItsItem() throws Exception {
        final GameScreen screen = Phone.start();
        final Hero hero = Phone.hero;
        Phone.place(1, 130, 239);
        final Entity walker = find(7, 34);
        walker.posX = 200;
        walker.hp = 1;
        hero.facing = 1;
        // With dropBonus at 100 the test expects the item to drop, found afterwards as state 4,
        // kind 0.
        screen.dropBonus = 100;
        Phone.tap(55, 8);
        assertEquals(walker.expValue, hero.experience);
        assertNotNull("its item drops", find(4, 0));
        Phone.frames(8);
        assertNull("it is gone", find(7, 34));
        assertNull("and the HUD forgets it", screen.target);
    }

    @Test
    public void enoughExperienceRaisesTheLevel() throws Exception {
        Phone.start();
        final Hero hero = Phone.hero;
        hero.hp = 10;
        final int attack = hero.attackPower;
        final int defense = hero.defense;
        // Exactly the experience that the current level needs raises one level: +15 attack, +10
        // defence, hp refilled to calcMaxHp(2) and mp to maxMp.
        hero.gainExp(hero.calcExpNeeded(hero.level));
        assertEquals(2, hero.level);
        assertEquals(attack + 15, hero.attackPower);
        assertEquals(defense + 10, hero.defense);
        assertEquals(hero.calcMaxHp((byte) 2), hero.hp);
        assertEquals(hero.maxMp, hero.mp);
        assertNotNull("the level-up effect", find(15, 25));
    }

    @Test
    public void anEnemyShotCanGiveAStatusWithItsIconAndTimer() throws Exception {
        final GameScreen screen = Phone.start();
        final Hero hero = Phone.hero;
        Phone.place(2, 20, 239);
        final Entity shot = screen.spawnOrReuse(47, 22, 225, -1, null);
        shot.hp = 1;
        // A flag of 2 on the shot is the status it passes on, read back as the hero's state2.
        shot.flag = 2;
        Phone.frames(1);
        assertEquals("poisoned", 2, hero.state2);
        assertTrue(hero.statusTimer > 0);
        assertNotNull("its icon", find(15, 34));
        // The timer is forced to 1 so the status runs out within the hurt animation plus two
        // frames, and its icon goes with it.
        hero.statusTimer = 1;
        Phone.frames(hero.frameCount + 2);
        assertEquals("it runs out", 0, hero.state2);
        assertNull(find(15, 34));
    }

    @Test
    public void statusThreeHalvesTheDefenceWhileItLasts() throws Exception {
        Phone.start();
        final Hero hero = Phone.hero;
        final int defense = hero.defense;
        hero.setStatus(3);
        Phone.screen.updatePlayerStats();
        // Halving subtracts defence / 2 with integer division: 15 becomes 15 - 7 = 8.
        assertEquals(defense - defense / 2, hero.defense);
        // Ticking the whole remaining timer at once ends status 3 and gives back the full defence.
        hero.tickStatus(hero.statusTimer);
        assertEquals(defense, hero.defense);
    }

    @Test
    public void theHeroDiesAtHpZeroUnlessGodModeIsSet() throws Exception {
        final GameScreen screen = Phone.start();
        final Hero hero = Phone.hero;
        hero.hp = 5;
        hero.pendingDamage = 9;
        screen.godMode = true;
        // Row 1 is the hurt animation; with 9 damage pending against 5 hp and godMode on, hp must
        // stay 5.
        hero.setAnimation((byte) 1, (byte) 0, (byte) 0);
        Phone.frames(hero.frameCount + 1);
        screen.godMode = false;
        assertEquals(5, hero.hp);
        hero.setAnimation((byte) 1, (byte) 0, (byte) 0);
        Phone.frames(hero.frameCount);
        assertEquals("the death", 51, hero.action);
        assertEquals("nothing hurts him now", 1, screen.focusAway);
        // Thirteen more frames take the death through to screen mode 12.
        Phone.frames(13);
        assertEquals("game over", 12, screen.screenMode);
    }
}

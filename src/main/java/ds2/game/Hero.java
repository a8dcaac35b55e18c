/*
 * Runs the hero entity. handleKey turns one polled key into an action through the attack, move,
 * jump and spell handlers, and updateAction moves the hero each tick according to that action.
 * updateAttackHit resolves shots and melee contact against state-7 entities in
 * screen.playLists[0]. tickLoopStep advances the frame, applies regeneration, status and charge
 * timers, and on an animation's last frame cleans up and starts nextAction. Most state is shared
 * with GameScreen through screen, such as dirtyFlags bits, baseStats unlock flags and the
 * rectA/rectB scratch rectangles, and saveState and loadState must keep one field order.
 */
package ds2.game;

import ds2.ui.GameCanvas;
import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import javax.microedition.lcdui.Canvas;

public class Hero extends Entity {
   /**
    * Remaining duration of the status in state2. setStatus sets it, tickStatus counts it down (by
    * 1 per tick, or by 8 per move press while stunned), and reaching 0 clears the status.
    */
   public short statusTimer;
   /**
    * Shots left. The ammo-using attacks 9, 22, 43 and 45 are chosen only while it is above 0. A
    * shot on frame 2 spends one unless baseStats[93] is set. At 0 the same presses pick the empty
    * variants 38, 40, 44 or 46.
    */
   public short ammo;
   /**
    * 1 after initStats and capped at 99 by gainExp. It feeds the max hp, max mp and experience
    * formulas and every spell and shield cost, and it unlocks the combo links above levels 4, 14
    * and 24.
    */
   public byte level;
   /**
    * Counts up by one per tick during action 21 until 26. It is then set to 127 and counts down
    * while poweredUp is 1. tickLoopStep raises dirtyFlags bit 2 on every change.
    */
   public byte chargeTimer;
   /**
    * 26 at rest and 127 while powered up. saveState writes it, and only the charge code in this
    * class changes it.
    */
   public byte chargeFrame;
   public short bonusDefense;
   public short bonusAttack;
   /**
    * Starts at 9 + 3 * level = 12 in initStats and rises by 15 per level gained, plus 150 more
    * when GameCanvas.debugEnabled.
    */
   public short attackPower;
   public short bonusSpeed;
   /**
    * Starts at 9 + 2 * level = 11 and rises by 10 per level gained, plus 100 more in debug.
    */
   public short defense;
   /**
    * Progress toward calcExpNeeded(level). A level up subtracts the threshold, so the surplus
    * stays.
    */
   public int experience;
   /**
    * Counts down by one per tick and is set to 20 when a hit reaction (action 1) ends.
    */
   public byte invulnTimer;
   public byte hitFlash;
   /**
    * energy and stamina are 0 after initStats and refilled to 100 on each level up.
    */
   public byte energy;
   public byte stamina;
   /**
    * Holds setAnimation's return value for an attack. While it is nonzero, jumps and spells are
    * refused, attack presses only arm combo links, and move presses can only dodge or start a
    * follow-up.
    */
   public byte actionBusy;
   /**
    * jumping and airJumped hold setAnimation's results for the ground jump and the air jump.
    * Either one being 1 turns presses into air attacks. Landing in updateAction clears both, which
    * allows the air jump again.
    */
   public byte jumping;
   public byte airJumped;
   public byte poweredUp;
   /**
    * 0 after a primary attack, 1 after a secondary attack, shield shot or some specials, and 2
    * after a directional follow-up. Dodges need it at 0 and follow-ups need it above 0.
    */
   public byte comboStep;
   public byte dodgeTimer;
   /**
    * Set when a walk cycle (action 3) finishes. The next move press, or the release handled in
    * handleKey's default branch, turns it into a kick (action 2) and clears it.
    */
   public byte kickReady;
   /**
    * Whether the link into action 16, 17 or 18 was armed in the current chain. armComboLink gets
    * the flag and returns its new value, and actions 13 and 22 ending clear all three.
    */
   public byte link16Armed;
   public byte link17Armed;
   public byte link18Armed;
   /**
    * Direction of the last attack as the shot code reads it. -1 and 1 are horizontal and copied
    * from facing; -2 comes from the up follow-ups and 2 from the down follow-ups.
    */
   public byte facingDir;
   /**
    * While 1, tickLoopStep holds the frame, move presses return at once, and jumps, spells and the
    * down key are refused.
    */
   public byte lockedAction;
   /**
    * Selects which of the specials 0 to 6 castSpell tries. Any other value matches no case, so the
    * cast fails.
    */
   public byte specialIndex;
   /**
    * Active status: 0 for none, or 1 to 6 as set by setStatus. 1 stops attacks, jumps and moves; 2
    * drains hp; 4 reverses directions and swaps paired keys; 5 blocks casting, charging, the air
    * jump, combo links, dodges and follow-ups; 6 holds the spell taken by takeSpell.
    */
   public byte state2;
   /**
    * Maximum hp from calcMaxHp. hp is clamped to it and refilled to it on a level up, a revival
    * and script command 15.
    */
   public short maxHp2;
   public byte restCounter;
   public short manaRecover;
   public short maxMp;
   public short mp;
   /**
    * Damage that handleDeath applies when the hit reaction (action 1) ends.
    */
   public short pendingDamage;
   /**
    * Set by each successful special and cleared when its animation ends. While it is set,
    * movement, jumps, charging, the down key and new casts are refused.
    */
   public byte attackLock;
   /**
    * Raised when action 27 ends after a full charge. While it is 1, attack keys fire a paid shot
    * instead of a melee attack. It drops when the powered countdown ends, when mp runs short, or
    * when the hit reaction ends.
    */
   public byte shieldUp;
   /**
    * Set by armComboLink and consumed by setNextAction at the end of each chain animation.
    */
   public byte comboQueued;
   /**
    * Set on the hero passed to updateAction at frame 4 of action 33. While it is 1, special 6
    * cannot be cast.
    */
   public byte frozen;
   /**
    * Ticks before specials 1 or 3 can be cast again.
    */
   public byte spellCooldown;
   /**
    * Item that pickUpItem collects on a down press when the hero is not busy.
    */
   public Entity targetItem;
   /**
    * Entity whose activate is called on a down press when there is no item to pick up.
    */
   public Entity targetActor;
   /**
    * Value handed to scripts by field command 5.
    */
   public short bonusValue;
   // Derived stats that GameScreen.recalcStats sets: spell damage base, crit chance and luck.
   public short skillPower;
   public short critRate;
   public short luck;
   // Per-frame step counts for the attack animations
   public static byte[] attackPatternA = new byte[]{0, 2, 4, 2, 0, 0, 0, 0};
   public static byte[] attackPatternB = new byte[]{0, 3, 5, 3, 0, 0, 0, 0};
   public static byte[] attackPatternC = new byte[]{0, 4, 6, 4, 2, 0, 0, 0};
   public static byte[] attackPatternD = new byte[]{0, 4, 8, 8, 8, 4, 0, 0};
   // Per-frame movement pattern, 13 entries per frame (0 = vertical, 1 = horizontal, 2 = none).
   // The rise slows from 8 pixels a frame to none; the fall reads it backwards.
   public static byte[] movePattern = new byte[]{
      0, 0, 1, 0, 0, 0, 1, 0, 0, 0, 1, 2, 2,
      0, 0, 1, 0, 0, 0, 1, 0, 0, 2, 1, 2, 2,
      0, 0, 1, 0, 0, 0, 1, 2, 2, 2, 1, 2, 2,
      0, 0, 1, 0, 0, 2, 1, 2, 2, 2, 1, 2, 2,
      0, 0, 1, 0, 2, 2, 1, 2, 2, 2, 1, 2, 2,
      0, 0, 1, 2, 2, 2, 1, 2, 2, 2, 1, 2, 2,
      0, 2, 1, 2, 2, 2, 1, 2, 2, 2, 1, 2, 2,
      2, 2, 1, 2, 2, 2, 1, 2, 2, 2, 1, 2, 2};
   /**
    * Climb and descent per step on slopes for action 3. The repeating 1,1,1,2 gives 5 pixels every 4
    * steps. Action 3 calls moveSteps with 12 steps, so indices stay below the 16 entries.
    */
   public static byte[] stepOffsets = new byte[]{1, 1, 1, 2, 1, 1, 1, 2, 1, 1, 1, 2, 1, 1, 1, 2};

   /**
    * Starts in state 6, hidden, active and colliding, on animation 0 of sheet slot 0. Stats are
    * not set here; initStats or loadState fills them.
    */
   public Hero(GameScreen screen) {
      super(screen);
      this.state = 6;
      this.animId = 0;
      this.sheetSlot = 0;
      this.active = true;
      this.hidden = true;
      this.collides = true;
   }

   /**
    * Integer formula 50 + (lvl-1)*(6 + 2*(lvl-2)/20). Level 1 gives 50, because 2*-1/20 truncates
    * to 0. Level 2 gives 56, level 22 gives 50 + 21*8 = 218, and level 99 gives 50 + 98*15 = 1520.
    */
   public short calcMaxHp(byte lvl) {
      return (short)(50 + (lvl - 1) * (6 + (2 * (lvl - 2) / 20)));
   }

   /**
    * Experience needed to leave level lvl: 35 + (lvl-1)*(24 + 3*(lvl-2)/20). Level 1 needs 35,
    * level 2 needs 59, and level 22 needs 35 + 21*27 = 602.
    */
   public int calcExpNeeded(byte lvl) {
      return 35 + (lvl - 1) * (24 + (3 * (lvl - 2) / 20));
   }

   /**
    * Same shape as calcMaxHp with base 32 and step 5. Level 1 gives 32, level 2 gives 37, and
    * level 22 gives 32 + 21*7 = 179.
    */
   public short calcMaxMp(byte lvl) {
      return (short)(32 + (lvl - 1) * (5 + (2 * (lvl - 2) / 20)));
   }

   /**
    * Adds experience. Nothing happens at level 99. One call raises at most one level,
    * and the surplus carries over.
    */
   public void gainExp(int amount) {
      if(this.level != 99) {
         this.experience += amount;
         // The threshold belongs to the old level. Example: at level 1 with 0 experience, gaining
         // 100 passes 35 and leaves level 2 with 65. That is above the 59 now needed, but the next
         // level waits for a later call.
         int needed = this.calcExpNeeded(this.level);
         if(this.experience >= needed) {
            // Level goes through clampSum with step 1 and cap 99, the same current, increment, cap
            // pattern that addHp uses for hp.
            this.level = (byte)this.screen.clampSum(this.level, 1, 99);
            this.energy = 100;
            this.stamina = 100;
            if(GameCanvas.debugEnabled) {
               this.defense += 100;
               this.attackPower += 150;
            }

            this.defense += 10;
            this.attackPower += 15;
            this.experience -= needed;
            // Level-up effect 25 spawns 15 above the hero.
            this.screen.spawnOrReuse(25, this.posX, this.posY - 15, 1, null);
            // hp and mp are refilled after recalcStats, so they take whatever maxHp2 and maxMp
            // hold at that point.
            this.screen.recalcStats();
            this.hp = this.maxHp2;
            this.mp = this.maxMp;
            // 9 combines bit 8, which this class raises on hp changes, with bit 1, which it raises
            // on mp changes.
            this.screen.dirtyFlags |= 9;
         }

      }
   }

   /**
    * Resets to a fresh level 1 hero at (50, 40), with hp and maxHp2 of 50, mp and maxMp of 32,
    * attackPower 12, defense 11 and 10 ammo. clearAll runs first, so these values overwrite
    * whatever it resets.
    */
   public void initStats() {
      this.clearAll();
      this.posX = 50;
      this.posY = 40;
      // Uses the literal level 1 because level is only assigned further down.
      this.hp = this.calcMaxHp((byte)1);
      this.statusTimer = 0;
      this.level = 1;
      this.ammo = 10;
      this.bonusDefense = 0;
      this.bonusAttack = 0;
      this.attackPower = (short)(9 + this.level * 3);
      this.bonusSpeed = 0;
      this.defense = (short)(9 + this.level * 2);
      this.experience = 0;
      this.invulnTimer = 0;
      this.hitFlash = 0;
      this.energy = 0;
      this.stamina = 0;
      this.facingDir = 1;
      this.lockedAction = 0;
      this.specialIndex = 0;
      this.state2 = 0;
      this.maxHp2 = this.calcMaxHp(this.level);
      this.restCounter = 0;
      this.manaRecover = 32;
      this.maxMp = this.calcMaxMp(this.level);
      this.mp = this.maxMp;
      this.pendingDamage = 0;
      this.attackLock = 0;
      this.shieldUp = 0;
      this.comboQueued = 0;
      this.frozen = 0;
      this.spellCooldown = 0;
      // Ends by clearing the charge, jump and combo flags again, with chargeFrame at its resting
      // 26.
      this.resetActionState();
   }

   /**
    * Clears every charge, combo and jump flag. chargeFrame 26 is the resting value that each
    * charge-ending path restores.
    */
   public void resetActionState() {
      this.chargeTimer = 0;
      this.chargeFrame = 26;
      this.jumping = 0;
      this.actionBusy = 0;
      this.airJumped = 0;
      this.poweredUp = 0;
      this.comboStep = 0;
      this.dodgeTimer = 0;
      this.kickReady = 0;
      this.link16Armed = 0;
      this.link17Armed = 0;
      this.link18Armed = 0;
      this.attackLock = 0;
      this.shieldUp = 0;
      this.comboQueued = 0;
      this.lockedAction = 0;
   }

   /**
    * Appends 24 bytes after the Entity data: shorts, bytes and one int, in the order loadState
    * reads them back. maxHp2, maxMp, the bonus fields and the action flags are not written.
    */
   public void saveState(DataOutput output) throws IOException {
      super.saveState(output);
      output.writeShort(this.statusTimer);
      output.writeShort(this.ammo);
      output.writeByte(this.level);
      output.writeByte(this.chargeTimer);
      output.writeByte(this.chargeFrame);
      output.writeShort(this.attackPower);
      output.writeShort(this.defense);
      output.writeInt(this.experience);
      output.writeByte(this.energy);
      output.writeByte(this.stamina);
      output.writeByte(this.state2);
      output.writeByte(this.restCounter);
      output.writeShort(this.manaRecover);
      output.writeShort(this.mp);
      output.writeByte(this.frozen);
   }

   /**
    * Must read exactly the types and order that saveState writes. A field added to one must be
    * added at the same place in the other, or every later field is misread.
    */
   public void loadState(DataInput input) throws IOException {
      super.loadState(input);
      this.statusTimer = input.readShort();
      this.ammo = input.readShort();
      this.level = input.readByte();
      this.chargeTimer = input.readByte();
      this.chargeFrame = input.readByte();
      this.attackPower = input.readShort();
      this.defense = input.readShort();
      this.experience = input.readInt();
      this.energy = input.readByte();
      this.stamina = input.readByte();
      this.state2 = input.readByte();
      this.restCounter = input.readByte();
      this.manaRecover = input.readShort();
      this.mp = input.readShort();
      this.frozen = input.readByte();
   }

   /**
    * Counts the status timer down by amount. When it runs out, the status in state2 ends and stats
    * are recalculated. Status 6 also gives the spell back, because setStatus sealed it when that
    * status began. A timer already at 0 or below is left alone.
    */
   public void tickStatus(int amount) {
      if(this.statusTimer > 0) {
         // handleMoveAction passes 8 while stunned, so stun presses wear the status down eight
         // times faster than ticks do.
         this.statusTimer -= amount;
         if(this.statusTimer <= 0) {
            if(6 == this.state2) {
               this.screen.returnSpell();
            }

            this.state2 = 0;
            // A timer that overshoots below 0 is set back to exactly 0.
            this.statusTimer = 0;
            this.screen.recalcStats();
         }
      }

   }

   /**
    * Applies damage and handles hp reaching 0. Returns false only when hp fell to 0 or below and
    * applyEffect(248, 1) did not return -1; hp is then refilled to maxHp2. It returns true both
    * when the hero survives and when the death sequence starts. In godMode no damage is
    * subtracted.
    */
   public boolean handleDeath(int damage) {
      boolean notRevived = true;
      if(!this.screen.godMode) {
         this.hp -= damage;
      }

      if(this.hp <= 0) {
         // -1 starts the death sequence and any other result revives.
         if(this.screen.applyEffect(248, 1) == -1) {
            this.hp = 0;

            // Unlinks the last entity of the room's pool with state 15 and action 19, scanning from
            // the end, and then stops.
            for(int i = this.screen.poolUsed[this.screen.room] - 1; i >= 0; --i) {
               Entity other = this.screen.pools[this.screen.room][i];
               if(15 == other.state && 19 == other.action) {
                  this.screen.unlinkFromSide(other);
                  break;
               }
            }

            // Starts animation 51. The action 51 checks elsewhere skip input and the poison drain
            // while it plays.
            this.setAnimation((byte)51, (byte)(this.facing * -1), (byte)0);
            // The spawned effect is kept in this.effect and becomes the focus target below.
            this.effect = this.screen.spawnOrReuse(0, this.posX, this.posY, this.facing, this);
            this.screen.controller.playSound(10, (byte)1);
            // timer restarts at 0, which the action 51 branch of updateAction counts up to 12.
            this.timer = 0;
            // focusRequest[0] is set before applyFocus. Script command 14 can clear it again
            // before its own applyFocus.
            this.screen.focusRequest[0] = 1;
            this.screen.focusTarget[0] = this.effect;
            this.screen.applyFocus();

            // All four offsets entries become -1.
            for(int i = 0; i < 4; ++i) {
               this.screen.offsets[i] = -1;
            }
         } else {
            this.hp = this.maxHp2;
            notRevived = false;
         }
      }

      // Raised on every call, even without damage: bit 8 for hp and bit 2, which the charge code
      // also raises.
      this.screen.dirtyFlags |= 10;
      return notRevived;
   }

   /**
    * Adds amount through clampSum with maxHp2 as the cap. Bit 8 is raised only when hp really
    * changed, so a call at full hp leaves dirtyFlags alone.
    */
   public void addHp(short amount) {
      short newHp = (short)this.screen.clampSum(this.hp, amount, this.maxHp2);
      if(this.hp != newHp) {
         this.hp = newHp;
         this.screen.dirtyFlags |= 8;
      }

   }

   /**
    * Advances the hero by one tick: frame, regeneration, poison, timers, charge and the end of the
    * current animation. Always returns true.
    */
   protected boolean tickLoopStep(Hero hero) {
      // tick is elapsedTime divided by 100, so the regeneration and poison checks below follow
      // that clock and not the frame counter.
      long tick = this.screen.elapsedTime() / 100L;
      // With lockedAction set the frame holds, so the end-of-animation handling below waits.
      if(this.lockedAction == 0) {
         ++this.frame;
      }

      // Every 50 ticks hp regenerates by hpRegen and mp by mpRegen, both capped at their
      // maximum.
      if(tick % 50L == 0L) {
         this.addHp((short)this.screen.hpRegen);
         short newMp = (short)this.screen.clampSum(this.mp, this.screen.mpRegen, this.maxMp);
         if(this.mp != newMp) {
            this.mp = newMp;
            this.screen.dirtyFlags |= 1;
         }
      }

      // Every 100 ticks there is a second hp regeneration, by slowHpRegen.
      if(tick % 100L == 0L) {
         this.addHp((short)this.screen.slowHpRegen);
      }

      // Status 2 drains hp every 20 + poisonResist ticks. Reaching hp 1 ends the status instead of
      // killing. The drain is skipped while action is 51.
      if(this.state2 == 2 && this.action != 51) {
         if(tick % (20 + this.screen.poisonResist) == 0L) {
            // Drains maxHp2/20 in integer math. Example: 200 max hp loses 10 per drain, and under
            // 20 max hp it loses 0.
            this.hp -= this.maxHp2 / 20;
            if(this.hp < 1) {
               this.hp = 1;
               if(this.screen.godMode) {
                  this.hp = this.maxHp2;
               }

               this.state2 = 0;
               this.statusTimer = 0;
            }
         }

         // Bit 8 is raised on every tick while poisoned, whether or not a drain happened.
         this.screen.dirtyFlags |= 8;
      }

      this.tickStatus(1);
      if(this.spellCooldown > 0) {
         --this.spellCooldown;
      }

      if(this.invulnTimer > 0) {
         --this.invulnTimer;
      }

      // While poweredUp, chargeTimer counts down. At zero it returns to rest (26) and drops the
      // shield.
      if(this.poweredUp == 1) {
         // Starting from 127, the powered state lasts 127 ticks.
         --this.chargeTimer;
         this.screen.dirtyFlags |= 2;
         if(this.chargeTimer <= 0) {
            this.chargeTimer = 0;
            this.chargeFrame = 26;
            this.poweredUp = 0;
            if(this.shieldUp == 1) {
               this.shieldUp = 0;
            }
         }
      }

      // Action 21 builds charge one step per frame. At 26 it pays maxHp2/20 hp when hp is above that
      // amount. Otherwise the charge is cancelled and blinkTimer3 flashes.
      if(this.action == 21) {
         // From 0, 26 ticks of action 21 reach the threshold. Example: with maxHp2 200 the charge
         // costs 10 hp and needs hp above 10.
         ++this.chargeTimer;
         this.screen.dirtyFlags |= 2;
         if(this.chargeTimer == 26) {
            // Leaves the charge animation for idle before deciding whether the charge succeeds.
            this.setAnimation((byte)0, (byte)0, this.dirY);
            if(this.hp > this.maxHp2 / 20) {
               this.hp -= this.maxHp2 / 20;
               this.screen.dirtyFlags |= 8;
               this.poweredUp = 1;
               // 127 is the largest byte value. It is the starting point for the poweredUp
               // countdown above.
               this.chargeFrame = 127;
               this.chargeTimer = 127;
               // With special 0 selected and baseStats[40] set, animation 27 and effect 3 follow.
               // Action 27 ending raises shieldUp, which special 0 and the shield shot need.
               if(this.specialIndex == 0 && this.screen.baseStats[40] != 0) {
                  this.setAnimation((byte)27, (byte)0, this.dirY);
                  this.screen.spawnOrReuse(3, this.posX, this.posY, this.facing, null);
                  this.chargeFrame = 127;
                  this.chargeTimer = 127;
               }
            } else {
               this.chargeTimer = 0;
               this.chargeFrame = 26;
               this.screen.blinkTimer3 = 2;
            }
         }
      }

      // End of the current animation. Each case does its cleanup, and then nextAction is started
      // as the next animation.
      if(this.frame == this.frameCount) {
         switch(this.action) {
         case 1:
            // The hit reaction ends by clearing every attack, combo and charge state, with bit 2
            // for the charge display.
            this.shieldUp = 0;
            this.lockedAction = 0;
            this.actionBusy = 0;
            this.attackLock = 0;
            this.comboStep = 0;
            this.dodgeTimer = 0;
            this.poweredUp = 0;
            this.chargeTimer = 0;
            this.chargeFrame = 26;
            this.screen.dirtyFlags |= 2;
            // Action 1 ending grants 20 frames of invulnerability and applies pendingDamage. Ground
            // handling below runs only when handleDeath returns false.
            this.invulnTimer = 20;
            if(!this.handleDeath(this.pendingDamage)) {
               this.flag = 0;
               // isBlocked(this, 2) false means nothing below, so the hero falls (action 11) with
               // jumping 0.
               if(!this.screen.isBlocked(this, 2)) {
                  this.nextAction = 11;
                  this.jumping = 0;
               }
            }
            break;
         case 3:
            // A finished walk cycle arms the kick.
            this.kickReady = 1;
            break;
         case 4:
         case 5:
         case 7:
            // After a rise (4, 5 or air jump 7), dirY becomes 1 so the next animation moves down.
            this.dirY = 1;
            break;
         case 6:
            // Horizontal drift stops when the fall animation ends.
            this.dirX = 0;
            break;
         case 8:
            // Combo chain 8 to 16 to 17 to 18. Each link needs comboQueued, which armComboLink sets
            // during the previous attack.
            this.setNextAction((byte)16);
            break;
         case 13:
         case 22:
            // Ending either chain clears the combo step and disarms all three links.
            this.actionBusy = 0;
            this.comboStep = 0;
            this.link16Armed = 0;
            this.link17Armed = 0;
            this.link18Armed = 0;
            break;
         case 16:
            this.setNextAction((byte)17);
            break;
         case 17:
            this.setNextAction((byte)18);
            break;
         case 19:
            // A finished dodge frees its timer and, with nothing below, falls with jumping 1, so
            // presses then give air attacks.
            this.dodgeTimer = 0;
            if(!this.screen.isBlocked(this, 2)) {
               this.nextAction = 11;
               this.jumping = 1;
            }
            break;
         case 27:
            // Effect 111 appears as shieldUp is raised.
            this.screen.spawnOrReuse(111, this.posX, this.posY, this.facing, null);
            this.shieldUp = 1;
            break;
         case 31:
         case 32:
         case 34:
         case 35:
         case 37:
         case 50:
            // These specials end by releasing attackLock and the combo step.
            this.attackLock = 0;
            this.comboStep = 0;
            break;
         case 39:
            // Action 39 ending clears the enemy shots, gives the spell back and clears any status
            // other than 1.
            this.screen.clearEnemyShots();
            this.screen.returnSpell();
            this.attackLock = 0;
            this.comboStep = 0;
            if(this.state2 != 1) {
               this.state2 = 0;
               this.statusTimer = 0;
            }
         }

         // Cases without cleanup also reach this line, starting nextAction with the current dirX
         // and dirY.
         this.setAnimation(this.nextAction, this.dirX, this.dirY);
      }

      return true;
   }

   /**
    * Queues action only if comboQueued was armed. Otherwise the chain falls back to 13. comboQueued
    * is always cleared, so each link needs a fresh press.
    */
   public void setNextAction(byte action) {
      if(this.comboQueued == 1) {
         this.nextAction = action;
      } else {
         this.nextAction = 13;
      }

      this.comboQueued = 0;
   }

   /**
    * button is 0 for the primary keys (5 or -5) and 1 for key 7. Under status 1 nothing happens.
    * With the shield up, every press takes the shield path, busy or not.
    */
   private void handleAttackInput(byte button) {
      if(this.state2 != 1) {
         if(this.shieldUp == 1) {
            // Shield shot cost is 20 + (level-1)*2*20/100: 20 at level 1 and 24 at level 11. mp
            // must be strictly above it, so 24 mp at level 11 drops the shield instead.
            int cost = 20 + (this.level - 1) * 2 * 20 / 100;
            if(this.mp > cost || this.screen.baseStats[92] != 0) {
               if(this.screen.baseStats[92] == 0) {
                  this.mp -= cost;
               }

               // Action 52 in the air and 41 on the ground. Projectile 31 starts 20 ahead in the
               // facing direction and 15 up.
               this.setAnimation((byte)(this.jumping == 1?52:41), (byte)0, this.dirY);
               this.screen.spawnOrReuse(31, this.posX + this.facing * 20, this.posY - 15, this.facing, null);
               this.comboStep = 1;
               this.screen.dirtyFlags |= 1;
               this.screen.controller.playSound(12, (byte)0);
            } else {
               // Short of mp, the shield and powered state end and the charge returns to rest,
               // with no shot.
               this.shieldUp = 0;
               this.poweredUp = 0;
               this.chargeTimer = 0;
               this.chargeFrame = 26;
            }

         } else {
            // Confusion (state 4) swaps the two attack buttons
            byte pressed = (byte)(button ^ (this.state2 == 4?1:0));
            // No attack input is taken during a hit reaction (1) or a dodge (19).
            if(this.action != 1 && this.action != 19) {
               if(this.actionBusy != 0 || this.attackLock != 0) {
                  // No combo link is armed while the tile flag under the hero is 4 or 6, the slope
                  // flags of moveSteps.
                  if(this.screen.getTileFlags(this.posX, this.posY + 1) != 4 && this.screen.getTileFlags(this.posX, this.posY + 1) != 6) {
                     this.dirX = this.facing;
                     if(this.state2 != 5 && this.screen.baseStats[35] == 1) {
                        // Follow-up links unlock at levels 5, 15 and 25. Only the check whose
                        // action equals the current action can return 1.
                        if(this.level > 4) {
                           this.link16Armed = this.armComboLink((byte)8, this.link16Armed, (byte)2, (byte)16);
                        }

                        if(this.level > 24) {
                           this.link18Armed = this.armComboLink((byte)17, this.link18Armed, (byte)2, (byte)18);
                        }

                        if(this.level > 14) {
                           this.link17Armed = this.armComboLink((byte)16, this.link17Armed, (byte)2, (byte)17);
                        }
                     }
                  }

               } else {
                  // On the ground the primary key starts action 8 and the secondary key starts 9,
                  // or 38 without ammo.
                  if(this.jumping != 1 && this.airJumped != 1 && this.action != 11) {
                     byte action;
                     if(pressed == 0) {
                        action = 8;
                        this.comboStep = 0;
                     } else {
                        // Without ammo the secondary attack becomes action 38 instead of
                        // 9.
                        action = this.ammo > 0?(byte)9:38;
                        this.comboStep = 1;
                     }

                     this.actionBusy = this.setAnimation(action, this.dirX, this.dirY);
                  } else {
                     // In the air or while falling (11), the keys give 14 and 15 with dirX and
                     // dirY at 0.
                     if(pressed == 0) {
                        this.comboStep = 0;
                     } else {
                        this.comboStep = 1;
                     }

                     byte action;
                     if(pressed == 0) {
                        action = 14;
                     } else {
                        action = 15;
                     }

                     this.actionBusy = this.setAnimation(action, (byte)0, (byte)0);
                  }

                  // facingDir copies facing, so shots from these attacks fly horizontally.
                  this.facingDir = this.facing;
               }
            }
         }
      }
   }

   /**
    * Returns dir, reversed under status 4, so the key handler can set facing from it. dir 0 gives
    * a straight jump (4) and any other value a side jump (5), both with dirY -1.
    */
   private byte handleJumpInput(byte dir) {
      if(this.state2 == 4) {
         dir = (byte)(-dir);
      }

      if(this.actionBusy == 0 && this.state2 != 1 && this.lockedAction == 0) {
         // A ground jump starts from idle (0), kick (2) or charge (21), and from a walk (3) only
         // with toggleWalk. During a rise (4) or fall (6), only the air jump is possible, and
         // other actions ignore the press.
         switch(this.action) {
         case 0:
         case 2:
         case 21:
            this.jumping = this.setAnimation(dir == 0?(byte)4:5, dir, (byte)-1);
            this.screen.controller.playSound(14, (byte)0);
            break;
         case 1:
         default:
            break;
         case 3:
            if(this.screen.toggleWalk == 1) {
               this.jumping = this.setAnimation(dir == 0?(byte)4:5, dir, (byte)-1);
               this.screen.controller.playSound(14, (byte)0);
            }
            break;
         case 4:
         case 6:
            // The air jump (action 7) needs baseStats[39], no status 5 and no air jump yet.
            if(this.state2 != 5 && this.screen.baseStats[39] == 1 && this.airJumped == 0) {
               this.airJumped = this.setAnimation((byte)7, dir, (byte)-1);
               this.screen.controller.playSound(14, (byte)0);
            }
         }
      }

      return dir;
   }

   /**
    * Returns the direction the caller turns into facing. Under lockedAction it returns dir
    * unreversed before any other check, so facing still follows the key.
    */
   private byte handleMoveAction(byte dir) {
      if(this.lockedAction == 1) {
         return dir;
      } else {
         if(this.actionBusy == 0) {
            if(this.state2 == 4) {
               dir = (byte)(-dir);
            }

            // Stunned, the press only wears the status down by 8.
            if(this.state2 == 1) {
               this.tickStatus(8);
            } else {
               switch(this.action) {
               case 0:
               case 21:
                  this.setAnimation((byte)3, dir, this.dirY);
                  break;
               case 3:
                  // A move press during a walk kicks after a full cycle, and otherwise stops the
                  // walk to idle.
                  if(this.kickReady == 1) {
                     this.setAnimation((byte)2, this.dirX, this.dirY);
                     this.kickReady = 0;
                  } else {
                     this.setAnimation((byte)0, (byte)0, this.dirY);
                  }
                  break;
               case 11:
                  this.setAnimation((byte)11, dir, this.dirY);
                  break;
               case 19:
                  // Action 19 keeps its facing whatever the press.
                  dir = this.facing;
               }
            }
         } else if(this.state2 == 5) {
            // Under status 5 a busy press only keeps the current facing.
            dir = this.facing;
         } else {
            // While busy, a press can start a dodge (action 19) when baseStats[36] is set and no
            // dodge, jump or combo step is active.
            if(this.screen.baseStats[36] == 1 && this.dodgeTimer == 0 && this.jumping == 0 && this.comboStep == 0 && this.action != 13 && this.action != 20) {
               this.dodgeTimer = this.setAnimation((byte)19, dir, (byte)0);
               this.actionBusy = 0;
               this.screen.controller.playSound(9, (byte)0);
            }

            if(this.screen.baseStats[37] == 1 && this.comboStep > 0) {
               byte action;
               if(this.jumping == 1 || this.airJumped == 1 || this.action == 11) {
                  action = 23;
               } else {
                  // Side follow-up is 23 in the air, 22 with ammo and 40 without.
                  action = this.ammo > 0?(byte)22:40;
               }

               this.actionBusy = this.setAnimation(action, dir, this.dirY);
               this.facingDir = dir;
               this.comboStep = 2;
            }
         }

         return dir;
      }
   }

   /**
    * Returns 1 and arms comboQueued when the current action is action, current is 0 and the frame
    * is past minFrame. Otherwise it returns 0. A later call with current already 1 returns 0, but
    * comboQueued stays set.
    */
   public byte armComboLink(byte action, byte current, byte minFrame, byte link) {
      if(this.action == action && current == 0 && this.frame > minFrame) {
         this.comboQueued = 1;
         return 1;
      } else {
         return 0;
      }
   }

   /**
    * 1 when the hero has the larger x, otherwise -1, including equal x. Targets get this value so
    * they turn toward the hero.
    */
   public byte facingTo(Entity other) {
      return this.posX > other.posX?(byte)1:-1;
   }

   /**
    * Casts the special chosen by specialIndex. Each cost is base + (level-1)*k*base/100 in integer
    * math. Example: case 1 at level 11 is 20 + 10*3*20/100 = 26. If no cast qualifies, action
    * stays the current action, or 0 with toggleWalk, and blinkTimer1 flashes.
    */
   public void castSpell() {
      // Status 5, lockedAction or attackLock refuse the press entirely, with no blink.
      if(this.state2 != 5 && this.lockedAction == 0 && this.attackLock == 0) {
         byte action = this.action;
         int cost = 0;
         // With toggleWalk the failure action is idle instead of the current action, so a failed
         // cast also ends a walk or charge.
         if(this.screen.toggleWalk == 1) {
            action = 0;
         }

         switch(this.specialIndex) {
         case 0:
            if(this.jumping == 1) {
               return;
            }

            if(this.poweredUp == 1 && this.shieldUp == 1) {
               // Needs both poweredUp and shieldUp. Level 1 costs 160 and level 51 costs 160 +
               // 50*2*160/100 = 320.
               int needed = 160 + (this.level - 1) * 2 * 160 / 100;
               if(this.mp >= needed) {
                  cost = needed;
                  action = 28;
                  this.comboStep = 1;
                  this.attackLock = 1;
                  this.actionBusy = 1;
                  this.screen.controller.playSound(19, (byte)0);
                  this.chargeTimer = 0;
                  this.chargeFrame = 26;
               }
            }
            break;
         case 1: {
            if(this.jumping == 1 || this.spellCooldown > 0) {
               return;
            }

            int needed = 20 + (this.level - 1) * 3 * 20 / 100;
            if(this.mp >= needed) {
               cost = needed;
               action = 32;
               this.attackLock = 1;
               this.screen.controller.playSound(8, (byte)0);
               // Cases 1 and 3 share spellCooldown, which blocks both for 30 frames.
               this.spellCooldown = 30;
            }
            break;
         }
         case 2: {
            if(this.jumping == 1) {
               return;
            }

            // Special 2 costs 12 at level 1 and 24 at level 51 (12 + 50*24/100).
            int needed = 12 + (this.level - 1) * 2 * 12 / 100;
            if(this.mp >= needed) {
               cost = needed;
               action = 49;
               this.actionBusy = 1;
               this.attackLock = 1;
               this.screen.controller.playSound(19, (byte)0);
            }
            break;
         }
         case 3: {
            if(this.spellCooldown > 0) {
               return;
            }

            // Special 3 costs 10 at level 1 and 13 at level 11 (10 + 10*30/100), and unlike
            // special 1 it works in the air.
            int needed = 10 + (this.level - 1) * 3 * 10 / 100;
            if(this.mp >= needed) {
               cost = needed;
               action = 35;
               this.comboStep = 1;
               this.attackLock = 1;
               this.screen.controller.playSound(9, (byte)0);
               this.spellCooldown = 30;
            }
            break;
         }
         case 4: {
            // Special 4 checks neither jumping nor the cooldown. It costs 12 at level 1 and 15 at
            // level 11 (12 + 360/100).
            int needed = 12 + (this.level - 1) * 3 * 12 / 100;
            if(this.mp >= needed) {
               cost = needed;
               action = 36;
               this.comboStep = 1;
               this.attackLock = 1;
               this.screen.controller.playSound(12, (byte)0);
            }
            break;
         }
         case 5: {
            if(this.jumping == 1) {
               return;
            }

            // Special 5 leads to action 39, whose end clears enemy shots and returns the spell.
            int needed = 20 + (this.level - 1) * 3 * 20 / 100;
            if(this.mp >= needed) {
               cost = needed;
               action = 39;
               this.attackLock = 1;
               this.screen.controller.playSound(19, (byte)0);
            }
            break;
         }
         case 6: {
            if(this.jumping == 1) {
               return;
            }

            // Action 33 raises frozen at frame 4, and special 6 is refused while it stays 1.
            if(this.frozen == 1) {
               return;
            }

            // Special 6 costs 8 at level 1 and 16 at level 21 (8 + 20*5*8/100).
            int needed = 8 + (this.level - 1) * 5 * 8 / 100;
            if(this.mp >= needed) {
               cost = needed;
               action = 33;
               this.attackLock = 1;
               this.screen.controller.playSound(19, (byte)0);
            }
            break;
         }
         }

         // baseStats[92] makes every special free, as it does the shield shot.
         if(this.screen.baseStats[92] != 0) {
            cost = 0;
         }

         if(action == this.action) {
            this.screen.blinkTimer1 = 2;
         }

         // setAnimation runs even when the cast failed, so a failed press restarts the current
         // action.
         this.setAnimation(action, (byte)0, (byte)0);
         // cost stays 0 when nothing qualified, so mp drops only on success, while bit 1 is raised
         // either way.
         this.mp -= cost;
         this.screen.dirtyFlags |= 1;
      }

   }

   /**
    * Reads one key per call. 48 to 57 are the digit key codes '0' to '9', 42 is '*' and 35 is '#'.
    * All input is ignored while action is 51.
    */
   protected void handleKey(Hero hero) {
      int key = this.screen.pollInput();
      if(this.action != 51) {
         // Each negative code shares a branch with a digit: -1 with 2, -2 with 8, -3 with 4, -4
         // with 6 and -5 with 5. -6 and -7 open menu pages 0 and 3 by setting nextMode 6.
         switch(key) {
         case -7:
            this.screen.menuPage = 3;
            this.screen.scrollOffset = 0;
            this.screen.nextMode = 6;
            this.screen.controller.playSound(4, (byte)1);
            break;
         case -6:
            this.screen.menuPage = 0;
            this.screen.scrollOffset = 0;
            this.screen.nextMode = 6;
            this.screen.controller.playSound(4, (byte)1);
            break;
         case -5:
         case Canvas.KEY_NUM5:
            this.handleAttackInput((byte)0);
            break;
         case -4:
         case Canvas.KEY_NUM6:
            // attackLock blocks walking in either direction.
            if(this.attackLock != 0) {
               break;
            }

            // facing becomes 1 only when handleMoveAction returns 1, so under status 4 this key
            // turns the hero to -1.
            this.facing = this.handleMoveAction((byte)1) == 1?(byte)1:(byte)-1;
            break;
         case -3:
         case Canvas.KEY_NUM4:
            if(this.attackLock != 0) {
               break;
            }

            this.facing = this.handleMoveAction((byte)-1) == -1?(byte)-1:(byte)1;
            break;
         case Canvas.KEY_POUND:
            break;
         default:
            // Any key code not listed lands here. Actions 3 and 21 without toggleWalk then release,
            // kicking if kickReady was set, but only when screen.scriptRunning is 0 and the game is
            // not busy.
            if(this.screen.toggleWalk == 0 && (this.action == 3 || this.action == 21) && 0 == this.screen.scriptRunning && !this.screen.game.isKeyQueued()) {
               if(this.kickReady == 1) {
                  this.setAnimation((byte)2, this.dirX, this.dirY);
                  this.kickReady = 0;
                  this.screen.spawnOrReuse(14, this.posX + this.facing * 15, this.posY, this.facing, null);
                  this.screen.controller.playSound(17, (byte)0);
               } else {
                  this.setAnimation((byte)0, (byte)0, this.dirY);
               }

               // A partial charge that never powered up is discarded when a walk or charge ends
               // here, with bit 2 for the display.
               if(this.poweredUp == 0 && this.chargeTimer != 0) {
                  this.chargeTimer = 0;
                  this.screen.dirtyFlags |= 2;
               }
            }
            break;
         case -2:
         case Canvas.KEY_NUM8:
            // The down key is refused while locked, stunned or during a special.
            if(this.lockedAction != 1 && this.state2 != 1 && this.attackLock == 0) {
               // While attacking, the down key can start the downward follow-up: 48 in the air, 45
               // with ammo and 46 without.
               if(this.actionBusy == 1) {
                  this.dirX = this.facing;
                  if(this.state2 != 5 && this.screen.baseStats[37] == 1 && this.comboStep > 0) {
                     byte action;
                     if(this.jumping == 1 || this.airJumped == 1 || this.action == 11) {
                        action = 48;
                     } else {
                        action = this.ammo > 0?(byte)45:46;
                     }

                     this.actionBusy = this.setAnimation(action, this.dirX, this.dirY);
                     this.facingDir = 2;
                     this.comboStep = 2;
                  }
                  break;
               }

               // Otherwise the order is item pickup, then the target actor, then dropping through.
               // Tile flag 16 under the feet or flag 1 moves the hero 1 down and starts a fall.
               if(this.pickUpItem()) {
                  break;
               }

               if(null != this.targetActor) {
                  this.targetActor.activate(this);
                  break;
               }

               if(this.screen.getTileFlags(this.posX, this.posY + 1) == 16 || this.flag == 1) {
                  ++this.posY;
                  this.setAnimation((byte)11, (byte)0, (byte)1);
               }
            }
            break;
         case -1:
         case Canvas.KEY_NUM2:
            if(this.attackLock != 0) {
               break;
            }

            // While attacking, the up key gives the upward follow-up: 47 in the air, 43 with ammo
            // and 44 without. When not busy it jumps straight up.
            if(this.actionBusy == 1) {
               if(this.state2 == 5 || this.screen.baseStats[37] != 1 || this.comboStep <= 0) {
                  break;
               }

               byte action;
               if(this.jumping == 1 || this.airJumped == 1 || this.action == 11) {
                  action = 47;
               } else {
                  action = this.ammo > 0?(byte)43:44;
               }

               this.actionBusy = this.setAnimation(action, this.dirX, this.dirY);
               this.facingDir = -2;
               this.comboStep = 2;
               break;
            }

            this.handleJumpInput((byte)0);
            break;
         case Canvas.KEY_STAR:
            // Star is refused while busy, during a special or in a hit reaction.
            if(this.actionBusy != 0 || this.attackLock != 0 || this.action == 1) {
               break;
            }

            // Under status 4, star starts the charge that key 9 normally starts, and key 9 in idle
            // uses the item instead. That is how confusion swaps the two keys.
            if(this.state2 == 4) {
               if(this.state2 != 5 && this.screen.baseStats[38] == 1 && this.poweredUp == 0) {
                  this.setAnimation((byte)21, this.dirX, this.dirY);
                  this.chargeTimer = 0;
                  this.screen.dirtyFlags |= 2;
                  this.screen.spawnOrReuse(32, this.posX, this.posY, 1, null);
               }
            } else {
               // Without status 4, star uses the selected item through applyEffect.
               this.screen.applyEffect(this.screen.selectedItem, 1);
            }
            break;
         case Canvas.KEY_NUM0:
            // Key 0 casts only when not busy and not in a hit reaction.
            if(this.actionBusy == 0 && this.action != 1) {
               this.castSpell();
            }
            break;
         case Canvas.KEY_NUM1:
            if(this.actionBusy != 0 || this.attackLock != 0) {
               break;
            }

            // Key 1 jumps diagonally left and key 3 right. facing follows the returned direction,
            // which status 4 may reverse.
            this.facing = this.handleJumpInput((byte)-1);
            break;
         case Canvas.KEY_NUM3:
            if(this.actionBusy != 0 || this.attackLock != 0) {
               break;
            }

            this.facing = this.handleJumpInput((byte)1) == 1?(byte)1:(byte)-1;
            break;
         case Canvas.KEY_NUM7:
            this.handleAttackInput((byte)1);
            break;
         case Canvas.KEY_NUM9:
            // Key 9 charges from idle, or from a walk with toggleWalk, and with toggleWalk it
            // cancels a running charge to idle. Without toggleWalk, leaving a walk or charge goes
            // through the default branch.
            if(this.attackLock == 0 && this.state2 != 1) {
               switch(this.action) {
               case 0:
                  if(this.state2 == 4) {
                     this.screen.applyEffect(this.screen.selectedItem, 1);
                  } else {
                     if(this.state2 != 5 && this.screen.baseStats[38] == 1 && this.poweredUp == 0) {
                        this.setAnimation((byte)21, this.dirX, this.dirY);
                        this.chargeTimer = 0;
                        this.screen.dirtyFlags |= 2;
                        this.screen.spawnOrReuse(32, this.posX, this.posY, 1, null);
                        this.screen.controller.playSound(8, (byte)0);
                     }
                  }
                  break;
               case 1:
               case 2:
               default:
                  break;
               case 3:
                  if(this.screen.toggleWalk == 1 && this.state2 != 5 && this.screen.baseStats[38] == 1 && this.poweredUp == 0) {
                     this.setAnimation((byte)21, (byte)0, this.dirY);
                     this.chargeTimer = 0;
                     this.screen.dirtyFlags |= 2;
                     this.screen.spawnOrReuse(32, this.posX, this.posY, 1, null);
                     this.screen.controller.playSound(8, (byte)0);
                  }
                  break;
               case 21:
                  if(this.screen.toggleWalk == 1) {
                     this.setAnimation((byte)0, this.dirX, this.dirY);
                     this.chargeTimer = 0;
                     this.screen.dirtyFlags |= 2;
                  }
               }
            }
         }

      }
   }

   /**
    * Picks up targetItem. Returns false only without a target. The low byte of kind is the item
    * id, so 0 to 255.
    */
   public boolean pickUpItem() {
      if(null == this.targetItem) {
         return false;
      } else {
         int itemId = this.targetItem.kind & 255;
         // An increaseSlot result above 0 counts as stored. 0 or below opens screen 5 with 24 +
         // slot, so 0 gives 24 and -1 gives 23. The method returns true either way.
         int slot = this.screen.increaseSlot(itemId);
         if(slot > 0) {
            this.screen.handleTrigger(this.targetItem, itemId, slot);
            // Item ids 35 to 40 and 70 to 75 open screen 4 with 8 and put the id in cursorRow.
            // Other ids use 5, and only when showPickups is 1.
            if(itemId > 34 && itemId < 41 || itemId > 69 && itemId < 76) {
               this.screen.openScreen(4, itemId, 8, true);
               this.screen.cursorRow = (byte)itemId;
            } else {
               if(this.screen.showPickups == 1) {
                  this.screen.openScreen(4, itemId, 5, true);
               } else {
                  // Without showPickups the item entity is unlinked and forgotten. Bit 64 flags the
                  // change.
                  this.screen.unlinkFromSide(this.targetItem);
                  this.targetItem = null;
                  this.screen.dirtyFlags |= 64;
               }
            }

            this.screen.controller.playSound(11, (byte)0);
         } else {
            this.screen.openScreen(5, 24 + slot, 5, true);
         }

         return true;
      }
   }

   /**
    * The entity moves only where isBlocked is false. Actions 1, 2 and 51 are kept within x 1 to
    * 239.
    */
   public void moveHorizontal() {
      if(!this.screen.isBlocked(this, this.dirX)) {
         this.posX += this.dirX;
      } else {
         // When blocked, the hero is pushed one step back.
         this.posX -= this.dirX;
      }

      // 239 and 1 keep these actions inside the 240-wide span that the hit rectangles use.
      if(this.action == 1 || this.action == 2 || this.action == 51) {
         if(this.posX > 239) {
            this.posX = 239;
         }

         if(this.posX < 1) {
            this.posX = 1;
         }
      }

   }

   // Moves step by step along the ground, following slopes; with checkEnemies set, stops on contact with an enemy
   public void moveSteps(int steps, int checkEnemies) {
      byte count = this.screen.playCounts[0];
      // With checkEnemies 1, touching any state-7 entity ends the call before the first step,
      // using GameCanvas.rectsIntersect on the bounds.
      if(checkEnemies == 1) {
         for(int i = 0; i < count; ++i) {
            Entity other = this.screen.playLists[0][i];
            if(other.state == 7 && GameCanvas.rectsIntersect(this.bounds, other.bounds)) {
               return;
            }
         }
      }

      // Each step reads the tile flag just below the feet (posY + 1) to move, then the flag at the
      // feet to correct height.
      for(int step = 0; step < steps; ++step) {
         switch(this.screen.getTileFlags(this.posX, this.posY + 1)) {
         case 0:
            // Flag 0 means nothing below. Outside actions 1, 19 and 51, flag 1 keeps walking and
            // otherwise a fall starts and the attack locks are released. Those three actions keep
            // sliding through moveHorizontal.
            if(this.action != 1 && this.action != 19 && this.action != 51) {
               if(this.flag == 1) {
                  if(!this.screen.isBlocked(this, this.dirX)) {
                     this.posX += this.dirX;
                  }
               } else {
                  this.setAnimation((byte)11, (byte)0, (byte)1);
                  this.attackLock = 0;
                  this.actionBusy = 0;
               }
            } else {
               this.moveHorizontal();
            }
            break;
         // Flag 4 below: moving right steps down, and moving left steps across while the check at
         // the feet lifts the hero. Flag 6 is the mirror, so 4 descends to the right and 6 to the
         // left.
         case 4:
            switch(this.dirX) {
            case 1:
               ++this.posX;
               if(this.action == 3) {
                  // Walking uses stepOffsets, so its 12 steps move 15 pixels vertically (1+1+1+2
                  // three times) instead of 12.
                  this.posY += stepOffsets[step];
               } else {
                  ++this.posY;
               }
               break;
            case -1:
               this.posX -= 1;
            }
            break;
         case 6:
            switch(this.dirX) {
            case 1:
               ++this.posX;
               break;
            case -1:
               this.posX -= 1;
               if(this.action == 3) {
                  this.posY += stepOffsets[step];
               } else {
                  ++this.posY;
               }
            }
            break;
         // Flags 8, 16 and 32 are level ground and only move across.
         case 8:
         case 16:
         case 32:
            this.moveHorizontal();
         }

         switch(this.screen.getTileFlags(this.posX, this.posY)) {
         case 4:
            if(this.dirX == -1) {
               if(this.action == 3) {
                  this.posY -= stepOffsets[step];
               } else {
                  --this.posY;
               }
            }
            break;
         case 6:
            if(this.dirX == 1) {
               if(this.action == 3) {
                  this.posY -= stepOffsets[step];
               } else {
                  --this.posY;
               }
            }
            break;
         // Flag 40 at the feet lifts the hero whatever the direction.
         case 40:
            if(this.action == 3) {
               this.posY -= stepOffsets[step];
            } else {
               --this.posY;
            }
         }
      }

   }

   /**
    * Per-frame movement for the current action. isBlocked(this, 2) tests below and -2 above.
    */
   protected void updateAction(Hero hero) {
      // Stun cancels horizontal movement for every action.
      if(this.state2 == 1) {
         this.dirX = 0;
      }

      switch(this.action) {
      case 0:
      case 12:
         // Idle and landing (12) push out of walls on both sides. With ground below, the jump
         // flags clear and idle restarts; without it, a fall starts.
         if(this.screen.isBlocked(this, 1)) {
            this.posX -= 1;
         }

         if(this.screen.isBlocked(this, -1)) {
            ++this.posX;
         }

         if(this.screen.isBlocked(this, 2)) {
            this.jumping = 0;
            this.airJumped = 0;
            this.actionBusy = 0;
            this.setAnimation((byte)0, (byte)0, (byte)0);
         } else {
            this.setAnimation((byte)11, (byte)0, (byte)1);
         }
         break;
      case 1:
         // The hit reaction slides one step per tick unless locked, and effect 29 appears at frame
         // 1.
         if(this.lockedAction == 0) {
            this.moveSteps(1, 0);
         }

         if(this.frame == 1) {
            this.screen.spawnOrReuse(29, this.posX, this.posY, 1, this);
         }
         break;
      case 2:
      case 20:
         this.moveSteps(1, 0);
         break;
      case 3:
         // Walking moves 12 steps on even frames only, so 12 pixels every second tick on level
         // ground.
         if(this.frame % 2 == 0) {
            this.moveSteps(12, 0);
         }
         break;
      case 4:
      case 5:
      case 7:
         // A rise uses row frame of movePattern. Entries of 0 move dirY (-1 from the jump) unless
         // the ceiling blocks, and entries of 1 move dirX. Row 0 gives 8 up and 3 across, and the
         // frame must stay 0 to 7.
         for(int i = 0; i < 13; ++i) {
            switch(movePattern[i + this.frame * 13]) {
            case 0:
               if(!this.screen.isBlocked(this, -2)) {
                  this.posY += this.dirY;
               }
               break;
            case 1:
               if(!this.screen.isBlocked(this, this.dirX)) {
                  this.posX += this.dirX;
               }
            }
         }
         break;
      case 6: {
         int i = 0;

         while(i < 13) {
            // A fall reads the table from the end. Frame 0 reads row 7 reversed (0 down, 3 across)
            // and frame 7 reads row 0 reversed (8 down). Ground below at any sub-step lands with
            // animation 12 and stops.
            switch(movePattern[103 - (i + this.frame * 13)]) {
            case 0:
               if(!this.screen.isBlocked(this, 2)) {
                  this.posY += this.dirY;
               } else {
                  this.jumping = 0;
                  this.airJumped = 0;
                  this.actionBusy = 0;
                  this.setAnimation((byte)12, (byte)0, (byte)0);
               }
               break;
            case 1:
               if(!this.screen.isBlocked(this, this.dirX)) {
                  this.posX += this.dirX;
               }
            }

            if(this.screen.isBlocked(this, 2)) {
               this.jumping = 0;
               this.airJumped = 0;
               this.actionBusy = 0;
               this.setAnimation((byte)12, (byte)0, (byte)0);
               break;
            }

            ++i;
         }
         break;
      }
      default:
         break;
      case 11: {
         int i = 0;

         // A fall moves up to 17 pixels down per tick, nudged out of walls at each pixel, then 1
         // pixel across. Ground ends it with 12.
         while(i < 17) {
            if(!this.screen.isBlocked(this, 2)) {
               ++this.posY;
               if(this.screen.isBlocked(this, 1)) {
                  this.posX -= 1;
               }

               if(this.screen.isBlocked(this, -1)) {
                  ++this.posX;
               }

               ++i;
               continue;
            }

            this.jumping = 0;
            this.airJumped = 0;
            this.actionBusy = 0;
            this.setAnimation((byte)12, (byte)0, (byte)0);
            break;
         }

         if(!this.screen.isBlocked(this, this.dirX)) {
            this.posX += this.dirX;
         }
         break;
      }
      case 16:
         // Combo links 16 to 18 step by their pattern entries and stop at enemies.
         this.moveSteps(attackPatternA[this.frame], 1);
         break;
      case 17:
         this.moveSteps(attackPatternB[this.frame], 1);
         break;
      case 18:
         this.moveSteps(attackPatternC[this.frame], 1);
         break;
      case 19:
         // The dodge spawns trail effects 14, 1, 15 and 2 behind the hero (offset against facing)
         // on frames 0 to 3, and moves 18 steps on each tick.
         switch(this.frame) {
         case 0:
            this.screen.spawnOrReuse(14, this.posX - this.facing * 6, this.posY, (byte)(this.facing * -1), null);
            this.screen.spawnOrReuse(1, this.posX - this.facing * 3, this.posY, this.facing, null);
            this.screen.spawnOrReuse(15, this.posX - this.facing * 3, this.posY, this.facing, null);
            break;
         case 1:
            this.screen.spawnOrReuse(2, this.posX - this.facing * 6, this.posY, this.facing, null);
            this.screen.spawnOrReuse(2, this.posX - this.facing * 3, this.posY, this.facing, null);
            break;
         case 2:
            this.screen.spawnOrReuse(2, this.posX - this.facing * 6, this.posY, this.facing, null);
            this.screen.spawnOrReuse(2, this.posX - this.facing * 3, this.posY, this.facing, null);
            this.screen.spawnOrReuse(15, this.posX - this.facing * 3, this.posY, this.facing, null);
            break;
         case 3:
            this.screen.spawnOrReuse(1, this.posX, this.posY, this.facing, null);
         }

         this.moveSteps(18, 0);
         break;
      case 23:
      case 47:
      case 48:
         // Air shots sink 1 pixel every even frame until ground, then land with 12.
         if((this.frame & 1) == 0) {
            if(this.screen.isBlocked(this, 2)) {
               this.jumping = 0;
               this.airJumped = 0;
               this.actionBusy = 0;
               this.setAnimation((byte)12, (byte)0, (byte)0);
            } else {
               ++this.posY;
            }
         }
         break;
      case 32:
         // Specials spawn their effect on a fixed frame: 80 for 32, 100 for 33, 85 for 35, 90 for
         // 36 (which also pushes enemies) and 95 for 39.
         if(this.frame == 4) {
            this.screen.spawnOrReuse(80, this.posX, this.posY, this.facing, null);
         }
         break;
      case 33:
         if(this.frame == 4) {
            this.screen.spawnOrReuse(100, this.posX, this.posY, this.facing, null);
            // Sets frozen on the hero argument, not on this.
            hero.frozen = 1;
         }
         break;
      case 35:
         if(this.frame == 2) {
            this.screen.spawnOrReuse(85, this.posX, this.posY, this.facing, null);
         }
         break;
      case 36:
         if(this.frame == 1) {
            this.screen.spawnOrReuse(90, this.posX, this.posY, this.facing, null);
            this.pushEnemies();
         }
         break;
      case 39:
         if(this.frame == 0) {
            this.screen.spawnOrReuse(95, this.posX, this.posY, this.facing, null);
         }
         break;
      case 50:
         if(this.frame == 4) {
            this.screen.spawnOrReuse(14, this.posX + this.facing * 6, this.posY, (byte)(this.facing * -1), null);
         }

         // Action 50 points dirX along facing before stepping, after effect 14 ahead of the hero
         // at frame 4.
         this.dirX = this.facing;
         this.moveSteps(attackPatternD[this.frame], 1);
         break;
      case 51:
         // The death animation moves for 12 ticks, then hands the game to nextMode 12.
         if(this.timer == 12) {
            this.screen.nextMode = 12;
            break;
         }

         ++this.timer;
         if(this.frame % 2 == 0) {
            // Effect 0 spawns every even frame during the death animation.
            this.screen.spawnOrReuse(0, this.posX, this.posY, this.facing, this);
         }

         this.moveSteps(1, 0);
      }

      // flag lasts one frame. The ground probe afterwards is skipped for action 1.
      this.flag = 0;
      if(this.action != 1) {
         this.screen.isBlocked(this, 2);
      }

   }

   /**
    * Resolves hits for the current attack. screen.rectA and screen.rectB are scratch rectangles
    * that spawnHitSparks reads later.
    */
   protected void updateAttackHit(Hero hero) {
      byte count = this.screen.playCounts[0];
      Entity target = null;
      int[] hitRect = this.screen.rectA;
      int[] partRect = this.screen.rectB;
      // Runs only while actionBusy is 1.
      if(this.actionBusy == 1) {
         switch(this.action) {
         case 8:
         case 14:
         case 16:
         case 17:
         case 18:
            // Melee attacks only play a sound on frame 2. The break then leads to the contact loop
            // at the end, which action 50 also uses.
            if(this.frame == 2) {
               this.screen.controller.playSound(7, (byte)0);
            }
            break;
         case 9:
         case 15:
         case 22:
         case 23:
         case 43:
         case 45:
         case 47:
         case 48:
            // Shots fire on frame 2 only and need ammo. Bit 4 flags the ammo change.
            if(this.ammo > 0 && this.frame == 2) {
               this.screen.controller.playSound(12, (byte)0);
               if(this.screen.baseStats[93] == 0) {
                  this.ammo -= 1;
               }

               this.screen.dirtyFlags |= 4;
               // Nearest hit coordinate along the shot direction
               int nearest = 0;
               switch(this.facingDir) {
               // Each direction sets a strip reaching to the edge. Up is 15 wide from y 0 to
               // posY-15, left and right are 25 tall from posY-30, and down runs to y 264. nearest
               // starts at that far edge (0, 240 or 264), so any hit part counts as nearer.
               case -2:
                  nearest = 0;
                  GameCanvas.setRect(hitRect, this.posX - 8, 0, 15, this.posY - 15);
                  break;
               case -1:
                  nearest = 0;
                  GameCanvas.setRect(hitRect, 0, this.posY - 15 - 15, this.posX, 25);
                  break;
               case 1:
                  nearest = 240;
                  GameCanvas.setRect(hitRect, this.posX, this.posY - 15 - 15, 240, 25);
                  break;
               case 2:
                  nearest = 264;
                  GameCanvas.setRect(hitRect, this.posX - 8, this.posY, 15, 264 - this.posY);
                  break;
               default:
                  break;
               }

               for(int i = 0; i < count; ++i) {
                  Entity other = this.screen.playLists[0][i];
                  // Candidates have state 7, hitType 0 and phase 0, and are not in the first
                  // frames of a hit reaction.
                  if(other.state == 7 && other.hitType == 0 && (other.action != 1 || other.frame > 2) && other.phase == 0) {
                     short sheetBase = this.screen.sheetBaseIndex[other.sheetSlot];
                     int part = 0;
                     int index = other.baseIndex;

                     while(part < other.slotCount) {
                        // Only sprite parts with bit 8 in partFlags are hittable, sized from the
                        // cell tables read as unsigned bytes.
                        if((this.screen.partFlags[index] & 8) != 0) {
                           int cell = sheetBase + (this.screen.partCells[index] & 255);
                           int partX = other.posX + this.screen.partOffsetX[index];
                           int partY = other.posY + this.screen.partOffsetY[index];
                           GameCanvas.setRect(partRect, partX, partY, this.screen.cellWidths[cell] & 255, this.screen.cellHeights[cell] & 255);
                           if(GameCanvas.rectsIntersect(hitRect, partRect)) {
                              // Keeps the part closest to the hero: the largest y going up, the
                              // largest x going left, the smallest x going right and the smallest
                              // y going down.
                              switch(this.facingDir) {
                              case -2:
                                 if(nearest < partY) {
                                    nearest = partY;
                                    target = other;
                                 }
                                 break;
                              case -1:
                                 if(nearest < partX) {
                                    nearest = partX;
                                    target = other;
                                 }
                                 break;
                              case 1:
                                 if(nearest > partX) {
                                    nearest = partX;
                                    target = other;
                                 }
                                 break;
                              case 2:
                                 if(nearest > partY) {
                                    nearest = partY;
                                    target = other;
                                 }
                                 break;
                              default:
                                 break;
                              }
                           }
                        }

                        ++part;
                        ++index;
                     }
                  }
               }

               // Scan for a wall tile between the hero and the target
               int scanX = this.posX;
               int scanY = this.posY - 15;
               switch(this.facingDir) {
               case -2:
                  // Steps 24 pixels vertically up to 11 times, or 19 horizontally up to 13 times,
                  // stopping past the edge or at the first tile with flag 8. A wall nearer than
                  // the target cancels the hit. Example: facing right from x 100, the scan checks
                  // 119 then 138, and a wall at 138 beats a part at 160.
                  for(int step = 0; step < 11; ++step) {
                     scanY -= 24;
                     if(scanY < 0) {
                        break;
                     }

                     if(this.screen.getTileFlags(scanX, scanY) == 8) {
                        if(nearest < scanY) {
                           target = null;
                        }
                        break;
                     }
                  }
                  break;
               case -1:
                  for(int step = 0; step < 13; ++step) {
                     scanX -= 19;
                     if(scanX < 0) {
                        break;
                     }

                     if(this.screen.getTileFlags(scanX, scanY) == 8) {
                        if(nearest < scanX) {
                           target = null;
                        }
                        break;
                     }
                  }
                  break;
               case 1:
                  for(int step = 0; step < 13; ++step) {
                     scanX += 19;
                     if(scanX > 240) {
                        break;
                     }

                     if(this.screen.getTileFlags(scanX, scanY) == 8) {
                        if(nearest > scanX) {
                           target = null;
                        }
                        break;
                     }
                  }
                  break;
               case 2:
                  for(int step = 0; step < 11; ++step) {
                     scanY += 24;
                     if(scanY > 264) {
                        break;
                     }

                     if(this.screen.getTileFlags(scanX, scanY) == 8) {
                        if(nearest > scanY) {
                           target = null;
                        }
                        break;
                     }
                  }
                  break;
               default:
                  break;
               }

               if(target != null) {
                  int noEffect = 0;
                  // The reaction depends on target.kind, and some kinds start at frame 2. Kinds 16
                  // and 17 and the group from 26 get noEffect, so no impact effect and no target
                  // info.
                  switch(target.kind) {
                  case 2:
                  case 9:
                  case 10:
                  case 11:
                  case 47:
                     target.facing = this.facingTo(target);
                     target.setAnimation((byte)1, (byte)0, (byte)0);
                     target.frame = 2;
                     break;
                  case 5:
                  case 6:
                     target.facing = this.facingTo(target);
                     target.setAnimation((byte)6, (byte)(target.facing * -1), (byte)0);
                     break;
                  case 12:
                  case 13:
                  case 37:
                     target.facing = this.facingTo(target);
                     target.setAnimation((byte)4, (byte)(target.facing * -1), (byte)0);
                     break;
                  case 16:
                  case 17:
                     target.facing = this.facingTo(target);
                     target.setAnimation((byte)5, target.dirX, (byte)0);
                     noEffect = 1;
                     break;
                  case 22:
                  case 23:
                     target.facing = this.facingTo(target);
                     target.setAnimation((byte)3, (byte)0, (byte)0);
                     break;
                  case 26:
                  case 27:
                  case 28:
                  case 29:
                  case 36:
                  case 40:
                  case 42:
                  case 43:
                  case 46:
                  case 48:
                  case 49:
                     noEffect = 1;
                     break;
                  default:
                     target.facing = this.facingTo(target);
                     target.setAnimation((byte)1, (byte)(target.facing * -1), (byte)0);
                     target.frame = 2;
                     break;
                  }

                  if(noEffect == 0) {
                     // Impact effect is 18 going up, 16 sideways and 17 going down (10 higher).
                     // setTargetInfo then records the target.
                     switch(this.facingDir) {
                     case -2:
                        this.screen.spawnOrReuse(18, target.posX, target.posY, 1, target);
                        break;
                     case -1:
                     case 1:
                        this.screen.spawnOrReuse(16, target.posX, target.posY, this.facing, target);
                        break;
                     case 2:
                        this.screen.spawnOrReuse(17, target.posX, target.posY - 10, 1, target);
                        break;
                     default:
                        break;
                     }

                     this.screen.setTargetInfo(target);
                  }
               } else {
                  // A miss shows the same effects at the last scan point. Side misses sit at
                  // posY-6 on the ground or posY-8 in the air.
                  switch(this.facingDir) {
                  case -2:
                     this.screen.spawnOrReuse(18, scanX, scanY, 1, this);
                     break;
                  case -1:
                  case 1: {
                     int hitY = this.jumping == 0?this.posY - 6:this.posY - 8;
                     this.screen.spawnOrReuse(16, scanX, hitY, this.facing, this);
                     break;
                  }
                  case 2:
                     this.screen.spawnOrReuse(17, scanX, scanY, 1, this);
                     break;
                  default:
                     break;
                  }
               }

               // The muzzle effect comes last: 19 up (5 further right when facing -1), 13 sideways
               // 4 behind the facing, and 20 down.
               switch(this.facingDir) {
               case -2: {
                  int offset = this.facing == -1?5:0;
                  this.screen.spawnOrReuse(19, this.posX + offset, this.posY, 1, this);
                  return;
               }
               case -1:
               case 1: {
                  int muzzleY = this.jumping == 0?this.posY:this.posY - 2;
                  this.screen.spawnOrReuse(13, this.posX - this.facing * 4, muzzleY, this.facing, this);
                  return;
               }
               case 2:
                  this.screen.spawnOrReuse(20, this.posX, this.posY, -1, this);
                  return;
               default:
                  return;
               }
            }
            return;
         case 30:
            // Action 30 covers a 40-tall band from the hero to the edge and, on each tick,
            // subtracts damageFrom(hero) from every enemy inside whose hp is above 0.
            if(this.facing == 1) {
               GameCanvas.setRect(hitRect, this.posX, this.posY - 40, 240 - this.posX, 40);
            } else {
               GameCanvas.setRect(hitRect, 0, this.posY - 40, this.posX, 40);
            }

            for(int i = 0; i < count; ++i) {
               Entity other = this.screen.playLists[0][i];
               if(other.state == 7 && (other.action != 1 || other.frame > 2) && other.phase == 0 && GameCanvas.rectsIntersect(hitRect, other.bounds)) {
                  if(other.hp > 0) {
                     other.hp -= other.damageFrom(hero);
                     this.screen.dirtyFlags |= 16;
                  }

                  this.attackTarget(other, false);
               }
            }
            return;
         case 38:
         case 40:
         case 44:
         case 46:
            // The ammo-less variants only flash blinkTimer2 and play a sound on frame 1, and hit
            // nothing.
            if(this.frame == 1) {
               this.screen.blinkTimer2 = 2;
               this.screen.controller.playSound(18, (byte)0);
            }
            return;
         case 50:
            break;
         default:
            return;
         }

         for(int i = 0; i < count; ++i) {
            Entity other = this.screen.playLists[0][i];
            if(other.state == 7 && (other.action != 1 || other.frame > 2) && other.phase == 0 && this.overlaps(other, 8, 8)) {
               // contactHeal restores hp on each melee contact.
               if(this.screen.contactHeal > 0) {
                  this.hp = (short)this.screen.clampSum(this.hp, this.screen.contactHeal, this.maxHp2);
                  this.screen.dirtyFlags |= 8;
               }

               // Damage lands only on a target already in its hit reaction past frame 2.
               // attackTarget then sets the reaction again, so first contact starts it and later
               // contact deals damage.
               if(other.hp > 0 && other.action == 1 && other.frame > 2) {
                  other.hp -= other.damageFrom(hero);
                  this.screen.dirtyFlags |= 16;
               }

               this.attackTarget(other, true);
            }
         }
      }
   }

   /**
    * Puts target into its hit reaction. withSparks also spawns the hit sparks.
    */
   public void attackTarget(Entity target, boolean withSparks) {
      // pushDir starts opposite the target's own facing. Kinds 2, 9, 10, 11 and 47 set it to 0 and
      // fall through to the default, so they turn and react without being pushed.
      byte pushDir = (byte)(target.facing * -1);
      switch(target.kind) {
      case 2:
      case 9:
      case 10:
      case 11:
      case 47:
         pushDir = 0;
      default: {
         target.facing = this.facingTo(target);
         target.setAnimation((byte)1, pushDir, (byte)0);
         target.frameCount = 5;
         // roll is 1 to 100. Below critBonus or elementBonus, turnCount becomes the negated sum.
         // Example: critBonus 10 with elementBonus 0 hits on rolls 1 to 9 and sets -10.
         int roll = this.screen.randomBelow(100);
         ++roll;
         if(roll < this.screen.critBonus || roll < this.screen.elementBonus) {
            target.turnCount = (byte)(-(this.screen.critBonus + this.screen.elementBonus));
         }
         break;
      }
      case 24:
      case 25:
      case 41:
      case 44:
      case 45: {
         // These kinds react without turning, and their parent plays animation 5 with the same
         // push.
         target.setAnimation((byte)1, pushDir, (byte)0);
         target.frameCount = 5;
         int roll = this.screen.randomBelow(100);
         ++roll;
         if(roll < this.screen.critBonus || roll < this.screen.elementBonus) {
            target.turnCount = (byte)(-(this.screen.critBonus + this.screen.elementBonus));
         }

         target.parent.setAnimation((byte)5, pushDir, (byte)0);
         target.parent.frameCount = 5;
         break;
      }
      case 26:
      case 27:
      case 28:
      case 29:
      case 36:
      case 40:
      case 42:
      case 43:
      case 46:
      case 48:
      case 49:
         // These kinds only get resetCooldown, with no reaction animation.
         target.resetCooldown();
         break;
      }

      if(withSparks) {
         this.spawnHitSparks(target);
      }

   }

   public void pushEnemies() {
      // Fills rectA with a 30-tall strip from the hero to the edge in the facing direction. Listed
      // kinds inside it with state 7, hitType 0 and phase 0 turn toward the hero, react pushed
      // along this.facing, and get turnCount 10.
      byte count = this.screen.playCounts[0];
      boolean pushedSpecial = false;
      int[] area = this.screen.rectA;
      if(this.facing == 1) {
         GameCanvas.setRect(area, this.posX, this.posY - 30, 240 - this.posX, 30);
      } else {
         GameCanvas.setRect(area, 0, this.posY - 30, this.posX, 30);
      }

      for(int i = 0; i < count; ++i) {
         Entity other = this.screen.playLists[0][i];
         if(other.state == 7 && other.hitType == 0 && other.phase == 0 && GameCanvas.rectsIntersect(area, other.bounds)) {
            switch(other.kind) {
            case 0:
            case 1:
            case 7:
            case 8:
            case 20:
            case 21:
            case 22:
            case 23:
            case 24:
            case 25:
            case 28:
            case 38:
            case 39:
            case 41:
            case 44:
            case 45:
               other.facing = this.facingTo(other);
               other.setAnimation((byte)1, this.facing, (byte)0);
               other.turnCount = 10;
               break;
            case 2:
            // These kinds react in place, with no push.
            case 9:
            case 10:
            case 11:
            case 47:
               other.facing = this.facingTo(other);
               other.setAnimation((byte)1, (byte)0, (byte)0);
               other.turnCount = 10;
               break;
            case 3:
            case 4:
            case 31:
            case 32:
               // Types 3, 4, 31 and 32 are skipped when their action is 4.
               if(other.action != 4) {
                  other.facing = this.facingTo(other);
                  other.setAnimation((byte)1, this.facing, (byte)0);
                  other.turnCount = 10;
               }
               break;
            case 5:
            case 6:
            case 12:
            case 13:
            case 16:
            case 17:
            case 18:
            case 19:
            case 30:
            case 34:
            case 35:
            case 37:
            case 50:
               other.facing = this.facingTo(other);
               other.setAnimation((byte)1, this.facing, (byte)0);
               other.turnCount = 10;
               break;
            case 14:
            case 15:
               // Kinds 14 and 15 that have a parent are left alone.
               if(other.parent != null) {
                  break;
               }
               other.facing = this.facingTo(other);
               other.setAnimation((byte)1, this.facing, (byte)0);
               other.turnCount = 10;
               break;
            case 36:
               // Only the first kind 36 in each call reacts, with turnCount 20 and resetCooldown.
               if(!pushedSpecial) {
                  other.facing = this.facingTo(other);
                  other.setAnimation((byte)1, this.facing, (byte)0);
                  other.turnCount = 20;
                  other.resetCooldown();
                  pushedSpecial = true;
               }
               break;
            default:
               break;
            }
         }
      }

   }

   /**
    * Takes only a positive status while none is active. Each guard on screen blocks its status,
    * and each cut shortens the base duration: 80 for status 1, 240 for 3, 160 for 4 and 240 for 5
    * and 6.
    */
   public void setStatus(int status) {
      if(status > 0 && this.state2 == 0) {
         switch(status) {
         case 1:
            if(this.screen.stunGuard == 0) {
               this.state2 = 1;
               this.statusTimer = (short)(80 - this.screen.stunCut);
            }
            break;
         case 2:
            if(this.screen.poisonGuard == 0) {
               this.state2 = 2;
               // Duration is maxHp2 reduced by poisonResist percent, times 10. maxHp2 999 with
               // poisonResist 0 gives 9990. The short cast wraps past 32767.
               this.statusTimer = (short)((this.maxHp2 - this.screen.poisonResist * this.maxHp2 / 100) * 10);
            }
            break;
         case 3:
            if(this.screen.weakenGuard == 0) {
               this.state2 = 3;
               this.statusTimer = (short)(240 - this.screen.weakenCut);
            }
            break;
         case 4:
            if(this.screen.confuseGuard == 0) {
               this.state2 = 4;
               this.statusTimer = (short)(160 - this.screen.confuseCut);
            }
            break;
         case 5:
            if(this.screen.sealGuard == 0) {
               this.state2 = 5;
               this.statusTimer = (short)(240 - this.screen.sealCut);
            }
            break;
         case 6:
            if(this.screen.silenceGuard == 0) {
               // The spell is taken here and given back by tickStatus when the timer runs out, or
               // by action 39 ending.
               this.screen.takeSpell();
               this.state2 = 6;
               this.statusTimer = (short)(240 - this.screen.silenceCut);
            }
         }

         if(this.state2 > 0) {
            // Effects 33 to 38 mark statuses 1 to 6. None spawns when a guard blocked the status.
            this.screen.spawnOrReuse(33 + this.state2 - 1, this.posX, this.posY, 1, this);
         }
      }

   }

   public void spawnHitSparks(Entity target) {
      // Reads rectA and rectB as the last caller left them. x is rectA's right edge when the
      // target is to the right and its left edge otherwise. y is rectA's top when that lies above
      // rectB's top, else its bottom.
      int[] hitRect = this.screen.rectA;
      int[] partRect = this.screen.rectB;
      int hitY;
      int hitX;
      byte dir;
      if(this.posX < target.posX) {
         hitY = hitRect[1] < partRect[1]?hitRect[1]:hitRect[1] + hitRect[3];
         hitX = hitRect[0] + hitRect[2];
         dir = 1;
      } else {
         hitY = hitRect[1] < partRect[1]?hitRect[1]:hitRect[1] + hitRect[3];
         hitX = hitRect[0];
         dir = -1;
      }

      byte sparkType;
      // Actions 14 and 17 use spark 11, and every other action uses 10.
      switch(this.action) {
      case 14:
      case 17:
         sparkType = 11;
         break;
      default:
         sparkType = 10;
      }

      // randomBelow(2)*2-1 gives -1 or 1, so effect 0 faces either way at random.
      this.screen.spawnOrReuse(0, hitX, hitY, this.screen.randomBelow(2) * 2 - 1, target);
      this.screen.spawnOrReuse(12, hitX, hitY, 1, target);
      this.screen.spawnOrReuse(sparkType, hitX, hitY, dir, target);
      this.screen.controller.playSound(16, (byte)0);
      this.screen.setTargetInfo(target);
   }

   /**
    * Command 5 pushes bonusValue for the script, and other commands go to Entity.
    */
   public void readFieldCommand(int command) {
      switch(command) {
      case 5:
         this.screen.push(this.bonusValue);
         break;
      default:
         super.readFieldCommand(command);
      }

   }

   /**
    * Script commands acting on the hero, with arguments read through screen.peek.
    */
   public void readCommand(int command) {
      switch(command) {
      case 4:
         this.screen.initEntity(this, 0 != this.screen.peek(0));
         break;
      case 6:
         this.screen.startMove(this, 3, this.screen.peek(0), 1 == this.screen.peek(1));
         break;
      case 7:
         this.screen.showMenu(this.screen.peek(0), this.screen.heroLines, 33, true, 0);
         break;
      case 8:
         // Clears action flags first so a timed move starts without a combo or charge in progress.
         this.resetActionState();
         this.screen.startTimedMove(this, this.screen.peek(0), this.screen.peek(1), this.screen.peek(2));
         break;
      case 9:
         // Item 62 adds nothing to a slot: mainByte becomes 50, screen 5 opens with 122 and mode 8
         // follows.
         if(this.screen.peek(0) == 62) {
            this.screen.mainByte = 50;
            this.screen.openScreen(5, 122, 5, true);
            this.screen.setMode(8);
            break;
         }

         // Both arguments are read before push(slot) gives the script the result. A negative slot
         // calls bumpSlot and opens screen 16, and showInfo 1 opens screen 4. Mode 8 follows
         // either screen.
         int slot = this.screen.increaseSlot(this.screen.peek(0));
         short itemId = this.screen.peek(0);
         short showInfo = this.screen.peek(1);
         this.screen.push(slot);
         if(slot < 0) {
            this.screen.bumpSlot(itemId);
            this.screen.openScreen(16, itemId, 5, true);
            this.screen.setMode(8);
            break;
         }

         if(showInfo == 1) {
            this.screen.openScreen(4, itemId, 5, true);
            this.screen.setMode(8);
         }
         break;
      case 10:
         this.screen.clearSlot(this.screen.peek(0), this.screen.peek(1));
         break;
      case 11:
         this.screen.push(this.screen.baseStats[this.screen.peek(0)]);
         break;
      case 12:
         this.screen.push(this.flag);
         break;
      case 13:
         this.flag = (byte)this.screen.peek(0);
         break;
      case 14:
         if(1 == this.screen.peek(0)) {
            this.screen.focusRequest[0] = 0;
         }

         this.screen.applyFocus();
         break;
      case 15:
         // Full restore: hp and mp go to their maxima, savedFlag and savedTimer are cleared, and
         // bits 8 and 1 are raised.
         this.hp = this.maxHp2;
         this.mp = this.maxMp;
         this.screen.savedFlag = 0;
         this.screen.savedTimer = 0;
         this.screen.dirtyFlags |= 9;
         break;
      case 16:
         // Same add-or-bump handling as command 9 for a randomReward item, but it pushes nothing
         // and always enters mode 8.
         short tileItem = this.screen.randomReward();
         if(this.screen.increaseSlot(tileItem) < 0) {
            this.screen.bumpSlot(tileItem);
            this.screen.openScreen(16, tileItem, 5, true);
         } else {
            this.screen.openScreen(4, tileItem, 5, true);
         }

         this.screen.setMode(8);
         break;
      case 17:
         // Like command 4 with true, then turns collision off.
         this.screen.initEntity(this, true);
         this.collides = false;
         break;
      default:
         super.readCommand(command);
      }

   }
}

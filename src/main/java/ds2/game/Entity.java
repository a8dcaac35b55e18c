/*
 * Runs one pooled game object whose state byte picks its behaviour in every dispatcher below.
 * update() resets the fields for that state, and loadByKind() then reads its level bytes. Each
 * frame, tickAction() calls tickLoopStep() and, only when that returns true, handleKey(),
 * updateAction(), updateAttackHit() and layoutCell(); draw() then renders the result. Enemies
 * trade damage through damageFrom() and chooseAttack(), spawn linked entities through spawnChild()
 * and spawnFollower(), and read their numbers from the screen's enemyStat table. Scripts reach the
 * entity through readCommand(), readFieldCommand() and setField() via the screen's value stack,
 * and saveState() and loadState() must keep one field order.
 */
package ds2.game;

import ds2.ui.GameCanvas;
import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

/**
 * A pooled game object whose behaviour is chosen by state: update() picks the initialiser,
 * loadByKind() reads level bytes, tickAction() and draw() run each frame, and readCommand() answers
 * script commands.
 */
public class Entity {
    // Line colours of state-0 entities, indexed by params[0].
    public static int[] lineColours = new int[]{0x000000, 0xFFFFFF, 0xFF0000, 0x00C000, 0x0000FF, 0xFFFF00, 0x963E1E, 0xF88001};
    // Element value of each team; opposite elements sum to zero.
    public static byte[] typeAffinity = new byte[]{0, 1, -1, 2, -2, 3, -3};
    // Boss leap per frame: action 5 reads entries 0 to 7, action 16 entries 8 to 15.
    public static byte[] shiftX = new byte[]{0, 3, 5, 6, 6, 5, 3, 0, 0, 3, 5, 6, 6, 5, 3, 0};
    public static byte[] shiftY = new byte[]{-6, -5, -3, -1, 1, 3, 5, 6, -6, -5, -3, -1, 1, 3, 5, 6};
    // Boss sweep per frame; action 8 reads it backwards to undo action 7.
    public static byte[] sweepDx = new byte[]{2, 4, 6, 8, 8, 6, 4, 2};
    // Lobbed bomb arc per frame (frames 1 to 6 are read): it rises, then lands 16 pixels lower.
    public static byte[] arcDx = new byte[]{4, 4, 4, 4, 4, 4, 4, 4};
    public static byte[] arcDy = new byte[]{-6, -4, -2, 0, 4, 8, 10, 10};
    // Knock-back pixels per frame of the hurt action.
    public static byte[] knockbackSteps = new byte[]{5, 4, 3, 2, 1, 0, 0, 0};
    /**
     * Start index into the screen's part tables (partCells, partOffsetX, partOffsetY, partFlags);
     * overlaps reads slotCount consecutive parts from here, so baseIndex and slotCount together
     * describe one run of parts.
     */
    public short baseIndex;
    public short extent;
    public byte slotCount;
    /**
     * Rectangle stored as x, y, width, height through GameCanvas.setRect; tickContact reads box[2]
     * as width and box[3] as height, and overlaps uses it as a cheap first test before the
     * per-part checks.
     */
    public int[] bounds;
    public short posX;
    public short posY;
    /**
     * For enemies the current hit points; for entities made by spawnChild the damage they deal;
     * for props a switch that tickProp and tickContact test against zero.
     */
    public short hp;
    /**
     * General counter whose meaning depends on state and kind: loop counts, cooldowns, boss
     * timelines, path selectors for spawned shots, and the rise counter of dropped items.
     */
    public short timer;
    /**
     * Current row offset from animFirstRows[animId]; frame, frameCount and nextAction all come
     * from setAnimation for that row, and nextAction is the row started when the current one ends.
     */
    public byte action;
    public byte frame;
    public byte frameCount;
    public byte nextAction;
    /**
     * Per-tick movement signs; many movement loops add dirX one pixel at a time. For kinds 7 and
     * 8, dirY also accumulates the vertical offset of a dash.
     */
    public byte dirX;
    public byte dirY;
    /**
     * Horizontal facing, 1 or -1, multiplied into spawn offsets and movement.
     */
    public byte facing;
    /**
     * Selects the behaviour in every switch of this class. -1 only plays its animation, 0 is drawn
     * as a line, 1 is never drawn, 4 uses the itemStat table, 7 the enemyStat table, 8 the
     * personStat table, and 5 and 9 to 17 run tickEffect.
     */
    public byte state;
    public byte kind;
    public byte subtype;
    /**
     * Set true by most initialisers; initTrigger clears it, and setupStats clears it for enemies
     * whose hitType is not 0.
     */
    public boolean active;
    /**
     * Animation id indexing animFirstRows and animSheets; -1 marks no animation and must not reach
     * setAnimation, which indexes with it.
     */
    public byte animId;
    /**
     * Sprite sheet slot, normally animSheets[animId]; overlaps indexes sheetBaseIndex with it, and
     * loadState rebuilds it instead of reading it.
     */
    public byte sheetSlot;
    /**
     * Small per-entity value. A moving platform carries the hero by one step when it is 1 and then
     * clears it, and an entity made by spawnChild holds the status that tickBump passes to
     * hero.setStatus.
     */
    public byte flag;
    protected GameScreen screen;
    protected boolean hidden;
    /**
     * When false, refreshBounds skips layoutCell; tickCycle uses it to choose between
     * restoreActive and markInactive when a timed cycle wraps.
     */
    protected boolean collides;
    /**
     * Enemy level, read from level data and raised by difficulty in setupStats; most stat formulas
     * scale with power - 1.
     */
    public byte power;
    public short rangeA;
    /**
     * Subtracted from the hero's damage in damageFrom; applyBuff caps it at 999.
     */
    public short armour;
    public short expValue;
    /**
     * Copied from hp by setupStats and applyBuff; the boss stage thresholds in tickEnemy and
     * tickAi compare hp against fractions of it.
     */
    public short maxHp;
    /**
     * Shots left for spawning enemies and for kind 2 and 47 shooters; kind 47 refills three when
     * no kind-1 enemy remains.
     */
    public byte shots;
    /**
     * Enemy mode. 0 runs the animation-driven loop in tickEnemy, 1 emits followers from the screen
     * edge on a timer, and 2 fires followers from its own position while in action 0. setupStats
     * makes only mode 0 active.
     */
    public byte hitType;
    /**
     * Element index into typeAffinity, taken from enemyStat column 0 plus 1; 0 means no element,
     * so damage skips affinity scaling.
     */
    public byte team;
    /**
     * Status chosen by the latest rollAttack; chooseAttack clears it first, so a value only lasts
     * until the next attack is chosen.
     */
    public byte inflictedStatus;
    /**
     * When 1, tickEnemyContact also tests a 2-pixel-high horizontal strip at posY - 6; tickEnemy
     * resets it to 0 whenever a hurt row ends.
     */
    public byte waitTime;
    /**
     * Hurt-row control in tickEnemy. A positive value repeats the last frame that many extra
     * ticks, values below -1 count up toward -1 while the last frame is held, and -1 marks a
     * defeated enemy whose knock-back becomes a 2-pixel slide.
     */
    public byte turnCount;
    /**
     * 0 while alive; tickEnemy sets 1 on defeat, and the next end of the hurt row then removes the
     * entity and its child. tickBump ignores entities whose phase is not 0.
     */
    public byte phase;
    /**
     * Ticks of the stun branch at the top of tickEnemy, set by resetCooldown; 0 means not stunned.
     */
    public byte stunTime;
    /**
     * Damage stored by a counter in chooseAttack and applied, instead of the hero's damage, when
     * the next hurt row ends.
     */
    public short counterDamage;
    /**
     * Link between an entity and the follower it spawned. spawnFollower sets parent on both sides,
     * and code that reads parent.parent or parent.timer relies on that pairing.
     */
    public Entity parent;
    public Entity child;
    /**
     * Bit set read from level data. Bits 0 to 2 give a starting frame, 8 lets a busy hero activate
     * the entity and enables target tracking, 16 fires on touch, 32 queues an event at load, 64
     * loops the animation, and 128 makes the loader return false.
     */
    byte flags;
    /**
     * Loader byte with several uses: bank key for triggers and items, a frame for some props, a
     * tick period for props of kind 2, and a speed for moving props and shots.
     */
    byte arg;
    /**
     * Loader byte used as the script event id, read unsigned with & 255, and as a tick limit for
     * animated props and emitters.
     */
    byte sheet;
    /**
     * Four values per entity: unsigned bytes from level data or values set by scripts. Lines keep
     * a colour index and end point here, moving props their limits, and people a pending script
     * id.
     */
    short[] params;
    boolean hasParams;
    /**
     * Cooldown after a busy-hero activation in tickContact; it is not saved, so it restarts at 0
     * after loadState.
     */
    int pauseTicks;
    /**
     * Remaining extra loops of a looping animation, counted down by stepFrame; Integer.MAX_VALUE
     * is used where a loop should not run out.
     */
    public int lifetime;
    /**
     * Marker sprite spawned by trackTarget and removed by clearTarget.
     */
    public Entity effect;
    public Entity target;
    /**
     * Set on defeat: 2 for kinds that leave effect 28, 1 for kinds that leave an entity of kind
     * 27.
     */
    public int deathType;
    /**
     * Mirrors part offsets in overlaps, so a part at offset x is placed at posX - (x + width).
     */
    public boolean reversed;
    public transient byte savedState;

    /**
     * Allocates bounds and params once; pooled reuse goes through clearAll and the initialisers,
     * which overwrite these arrays in place instead of allocating new ones.
     */
    public Entity(GameScreen gameScreen) {
        this.screen = gameScreen;
        this.bounds = new int[4];
        this.params = new short[4];
    }

    /**
     * Writes the persistent fields in a fixed order that loadState reads back exactly, so a new
     * field must be added at the same position in both. sheetSlot, baseIndex, slotCount, bounds,
     * the links, pauseTicks, reversed and deathType are not written.
     */
    public void saveState(DataOutput dataOutput) throws IOException {
        dataOutput.writeShort(this.posX);
        dataOutput.writeShort(this.posY);
        dataOutput.writeShort(this.hp);
        dataOutput.writeShort(this.timer);
        dataOutput.writeByte(this.action);
        dataOutput.writeByte(this.frame);
        dataOutput.writeByte(this.frameCount);
        dataOutput.writeByte(this.nextAction);
        dataOutput.writeByte(this.dirX);
        dataOutput.writeByte(this.dirY);
        dataOutput.writeByte(this.facing);
        dataOutput.writeByte(this.state);
        dataOutput.writeByte(this.kind);
        dataOutput.writeByte(this.subtype);
        dataOutput.writeBoolean(this.active);
        dataOutput.writeByte(this.animId);
        dataOutput.writeByte(this.flag);
        dataOutput.writeBoolean(this.hidden);
        dataOutput.writeBoolean(this.collides);
        dataOutput.writeByte(this.power);
        dataOutput.writeShort(this.rangeA);
        dataOutput.writeShort(this.armour);
        dataOutput.writeShort(this.expValue);
        dataOutput.writeShort(this.maxHp);
        dataOutput.writeByte(this.shots);
        dataOutput.writeByte(this.hitType);
        dataOutput.writeByte(this.team);
        dataOutput.writeByte(this.inflictedStatus);
        dataOutput.writeByte(this.waitTime);
        dataOutput.writeByte(this.turnCount);
        dataOutput.writeByte(this.phase);
        dataOutput.writeByte(this.stunTime);
        dataOutput.writeShort(this.counterDamage);
        dataOutput.writeByte(this.flags);
        dataOutput.writeByte(this.arg);
        dataOutput.writeByte(this.sheet);
        // params goes out as its four shorts, matching readShorts in loadState.
        GameCanvas.writeShorts(dataOutput, this.params, 0, 4);
        dataOutput.writeBoolean(this.hasParams);
        dataOutput.writeInt(this.lifetime);
    }

    /**
     * Reads back in saveState's order. The screen must already hold its animSheets table, because
     * sheetSlot is derived during the read.
     */
    public void loadState(DataInput dataInput) throws IOException {
        this.posX = dataInput.readShort();
        this.posY = dataInput.readShort();
        this.hp = dataInput.readShort();
        this.timer = dataInput.readShort();
        this.action = dataInput.readByte();
        this.frame = dataInput.readByte();
        this.frameCount = dataInput.readByte();
        this.nextAction = dataInput.readByte();
        this.dirX = dataInput.readByte();
        this.dirY = dataInput.readByte();
        this.facing = dataInput.readByte();
        this.state = dataInput.readByte();
        this.kind = dataInput.readByte();
        this.subtype = dataInput.readByte();
        this.active = dataInput.readBoolean();
        this.animId = dataInput.readByte();
        // sheetSlot is not saved; it is rebuilt from animId, so animId must already be read,
        // and -1 means no animation and skips the table lookup.
        this.sheetSlot = -1 == this.animId ? (byte) -1 : this.screen.animSheets[this.animId];
        this.flag = dataInput.readByte();
        this.hidden = dataInput.readBoolean();
        this.collides = dataInput.readBoolean();
        this.power = dataInput.readByte();
        this.rangeA = dataInput.readShort();
        this.armour = dataInput.readShort();
        this.expValue = dataInput.readShort();
        this.maxHp = dataInput.readShort();
        this.shots = dataInput.readByte();
        this.hitType = dataInput.readByte();
        this.team = dataInput.readByte();
        this.inflictedStatus = dataInput.readByte();
        this.waitTime = dataInput.readByte();
        this.turnCount = dataInput.readByte();
        this.phase = dataInput.readByte();
        this.stunTime = dataInput.readByte();
        this.counterDamage = dataInput.readShort();
        this.flags = dataInput.readByte();
        this.arg = dataInput.readByte();
        this.sheet = dataInput.readByte();
        GameCanvas.readShorts(dataInput, this.params, 0, 4);
        this.hasParams = dataInput.readBoolean();
        this.lifetime = dataInput.readInt();
    }

    /**
     * Starts a row. frameCount is the gap between this row's and the next row's entries in
     * cellIndexes, so entries 12 and 17 give 5 frames. Always returns 1; animId must be 0 or more.
     */
    public byte setAnimation(byte action, byte dirX, byte dirY) {
        this.action = action;
        this.dirX = dirX;
        this.dirY = dirY;
        int row = this.screen.animFirstRows[this.animId] + action;
        this.frame = 0;
        this.frameCount = (byte) (this.screen.cellIndexes[row + 1] - this.screen.cellIndexes[row]);
        this.nextAction = this.screen.rowNextActions[row];
        // Layout runs after frame is reset to 0, so a caller that changes frame afterwards must
        // call layoutCell again to show it.
        this.screen.layoutCell(this);
        return 1;
    }

    /**
     * Returns true when any part of this entity selected by maskA overlaps any part of other
     * selected by maskB; the whole-bounds test comes first, so entities whose bounds miss skip the
     * part loops. For posX 100, offset 4 and width 10, a part covers x 104 to 113, or 86 to 95
     * when reversed.
     */
    public boolean overlaps(Entity other, int maskA, int maskB) {
        if (GameCanvas.rectsIntersect(this.bounds, other.bounds)) {
            byte[] partCells = this.screen.partCells;
            short[] partOffsetX = this.screen.partOffsetX;
            short[] partOffsetY = this.screen.partOffsetY;
            byte[] partFlags = this.screen.partFlags;
            short thisX = this.posX;
            short thisY = this.posY;
            byte thisSlotCount = this.slotCount;
            // Both entities must have a valid sheetSlot here; -1, as set by initTrigger, would
            // index outside sheetBaseIndex.
            short thisSheetBase = this.screen.sheetBaseIndex[this.sheetSlot];
            boolean thisReversed = this.reversed;
            short otherX = other.posX;
            short otherY = other.posY;
            byte otherSlotCount = other.slotCount;
            short otherSheetBase = this.screen.sheetBaseIndex[other.sheetSlot];
            boolean otherReversed = other.reversed;
            byte[] cellWidths = this.screen.cellWidths;
            byte[] cellHeights = this.screen.cellHeights;
            // rectA and rectB are shared scratch rectangles of the screen. overlaps overwrites
            // both, so a caller holding a rectangle in rectA, such as tickAi's sight box, must
            // finish with it before calling overlaps.
            int[] boundsA = this.screen.rectA;
            int[] boundsB = this.screen.rectB;
            int slotA = 0;
            int partA = this.baseIndex;
            while (slotA < thisSlotCount) {
                if ((partFlags[partA] & maskA) != 0) {
                    // Part cell numbers are unsigned bytes offset by the sheet base, giving a
                    // global index into cellWidths and cellHeights.
                    int cellIndex = thisSheetBase + (partCells[partA] & 0xff);
                    int width = cellWidths[cellIndex] & 0xff;
                    int x;
                    if (thisReversed) {
                        x = thisX - (partOffsetX[partA] + width);
                    } else {
                        x = thisX + partOffsetX[partA];
                    }
                    GameCanvas.setRect(boundsA, x, thisY + partOffsetY[partA], width, cellHeights[cellIndex] & 0xff);
                    // The inner loop restarts from other's first part for each matching part of
                    // this entity, so the cost is the product of both part counts.
                    int slotB = 0;
                    int partB = other.baseIndex;
                    while (slotB < otherSlotCount) {
                        if ((partFlags[partB] & maskB) != 0) {
                            int otherCell = otherSheetBase + (partCells[partB] & 0xff);
                            int otherWidth = cellWidths[otherCell] & 0xff;
                            int otherPosX;
                            if (otherReversed) {
                                otherPosX = otherX - (partOffsetX[partB] + otherWidth);
                            } else {
                                otherPosX = otherX + partOffsetX[partB];
                            }
                            GameCanvas.setRect(boundsB, otherPosX, otherY + partOffsetY[partB], otherWidth, cellHeights[otherCell] & 0xff);
                            if (GameCanvas.rectsIntersect(boundsA, boundsB)) {
                                return true;
                            }
                        }
                        slotB++;
                        partB++;
                    }
                }
                slotA++;
                partA++;
            }
        }
        return false;
    }

    /**
     * Prepares the entity for its state before any data is read; states 6, -1 and anything outside
     * 0 to 17 fall to resetState. spawnAt and the clone command call this first, then overwrite
     * kind and position.
     */
    public final void update() {
        switch (this.state) {
            case 0:
                this.initLine();
                break;
            case 1:
                this.initTrigger();
                break;
            case 2:
                this.initAnimatedProp();
                break;
            case 3:
                this.initDecoration();
                break;
            case 4:
                this.initItem();
                break;
            case 5:
            case 9:
            case 10:
            case 11:
            case 12:
            case 13:
            case 14:
            case 15:
            case 16:
            case 17:
                this.initByKind();
                break;
            case 7:
                this.initEnemy();
                break;
            case 8:
                this.initPerson();
                break;
            default:
                this.resetState();
                break;
        }
    }

    /**
     * Clears the per-use motion and combat fields and sets facing to 1. animId, sheetSlot, active,
     * flags, params, power and the combat counters are left alone; clearAll and initEnemy clear
     * the ones their states need.
     */
    protected void resetState() {
        this.dirX = 0;
        this.dirY = 0;
        this.facing = 1;
        this.posX = 0;
        this.posY = 0;
        this.hp = 0;
        this.timer = 0;
        this.action = 0;
        this.frame = 0;
        this.frameCount = 0;
        this.nextAction = 0;
        this.kind = 0;
        this.subtype = 0;
        this.arg = 0;
        GameCanvas.setRect(this.bounds, 0, 0, 0, 0);
        this.collides = false;
        this.hidden = false;
        this.hitType = 0;
        this.team = 0;
        this.maxHp = 0;
        this.target = null;
        this.flag = 0;
        this.deathType = 0;
        this.reversed = false;
        this.effect = null;
    }

    /**
     * Adds a buff bonus to hp and makes maxHp equal to the new hp. The buff number is slot
     * minus 4 and only applies when its mode nibble is 2; sums are capped at Short.MAX_VALUE and
     * armour at 999.
     */
    public void applyBuff(int slot, Entity enemy) {
        // slot must be at least 4, since the buff index is slot - 4 and indexes buffModes.
        int buff = slot - 4;
        // Only the low four bits of the mode are compared.
        if ((this.screen.buffModes[buff] & 15) == 2) {
            int amount = this.screen.buffValues[buff];
            switch (buff) {
                case 0:
                    // For hp 200 and amount 4, the new hp and maxHp are 240, and armour rises by 4
                    // / 3 = 1.
                    enemy.maxHp = enemy.hp = (short) this.screen.clampSum(enemy.hp, amount * 10, Short.MAX_VALUE);
                    enemy.armour = (short) this.screen.clampSum(enemy.armour, amount / 3, 999);
                    break;
                case 1:
                    // amount / 2 * 15 divides first, so an odd value loses its half; amount 5 gives
                    // 30, not 37.
                    enemy.maxHp = enemy.hp = (short) this.screen.clampSum(enemy.hp, amount / 2 * 15, Short.MAX_VALUE);
                    enemy.armour = (short) this.screen.clampSum(enemy.armour, amount / 3, 999);
                    break;
                case 2:
                    enemy.maxHp = enemy.hp = (short) this.screen.clampSum(enemy.hp, amount / 2 * 15, Short.MAX_VALUE);
                    break;
                case 3:
                case 4:
                case 5:
                case 9:
                    // Buffs 3, 4, 5 and 9 share the rule of 20 hp per point.
                    enemy.maxHp = enemy.hp = (short) this.screen.clampSum(enemy.hp, amount * 20, Short.MAX_VALUE);
                    break;
                case 6:
                    enemy.maxHp = enemy.hp = (short) this.screen.clampSum(enemy.hp, amount * 30, Short.MAX_VALUE);
                    break;
                case 7:
                    enemy.maxHp = enemy.hp = (short) this.screen.clampSum(enemy.hp, amount * 10, Short.MAX_VALUE);
                    break;
                case 8:
                    enemy.maxHp = enemy.hp = (short) this.screen.clampSum(enemy.hp, amount / 2 * 15, Short.MAX_VALUE);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Raises an attack value when the room holds a buff slot (value 4 or more) in mode 2;
     * other slots return value unchanged.
     */
    public int applyAttackBuff(int value, int attack) {
        // The room level doubles as the buff slot: values under 4 mean no buff, and values from 4
        // select buff slot - 4.
        byte slot = this.screen.roomLevels[this.screen.room];
        if (slot >= 4) {
            int buff = slot - 4;
            if ((this.screen.buffModes[buff] & 15) == 2) {
                int amount = this.screen.buffValues[buff];
                switch (buff) {
                    case 0:
                        // Buff 0 adds half the amount whatever the attack number; amount 7 adds 3.
                        value = (short) this.screen.clampSum(value, amount / 2, 999);
                        break;
                    case 2:
                    case 8:
                        // The bonus shrinks as the attack number rises; amount 9 gives +6 to
                        // attack 1 and +3 to attack 2.
                        value = (short) this.screen.clampSum(value, amount / 3 * (3 - attack), 999);
                        break;
                    default:
                        break;
                }
            }
        }
        return value;
    }

    /**
     * Full wipe for scene states: resetState plus the loader fields that resetState leaves, so a
     * pooled entity keeps no flags, params or activation cooldown from its previous use.
     */
    public void clearAll() {
        this.resetState();
        this.sheet = 0;
        this.arg = 0;
        this.flags = 0;
        GameCanvas.clearShorts(this.params, 4);
        this.hasParams = false;
        this.pauseTicks = 0;
    }

    /**
     * Lines need no animation, so animId and sheetSlot are not set here.
     */
    public void initLine() {
        this.clearAll();
        this.active = true;
    }

    /**
     * animId -1 marks the entity as having no animation; code that indexes by sheetSlot must
     * not reach an entity in this state.
     */
    public void initTrigger() {
        this.clearAll();
        this.animId = -1;
        this.sheetSlot = -1;
        this.active = false;
    }

    /**
     * Fixed animation and sheet pair set together; unlike initByKind, sheetSlot is not looked up
     * through animSheets, so both numbers must be changed together.
     */
    public void initAnimatedProp() {
        this.clearAll();
        this.animId = 11;
        this.sheetSlot = 9;
        this.active = true;
    }

    public void initDecoration() {
        this.clearAll();
        this.animId = 16;
        this.sheetSlot = 10;
        this.active = true;
    }

    public void initPerson() {
        this.clearAll();
        this.animId = 10;
        this.sheetSlot = 8;
        this.active = true;
    }

    /**
     * Uses resetState rather than clearAll, so flags, params and sheet are not cleared by this
     * initialiser.
     */
    public void initItem() {
        this.resetState();
        this.animId = 9;
        this.sheetSlot = 7;
        this.active = true;
    }

    /**
     * animId and sheetSlot are left for setupStats, which the loader, the follower path and the
     * clone path call after this.
     */
    public void initEnemy() {
        this.resetState();
        this.active = true;
        this.power = 0;
        this.shots = 0;
        this.inflictedStatus = 0;
        this.waitTime = 0;
        this.turnCount = 0;
        this.phase = 0;
        this.stunTime = 0;
        this.counterDamage = 0;
        this.parent = null;
        this.child = null;
    }

    /**
     * Maps states 5 and 9 to 17 to fixed animation ids, then looks up sheetSlot for that id.
     */
    public void initByKind() {
        this.resetState();
        switch (this.state) {
            case 5:
                this.animId = 28;
                break;
            case 9:
                this.animId = 13;
                break;
            case 10:
                this.animId = 15;
                break;
            case 11:
                this.animId = 39;
                break;
            case 12:
                this.animId = 14;
                break;
            case 13:
                this.animId = 41;
                break;
            case 14:
                this.animId = 40;
                break;
            case 15:
                this.animId = 4;
                break;
            case 16:
                this.animId = 45;
                break;
            case 17:
                this.animId = 46;
                break;
            default:
                break;
        }

        // States outside the switch keep their old animId, so the lookup relies on update()
        // calling this only for the listed states.
        this.sheetSlot = this.screen.animSheets[this.animId];
        this.active = true;
    }

    /**
     * Reads level bytes for states that have a loader. Returns false when a bank check reports the
     * entity's key or when its flags set bit 128, and true for states without a loader.
     */
    public final boolean loadByKind(byte[] data, int offset) {
        switch (this.state) {
            case 0:
                return this.loadLine(data, offset);
            case 1:
                return this.loadTrigger(data, offset);
            case 2:
                return this.loadAnimatedProp(data, offset);
            case 3:
                return this.loadDecoration(data, offset);
            case 4:
                return this.loadItem(data, offset);
            case 7:
                return this.loadEnemy(data, offset);
            case 8:
                return this.loadPerson(data, offset);
            default:
                return true;
        }
    }

    // Reads subtype, flags, arg, sheet and four unsigned parameters from level data.
    protected void readStateBytes(byte[] data, int offset) {
        this.subtype = data[offset++];
        this.flags = data[offset++];
        this.arg = data[offset++];
        this.sheet = data[offset++];
        // hasParams is true when any of flag bits 8, 16 or 32 is set; flags 40 gives hasParams
        // true with bit 32 set, so triggerEvent queues an event.
        this.hasParams = 0 != (this.flags & 56);
        for (int i = 0; i < 4; ++i) {
            this.params[i] = (short) (data[offset++] & 255);
        }
    }

    /**
     * Queues event 4 with the unsigned sheet byte as its id, only for entities that have bit 32 in
     * flags.
     */
    protected void triggerEvent() {
        if (this.hasParams && 0 != (this.flags & 32)) {
            this.screen.queueEvent(this, 4, this.sheet & 255);
        }
    }

    /**
     * Lines keep their start in posX and posY, and readLineCommand later sets their colour index
     * and end point in params; here the params are just the four level bytes.
     */
    public boolean loadLine(byte[] data, int offset) {
        this.readStateBytes(data, offset);
        this.triggerEvent();
        return 0 == (this.flags & 128);
    }

    /**
     * Bounds start at posX, posY as the top-left corner: kind 1 is 57 by 24, kind 2 is 19 by 72,
     * and all others are 19 by 24.
     */
    protected void setTriggerBounds() {
        switch (this.kind) {
            case 1:
                GameCanvas.setRect(this.bounds, this.posX, this.posY, 57, 24);
                break;
            case 2:
                GameCanvas.setRect(this.bounds, this.posX, this.posY, 19, 72);
                break;
            default:
                GameCanvas.setRect(this.bounds, this.posX, this.posY, 19, 24);
                break;
        }
    }

    /**
     * When checkBankA in mode 2 reports the arg key, the trigger is skipped: no event is queued
     * and no bounds are set.
     */
    public boolean loadTrigger(byte[] data, int offset) {
        this.readStateBytes(data, offset);
        if (this.screen.checkBankA(2, this.arg)) {
            return false;
        }
        this.triggerEvent();
        this.setTriggerBounds();
        return 0 == (this.flags & 128);
    }

    /**
     * Shared by animated props and decorations: the animation row is the kind, and the start frame
     * is set after setAnimation because setAnimation resets frame to 0.
     */
    protected void loadProp(byte[] data, int offset) {
        this.readStateBytes(data, offset);
        this.triggerEvent();
        this.setAnimation(this.kind, (byte) 0, (byte) 0);
        // stepFrame counts lifetime down once per loop, so this value keeps a looping prop going
        // without practical end.
        this.lifetime = Integer.MAX_VALUE;
        // With bit 64 clear, the low three flag bits pick the start frame, so flags 5 starts at
        // frame 5; a looping prop starts at frame 0.
        this.frame = (byte) (0 == (this.flags & 64) ? this.flags & 7 : 0);
    }

    public boolean loadAnimatedProp(byte[] data, int offset) {
        this.loadProp(data, offset);
        switch (this.kind) {
            case 0:
            case 6:
            case 36:
                break;
            case 3:
            case 8:
                // Kinds 3 and 8 take their frame from the arg byte instead.
                this.frame = this.arg;
                break;
            case 7:
                // The frame combines a base value for the subtype with its current turn and is
                // reduced modulo 4; rotatePiece uses the same formula.
                this.frame = (byte) ((this.screen.puzzlePieces[this.subtype * 10] + this.screen.puzzlePieces[160 + this.subtype]) % 4);
                break;
            case 10:
            case 11:
            case 12:
            case 13:
            case 14:
            case 15:
            case 16:
                // Subtype 1 moves along x and 2 along y; params[0] becomes the start point, which
                // tickProp uses as the lower turning limit.
                switch (this.subtype) {
                    case 1:
                        this.params[0] = this.posX;
                        break;
                    case 2:
                        this.params[0] = this.posY;
                        break;
                    default:
                        break;
                }
                // params[2] equal to 2 starts the prop facing -1; params[1] is the upper turning
                // limit used by tickProp.
                this.facing = this.params[2] == 2 ? (byte) -1 : (byte) 1;
                this.dirX = 1;
                break;
            default:
                // Other kinds get hp 1. This lets tickProp track the hero when flag bit 8 is set,
                // and it stops tickContact from running a busy-hero activation, which needs hp 0.
                this.hp = 1;
                break;
        }

        // Lays out again because frame may have changed after setAnimation's own layout.
        this.screen.layoutCell(this);
        return 0 == (this.flags & 128);
    }

    public boolean loadDecoration(byte[] data, int offset) {
        this.loadProp(data, offset);
        this.screen.layoutCell(this);
        return 0 == (this.flags & 128);
    }

    /**
     * personStat column 0 is the animation id and column 1 the base row; tickPerson treats base +
     * 1 as the walking row.
     */
    public boolean loadPerson(byte[] data, int offset) {
        this.readStateBytes(data, offset);
        this.animId = this.screen.personStat(this.kind, 0);
        this.sheetSlot = this.screen.animSheets[this.animId];
        this.triggerEvent();
        this.setAnimation(this.screen.personStat(this.kind, 1), (byte) 0, (byte) 0);
        return 0 == (this.flags & 128);
    }

    /**
     * Items read only the arg byte at offset + 2, so kind and position must already be set;
     * checkBankB in mode 2 returning true skips the item.
     */
    public boolean loadItem(byte[] data, int offset) {
        this.arg = data[offset + 2];
        if (this.screen.checkBankB(2, this.arg)) {
            return false;
        }
        this.setAnimation(this.screen.itemStat(this.kind, 1), (byte) 0, (byte) 0);
        return true;
    }

    /**
     * Level bytes: 0 is power, 1 is skipped, 2 is shots for kinds 2, 30 and 47 (other kinds get 1
     * shot and skip the byte), 3 is not read, and 4 is subtype.
     */
    public boolean loadEnemy(byte[] data, int offset) {
        this.power = data[offset++];
        ++offset;
        // team is 0 only when enemyStat column 0 holds -1.
        this.team = (byte) (this.screen.enemyStat(this.kind, 0) + 1);
        switch (this.kind) {
            case 2:
            case 30:
            case 47:
                this.shots = data[offset++];
                break;
            default:
                this.shots = 1;
                ++offset;
                break;
        }

        this.subtype = data[offset + 1];
        // Column 20 zero makes this an emitter: hitType 2 when column 21 is zero, else 1.
        // Otherwise hitType keeps the 0 set by resetState and the enemy animates normally.
        if (this.screen.enemyStat(this.kind, 20) == 0) {
            this.hitType = this.screen.enemyStat(this.kind, 21) == 0 ? (byte) 2 : (byte) 1;
            switch (this.kind) {
                case 30:
                    this.timer = 25;
                    // Kind 30 emitters start their timer at 25 and face toward x 60:
                    // directionTo(60, posX) is 1 when posX is below 60.
                    this.facing = this.directionTo(60, this.posX);
                    break;
                default:
                    break;
            }
        }

        // The room level is passed on as the buff slot.
        this.setupStats(this.screen.roomLevels[this.screen.room]);
        return true;
    }

    /**
     * Returns 1 when fromX is strictly greater, else -1, so equal positions give -1;
     * directionTo(hero.posX, posX) gives the facing that points at the hero.
     */
    public byte directionTo(int fromX, int toX) {
        return fromX > toX ? (byte) 1 : (byte) -1;
    }

    /**
     * Adds weight, plus 2 at room level 2 or 4 at level 3; power 5 with weight 3 at level 3
     * becomes 12. The byte cast wraps results above 127.
     */
    public byte scaleByLevel(int value, int weight) {
        byte level = this.screen.roomLevels[this.screen.room];
        int result = value + weight;
        if (level == 2) {
            result += 2;
        } else if (level == 3) {
            result += 4;
        }

        return (byte) result;
    }

    /**
     * Derives hp, defence and experience from power after difficulty scaling, then sets the
     * animation and places some boss kinds. slot is the room level passed to applyBuff.
     */
    public void setupStats(int slot) {
        // Difficulty 0 leaves power as loaded; higher difficulties add 2, 3 or 4 plus the
        // room-level bonus in scaleByLevel.
        switch (this.screen.difficulty) {
            case 0:
                break;
            case 1:
                this.power = this.scaleByLevel(this.power, 2);
                break;
            case 2:
                this.power = this.scaleByLevel(this.power, 3);
                break;
            default:
                this.power = this.scaleByLevel(this.power, 4);
                break;
        }

        // hp grows quadratically with power: for power 5, base 30, weight 20 and slope 2 it is 30
        // + 4 * (2 * 3 + 20) / 10 = 40. Columns 3 and 29 are read unsigned.
        this.hp = this.scaleStat(this.power, this.screen.enemyStat(this.kind, 3) & 255, this.screen.enemyStat(this.kind, 29) & 255, this.screen.enemyStat(this.kind, 4));
        this.maxHp = this.hp;
        // Armour grows linearly: base 2, weight 5 and power 5 give 2 + 4 * 5 / 10 = 4.
        this.armour = this.scaleStat(this.power, this.screen.enemyStat(this.kind, 5), this.screen.enemyStat(this.kind, 6));
        // Slope 0 makes the experience formula linear as well.
        this.expValue = this.scaleStat(this.power, this.screen.enemyStat(this.kind, 7), this.screen.enemyStat(this.kind, 8), 0);
        this.animId = this.screen.enemyStat(this.kind, 1);
        this.sheetSlot = this.screen.animSheets[this.animId];
        // Only hitType 0 is made active and started on row 0; emitter modes stay inactive, with no
        // animation started here.
        switch (this.hitType) {
            case 0:
                this.active = true;
                this.setAnimation((byte) 0, (byte) 0, (byte) 0);
                break;
            default:
                this.active = false;
                break;
        }

        this.phase = 0;
        switch (this.kind) {
            case 24:
            case 25:
                // Kinds 24 and 25 start at 123, 142, the same point as one of the jump targets in
                // tickEnemy.
                this.posX = 123;
                this.posY = 142;
                break;
            case 39:
            case 42:
            case 43:
            case 46:
            case 47:
            case 48:
            case 49:
                // These kinds add the room buff to their own hp and armour.
                this.applyBuff(slot, this);
                break;
            case 41:
            case 44:
            case 45:
                this.applyBuff(slot, this);
                this.posX = 123;
                this.posY = 142;
                break;
            default:
                break;
        }
    }

    /**
     * The multiplication happens before the division by 10, so fractional growth accumulates;
     * power 1 returns base unchanged.
     */
    private short scaleStat(int level, int base, int weight, int slope) {
        return (short) (base + (level - 1) * (slope * (level - 2) + weight) / 10);
    }

    private short scaleStat(int level, int base, int weight) {
        return (short) (base + (level - 1) * weight / 10);
    }

    /**
     * state must be set before the call, because update() chooses the reset by state; kind,
     * position and facing are written after the reset so they survive it. Items get their
     * animation here because no loader runs on this path.
     */
    public final void spawnAt(int kind, int posX, int posY, int direction) {
        this.update();
        this.kind = (byte) kind;
        this.posX = (short) posX;
        this.posY = (short) posY;
        this.facing = (byte) direction;
        if (4 == this.state) {
            this.setAnimation(this.screen.itemStat(this.kind, 1), (byte) 0, (byte) 0);
        }
    }

    /**
     * Lines have no bounds to refresh; triggers recompute their fixed rectangle from kind and
     * position; other states relayout only while collides is true.
     */
    public final void refreshBounds() {
        switch (this.state) {
            case 0:
                break;
            case 1:
                this.setTriggerBounds();
                break;
            default:
                if (this.collides) {
                    this.screen.layoutCell(this);
                }
                break;
        }
    }

    /**
     * Per-frame logic. State -1 only plays its animation and moves to the row in nextAction when
     * it ends; other states run the loop step, then input, movement and hit checks only if the
     * step returns true.
     */
    public final void tickAction(Hero hero) {
        switch (this.state) {
            case -1:
                // State -1 advances one frame per tick and, at the end of the row, starts
                // nextAction, whose setAnimation also performs the layout.
                ++this.frame;
                if (this.frame >= this.frameCount) {
                    this.setAnimation(this.nextAction, this.dirX, this.dirY);
                    return;
                }

                this.screen.layoutCell(this);
                return;
            case 0:
                return;
            case 1:
                // Triggers only check contact with the hero.
                this.updateAttackHit(hero);
                return;
            case 4:
                this.collideHero(hero);
                return;
            default:
                // A false return means the entity was removed, stunned or is an emitter, so input,
                // movement, contact and layout are all skipped for this tick.
                if (this.tickLoopStep(hero)) {
                    this.handleKey(hero);
                    this.updateAction(hero);
                    this.updateAttackHit(hero);
                    this.screen.layoutCell(this);
                }
        }
    }

    /**
     * On first overlap the item becomes hero.targetItem and the screen is told to show its kind
     * (dirty bits 32 and 64); leaving clears the target and sets bit 64 only. The rise and fall of
     * a dropped item then runs through updateAction.
     */
    public void collideHero(Hero hero) {
        if (GameCanvas.rectsIntersect(this.bounds, hero.bounds)) {
            if (hero.targetItem != this) {
                hero.targetItem = this;
                this.screen.targetPanel = this.screen.iconSheet;
                this.screen.shownItem = this.kind & 255;
                this.screen.dirtyFlags |= 96;
            }
        } else if (hero.targetItem == this) {
            hero.targetItem = null;
            this.screen.dirtyFlags |= 64;
        }

        this.updateAction(hero);
    }

    /**
     * Triggers draw nothing; lines and props have their own routines, and every other state draws
     * its current cell.
     */
    public final void draw() {
        switch (this.state) {
            case 0:
                this.drawLine();
                return;
            case 1:
                return;
            case 2:
                this.drawProp();
                return;
            default:
                this.screen.drawCell(this);
        }
    }

    /**
     * params[0] must be 0 to 7 to index lineColours. A vertical line is filled as a 1-pixel-wide
     * rectangle of height endY - y; other lines go through drawLineAt.
     */
    public void drawLine() {
        int color = lineColours[this.params[0]];
        short x = this.posX;
        short y = this.posY;
        short endX = this.params[1];
        short endY = this.params[2];
        if (x == endX) {
            this.screen.fillRectAt(color, x, y, 1, endY - y);
        } else if (x < endX) {
            this.screen.drawLineAt(color, x, y, endX, endY);
        } else {
            this.screen.drawLineAt(color, x, y, endX, endY);
        }
    }

    /**
     * For kinds 6 and 7 the bars are drawn before the cell, so the cell covers their inner ends.
     */
    public void drawProp() {
        switch (this.kind) {
            case 6:
                this.drawBeamEnds();
                this.screen.drawCell(this);
                break;
            case 7:
                this.drawPieceBeams();
                this.screen.drawCell(this);
                break;
            default:
                this.screen.drawCell(this);
                break;
        }
    }

    /**
     * States 0 and 1 return from tickAction before reaching here, so only state 2 uses tickCycle
     * on this path. Unlisted states return true.
     */
    protected boolean tickLoopStep(Hero hero) {
        switch (this.state) {
            case 0:
            case 1:
            case 2:
                return this.tickCycle(hero);
            case 3:
                return this.tickWait(hero);
            case 5:
            case 9:
            case 10:
            case 11:
            case 12:
            case 13:
            case 14:
            case 15:
            case 16:
            case 17:
                return this.tickEffect(hero);
            case 7:
                return this.tickEnemy(hero);
            case 8:
                return this.tickStep(hero);
            default:
                return true;
        }
    }

    protected boolean tickEnemy(Hero hero) {
        // Fixed offsets added to the boss coordinates below.
        int offsetX = 38;
        int offsetY = 48;
        // Stun branch: each stunned tick deals the hero's damage again. A survivor has stunTime
        // cleared after this one tick, while a defeated enemy keeps counting stunTime down,
        // spawning an effect each tick, and is removed when it reaches 0.
        if (this.stunTime > 0) {
            this.hp -= this.damageFrom(hero);
            switch (this.kind) {
                case 26:
                case 42:
                case 48:
                    // Below a third of maxHp (under 300 for maxHp 900), these bosses enter row 13
                    // from any row below 13, rising 20 pixels and restarting timer for the row-13
                    // timeline.
                    if (this.action < 13 && this.hp < this.maxHp / 3) {
                        for (int i = 0; i < 3; i++) {
                            this.screen.spawnOrReuse(23, this.screen.randomBelow(60) + this.posX - 30, this.screen.randomBelow(40) + this.posY - 50, 1, null);
                        }
                        this.setAnimation((byte) 13, (byte) 0, (byte) 0);
                        this.posY -= 20;
                        this.timer = 0;
                    }
                    break;
                default:
                    break;
            }

            if (this.hp <= 0) {
                this.hp = 0;
                this.screen.spawnOrReuse(23, this.screen.randomBelow(60) + this.posX - 30, this.screen.randomBelow(40) + this.posY - 20, 1, null);
                this.stunTime--;
                if (this.stunTime == 0) {
                    // Experience includes the screen's percentage bonus: expValue 50 with expBonus
                    // 20 gives 60.
                    hero.gainExp(this.expValue + this.expValue * this.screen.expBonus / 100);
                    this.dropItem();
                    if (this.kind == 36) {
                        // Kind 36 uses its parent's timer as a count of remaining kind-36
                        // followers; the last one to fall starts the parent's row 3.
                        this.parent.timer--;
                        if (this.parent.timer == 0) {
                            this.parent.setAnimation((byte) 3, (byte) 0, (byte) 0);
                        }
                    }

                    // Kinds 28 and 29 also remove their linked follower, leaving an effect at its
                    // position.
                    if ((this.kind == 28 || this.kind == 29) && this.parent != null) {
                        this.screen.spawnOrReuse(23, this.parent.posX, this.parent.posY, 1, null);
                        this.screen.unlinkFromSide(this.parent);
                    }

                    this.screen.unlinkFromSide(this);
                }

                // Marks the enemy as defeated, so its knock-back becomes the slide in
                // tickMovement.
                this.turnCount = -1;
            } else {
                this.stunTime = 0;
            }

            this.screen.setTargetInfo(this);
            // Stunned ticks skip all other enemy logic.
            return false;
        }
        switch (this.hitType) {
            case 0:
                // hitType 0: the animation drives everything, and the work below runs only on the
                // tick the row ends.
                this.frame++;
                if (this.frame >= this.frameCount) {
                    // Hurt rows are action 1, plus action 6 for kinds 5 and 6; && binds tighter
                    // than ||, so each kind test pairs with its action test.
                    if (this.action == 1 || this.kind == 5 && this.action == 6 || this.kind == 6 && this.action == 6) {
                        // Holds the last frame: turnCount 2 keeps it for two extra ticks before
                        // the hurt is resolved.
                        if (this.turnCount > 0) {
                            this.turnCount--;
                            this.frame--;
                            return true;
                        }

                        // turnCount below -1 freezes the last frame while counting up to -1.
                        if (this.turnCount < -1) {
                            this.turnCount++;
                            this.frame = (byte) (this.frameCount - 1);
                            return true;
                        }

                        // phase 1 is set on defeat below, so the second end of the hurt row
                        // removes the enemy and its child.
                        if (this.phase == 1) {
                            if (this.child != null) {
                                this.screen.unlinkFromSide(this.child);
                            }

                            this.screen.unlinkFromSide(this);
                            return false;
                        }

                        // Ends any strip attack before damage is resolved.
                        this.waitTime = 0;
                        // Pending counterDamage from a counter is applied instead of hero damage;
                        // otherwise damage is taken only if table column 25 is zero or the hero is
                        // not mid-combo.
                        if (this.counterDamage > 0) {
                            this.hp -= this.counterDamage;
                            this.counterDamage = 0;
                        } else if (this.screen.enemyStat(this.kind, 25) == 0 || hero.comboStep == 0) {
                            this.hp -= this.damageFrom(hero);
                        }

                        if (this.hp <= 0) {
                            this.hp = 0;
                            hero.gainExp(this.expValue + this.expValue * this.screen.expBonus / 100);
                            this.screen.controller.playSound(15, (byte) 0);
                            // Defeat handling by kind: most leave a kind-27 entity and set
                            // deathType, and some also release a held hero or remove their linked
                            // follower.
                            switch (this.kind) {
                                case 2:
                                case 12:
                                case 13:
                                case 19:
                                case 37:
                                case 47: {
                                    this.deathType = 2;
                                    this.screen.spawnOrReuse(28, this.posX, this.posY, 1, null);
                                    break;
                                }
                                case 9:
                                case 10: {
                                    if (this.parent != null) {
                                        this.screen.unlinkFromSide(this.parent);
                                    }
                                    hero.lockedAction = 0;
                                    this.turnCount = -1;
                                    this.deathType = 1;
                                    // The kind-27 entity appears half a width ahead and carries a
                                    // quarter width, signed by facing, in timer: width 24 with
                                    // facing -1 gives x posX - 12 and timer -6.
                                    Entity corpse = this.screen.spawnOrReuse(27, this.posX + this.facing * this.bounds[2] / 2, this.posY - 3, this.facing, null);
                                    if (null != corpse) {
                                        corpse.timer = (short) (this.facing * this.bounds[2] / 4);
                                    }
                                    break;
                                }
                                case 11:
                                    // Clears the parent's link back, which lets kinds 9 and 10
                                    // count down to their next follower in tickAi.
                                    this.parent.parent = null;
                                    break;
                                case 14:
                                case 15: {
                                    // Kinds 14 and 15 are not finished here: they play row 6 and
                                    // call a kind-35 or kind-50 follower, which walks to them and
                                    // restores a third of maxHp. Returning before phase is set
                                    // keeps them in play.
                                    this.setAnimation((byte) 6, (byte) 0, (byte) 0);
                                    if (this.spawnFollower(hero, this.kind == 14 ? 35 : 50, 1)) {
                                        // The follower enters from the side away from the enemy: x
                                        // 252 facing -1 when the enemy is left of 120, else x -10
                                        // facing 1, after a 30-tick wait.
                                        if (this.posX < 120) {
                                            this.parent.facing = -1;
                                            this.parent.posX = 252;
                                        } else {
                                            this.parent.facing = 1;
                                            this.parent.posX = -10;
                                        }
                                        this.parent.timer = 30;
                                    }
                                    this.screen.setTargetInfo(this);
                                    return false;
                                }
                                case 24:
                                case 25:
                                case 35:
                                case 41:
                                case 44:
                                case 45:
                                case 50: {
                                    // These bosses remove their linked follower, leaving an
                                    // effect, before their own kind-27 entity appears.
                                    this.screen.spawnOrReuse(23, this.parent.posX, this.parent.posY - 10, 1, null);
                                    this.screen.unlinkFromSide(this.parent);
                                    this.turnCount = -1;
                                    this.deathType = 1;
                                    Entity corpse = this.screen.spawnOrReuse(27, this.posX + this.facing * this.bounds[2] / 2, this.posY - 3, this.facing, null);
                                    if (null != corpse) {
                                        corpse.timer = (short) (this.facing * this.bounds[2] / 4);
                                    }
                                    break;
                                }
                                default: {
                                    this.turnCount = -1;
                                    this.deathType = 1;
                                    Entity corpse = this.screen.spawnOrReuse(27, this.posX + this.facing * this.bounds[2] / 2, this.posY - 3, this.facing, null);
                                    if (null != corpse) {
                                        corpse.timer = (short) (this.facing * this.bounds[2] / 4);
                                    }
                                    break;
                                }
                            }

                            // From here the enemy is dying; the next end of its hurt row removes
                            // it.
                            this.phase = 1;
                            int tile = this.screen.getTileFlags(this.posX, this.posY);
                            // No item drops where the tile flags are 8, 4 or 6.
                            if (tile != 8 && tile != 4 && tile != 6) {
                                Entity item = this.dropItem();
                                if (null != item && (31 == this.kind || 32 == this.kind)) {
                                    // Items dropped by kinds 31 and 32 start with timer 4, which
                                    // skips the three rising ticks that timer 7 gives in tickRise.
                                    item.timer = 4;
                                }
                            }

                            this.frame = 0;
                            this.screen.setTargetInfo(this);
                            return false;
                        }

                        // A survivor updates the target display and falls through to its
                        // kind-specific row-end handling.
                        this.screen.setTargetInfo(this);
                    }

                    // Animation finished: kind-specific follow-ups run, then the row in nextAction
                    // restarts. Some branches return early because they change the animation or
                    // remove the entity.
                    switch (this.kind) {
                        case 0:
                        case 1:
                            switch (this.action) {
                                case 0:
                                case 2:
                                    // Kinds 0 and 1 flip vertical drift at the end of each loop of
                                    // rows 0 and 2, reverse after row 3 and stop horizontal motion
                                    // after row 4.
                                    this.dirY = this.dirY == 1 ? (byte) -1 : (byte) 1;
                                    break;
                                case 3:
                                    this.dirX *= -1;
                                    break;
                                case 4:
                                    this.dirX = 0;
                                    break;
                                default:
                                    break;
                            }
                            break;
                        case 2:
                        case 47:
                            switch (this.action) {
                                case 0:
                                    // Each loop of row 0 counts toward column 22; with column 22
                                    // at 3, shot row 2 follows every third loop until shots runs
                                    // out.
                                    if (this.shots > 0) {
                                        this.timer++;
                                        if (this.timer == this.screen.enemyStat(this.kind, 22)) {
                                            this.timer = 0;
                                            this.nextAction = 2;
                                            this.shots--;
                                        }
                                        break;
                                    }
                                    if (this.kind == 47) {
                                        // Kind 47 refills three shots only when no state-7 kind-1
                                        // entity remains in play.
                                        int index = this.screen.playCounts[0] - 1;
                                        while (true) {
                                            if (index < 0) {
                                                this.shots = 3;
                                                break;
                                            }
                                            Entity other = this.screen.playLists[0][index];
                                            if (other.state == 7 && other.kind == 1) {
                                                break;
                                            }
                                            index--;
                                        }
                                    }
                                    break;
                                case 1:
                                    // Row 1 sends every living kind 0 or 1 enemy in list 0 into
                                    // row 5, where tickMovement moves it toward the hero and
                                    // tickAi returns it to row 0 after 80 ticks.
                                    for (int index = this.screen.playCounts[0] - 1; index >= 0; index--) {
                                        Entity other = this.screen.playLists[0][index];
                                        if (other.state == 7 && other.hp > 0 && (other.kind == 0 || other.kind == 1)) {
                                            other.setAnimation((byte) 5, (byte) 0, (byte) 0);
                                            other.timer = 0;
                                        }
                                    }
                                    break;
                                case 2:
                                    // The follower kind depends on power (1 at 15 or more, else
                                    // 0); a failed spawn gives the shot back.
                                    if (!this.spawnFollower(hero, this.power >= 15 ? 1 : 0, 2)) {
                                        this.shots++;
                                    }
                                    break;
                                default:
                                    break;
                            }
                            break;
                        case 3:
                            if (this.action == 3) {
                                // Kind 3 becomes kind 31 with that kind's animation and moves up 5
                                // pixels; kind 31 reverses this below, so the pairs 3/31 and 4/32
                                // swap back and forth.
                                this.kind = 31;
                                this.animId = this.screen.enemyStat(this.kind, 1);
                                this.setAnimation((byte) 4, (byte) 0, (byte) 0);
                                this.posY -= 5;
                            }
                            break;
                        case 4:
                            if (this.action == 3) {
                                this.kind = 32;
                                this.animId = this.screen.enemyStat(this.kind, 1);
                                this.setAnimation((byte) 4, (byte) 0, (byte) 0);
                                this.posY -= 5;
                            }
                            break;
                        case 5:
                        case 6:
                            switch (this.action) {
                                case 4: {
                                    // Shots appear 10 pixels ahead and 20 up; spawnChild gives
                                    // them this enemy's attack as damage.
                                    this.spawnChild(47, this.posX + this.facing * 10, this.posY - 20, this.facing);
                                    break;
                                }
                                case 5: {
                                    Entity spawned = this.spawnChild(44, this.posX + this.facing * 10, this.posY - 20, this.facing);
                                    if (spawned != null) {
                                        spawned.timer = 30;
                                    }
                                    break;
                                }
                                default:
                                    break;
                            }
                            break;
                        case 7:
                        case 8:
                            switch (this.action) {
                                case 5:
                                case 7:
                                    // Sets the cooldown that tickAi's row 4 counts down before
                                    // choosing the next attack.
                                    this.timer = this.screen.enemyStat(this.kind, 18);
                                    break;
                                default:
                                    break;
                            }
                            break;
                        case 11:
                            if (this.action == 5) {
                                // Kind 11 lets go of the hero at the end of row 5: its parent
                                // resumes row 2, an effect plays on the hero, and this entity is
                                // removed.
                                this.parent.setAnimation((byte) 2, (byte) 0, (byte) 0);
                                this.parent.parent = null;
                                hero.lockedAction = 0;
                                this.screen.spawnOrReuse(21, hero.posX, hero.posY, hero.facing, hero);
                                this.screen.unlinkFromSide(this);
                                return false;
                            }
                            break;
                        case 18:
                            // Kind 18 leaves effect 23 after row 4, and after row 5 it releases
                            // the hero and removes itself.
                            switch (this.action) {
                                case 4: {
                                    this.spawnChild(23, this.posX, this.posY, 1);
                                    break;
                                }
                                case 5:
                                    hero.lockedAction = 0;
                                    this.screen.unlinkFromSide(this);
                                    return false;
                                default:
                                    break;
                            }
                            break;
                        case 19:
                            // Kind 19 spawns kinds 23 and 30 behind it after row 3, and after row
                            // 4 it releases the hero and removes itself.
                            switch (this.action) {
                                case 3: {
                                    this.spawnChild(23, this.posX, this.posY, -this.facing);
                                    this.spawnChild(30, this.posX, this.posY, -this.facing);
                                    break;
                                }
                                case 4:
                                    hero.lockedAction = 0;
                                    this.screen.unlinkFromSide(this);
                                    return false;
                                default:
                                    break;
                            }
                            break;
                        case 22:
                        case 23:
                            switch (this.action) {
                                case 5:
                                    // Ending row 5 turns off the strip attack for kinds 22 and 23.
                                    this.waitTime = 0;
                                    break;
                                default:
                                    break;
                            }
                            break;
                        case 24:
                        case 25:
                        case 41:
                        case 44:
                        case 45:
                            switch (this.action) {
                                case 2:
                                    // Row 2 calls a single kind-24 follower 10 pixels above the
                                    // hero, clamped to y 0.
                                    if (this.parent == null && this.spawnFollower(hero, 24, 0)) {
                                        this.parent.posX = hero.posX;
                                        this.parent.posY = (short) (hero.posY - 10);
                                        if (this.parent.posY < 0) {
                                            this.parent.posY = 0;
                                        }
                                        // directionTo(hero.posX, 123) is 1 when the hero is right
                                        // of 123, so the follower then faces -1, toward x 123.
                                        this.parent.facing = (byte) -this.directionTo(hero.posX, 123);
                                        this.parent.setAnimation((byte) 4, (byte) 0, (byte) 0);
                                    }
                                    break;
                                case 3:
                                    // Row 3 ends with a jump to one of five fixed points chosen
                                    // uniformly.
                                    switch (this.screen.randomBelow(5)) {
                                        case 0:
                                            this.posX = 83;
                                            this.posY = 112;
                                            break;
                                        case 1:
                                            this.posX = 163;
                                            this.posY = 112;
                                            break;
                                        case 2:
                                            this.posX = 123;
                                            this.posY = 142;
                                            break;
                                        case 3:
                                            this.posX = 83;
                                            this.posY = 152;
                                            break;
                                        case 4:
                                            this.posX = 163;
                                            this.posY = 152;
                                            break;
                                        default:
                                            break;
                                    }
                                    break;
                                case 7:
                                    // Row 7 places the boss 10 pixels above the hero, never above
                                    // y 0.
                                    this.posX = hero.posX;
                                    this.posY = (short) (hero.posY - 10);
                                    if (this.posY < 0) {
                                        this.posY = 0;
                                    }
                                    break;
                                default:
                                    break;
                            }
                            break;
                        case 26:
                        case 42:
                        case 48:
                            switch (this.action) {
                                case 7:
                                    // timer counts loops of row 7 up to 1 and loops of row 8 back
                                    // down to 0 before handing over to rows 8 and 10.
                                    if (this.timer == 1) {
                                        this.setAnimation((byte) 8, (byte) 0, (byte) 0);
                                        break;
                                    }
                                    this.timer++;
                                    break;
                                case 8:
                                    if (this.timer == 0) {
                                        this.setAnimation((byte) 10, (byte) 0, (byte) 0);
                                        break;
                                    }
                                    this.timer--;
                                    break;
                                default:
                                    break;
                            }
                            break;
                        case 27:
                        case 43:
                        case 46:
                        case 49:
                            switch (this.action) {
                                case 6: {
                                    // Row 6 drops a kind-70 shot below the boss, row 15 drops a
                                    // kind-62 one at the hero's x, and row 17 releases the held
                                    // hero.
                                    this.spawnChild(70, this.posX - 7, this.posY + 56, 1);
                                    break;
                                }
                                case 15: {
                                    this.spawnChild(62, hero.posX, 98 + offsetY, 1);
                                    break;
                                }
                                case 17:
                                    hero.lockedAction = 0;
                                    break;
                                default:
                                    break;
                            }
                            break;
                        case 28:
                            switch (this.action) {
                                case 3: {
                                    // Jumps to one of four corners: corners 0 and 1 give x 70, 2
                                    // and 3 give x 182, odd corners y 215 and even y 128, facing 1
                                    // for corners 0 and 1. Below half hp a kind-28 follower takes
                                    // the chosen corner and this boss moves to a different one.
                                    int corner = this.screen.randomBelow(4);
                                    int otherCorner;
                                    do {
                                        otherCorner = this.screen.randomBelow(4);
                                    } while (corner == otherCorner);
                                    this.facing = this.directionTo(2, corner);
                                    this.posX = (short) (corner < 2 ? 32 + offsetX : 144 + offsetX);
                                    this.posY = (short) (corner % 2 * 87 + 80 + offsetY);
                                    if (this.hp < this.maxHp / 2) {
                                        if (this.parent == null) {
                                            this.spawnFollower(hero, 28, 0);
                                        }
                                        if (this.parent != null) {
                                            this.parent.subtype = 2;
                                            this.facing = this.directionTo(2, otherCorner);
                                            this.posX = (short) (otherCorner < 2 ? 32 + offsetX : 144 + offsetX);
                                            this.posY = (short) (otherCorner % 2 * 87 + 80 + offsetY);
                                            this.parent.setAnimation((byte) 8, (byte) 0, (byte) 0);
                                        }
                                    }
                                    break;
                                }
                                default:
                                    break;
                            }
                            break;
                        case 31:
                            if (this.action == 3) {
                                this.kind = 3;
                                this.animId = this.screen.enemyStat(this.kind, 1);
                                this.setAnimation((byte) 4, (byte) 0, (byte) 0);
                                this.posY += 5;
                            }
                            break;
                        case 32:
                            if (this.action == 3) {
                                this.kind = 4;
                                this.animId = this.screen.enemyStat(this.kind, 1);
                                this.setAnimation((byte) 4, (byte) 0, (byte) 0);
                                this.posY += 5;
                            }
                            break;
                        case 40:
                            if (this.action == 2) {
                                int next;
                                // Kind 40 picks row 4 when the hero is above y 70 and row 3
                                // otherwise, returning so the common row change below does not
                                // replace it.
                                if (hero.posY < 70) {
                                    next = 4;
                                } else {
                                    next = 3;
                                }
                                this.setAnimation((byte) next, (byte) 0, (byte) 0);
                                return true;
                            }
                            break;
                        default:
                            break;
                    }

                    // Runs for every row end that did not return, so a row set above by
                    // setAnimation is replaced here by that row's nextAction, while kind and
                    // position changes made above remain.
                    this.setAnimation(this.nextAction, this.dirX, this.dirY);
                }
                break;
            // hitType 1: every column-22 ticks a same-kind follower enters from the screen edge
            // away from the hero. spawnFollower makes it this.parent, so after the last shot that
            // follower starts row 2 with its link back cleared, and the emitter removes itself.
            case 1:
                this.timer++;
                if (this.timer == this.screen.enemyStat(this.kind, 22)) {
                    this.timer = 0;
                    // shots is decremented only when the spawn succeeds, because && skips the
                    // right side otherwise.
                    if (this.spawnFollower(hero, this.kind, 1) && --this.shots == 0) {
                        this.parent.setAnimation((byte) 2, this.parent.facing, (byte) 0);
                        this.parent.hitType = 0;
                        this.parent.parent = null;
                        this.screen.unlinkFromSide(this);
                    }
                }
                return false;
            // hitType 2 fires only in row 0; each successful spawn uses a shot, and the last shot
            // removes the entity.
            case 2:
                if (this.action == 0) {
                    this.timer++;
                    if (this.timer == this.screen.enemyStat(this.kind, 22)) {
                        this.timer = 0;
                        if (this.spawnFollower(hero, this.kind, 2)) {
                            if (this.kind != 30 && this.kind == 34) {}
                            this.shots--;
                            if (this.shots == 0) {
                                this.screen.unlinkFromSide(this);
                            }
                        }
                    }
                }
                return false;
            default:
                break;
        }

        return true;
    }

    /**
     * Damage the hero deals to this enemy. The base is attack or skill power, scaled by the hero's
     * team while attackLock is set, minus armour with a floor of 1, then raised by crits and
     * element affinity.
     */
    public int damageFrom(Hero hero) {
        // comboStep 0 uses attackPower, and any other step uses skillPower.
        int damage = hero.comboStep == 0 ? hero.attackPower : hero.skillPower;
        // Team bonuses apply only while attackLock is 1: team 0 gets 150% only with shieldUp 1
        // during action 41, teams 1 and 3 get 120%, team 2 150%, and team 4 a tenth then 120%, so
        // 50 becomes 6.
        if (hero.attackLock == 1) {
            switch (hero.team) {
                case 0:
                    if (hero.shieldUp == 1 && hero.action == 41) {
                        damage = damage * 150 / 100;
                    }
                    break;
                case 1:
                case 3:
                    damage = damage * 120 / 100;
                    break;
                case 2:
                    damage = damage * 150 / 100;
                    break;
                case 4:
                    damage /= 10;
                    damage = damage * 120 / 100;
                    break;
                default:
                    break;
            }
        }
        // For damage 75 and armour 15 the result is 60; a crit makes it 90, and opposed elements
        // double that to 180.
        int result = damage - this.armour;
        // A blow that armour absorbs still deals 1 and never crits or uses affinity.
        if (result <= 0) {
            result = 1;
        } else {
            // Crit chance in percent is critRate plus a tenth of luck: 5 and 30 give 8.
            if (this.screen.randomBelow(100) < hero.critRate + hero.luck / 10) {
                result = result * 15 / 10;
                this.screen.spawnOrReuse(26, hero.posX, hero.posY - 15, 1, null);
            }
            if (this.team != 0) {
                // Opposed elements are teams whose typeAffinity values cancel, such as teams 1 and
                // 2; hero team 0 never cancels a non-zero team.
                if (typeAffinity[hero.team] + typeAffinity[this.team] == 0) {
                    result *= 2;
                } else if (hero.team == this.team) {
                    result /= 2;
                }
            }
        }
        return result;
    }

    /**
     * Damage this enemy deals to the player. Also resets inflictedStatus, which rollAttack may set
     * to apply a status, and may trigger a counter that stores counterDamage for the next hurt
     * cycle.
     */
    public int chooseAttack() {
        this.inflictedStatus = 0;
        int damage;
        // Chooses raw damage by kind and current action: attack rows roll attack 1 or 2, other
        // rows use power, and a few kinds use twice power or a fixed 1.
        switch (this.kind) {
            case 0:
            case 1:
                switch (this.action) {
                    case 3:
                        damage = this.rollAttack(1);
                        break;
                    case 5:
                        damage = this.rollAttack(2);
                        break;
                    default:
                        damage = this.power;
                        break;
                }
                break;
            case 2:
            case 47:
                damage = this.power * 2;
                break;
            case 3:
            case 4:
            case 31:
            case 32:
                damage = this.rollAttack(1);
                break;
            case 5:
            case 6:
                switch (this.action) {
                    case 4:
                        damage = this.rollAttack(1);
                        break;
                    case 5:
                        damage = this.rollAttack(2);
                        break;
                    default:
                        damage = this.power;
                        break;
                }
                break;
            case 7:
            case 8:
                switch (this.action) {
                    case 5:
                        damage = this.rollAttack(1);
                        break;
                    case 6:
                    case 7:
                        damage = this.rollAttack(2);
                        break;
                    default:
                        damage = this.power;
                        break;
                }
                break;
            case 9:
            case 10:
                switch (this.action) {
                    case 2:
                        damage = this.rollAttack(1);
                        break;
                    default:
                        damage = this.power;
                        break;
                }
                break;
            case 11:
                damage = this.rollAttack(1);
                break;
            case 12:
            case 13:
            case 37:
                switch (this.action) {
                    case 6:
                    case 7:
                    case 8:
                    case 9:
                        damage = this.rollAttack(1);
                        break;
                    case 11:
                    case 12:
                    case 14:
                    case 15:
                        damage = this.rollAttack(2);
                        break;
                    default:
                        damage = this.power;
                        break;
                }
                break;
            case 14:
            case 15:
                switch (this.action) {
                    case 3:
                        damage = this.rollAttack(1);
                        break;
                    case 4:
                    case 5:
                        damage = this.rollAttack(2);
                        break;
                    default:
                        damage = this.power;
                        break;
                }
                break;
            case 16:
            case 17:
                switch (this.action) {
                    case 3:
                        damage = this.rollAttack(2);
                        break;
                    case 4:
                        damage = this.rollAttack(1);
                        break;
                    default:
                        damage = this.power;
                        break;
                }
                break;
            case 18:
                damage = this.rollAttack(1);
                break;
            case 19:
                switch (this.action) {
                    case 3:
                    case 4:
                        damage = this.rollAttack(1);
                        break;
                    default:
                        damage = this.power;
                        break;
                }
                break;
            case 20:
            case 21:
            case 38:
            case 39:
                switch (this.action) {
                    case 3:
                    case 6:
                    case 7:
                        damage = this.applyAttackBuff(this.rollAttack(1), 1);
                        break;
                    case 4:
                        damage = this.rollAttack(2);
                        break;
                    default:
                        damage = this.power;
                        break;
                }
                break;
            case 22:
            case 23:
                switch (this.action) {
                    case 5:
                        damage = this.rollAttack(1);
                        break;
                    default:
                        damage = this.power;
                        break;
                }
                break;
            case 24:
            case 25:
            case 41:
            case 44:
            case 45:
                switch (this.action) {
                    case 8:
                    case 9:
                        damage = this.rollAttack(1);
                        break;
                    case 10:
                    case 11:
                        damage = this.rollAttack(2);
                        break;
                    default:
                        damage = this.power;
                        break;
                }
                break;
            case 26:
            case 42:
            case 48:
                switch (this.action) {
                    case 3:
                        damage = this.applyAttackBuff(this.rollAttack(1), 1);
                        break;
                    case 11:
                        damage = this.applyAttackBuff(this.rollAttack(2), 2);
                        break;
                    case 13:
                        // Row 13 uses attack 1 while timer is between 36 and 109, and attack 2
                        // otherwise.
                        if (this.timer > 35 && this.timer < 110) {
                            damage = this.applyAttackBuff(this.rollAttack(1), 1);
                            break;
                        }
                        damage = this.applyAttackBuff(this.rollAttack(2), 2);
                        break;
                    default:
                        damage = this.power;
                        break;
                }
                break;
            case 27:
            case 43:
            case 46:
            case 49:
                switch (this.action) {
                    case 7:
                    case 15:
                        damage = this.rollAttack(1);
                        break;
                    case 16:
                    case 17:
                        damage = this.rollAttack(2);
                        break;
                    default:
                        damage = this.power;
                        break;
                }
                break;
            case 28:
                switch (this.action) {
                    case 2:
                    case 6:
                        damage = this.rollAttack(1);
                        break;
                    default:
                        damage = this.power;
                        break;
                }
                break;
            case 29:
                switch (this.action) {
                    case 6:
                    case 10:
                        damage = this.rollAttack(1);
                        break;
                    default:
                        damage = this.rollAttack(2);
                        break;
                }
                break;
            case 30:
            case 34:
                damage = this.power * 2;
                break;
            case 40:
                damage = this.rollAttack(1);
                break;
            default:
                damage = 1;
                break;
        }
        // Player stats are refreshed before defence is read.
        this.screen.updatePlayerStats();
        int result = damage - this.screen.player.defense;
        // Damage blocked by defence becomes a random 1 to 4.
        if (result <= 0) {
            result = this.screen.randomBelow(4) + 1;
        } else if (this.team != 0) {
            if (typeAffinity[this.screen.player.team] + typeAffinity[this.team] == 0) {
                result *= 2;
            } else if (this.screen.player.team == this.team) {
                result /= 2;
            }
        }
        // roll is 1 to 100; a counter happens when it is below counterRate or guardRate, so
        // counterRate 10 alone gives 9 chances in 100.
        int roll = this.screen.randomBelow(100) + 1;
        if (roll >= this.screen.counterRate && roll >= this.screen.guardRate) {
            // Without a counter, any stored counter damage is dropped.
            this.counterDamage = 0;
        } else {
            // The bosses listed first keep their current row; other kinds face the player and
            // recoil in a shortened 5-frame hurt row.
            switch (this.kind) {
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
                    break;
                case 11:
                case 18:
                    // Their recoil ends a hold before its let-go: they let the hero go, then
                    // fall through to the recoil.
                    this.screen.player.lockedAction = 0;
                default: {
                    this.facing = this.directionTo(this.screen.player.posX, this.posX);
                    this.setAnimation((byte) 1, (byte) (this.facing * -1), (byte) 0);
                    this.frameCount = 5;
                    break;
                }
            }
            int hitY;
            // Kinds 31 and 32 show the sparks 14 pixels lower.
            if (this.kind != 31 && this.kind != 32) {
                hitY = this.posY;
            } else {
                hitY = this.posY + 14;
            }
            this.screen.spawnOrReuse(0, this.posX, hitY, this.screen.randomBelow(2) * 2 - 1, this.screen.player);
            this.screen.spawnOrReuse(12, this.posX, hitY, this.facing, this.screen.player);
            this.screen.spawnOrReuse(10, this.posX, hitY, this.facing, this.screen.player);
            this.screen.controller.playSound(16, (byte) 0);
            this.screen.setTargetInfo(this);
            // The counter stores the combined rate as a percentage of the raw damage before
            // defence: damage 40 with rates 10 and 5 stores 6.
            this.counterDamage = (short) ((this.screen.counterRate + this.screen.guardRate) * damage / 100);
        }
        return result;
    }

    /**
     * Status check first: when power has reached enemyStat column 27 (attack 1) or 28 (attack 2),
     * a percent roll against column 13 or 14 sets inflictedStatus to the enemy's team.
     */
    public int rollAttack(int attack) {
        int statusLevelColumn = attack == 1 ? 27 : 28;
        if (this.screen.enemyStat(this.kind, statusLevelColumn) <= this.power) {
            int statusChanceColumn = attack == 1 ? 13 : 14;
            if (this.screen.randomBelow(100) < this.screen.enemyStat(this.kind, statusChanceColumn)) {
                this.inflictedStatus = this.team;
            }
        }
        if (attack == 1) {
            // Damage is (column 9 * 10 + (power - 1) * column 10) / 10, so columns 8 and 15 with
            // power 5 give 14; attack 2 uses columns 11 and 12 the same way.
            return (this.screen.enemyStat(this.kind, 9) * 10 + (this.power - 1) * this.screen.enemyStat(this.kind, 10)) / 10;
        }
        return (this.screen.enemyStat(this.kind, 11) * 10 + (this.power - 1) * this.screen.enemyStat(this.kind, 12)) / 10;
    }

    /**
     * Mode 1 brings the follower in from the screen edge away from the hero (x -10 facing 1 when
     * the hero is right of 120, else x 250 facing -1); other modes use this entity's position and
     * facing. The follower copies power and team, reruns setupStats and is forced to hitType 0.
     */
    public boolean spawnFollower(Hero hero, int kind, int mode) {
        short x;
        byte direction;
        if (mode == 1) {
            if (hero.posX > 120) {
                x = -10;
                direction = 1;
            } else {
                x = 250;
                direction = -1;
            }
        } else {
            x = this.posX;
            direction = this.facing;
        }
        Entity follower = this.screen.spawnSprite(7, kind, x, this.posY, direction);
        if (null == follower) {
            return false;
        }
        follower.power = this.power;
        follower.setupStats(this.screen.roomLevels[this.screen.room]);
        follower.hitType = 0;
        follower.team = this.team;
        // Links both ways and overwrites any earlier parent link of this entity. Returns false
        // when spawnSprite gives null.
        this.parent = follower;
        follower.parent = this;
        return true;
    }

    /**
     * Drop chance in percent is enemyStat column 26 read unsigned, plus a third of luck, plus 10
     * per difficulty, then dropBonus added with a cap of 100: 20, luck 30, difficulty 1 and bonus
     * 5 give 45.
     */
    public Entity dropItem() {
        Entity item = null;
        int chance = (this.screen.enemyStat(this.kind, 26) & 0xff) + this.screen.player.luck / 3 + this.screen.difficulty * 10;
        int limit = this.screen.clampSum(chance, this.screen.dropBonus, 100);
        if (this.screen.randomBelow(100) >= limit) {
            return null;
        }
        byte itemKind = this.screen.enemyStat(this.kind, 30);
        // Column 30 holding -1 means this kind drops nothing.
        if (itemKind != -1) {
            item = this.screen.spawnSprite(4, itemKind, this.posX, this.posY, 1);
            if (item != null) {
                // timer 7 starts the rise and fall in tickRise.
                item.arg = -1;
                item.timer = 7;
            }
        }
        return item;
    }

    /**
     * The child's hp holds the damage it will deal, since tickBump passes hp as pendingDamage, and
     * flag holds the status. chooseAttack runs here, so spawning can also trigger the counter roll
     * and its recoil.
     */
    public Entity spawnChild(int kind, int x, int y, int direction) {
        Entity spawned = this.screen.spawnOrReuse(kind, x, y, direction, null);
        if (spawned != null) {
            spawned.hp = (short) this.chooseAttack();
            // A state-16 spawner passes on its own hp instead of the computed damage.
            if (this.state == 16) {
                spawned.hp = this.hp;
            }
            spawned.flag = this.inflictedStatus;
            return spawned;
        }
        return null;
    }

    /**
     * State 15 rows 22 to 28 survive only while the hero keeps the matching action or state2;
     * state 14 changes rows on the hero's shield actions; all other effect states advance one
     * frame.
     */
    protected boolean tickEffect(Hero hero) {
        if (this.state == 15) {
            // action + 10 matches absolute effect ids, so case 32 is row 22.
            switch (this.action + 10) {
                case 32:
                    if (!this.advanceIfMatches(hero.action, 21)) {
                        return false;
                    }
                    break;
                case 33:
                    if (!this.advanceIfMatches(hero.state2, 1)) {
                        return false;
                    }
                    break;
                case 34:
                    if (!this.advanceIfMatches(hero.state2, 2)) {
                        return false;
                    }
                    break;
                case 35:
                    if (!this.advanceIfMatches(hero.state2, 3)) {
                        return false;
                    }
                    break;
                case 36:
                    if (!this.advanceIfMatches(hero.state2, 4)) {
                        return false;
                    }
                    break;
                case 37:
                    if (!this.advanceIfMatches(hero.state2, 5)) {
                        return false;
                    }
                    break;
                case 38:
                    if (!this.advanceIfMatches(hero.state2, 6)) {
                        return false;
                    }
                    break;
                default:
                    ++this.frame;
                    break;
            }
        } else if (this.state == 14) {
            // Hero action 28 at frame 1 switches state 14 to row 2, and lowering the shield while
            // in row 6 returns it to row 0; either change replaces the frame step for this tick.
            if (hero.action == 28 && hero.frame == 1) {
                this.setAnimation((byte) 2, this.dirX, this.dirY);
            } else if (hero.shieldUp == 0 && this.action == 6) {
                this.setAnimation((byte) 0, this.dirX, this.dirY);
            } else {
                ++this.frame;
            }
        } else {
            ++this.frame;
        }

        // Row end: states 5 and 11 vanish; 9 chains from rows 0 and 1 and 12 from row 0, then both
        // vanish; 10 chains from row 0 and loops after; 13 chains or loops but vanishes once the
        // hero's team is not 6.
        if (this.frame == this.frameCount) {
            switch (this.state) {
                case 5:
                case 11:
                    // animId is cleared before removal.
                    this.animId = -1;
                    this.screen.unlinkFromSide(this);
                    return false;
                case 9:
                    if (this.action < 2) {
                        this.setAnimation(this.nextAction, this.dirX, this.facing);
                        break;
                    }
                    this.animId = -1;
                    this.screen.unlinkFromSide(this);
                    return false;
                case 10:
                    if (this.action == 0) {
                        this.setAnimation(this.nextAction, this.dirX, this.facing);
                        break;
                    }
                    this.frame = 0;
                    break;
                case 12:
                    if (this.action == 0) {
                        this.setAnimation(this.nextAction, this.dirX, this.facing);
                        break;
                    }
                    this.animId = -1;
                    this.screen.unlinkFromSide(this);
                    return false;
                case 13:
                    if (this.action < 2) {
                        this.setAnimation(this.nextAction, this.dirX, this.facing);
                    } else {
                        this.frame = 0;
                    }

                    if (hero.team != 6) {
                        this.animId = -1;
                        this.screen.unlinkFromSide(this);
                        return false;
                    }
                    break;
                case 14:
                    if (!this.endEffectRow((byte) 111, (byte) 110, (byte) 116)) {
                        return false;
                    }
                    break;
                case 15:
                    if (!this.endEffectRow((byte) 29, (byte) 10, (byte) 32)) {
                        return false;
                    }
                    break;
                case 16:
                    if (!this.endEffectRow((byte) 43, (byte) 40, (byte) 45)) {
                        return false;
                    }
                    break;
                case 17:
                    if (!this.endEffectRow((byte) 65, (byte) 60, (byte) 69)) {
                        return false;
                    }
                    break;
                default:
                    break;
            }
        }

        return true;
    }

    /**
     * Keeps the effect going one frame when value equals expected; otherwise it removes the effect
     * and returns false so tickEffect stops.
     */
    public boolean advanceIfMatches(int value, int expected) {
        if (value == expected) {
            ++this.frame;
            return true;
        }
        this.animId = -1;
        this.screen.unlinkFromSide(this);
        return false;
    }

    /**
     * keepFrom - baseId and loopFrom - baseId turn absolute effect ids into this state's action
     * numbers; below the first the effect is removed, below the second it takes its next row,
     * otherwise it loops.
     */
    public boolean endEffectRow(byte keepFrom, byte baseId, byte loopFrom) {
        // State 15 passes 29, 10 and 32: rows below 19 vanish, 19 to 21 chain to nextAction, and
        // 22 and above loop. State 14's 111, 110 and 116 make row 0 vanish, rows 1 to 5 chain and
        // rows from 6 loop.
        if (this.action < keepFrom - baseId) {
            this.animId = -1;
            this.screen.unlinkFromSide(this);
            return false;
        }
        if (this.action < loopFrom - baseId) {
            this.setAnimation(this.nextAction, this.dirX, this.facing);
        } else {
            this.frame = 0;
        }

        return true;
    }

    /**
     * People loop their row without end; frameCount 0 would make the modulo throw
     * ArithmeticException.
     */
    protected boolean tickStep(Hero hero) {
        this.frame = (byte) ((this.frame + 1) % this.frameCount);
        return true;
    }

    /**
     * Props with the looping bit use stepFrame; the other kinds run their own timing below.
     */
    protected boolean tickCycle(Hero hero) {
        if (0 != (this.flags & 64)) {
            this.stepFrame();
        } else {
            switch (this.kind) {
                // Kind 2 takes a new frame every arg ticks, then holds the last frame for sheet
                // ticks. With arg 3, sheet 20 and four frames, frames 0 to 2 show for 3 ticks each
                // and frame 3 for 20.
                case 2:
                    if (this.frame == this.frameCount - 1) {
                        ++this.timer;
                        if (this.timer == this.sheet) {
                            this.timer = 0;
                            this.frame = 0;
                        }
                        break;
                    }
                    ++this.timer;
                    if (this.timer == this.arg) {
                        this.timer = 0;
                        ++this.frame;
                        if (this.frame == this.frameCount) {
                            this.frame = 0;
                        }
                    }
                    break;
                case 3:
                // Kinds 3 and 8 step every tick and hold the last frame for sheet ticks.
                case 8:
                    if (this.frame == this.frameCount - 1) {
                        ++this.timer;
                        if (this.timer == this.sheet) {
                            this.timer = 0;
                            this.frame = 0;
                        }
                        break;
                    }
                    ++this.frame;
                    break;
                case 17:
                case 18:
                case 19:
                case 20:
                case 21:
                    // Kinds 17 to 21 wait sheet ticks, then step every tick while timer stays
                    // equal to sheet; when the row wraps, timer restarts and the entity goes to
                    // restoreActive if collides, else markInactive. Subtype 3 never moves.
                    if (this.subtype != 3) {
                        if (this.timer == this.sheet) {
                            ++this.frame;
                            if (this.frame == this.frameCount) {
                                this.timer = 0;
                                this.frame = 0;
                                if (this.collides) {
                                    this.screen.restoreActive(this);
                                    break;
                                }
                                this.screen.markInactive(this);
                            }
                            break;
                        }
                        ++this.timer;
                    }
                    break;
                default:
                    break;
            }
        }

        return true;
    }

    protected boolean tickWait(Hero hero) {
        // Decorations animate only while the looping bit is set.
        if (0 != (this.flags & 64)) {
            this.stepFrame();
        }

        return true;
    }

    // Advances a looping animation; when the loop count runs out the looping flag is cleared.
    protected void stepFrame() {
        // With frameCount 4 and lifetime 2, the row plays three times and stops on frame 3 with
        // bit 64 cleared.
        if (this.frameCount == ++this.frame) {
            if (this.lifetime > 0) {
                --this.lifetime;
                this.frame = 0;
            } else {
                this.flags = (byte) (this.flags & -65);
                --this.frame;
            }
        }
    }

    protected void handleKey(Hero hero) {
        switch (this.state) {
            case 2:
                this.tickSpawn(hero);
                break;
            case 5:
            case 9:
            case 10:
            case 11:
            case 12:
            case 13:
            case 14:
            case 15:
            case 16:
            case 17:
                this.tickMove(hero);
                break;
            case 7:
                this.tickAi(hero);
                break;
            default:
                break;
        }
    }

    protected void tickAi(Hero hero) {
        // Sight box from columns 16 and 17 left and right of posX and columns 23 and 24 above and
        // below posY: 40 and 60 give a 100-pixel-wide box from posX - 40. It lives in the shared
        // rectA.
        int[] sight = this.screen.rectA;
        GameCanvas.setRect(sight, this.posX - this.screen.enemyStat(this.kind, 16), this.posY - this.screen.enemyStat(this.kind, 23),
                this.screen.enemyStat(this.kind, 16) + this.screen.enemyStat(this.kind, 17),
                this.screen.enemyStat(this.kind, 23) + this.screen.enemyStat(this.kind, 24));
        int offsetX = 38;
        int offsetY = 48;
        switch (this.kind) {
            case 0:
            case 1:
                switch (this.action) {
                    // Kinds 0 and 1 idle for column-18 ticks, then move in row 2.
                    case 0:
                        this.timer++;
                        if (this.timer == this.screen.enemyStat(this.kind, 18)) {
                            this.setAnimation((byte) 2, this.facing, this.dirY);
                            this.timer = 0;
                        }
                        break;
                    case 2:
                        // In sight, an enemy facing away from the hero turns around, and one
                        // already facing it starts attack row 3. Out of sight it keeps moving,
                        // turning at x 5 and 235.
                        if (GameCanvas.rectsIntersect(sight, hero.bounds)) {
                            if (this.facing == 1) {
                                if (hero.posX > this.posX) {
                                    this.setAnimation((byte) 3, this.facing, this.dirY);
                                    break;
                                }
                                this.dirX = -1;
                                this.facing = -1;
                                break;
                            }
                            if (hero.posX > this.posX) {
                                this.dirX = 1;
                                this.facing = 1;
                                break;
                            }
                            this.setAnimation((byte) 3, this.facing, this.dirY);
                            break;
                        }
                        this.turnAtEdge();
                        this.dirX = this.facing;
                        break;
                    case 5:
                        this.timer++;
                        // The chase in row 5 ends after 80 ticks.
                        if (this.timer == 80) {
                            this.setAnimation((byte) 0, (byte) 0, (byte) 0);
                            this.timer = 0;
                        }
                        break;
                    default:
                        break;
                }
                break;
            case 3:
            case 4:
                switch (this.action) {
                    case 2:
                        this.timer++;
                        // Kinds 3 and 4 walk for column-18 ticks, then stop in row 3.
                        if (this.timer == this.screen.enemyStat(this.kind, 18)) {
                            this.timer = 0;
                            this.setAnimation((byte) 3, (byte) 0, (byte) 0);
                            break;
                        }
                        // Turns back when the tile 10 pixels ahead at posY - 1 has flags 8 or the
                        // one at posY + 1 has flags 0.
                        if (this.screen.getTileFlags(this.posX + this.facing * 10, this.posY - 1) != 8 && this.screen.getTileFlags(this.posX + this.facing * 10, this.posY + 1) != 0) {
                            this.turnAtEdge();
                        } else {
                            this.facing *= -1;
                        }
                        this.dirX = this.facing;
                        break;
                    case 4:
                        // Falls in row 4 until flags 8 lie under it, then starts row 5.
                        if (this.screen.getTileFlags(this.posX, this.posY + 1) == 8) {
                            this.setAnimation((byte) 5, (byte) 0, (byte) 0);
                        }
                        break;
                    default:
                        break;
                }
                break;
            case 5:
            case 6:
                switch (this.action) {
                    case 2: {
                        if (GameCanvas.rectsIntersect(sight, hero.bounds)) {
                            if (this.facing == 1) {
                                if (hero.posX > this.posX) {
                                    // A hero within 30 pixels in front starts row 5, and one
                                    // farther away starts row 4 if the cooldown is 0; either way
                                    // the cooldown restarts from column 18.
                                    if (hero.posX - this.posX < 30) {
                                        this.setAnimation((byte) 5, (byte) 1, (byte) 0);
                                    } else if (this.timer == 0) {
                                        this.setAnimation((byte) 4, (byte) 1, (byte) 0);
                                    }
                                    this.timer = this.screen.enemyStat(this.kind, 18);
                                    break;
                                }
                                this.facing = -1;
                                this.setAnimation((byte) 0, (byte) -1, (byte) 0);
                                break;
                            }
                            if (hero.posX > this.posX) {
                                this.facing = 1;
                                this.setAnimation((byte) 0, (byte) 1, (byte) 0);
                                break;
                            }
                            if (this.posX - hero.posX < 30) {
                                this.setAnimation((byte) 5, (byte) -1, (byte) 0);
                            } else if (this.timer == 0) {
                                this.setAnimation((byte) 4, (byte) 1, (byte) 0);
                            }
                            this.timer = this.screen.enemyStat(this.kind, 18);
                            break;
                        }
                        // Out of sight the cooldown runs down and the enemy walks on, turning at
                        // tiles with flags 8, 4, 40 or 6 ahead or with flags 0 below.
                        if (this.timer > 0) {
                            this.timer--;
                        }
                        int tile = this.screen.getTileFlags(this.posX + this.facing, this.posY - 1);
                        if (tile != 8 && tile != 4 && tile != 40 && tile != 6 && this.screen.getTileFlags(this.posX + this.facing, this.posY + 1) != 0) {
                            this.turnAtEdge();
                        } else {
                            this.facing *= -1;
                        }
                        this.dirX = this.facing;
                        break;
                    }
                    case 3: {
                        // Row 3 waits out the cooldown, then returns to row 0.
                        if (this.timer > 0) {
                            this.timer--;
                            break;
                        }
                        this.setAnimation((byte) 0, this.facing, (byte) 0);
                        this.dirX = this.facing;
                        break;
                    }
                    default:
                        break;
                }
                break;
            case 7:
            case 8:
                switch (this.action) {
                    case 2:
                        if (GameCanvas.rectsIntersect(sight, hero.bounds)) {
                            if (this.facing == 1) {
                                if (hero.posX > this.posX) {
                                    this.setAnimation((byte) 3, this.facing, (byte) 0);
                                    break;
                                }
                                this.dirX = -1;
                                this.facing = -1;
                                break;
                            }
                            if (hero.posX > this.posX) {
                                this.dirX = 1;
                                this.facing = 1;
                                break;
                            }
                            this.setAnimation((byte) 3, this.facing, (byte) 0);
                            break;
                        }
                        this.turnAtEdge();
                        this.dirX = this.facing;
                        break;
                    case 4:
                        // Row 4 waits out timer, then picks row 5 toward a hero within 30 pixels,
                        // or row 6, which fires at frame 4.
                        if (this.timer == 0) {
                            if (hero.posX > this.posX) {
                                if (hero.posX - this.posX < 30) {
                                    this.facing = 1;
                                    this.setAnimation((byte) 5, (byte) 1, (byte) 0);
                                    break;
                                }
                                this.setAnimation((byte) 6, (byte) 0, (byte) 0);
                                break;
                            }
                            if (this.posX - hero.posX < 30) {
                                this.facing = -1;
                                this.setAnimation((byte) 5, (byte) -1, (byte) 0);
                                break;
                            }
                            this.setAnimation((byte) 6, (byte) 0, (byte) 0);
                            break;
                        }
                        this.timer--;
                        break;
                    case 6:
                        if (this.frame == 4) {
                            this.spawnChild(41, this.posX + this.facing * 7, this.posY - 7, this.facing);
                        }
                        break;
                    default:
                        break;
                }
                break;
            case 9:
            case 10:
                // Kinds 9 and 10 keep one kind-11 follower: timer only counts down while parent is
                // null, and a new follower is spawned when it reaches 0.
                if (this.action == 0) {
                    if (this.timer > 0) {
                        if (this.parent == null) {
                            this.timer--;
                        }
                        break;
                    }
                    this.spawnFollower(hero, 11, 0);
                    this.timer = this.screen.enemyStat(this.kind, 18);
                }
                break;
            case 11:
                switch (this.action) {
                    case 2:
                        // Kind 11 switches between row 3 in sight and row 2 out of sight.
                        if (GameCanvas.rectsIntersect(sight, hero.bounds)) {
                            this.setAnimation((byte) 3, (byte) 0, (byte) 0);
                        }
                        break;
                    case 3:
                        if (!GameCanvas.rectsIntersect(sight, hero.bounds)) {
                            this.setAnimation((byte) 2, (byte) 0, (byte) 0);
                        }
                        break;
                    default:
                        break;
                }
                break;
            case 12:
            case 13:
            case 37:
                switch (this.action) {
                    case 2:
                        // With the cooldown at 0, a hero within 30 pixels in front gets row 10 (13
                        // for kind 13), and one farther in front gets row 5; a hero behind makes
                        // the enemy turn.
                        if (GameCanvas.rectsIntersect(sight, hero.bounds) && this.timer == 0) {
                            if (this.facing == 1) {
                                if (hero.posX > this.posX) {
                                    int next;
                                    if (hero.posX - this.posX < 30) {
                                        next = this.kind != 13 ? 10 : 13;
                                    } else {
                                        next = 5;
                                    }
                                    this.setAnimation((byte) next, (byte) 1, (byte) 0);
                                    this.timer = this.screen.enemyStat(this.kind, 18);
                                    break;
                                }
                                this.facing = -1;
                                this.setAnimation((byte) 0, (byte) -1, (byte) 0);
                                break;
                            }
                            if (hero.posX > this.posX) {
                                this.facing = 1;
                                this.setAnimation((byte) 0, (byte) 1, (byte) 0);
                                break;
                            }
                            int next;
                            if (this.posX - hero.posX < 30) {
                                next = this.kind != 13 ? 10 : 13;
                            } else {
                                next = 5;
                            }
                            this.setAnimation((byte) next, (byte) -1, (byte) 0);
                            this.timer = this.screen.enemyStat(this.kind, 18);
                            break;
                        }
                        if (this.timer > 0) {
                            this.timer--;
                        }
                        if (this.screen.getTileFlags(this.posX + this.facing, this.posY - 1) != 8 && this.screen.getTileFlags(this.posX + this.facing, this.posY + 1) != 0) {
                            this.turnAtEdge();
                        } else {
                            this.facing *= -1;
                        }
                        this.dirX = this.facing;
                        break;
                    default:
                        break;
                }
                break;
            case 14:
            case 15:
                switch (this.action) {
                    case 0: {
                        // Row 0 counts timer down; at 25 the enemy faces the hero and picks row 3
                        // in sight or row 4, and at 0 it starts row 7. The edge bounces set 26, so
                        // this choice comes one tick after a bounce.
                        if (this.timer > 0) {
                            this.timer--;
                            if (this.timer == 25) {
                                this.facing = this.directionTo(hero.posX, this.posX);
                                if (GameCanvas.rectsIntersect(sight, hero.bounds)) {
                                    this.setAnimation((byte) 3, (byte) 0, (byte) 0);
                                } else {
                                    this.setAnimation((byte) 4, (byte) 0, (byte) 0);
                                }
                            }
                            break;
                        }
                        this.setAnimation((byte) 7, this.facing, (byte) 0);
                        break;
                    }
                    case 2:
                        // Row 2 runs column-19 pixels per tick and bounces at x 235 and 5, pausing
                        // in row 0.
                        this.posX += this.dirX * this.screen.enemyStat(this.kind, 19);
                        if (this.facing == 1) {
                            if (this.posX > 235) {
                                this.facing = -1;
                                this.dirX = -1;
                                this.setAnimation((byte) 0, (byte) 0, (byte) 0);
                                this.timer = 26;
                                break;
                            }
                            if (this.posX == 5) {
                                this.posX++;
                                this.setAnimation((byte) 0, (byte) 0, (byte) 0);
                                this.timer = 26;
                            }
                            break;
                        }
                        if (this.posX < 5) {
                            this.facing = 1;
                            this.dirX = 1;
                            this.setAnimation((byte) 0, (byte) 0, (byte) 0);
                            this.timer = 26;
                            break;
                        }
                        if (this.posX == 235) {
                            this.posX--;
                            this.setAnimation((byte) 0, (byte) 0, (byte) 0);
                            this.timer = 26;
                        }
                        break;
                    case 4:
                        if (this.frame == 6) {
                            // Rows 4 and 5 drop a kind-42 shot at the hero's x on frames 6 and 2.
                            this.spawnChild(42, hero.posX, this.posY, this.facing);
                        }
                        break;
                    case 5:
                        if (this.frame == 2) {
                            this.spawnChild(42, hero.posX, this.posY, this.facing);
                        }
                        break;
                    default:
                        break;
                }
                break;
            case 16:
            case 17:
                switch (this.action) {
                    case 2:
                        // Kinds 16 and 17 switch to row 6 when the hero in sight is busy with
                        // comboStep 0, returning at once; otherwise the cooldown runs, and a hero
                        // in sight then triggers row 3.
                        if (GameCanvas.rectsIntersect(sight, hero.bounds) && this.screen.player.actionBusy == 1 && this.screen.player.comboStep == 0) {
                            this.facing = this.directionTo(hero.posX, this.posX);
                            this.setAnimation((byte) 6, this.facing, (byte) 0);
                            this.timer = this.screen.enemyStat(this.kind, 18);
                            return;
                        }
                        if (this.timer > 0) {
                            this.timer--;
                            break;
                        }
                        if (GameCanvas.rectsIntersect(sight, hero.bounds)) {
                            this.facing = this.directionTo(hero.posX, this.posX);
                            this.setAnimation((byte) 3, (byte) 0, (byte) 0);
                            this.timer = this.screen.enemyStat(this.kind, 18);
                        }
                        break;
                    case 3:
                        if (this.frame == 3) {
                            this.spawnChild(50, this.posX, this.posY - 20, this.facing);
                        }
                        break;
                    case 4:
                        if (this.frame == 3) {
                            this.spawnChild(51, this.posX, this.posY - 20, this.facing);
                        }
                        break;
                    default:
                        break;
                }
                break;
            case 18:
                switch (this.action) {
                    case 2:
                        // Kind 18 chases a hero in sight by up to 2 pixels per tick while the tile
                        // ahead has flags 0 and the one below is non-zero; out of sight it moves 1
                        // pixel on even frames.
                        if (GameCanvas.rectsIntersect(sight, hero.bounds)) {
                            this.facing = this.directionTo(hero.posX, this.posX);
                            if (this.screen.getTileFlags(this.posX + this.facing, this.posY - 1) == 0 && this.screen.getTileFlags(this.posX + this.facing, this.posY + 1) != 0) {
                                this.turnAtEdge();
                                this.dirX = this.facing;
                                for (int step = 0; step < 2 && this.screen.getTileFlags(this.posX + this.dirX, this.posY - 1) == 0; step++) {
                                    this.posX += this.dirX;
                                }
                            }
                            break;
                        }
                        if (this.screen.getTileFlags(this.posX + this.facing, this.posY - 1) == 0 && this.screen.getTileFlags(this.posX + this.facing, this.posY + 1) != 0) {
                            this.turnAtEdge();
                        } else {
                            this.facing *= -1;
                        }
                        this.dirX = this.facing;
                        if ((this.frame & 1) == 0 && this.screen.getTileFlags(this.posX + this.dirX, this.posY - 1) == 0) {
                            this.posX += this.dirX;
                        }
                        break;
                    default:
                        break;
                }
                break;
            case 19:
                // Kind 19 switches from row 0 to row 2 when it sees the hero.
                if (this.action == 0 && GameCanvas.rectsIntersect(sight, hero.bounds)) {
                    this.facing = this.directionTo(hero.posX, this.posX);
                    this.setAnimation((byte) 2, (byte) 0, (byte) 0);
                }
                break;
            case 20:
            case 21:
            case 38:
            case 39:
                switch (this.action) {
                    case 2:
                        // A hero in sight within 20 pixels of x gets row 4, and one farther away
                        // row 8; timer 30 then blocks the next choice.
                        if (GameCanvas.rectsIntersect(sight, hero.bounds) && this.timer == 0) {
                            this.facing = this.directionTo(hero.posX, this.posX);
                            if (this.posX > hero.posX - 20 && this.posX < hero.posX + 20) {
                                this.setAnimation((byte) 4, (byte) 0, (byte) 0);
                            } else {
                                this.setAnimation((byte) 8, (byte) 0, (byte) 0);
                            }
                            this.timer = 30;
                            break;
                        }
                        if (this.timer > 0) {
                            this.timer--;
                        }
                        // Moves column-19 pixels per tick, bouncing at 5 and 235; with column 15
                        // at 1, a bounce starts row 5 when randomBelow(10) gives 6 to 9, 4 times
                        // in 10.
                        for (int step = 0; step < this.screen.enemyStat(this.kind, 19); step++) {
                            this.posX += this.dirX;
                            if (this.facing == 1) {
                                if (this.posX > 235) {
                                    this.posX = 234;
                                    this.facing = -1;
                                    this.dirX = -1;
                                    if (this.screen.enemyStat(this.kind, 15) == 1 && this.screen.randomBelow(10) > 5) {
                                        this.setAnimation((byte) 5, (byte) 0, (byte) 0);
                                        break;
                                    }
                                }
                            } else if (this.posX < 5) {
                                this.posX = 6;
                                this.facing = 1;
                                this.dirX = 1;
                                if (this.screen.enemyStat(this.kind, 15) == 1 && this.screen.randomBelow(10) > 5) {
                                    this.setAnimation((byte) 5, (byte) 0, (byte) 0);
                                    break;
                                }
                            }
                            this.dirX = this.facing;
                        }
                        break;
                    case 3:
                        if (this.frame == 0) {
                            this.spawnChild(49, this.posX - 20, this.posY, this.facing);
                        }
                        break;
                    case 4:
                        if (this.frame == 2) {
                            this.spawnChild(43, this.posX, this.posY, 1);
                        }
                        break;
                    case 6:
                        // Row 6 dives 6 pixels down and forward per tick, and row 7 climbs back
                        // over its first six frames.
                        this.posX += 6 * this.facing;
                        this.posY += 6;
                        break;
                    case 7:
                        if (this.frame < 6) {
                            this.posX += 6 * this.facing;
                            this.posY -= 6;
                        }
                        break;
                    default:
                        break;
                }
                break;
            case 22:
            case 23:
                switch (this.action) {
                    case 2:
                        // Kinds 22 and 23 bob on a 31-tick cycle, moving column-19 pixels per
                        // tick: ticks 1 to 10 down, 16 to 25 up, and the rest still.
                        this.timer++;
                        if (this.timer < 11) {
                            this.dirY = 1;
                        } else if (this.timer > 15 && this.timer < 26) {
                            this.dirY = -1;
                        } else if (this.timer == 31) {
                            this.timer = 0;
                        } else {
                            this.dirX = 0;
                            this.dirY = 0;
                        }
                        for (int step = 0; step < this.screen.enemyStat(this.kind, 19); step++) {
                            this.posY += this.dirY;
                        }
                        break;
                    case 4:
                        if (this.frame == 2) {
                            this.facing = hero.posX > this.posX ? (byte) -1 : (byte) 1;
                            this.spawnChild(40, this.posX, this.posY - 7, this.facing);
                        }
                        break;
                    case 5: {
                        // The effect step follows the frame but stops at 2.
                        byte step = this.frame > 2 ? 2 : this.frame;
                        this.screen.drawEffect(this.posX, this.posY - 11, this.facing, 0, step, this);
                        break;
                    }
                    default:
                        break;
                }
                break;
            case 24:
            case 25:
            case 41:
            case 44:
            case 45:
                switch (this.action) {
                    case 6:
                        // Every 50 ticks in row 6, the boss faces the hero and picks row 11 in
                        // sight or row 8.
                        if (this.timer == 50) {
                            this.timer = 0;
                            this.facing = hero.posX > this.posX ? (byte) 1 : (byte) -1;
                            if (GameCanvas.rectsIntersect(sight, hero.bounds)) {
                                this.setAnimation((byte) 11, (byte) 0, (byte) 0);
                                break;
                            }
                            this.setAnimation((byte) 8, (byte) 0, (byte) 0);
                            break;
                        }
                        this.timer++;
                        break;
                    case 8:
                    case 9:
                        // Rows 8 and 9 dash 5 pixels per tick within x 10 to 230 and follow the
                        // hero's y by 1 pixel.
                        this.posX += this.facing * 5;
                        if (this.posX < 10) {
                            this.posX = 10;
                        }
                        if (this.posX > 230) {
                            this.posX = 230;
                        }
                        if (this.posY > hero.posY) {
                            this.posY--;
                        }
                        if (this.posY < hero.posY) {
                            this.posY++;
                        }
                        break;
                    default:
                        break;
                }
                break;
            case 26:
            case 42:
            case 48:
                // Kinds 26, 42 and 48 act only while not stunned.
                if (this.stunTime == 0) {
                    switch (this.action) {
                        case 0: {
                            // Row 0 timeline: row 2 at timer 20 and 40, and row 9 at 60 with timer
                            // reset. timer is 21 or 41 afterwards, which the next rows use to pick
                            // a side.
                            if (this.timer != 20 && this.timer != 40) {
                                if (this.timer == 60) {
                                    this.setAnimation((byte) 9, (byte) 0, (byte) 0);
                                    this.timer = 0;
                                    break;
                                }
                                this.timer++;
                                break;
                            }
                            this.setAnimation((byte) 2, (byte) 0, (byte) 0);
                            this.timer++;
                            break;
                        }
                        case 3: {
                            if (this.frame != 0 && this.frame != 3 && this.frame != 6) {
                                break;
                            }
                            // Spawns at frames 0, 3 and 6 at x 120 plus or minus 20, 40 and 60:
                            // timer 21 places them at 100, 80 and 60, otherwise at 140, 160 and
                            // 180.
                            this.spawnChild(66, 82 + offsetX + (this.timer == 21 ? -1 : 1) * (this.frame / 3 + 1) * 20, this.posY, 1);
                            break;
                        }
                        case 5:
                            if (this.timer == 21) {
                                // Row 5 leaps through shiftX and shiftY by frame, toward larger x
                                // when timer is 21 and toward smaller x otherwise.
                                this.posX += shiftX[this.frame];
                            } else {
                                this.posX -= shiftX[this.frame];
                            }
                            this.posY += shiftY[this.frame];
                            break;
                        case 7:
                            this.posX += sweepDx[this.frame];
                            break;
                        case 8:
                            this.posX -= sweepDx[7 - this.frame];
                            break;
                        case 11:
                            if (this.frame == 2) {
                                this.spawnChild(67, hero.posX, this.posY, 1);
                            }
                            break;
                        case 13:
                            // Row 13 timeline by timer: until 29, move toward x 173, y 214; 30 to
                            // 34, spawn at x 146 down to 66; until 69, rise to y 96 and fire three
                            // shots at 60; until 109, move left to x 72 and fire three at 100;
                            // until 149, drop to y 214; 150 to 154, spawn at x 92 up to 172; until
                            // 189, move right; then timer returns to 30.
                            if (this.timer < 30) {
                                if (this.posX < 135 + offsetX) {
                                    this.posX += 4;
                                }
                                if (this.posY < 166 + offsetY) {
                                    this.posY += 3;
                                }
                            } else if (this.timer < 35) {
                                this.spawnChild(66, 108 + offsetX - (this.timer - 30) * 20, this.posY, 1);
                            } else if (this.timer < 70) {
                                if (this.posY > 48 + offsetY) {
                                    this.posY -= 5;
                                }
                                if (this.timer == 60) {
                                    Entity first = this.spawnChild(71, this.posX, this.posY, 1);
                                    if (first != null) {
                                        // The timers given to kind-71 spawns choose their paths in
                                        // tickMove: here 1 goes left, 2 down and 4 down-left.
                                        first.timer = 1;
                                    }
                                    Entity second = this.spawnChild(71, this.posX, this.posY, 1);
                                    if (second != null) {
                                        second.timer = 2;
                                    }
                                    Entity third = this.spawnChild(71, this.posX, this.posY, 1);
                                    if (third != null) {
                                        third.timer = 4;
                                    }
                                }
                            } else if (this.timer < 110) {
                                if (this.posX > 34 + offsetX) {
                                    this.posX -= 6;
                                }
                                if (this.timer == 100) {
                                    Entity first = this.spawnChild(71, this.posX, this.posY, 1);
                                    if (first != null) {
                                        first.timer = 0;
                                    }
                                    Entity second = this.spawnChild(71, this.posX, this.posY, 1);
                                    if (second != null) {
                                        second.timer = 2;
                                    }
                                    Entity third = this.spawnChild(71, this.posX, this.posY, 1);
                                    if (third != null) {
                                        third.timer = 3;
                                    }
                                }
                            } else if (this.timer < 150) {
                                if (this.posY < 166 + offsetY) {
                                    this.posY += 5;
                                }
                            } else if (this.timer < 155) {
                                this.spawnChild(66, 54 + offsetX + (this.timer - 150) * 20, this.posY, 1);
                            } else if (this.timer < 190) {
                                if (this.posX < 135 + offsetX) {
                                    this.posX += 6;
                                }
                            } else {
                                this.timer = 30;
                            }
                            this.timer++;
                            break;
                        case 16:
                            if (this.timer == 21) {
                                // Row 16 uses the second half of both leap tables.
                                this.posX += shiftX[this.frame + 8];
                            } else {
                                this.posX -= shiftX[this.frame + 8];
                            }
                            this.posY += shiftY[this.frame + 8];
                            break;
                        default:
                            break;
                    }
                }
                break;
            case 27:
            case 43:
            case 46:
            case 49:
                switch (this.action) {
                    case 0:
                        // Starting from timer 0, kind-36 followers appear at timer 0, 6 and 12. At
                        // 17, timer becomes 3, which those three followers count down as they
                        // fall, and row 2 starts.
                        if (this.timer >= 0 && this.timer % 6 == 0) {
                            this.spawnFollower(hero, 36, 0);
                        }
                        this.timer++;
                        if (this.timer == 17) {
                            this.timer = 3;
                            this.setAnimation((byte) 2, (byte) 1, (byte) 1);
                        }
                        break;
                    case 2:
                        // Row 2 bounces inside x 65 to 173 and y 96 to 218, moving 2 pixels across
                        // and 3 vertically per tick.
                        if (this.posX >= 135 + offsetX) {
                            this.dirX = -1;
                        }
                        if (this.posX <= 27 + offsetX) {
                            this.dirX = 1;
                        }
                        if (this.posY >= 170 + offsetY) {
                            this.dirY = -1;
                        }
                        if (this.posY <= 48 + offsetY) {
                            this.dirY = 1;
                        }
                        this.posX += this.dirX * 2;
                        this.posY += this.dirY * 3;
                        break;
                    case 3: {
                        // Row 3 moves up and right for 50 ticks, then starts row 4.
                        if (this.timer < 50) {
                            if (this.posX < 135 + offsetX) {
                                this.posX += 4;
                            }
                            if (this.posY > 48 + offsetY) {
                                this.posY -= 3;
                            }
                            this.timer++;
                            break;
                        }
                        this.timer = 0;
                        this.setAnimation((byte) 4, (byte) 0, (byte) 0);
                        break;
                    }
                    case 5:
                        // Row 5 timeline: down 5 pixels a tick until 12, row 6 at 13, up until 26,
                        // left 3 a tick until 69, right until 112, then timer restarts at 0. At
                        // 27, with the hero not within reach and hp at half or less, row 15
                        // starts.
                        if (this.timer < 13) {
                            this.posY += 5;
                        } else if (this.timer == 13) {
                            this.setAnimation((byte) 6, (byte) 0, (byte) 0);
                        } else if (this.timer < 27) {
                            this.posY -= 5;
                        } else if (this.timer < 70) {
                            this.posX -= 3;
                            // nearHero runs first and starts row 10 when the hero is within 3
                            // pixels of x.
                            if (!this.nearHero(hero) && this.timer == 27 && this.hp <= this.maxHp / 2) {
                                this.setAnimation((byte) 15, (byte) 0, (byte) 0);
                            }
                        } else if (this.timer < 113) {
                            this.posX += 3;
                            this.nearHero(hero);
                        } else if (this.timer == 113) {
                            this.timer = -1;
                        }
                        this.timer++;
                        break;
                    case 11:
                        // Row 11 lifts the held hero 10 pixels per tick.
                        hero.posY -= 10;
                        break;
                    case 17:
                        if (this.frame == 1) {
                            this.screen.controller.playSound(13, (byte) 0);
                        }
                        // Row 17 drops kind-0 spawns 28 pixels below on frames 0 to 2, with a
                        // sound at frame 1.
                        if (this.frame < 3) {
                            this.spawnChild(0, this.posX, this.posY + 28, -1);
                        }
                        break;
                    default:
                        break;
                }
                break;
            case 28:
                switch (this.action) {
                    case 0:
                        // Kind 28 idles for 50 ticks, then starts row 3, whose end makes it jump
                        // in tickEnemy.
                        if (this.timer == 50) {
                            this.timer = 0;
                            this.setAnimation((byte) 3, (byte) 0, (byte) 0);
                            break;
                        }
                        this.timer++;
                        break;
                    case 2:
                    case 6:
                        if (this.frame == 3) {
                            // Shots leave at frame 3; timer 0 sends them right and 1 left, and
                            // from above y 137 the added 3 turns them into the diagonal paths 3
                            // and 4.
                            Entity spawned = this.spawnChild(71, this.posX + 5 * this.facing, this.posY - 20, this.facing);
                            if (spawned != null) {
                                spawned.timer = (short) (this.facing == 1 ? 0 : 1);
                                if (this.posY < 137) {
                                    spawned.timer += 3;
                                }
                            }
                        }
                        break;
                    default:
                        break;
                }
                break;
            case 29:
                switch (this.action) {
                    case 0:
                    case 2: {
                        // Kind 29 keeps one kind-40 follower 40 pixels below and runs a timeline
                        // chosen by hp: for maxHp 900, above 600 uses the first branch, 301 to 600
                        // the second, and 300 or less the third.
                        if (this.parent == null && this.spawnFollower(hero, 40, 0)) {
                            this.parent.posY += 40;
                            this.timer = 0;
                        }
                        int third = this.maxHp / 3;
                        this.timer++;
                        if (this.hp > third * 2) {
                            // First stage: the follower plays row 2 at tick 50 and the boss row 3
                            // at tick 100, then the cycle restarts.
                            switch (this.timer) {
                                case 50: {
                                    this.parent.setAnimation((byte) 2, (byte) 0, (byte) 0);
                                    break;
                                }
                                case 100: {
                                    this.setAnimation((byte) 3, (byte) 0, (byte) 0);
                                    break;
                                }
                                default:
                                    break;
                            }
                            if (this.timer == 100) {
                                this.timer = 0;
                            }
                            break;
                        }
                        if (this.hp > third) {
                            // Second stage: ticks 150 to 165 in steps of 5 place four kind-65
                            // spawns at x 152, 116, 80 and 44. The boss rises 2 pixels a tick from
                            // 184 to 199, sinks from 271 to 299 and rises after 300, fires kind 68
                            // every 100 ticks, and wraps from 313 to 100.
                            if (this.timer > 149 && this.timer < 166 && this.timer % 5 == 0) {
                                Entity spawned = this.spawnChild(65, 114 + offsetX - 36 * (this.timer - 150) / 5, 166 + offsetY, 1);
                                if (spawned != null) {
                                    spawned.timer = 50;
                                }
                            } else if (this.timer > 183 && this.timer < 200) {
                                this.posY -= 2;
                            } else if (this.timer == 250) {
                                this.parent.setAnimation((byte) 2, (byte) 0, (byte) 0);
                            } else if (this.timer > 270 && this.timer < 300) {
                                this.posY += 2;
                            } else if (this.timer > 300) {
                                this.posY -= 2;
                            }
                            if (this.timer % 100 == 0) {
                                this.spawnChild(68, this.posX - 56, this.posY - 36, 1);
                            }
                            if (this.timer == 313) {
                                this.timer = 100;
                            }
                            break;
                        }
                        // Third stage: repeats the four floor spawns from 350, drops kind-74
                        // objects at x 65, 101 and 137 from 400, fires four curved kind-71 shots
                        // with timers 10 to 13 from 500, and wraps from 550 to 300.
                        if (this.timer > 349 && this.timer < 366 && this.timer % 5 == 0) {
                            Entity spawned = this.spawnChild(65, 114 + offsetX - 36 * ((this.timer - 350) / 5), 166 + offsetY, 1);
                            if (spawned != null) {
                                spawned.timer = 50;
                            }
                        } else if (this.timer > 399 && this.timer < 421 && this.timer % 10 == 0) {
                            this.spawnChild(74, 27 + offsetX + 36 * ((this.timer - 400) / 10), offsetY - 3, 1);
                        } else if (this.timer > 499 && this.timer < 516 && this.timer % 5 == 0) {
                            Entity spawned = this.spawnChild(71, this.posX - 56, this.posY - 36, 1);
                            if (spawned != null) {
                                spawned.timer = (short) ((this.timer - 500) / 5 + 10);
                                spawned.dirY = 0;
                            }
                        }
                        if (this.timer == 450 || this.timer == 550) {
                            this.parent.setAnimation((byte) 2, (byte) 0, (byte) 0);
                        }
                        if (this.timer == 498) {
                            this.setAnimation((byte) 10, (byte) 0, (byte) 0);
                        }
                        if (this.timer == 550) {
                            this.timer = 300;
                        }
                        break;
                    }
                    case 3:
                        // Row 3 fires three kind-73 shots at frame 2; timers 0, 1 and 2 select
                        // their paths in tickMove.
                        if (this.frame == 2) {
                            Entity first = this.spawnChild(73, this.posX - 40, this.posY - 16, 1);
                            if (first != null) {
                                first.timer = 0;
                            }
                            Entity second = this.spawnChild(73, this.posX - 40, this.posY - 16, 1);
                            if (second != null) {
                                second.timer = 1;
                            }
                            Entity third = this.spawnChild(73, this.posX - 40, this.posY - 16, 1);
                            if (third != null) {
                                third.timer = 2;
                            }
                        }
                        break;
                    default:
                        break;
                }
                break;
            case 30:
            case 34:
                if (this.action == 2) {
                    // Kinds 30 and 34 walk, turning at flags 8 ahead or flags 0 below.
                    if (this.screen.getTileFlags(this.posX + this.facing, this.posY - 1) != 8 && this.screen.getTileFlags(this.posX + this.facing, this.posY + 1) != 0) {
                        this.turnAtEdge();
                    } else {
                        this.facing = (byte) -this.facing;
                    }
                    this.dirX = this.facing;
                }
                break;
            case 31:
            case 32:
                switch (this.action) {
                    case 2:
                        this.timer++;
                        // Kinds 31 and 32 stop in row 3 when within 3 pixels of the hero's x or
                        // after column-18 ticks; their tile checks are the vertical mirror of
                        // those for kinds 3 and 4.
                        if (this.posX >= hero.posX - 3 && this.posX <= hero.posX + 3 || this.timer == this.screen.enemyStat(this.kind, 18)) {
                            this.timer = 0;
                            this.setAnimation((byte) 3, (byte) 0, (byte) 0);
                            break;
                        }
                        if (this.screen.getTileFlags(this.posX + this.facing * 10, this.posY + 1) != 8 && this.screen.getTileFlags(this.posX + this.facing * 10, this.posY - 1) != 0) {
                            this.turnAtEdge();
                        } else {
                            this.facing *= -1;
                        }
                        this.dirX = this.facing;
                        break;
                    case 4:
                        // Row 4 moves up until flags 8 lie above, then starts row 5.
                        if (this.screen.getTileFlags(this.posX, this.posY - 1) == 8) {
                            this.setAnimation((byte) 5, (byte) 0, (byte) 0);
                            this.posY--;
                        }
                        break;
                    default:
                        break;
                }
                break;
            case 33:
                if (this.action == 2) {
                    // Kind 33 turns at flags 8 ahead or flags 0 below.
                    if (this.screen.getTileFlags(this.posX + this.facing, this.posY - 1) == 8 || this.screen.getTileFlags(this.posX + this.facing, this.posY + 1) == 0) {
                        this.facing = (byte) -this.facing;
                    }
                    this.dirX = this.facing;
                }
                break;
            case 35:
            case 50:
                switch (this.action) {
                    case 0: {
                        // Kinds 35 and 50 wait out timer, then walk in row 2 toward their parent.
                        if (this.timer > 0) {
                            this.timer--;
                            break;
                        }
                        this.setAnimation((byte) 2, this.facing, (byte) 0);
                        break;
                    }
                    case 2: {
                        int step = 0;
                        // Steps 1 pixel at a time so the parent's exact x is met. On arrival the
                        // parent starts row 3 with a third of its maxHp, its link is cleared, and
                        // this entity is removed.
                        while (step < 2) {
                            this.posX += this.facing;
                            if (this.posX != this.parent.posX) {
                                step++;
                                continue;
                            }
                            this.parent.setAnimation((byte) 3, (byte) 0, (byte) 0);
                            this.parent.hp = (short) (this.parent.maxHp / 3);
                            this.parent.parent = null;
                            this.screen.unlinkFromSide(this);
                            break;
                        }
                        // Turns back at x 240 and 0.
                        if (this.posX > 240) {
                            this.facing = -1;
                            break;
                        }
                        if (this.posX < 0) {
                            this.facing = 1;
                        }
                        break;
                    }
                    default:
                        break;
                }
                break;
            case 36:
                // Kind 36 in its hurt row flies back 5 pixels a tick; leaving x 53 to 188 sets hp
                // 0 and stunTime 1, so the next tickEnemy resolves its defeat. Otherwise it stays
                // on its parent's position.
                if (this.action == 1) {
                    this.posX -= this.facing * 5;
                    if (this.posX >= 15 + offsetX && this.posX <= 150 + offsetX) {
                        break;
                    }
                    this.hp = 0;
                    this.resetCooldown();
                    break;
                }
                this.posX = this.parent.posX;
                this.posY = this.parent.posY;
                break;
            default:
                break;
        }
    }

    /**
     * Only flips facing once past x 235 or below 5; callers copy facing into dirX themselves.
     */
    public void turnAtEdge() {
        if (this.posX > 235) {
            this.facing = -1;
        } else if (this.posX < 5) {
            this.facing = 1;
        }
    }

    /**
     * Within 3 pixels either side of the hero's x, this starts row 10 and returns true.
     */
    public boolean nearHero(Hero hero) {
        if (hero.posX - 3 < this.posX && hero.posX + 3 > this.posX) {
            this.setAnimation((byte) 10, (byte) 0, (byte) 0);
            return true;
        }
        return false;
    }

    /**
     * Kind 1 moves arg pixels per tick and is removed once it leaves x 0 to 240. Kinds 10 and 11
     * fire kind-1 shots every sheet ticks: params[2] bit 1 fires right from x + 14, bit 2 fires
     * left from x - 14, both at y + 17, with params[3] as the shot's speed.
     */
    protected void tickSpawn(Hero hero) {
        switch (this.kind) {
            case 1:
                for (int step = 0; step < this.arg; step++) {
                    this.posX += this.dirX;
                    if (this.posX < 0 || this.posX > 240) {
                        this.screen.unlinkFromSide(this);
                        break;
                    }
                }
                break;
            case 10:
            case 11:
                this.timer++;
                if (this.timer == this.sheet) {
                    this.timer = 0;
                    if (0 != (this.params[2] & 1)) {
                        Entity shot = this.screen.spawnSprite(2, 1, this.posX + 14, this.posY + 17, 1);
                        if (null != shot) {
                            shot.arg = (byte) this.params[3];
                            shot.setAnimation((byte) 1, (byte) 1, (byte) 0);
                        }
                    }

                    if (0 != (this.params[2] & 2)) {
                        Entity shot = this.screen.spawnSprite(2, 1, this.posX - 14, this.posY + 17, -1);
                        if (null != shot) {
                            shot.arg = (byte) this.params[3];
                            shot.setAnimation((byte) 1, (byte) -1, (byte) 0);
                        }
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * State 16 cases that end with break done skip the shared straight flight after the inner
     * switch; rows 9 and 10 (cases 49 and 50) use a plain break and also move 7 pixels along
     * facing.
     */
    protected void tickMove(Hero hero) {
        done:
        switch (this.state) {
            // State 10 flies 9 pixels a tick and is removed outside x 0 to 240.
            case 10:
                this.posX += this.facing * 9;
                if (this.posX >= 0 && this.posX <= 240) {
                    break;
                }
                this.screen.unlinkFromSide(this);
                break;
            case 13:
                // State 13 copies the hero's position and facing.
                this.posX = hero.posX;
                this.posY = hero.posY;
                this.facing = hero.facing;
                break;
            case 14:
                // action + 110 matches effect ids; rows 0, 1 and 6 follow the hero, and rows 3 and
                // 4 draw effects on set frames.
                switch (this.action + 110) {
                    case 110:
                    case 111:
                    case 116:
                        this.posX = hero.posX;
                        this.posY = hero.posY;
                        this.facing = hero.facing;
                        break;
                    case 113:
                        if (this.frame == 5 || this.frame == 7) {
                            this.screen.drawEffect(this.posX, this.posY - 15, this.facing, 1, 3, null);
                        }
                        if (this.frame == 6) {
                            this.screen.drawEffect(this.posX, this.posY - 15, this.facing, 1, 4, null);
                        }
                        break;
                    case 114:
                        if (this.frame == 0 || this.frame == 2) {
                            this.screen.drawEffect(this.posX, this.posY - 15, this.facing, 1, 4, null);
                        }
                        if (this.frame == 1) {
                            this.screen.drawEffect(this.posX, this.posY - 15, this.facing, 1, 3, null);
                        }
                        break;
                    default:
                        break;
                }
                break;
            case 15:
                // Rows 12, 19 and 23 to 28 follow the hero; 15 rises; 17 drifts by timer and 2
                // pixels against facing; 29 flies 10 pixels a tick.
                switch (this.action + 10) {
                    case 22:
                    case 29:
                    case 33:
                    case 34:
                    case 35:
                    case 36:
                    case 37:
                    case 38:
                        this.posX = hero.posX;
                        this.posY = hero.posY;
                        break;
                    case 25:
                        this.posY--;
                        break;
                    case 27:
                        this.posX -= this.timer;
                        this.posX -= this.facing * 2;
                        break;
                    case 39:
                        this.posX += this.facing * 10;
                        if (this.posX >= 0 && this.posX <= 240) {
                            break;
                        }
                        this.screen.unlinkFromSide(this);
                        break;
                    default:
                        break;
                }
                break;
            case 16:
                switch (this.action + 40) {
                    case 44:
                        this.posX += this.facing * 3;
                        this.posY += 6;
                        break done;
                    case 46:
                        this.posY += 4;
                        if (this.posY > 252) {
                            this.screen.unlinkFromSide(this);
                        }
                        break done;
                    case 47:
                        this.posX += this.facing * 5;
                        if (this.posX >= -5 && this.posX <= 252) {
                            break done;
                        }
                        this.screen.unlinkFromSide(this);
                        break done;
                    case 48:
                        if (this.timer == 0) {
                            this.screen.unlinkFromSide(this);
                            break done;
                        }
                        this.timer--;
                        break done;
                    case 49:
                        this.posX += this.facing * 4;
                        this.posY += 6;
                        if (this.posY > 253) {
                            this.screen.unlinkFromSide(this);
                        }
                        break;
                    case 50:
                        break;
                    case 51:
                        if (this.frame == this.frameCount - 1) {
                            this.spawnChild(23, this.posX, this.posY, -this.facing);
                            this.spawnChild(30, this.posX, this.posY, -this.facing);
                            this.screen.unlinkFromSide(this);
                            break done;
                        }
                        // The bomb moves by arcDx and arcDy on each frame before the last; on the
                        // last frame it bursts into kinds 23 and 30 and is removed.
                        this.posX += this.facing * arcDx[this.frame];
                        this.posY += arcDy[this.frame];
                        break done;
                    default:
                        break done;
                }

                this.posX += this.facing * 7;
                if (this.posX >= -7 && this.posX <= 254) {
                    break;
                }
                this.screen.unlinkFromSide(this);
                break;
            case 17:
                // action + 60 matches effect ids: rows 4 and 8 drift left, row 9 lasts for timer
                // ticks, and row 10 goes left to x 5, then right until past screenWidth.
                switch (this.action + 60) {
                    case 64:
                    case 68:
                        this.posX -= 4;
                        break;
                    case 69:
                        if (this.timer > 0) {
                            this.timer--;
                            break;
                        }
                        this.screen.unlinkFromSide(this);
                        break;
                    case 70:
                        if (this.timer == 0) {
                            this.posX -= 4;
                            if (this.posX < 5) {
                                this.timer = 1;
                                this.facing = -1;
                            }
                            break;
                        }
                        this.posX += 4;
                        if (this.posX > this.screen.screenWidth) {
                            this.screen.unlinkFromSide(this);
                        }
                        break;
                    case 71:
                        // timer picks a path: 0 right, 1 left, 2 down, 3 and 4 diagonally down.
                        // Values 10 to 13 are curves that move only for the first five ticks,
                        // counted in dirY; timer 10 moves 10 left and 60 down in all.
                        switch (this.timer) {
                            case 0:
                                this.posX += 7;
                                break;
                            case 1:
                                this.posX -= 7;
                                break;
                            case 2:
                                this.posY += 7;
                                break;
                            case 3:
                                this.posX += 6;
                                this.posY += 5;
                                break;
                            case 4:
                                this.posX -= 6;
                                this.posY += 5;
                                break;
                            case 10:
                                this.dirY++;
                                if (this.dirY < 6) {
                                    this.posX -= 2;
                                    this.posY += 12;
                                }
                                break;
                            case 11:
                                this.dirY++;
                                if (this.dirY < 6) {
                                    this.posX -= 5;
                                    this.posY += 5;
                                }
                                break;
                            case 12:
                                this.dirY++;
                                if (this.dirY < 6) {
                                    this.posX -= 7;
                                    this.posY -= 3;
                                }
                                break;
                            case 13:
                                this.dirY++;
                                if (this.dirY < 6) {
                                    this.posX -= 7;
                                    this.posY -= 10;
                                }
                                break;
                            default:
                                break;
                        }

                        // dirY keeps counting: from 20 to 24 an effect is drawn, and at 30 the
                        // shot is removed.
                        if (this.dirY > 19 && this.dirY < 25) {
                            this.screen.drawEffect(this.posX - 4, this.posY - 10, 1, 2, 1, this);
                        } else if (this.dirY == 30) {
                            this.screen.unlinkFromSide(this);
                        }

                        // Shots are removed outside x 0 to 240 and y -5 to 264.
                        if (this.posX >= 0 && this.posX <= 240 && this.posY >= -5 && this.posY <= 264) {
                            break;
                        }
                        this.screen.unlinkFromSide(this);
                        break;
                    case 73:
                        // Paths for kind 73: 0 left and slightly up, 1 left and slightly down, 2
                        // steeply down-left.
                        switch (this.timer) {
                            case 0:
                                this.posX -= 4;
                                this.posY--;
                                break;
                            case 1:
                                this.posX -= 4;
                                this.posY++;
                                break;
                            case 2:
                                this.posX -= 3;
                                this.posY += 3;
                                break;
                            default:
                                break;
                        }

                        if (this.posX >= 0 && this.posX <= 240 && this.posY >= -5 && this.posY <= 264) {
                            break;
                        }
                        this.screen.unlinkFromSide(this);
                        break;
                    case 74:
                        this.posY += 7;
                        // The equality test means the start y must differ from 164 by a multiple
                        // of 7; the kind-74 spawn at y 45 arrives after 17 steps.
                        if (this.posY == 164) {
                            this.setAnimation((byte) 3, (byte) 0, (byte) 0);
                        }
                        break;
                    case 75:
                        this.posX -= 4;
                        // Row 15 drifts left and switches to row 4 once x is below 20.
                        if (this.posX < 20) {
                            this.setAnimation((byte) 4, (byte) 0, (byte) 0);
                        }
                        break;
                    default:
                        break;
                }
                break;
            default:
                break;
        }
    }

    protected void updateAction(Hero hero) {
        switch (this.state) {
            case 2:
                this.tickProp(hero);
                break;
            case 4:
                this.tickRise(hero);
                break;
            case 5:
            case 9:
            case 10:
            case 11:
            case 12:
            case 13:
            case 14:
            case 15:
            case 16:
            case 17:
                this.tickBump(hero);
                break;
            case 7:
                this.tickMovement(hero);
                break;
            case 8:
                this.tickPerson(hero);
                break;
            default:
                break;
        }
    }

    /**
     * Hazards and platforms. Kind 0 breaks under a team-2 attack; kinds 1, 2, 3 and 8 hurt the
     * hero for 10% of maxHp2 (5% for kind 1); kinds 10 to 16 move along params[0] to params[1].
     */
    protected void tickProp(Hero hero) {
        switch (this.kind) {
            case 0:
                // Kind 0 breaks only while the hero's attack is locked with team 2 and parts
                // flagged 8 on both sides meet; it vibrates, plays two effects, records its bank
                // key and is removed.
                if (GameCanvas.rectsIntersect(this.bounds, hero.bounds) && hero.attackLock == 1 && hero.team == 2 && hero.overlaps(this, 8, 8)) {
                    this.screen.controller.vibrate(1000);
                    this.screen.spawnOrReuse(12, this.posX, this.posY - 10, 1, hero);
                    this.screen.spawnOrReuse(11, this.posX, this.posY - 10, hero.facing, hero);
                    this.screen.checkBankA(0, this.arg);
                    this.screen.unlinkFromSide(this);
                }
                break;
            case 1:
            case 2:
            case 3:
            case 8:
                if (hero.invulnTimer == 0 && hero.action != 1 && hero.action != 19 && GameCanvas.rectsIntersect(this.bounds, hero.bounds) && hero.overlaps(this, 16, 16)) {
                    hero.facing = this.directionTo(hero.posX, this.posX);
                    hero.setAnimation((byte) 1, (byte) (hero.facing * -1), (byte) 0);
                    // Contact costs a tenth of maxHp2, halved for kind 1: maxHp2 250 gives 25, or
                    // 12.
                    hero.pendingDamage = (short) (hero.maxHp2 * 10 / 100);
                    if (this.kind == 1) {
                        hero.pendingDamage /= 2;
                    }
                    this.screen.spawnOrReuse(21, hero.posX, hero.posY, hero.facing, hero);
                }
                break;
            case 10:
            case 11:
            case 12:
            case 13:
            case 14:
            case 15:
            case 16:
                switch (this.subtype) {
                    case 1:
                        // Horizontal movers travel arg pixels a tick between params[0] and
                        // params[1] and reverse at each. flag 1 moves the hero by the same step
                        // once and is cleared, so it must be set again each tick to keep carrying
                        // the hero.
                        this.posX += this.dirX * this.arg;
                        if (this.dirX == -1) {
                            if (this.posX <= this.params[0]) {
                                this.dirX = 1;
                            }
                        } else if (this.posX >= this.params[1]) {
                            this.dirX = -1;
                        }

                        if (this.flag == 1) {
                            hero.posX += this.dirX * this.arg;
                            this.flag = 0;
                        }
                        break;
                    case 2:
                        // Vertical movers reuse dirX as their direction and set the hero's y to
                        // their own when flag is 1.
                        this.posY += this.dirX * this.arg;
                        if (this.dirX == -1) {
                            if (this.posY <= this.params[0]) {
                                this.dirX = 1;
                            }
                        } else if (this.posY >= this.params[1]) {
                            this.dirX = -1;
                        }

                        if (this.flag == 1) {
                            hero.posY = this.posY;
                            this.flag = 0;
                        }
                        break;
                    default:
                        break;
                }
                break;
            default:
                break;
        }

        // With hp non-zero and flag bit 8, the prop claims the hero's attention within 28 pixels,
        // showing a marker only when timer is non-zero.
        if (0 != this.hp && 0 != (this.flags & 8)) {
            this.trackTarget(hero, 28, 0 != this.timer);
        }
    }

    protected void tickPerson(Hero hero) {
        // The walking row is one past the person's base row; it moves 3 pixels on even frames.
        if (this.action == this.screen.personStat(this.kind, 1) + 1 && 0 == (this.frame & 1)) {
            this.posX += this.dirX * 3;
        }

        // A pending script id in params[0] makes the person track the hero within 48 pixels, with
        // a marker; activate sends that id and clears it.
        if (0 != this.params[0]) {
            this.trackTarget(hero, 48, true);
        }
    }

    protected void trackTarget(Hero hero, int range, boolean showMarker) {
        int dx = this.posX - hero.posX;
        int dy = this.posY - hero.posY;
        // The box is range pixels to each side and under 7 vertically; only the first entity to
        // enter while hero.targetActor is null claims it.
        if (-range < dx && dx < range && -7 < dy && dy < 7) {
            if (null == hero.targetActor) {
                hero.targetActor = this;
                if (showMarker) {
                    // The marker is a state-2 entity 44 pixels above, looping row 58 without end.
                    this.effect = this.screen.spawnSprite(2, 58, this.posX, this.posY - 44, 1);
                    if (null != this.effect) {
                        this.effect.setAnimation((byte) 58, (byte) 0, (byte) 0);
                        this.effect.flags = (byte) (this.effect.flags | 64);
                        this.effect.lifetime = Integer.MAX_VALUE;
                    }
                }
            }
        } else if (this == hero.targetActor) {
            // Only the current target clears the hero's link and its marker when the hero leaves.
            this.clearTarget(hero);
        }
    }

    protected void clearTarget(Hero hero) {
        hero.targetActor = null;
        if (null != this.effect) {
            this.screen.unlinkFromSide(this.effect);
            this.effect = null;
        }
    }

    /**
     * Moves up to maxSteps pixels while the tiles ahead at lookAhead pixels are free and x stays
     * within 5 to 235. With needsGround 1 each step also needs ground (flag 8 or 16) ahead; down -1
     * mirrors the checks for ceiling walkers.
     */
    public void stepAlong(int needsGround, int maxSteps, int lookAhead, int down) {
        // lookAhead 5 with dirX -1 at x 100 checks tiles at x 95; both tests at posY - 1 and posY
        // - 7 (mirrored for down -1) must find flags 0.
        for (int step = 0; step < maxSteps && this.screen.getTileFlags(this.posX + this.dirX * lookAhead, this.posY - 1 * down) == 0
                && this.screen.getTileFlags(this.posX + this.dirX * lookAhead, this.posY - 7 * down) == 0 && this.posX > 5 && this.posX < 235; step++) {
            if (needsGround == 0) {
                this.posX += this.dirX;
            } else if (this.screen.getTileFlags(this.posX + this.dirX * lookAhead, this.posY + 1 * down) == 8 || this.screen.getTileFlags(this.posX + this.dirX * lookAhead, this.posY + 1 * down) == 16) {
                this.posX += this.dirX;
            }
        }
    }

    protected void tickMovement(Hero hero) {
        // Hurt row: knock-back uses each kind's stepAlong settings, and kinds 2, 9, 10, 11 and 47
        // do not move. A defeated enemy (turnCount -1) slides 2 pixels a tick instead.
        if (this.action == 1) {
            if (this.turnCount >= 0) {
                // Knock-back distance per frame comes from knockbackSteps by frame, or a fixed 5
                // while repeats remain.
                byte steps = this.turnCount > 0 ? 5 : knockbackSteps[this.frame];
                // Frames 0 to 4 of a plain hurt row push 5, 4, 3, 2 and 1 pixels, 15 in all.
                switch (this.kind) {
                    case 0:
                    case 1:
                    case 7:
                    case 8:
                    case 24:
                    case 25:
                    case 41:
                    case 44:
                    case 45:
                        this.stepAlong(0, steps, 5, 1);
                        break;
                    case 2:
                    case 9:
                    case 10:
                    case 11:
                    case 47:
                        break;
                    case 3:
                    case 4:
                        this.stepAlong(1, steps, 10, 1);
                        break;
                    case 20:
                    case 21:
                    case 38:
                    case 39:
                        this.stepAlong(0, steps, 10, 1);
                        break;
                    case 22:
                    case 23:
                        this.stepAlong(0, steps, 3, 1);
                        break;
                    case 31:
                    case 32:
                        this.stepAlong(1, steps, 10, -1);
                        break;
                    default:
                        this.stepAlong(1, steps, 3, 1);
                        break;
                }
            } else if (this.turnCount == -1) {
                this.posX += this.dirX * 2;
            }
        } else {
            switch (this.kind) {
                case 0:
                case 1:
                    switch (this.action) {
                        case 0:
                            // Kinds 0 and 1 drift 1 pixel vertically per tick, stopped by flags 8
                            // one pixel below or ten above.
                            if (this.dirY == 1) {
                                if (this.screen.getTileFlags(this.posX, this.posY + 1) != 8) {
                                    this.posY++;
                                }
                                break;
                            }
                            if (this.dirY == -1 && this.screen.getTileFlags(this.posX, this.posY - 10) != 8) {
                                this.posY--;
                            }
                            break;
                        case 2:
                            // Row 2 combines that drift with column-19 pixels of travel, turning
                            // at flags 8 ahead.
                            for (int step = 0; step < this.screen.enemyStat(this.kind, 19); step++) {
                                if (this.dirY == 1) {
                                    if (this.screen.getTileFlags(this.posX, this.posY + 1) != 8) {
                                        this.posY++;
                                    }
                                } else if (this.dirY == -1 && this.screen.getTileFlags(this.posX, this.posY - 10) != 8) {
                                    this.posY--;
                                }
                                if (this.screen.getTileFlags(this.posX + this.facing, this.posY) == 8) {
                                    this.facing *= -1;
                                    this.dirX = this.facing;
                                }
                                this.posX += this.dirX;
                            }
                            break;
                        case 3:
                            // Row 3 moves forward and down 2 pixels each, row 4 back and up, and
                            // row 5 closes on the hero by 3 pixels each way.
                            for (int step = 0; step < 2; step++) {
                                if (this.screen.getTileFlags(this.posX + this.dirX, this.posY) != 8) {
                                    this.posX += this.dirX;
                                }
                                if (this.screen.getTileFlags(this.posX, this.posY + 1) != 8) {
                                    this.posY++;
                                }
                            }
                            break;
                        case 4:
                            for (int step = 0; step < 2; step++) {
                                if (this.screen.getTileFlags(this.posX - this.dirX, this.posY) != 8) {
                                    this.posX -= this.dirX;
                                }
                                if (this.screen.getTileFlags(this.posX, this.posY - 10) != 8) {
                                    this.posY--;
                                }
                            }
                            break;
                        case 5:
                            this.facing = this.directionTo(hero.posX, this.posX);
                            this.dirX = this.facing;
                            for (int step = 0; step < 3; step++) {
                                if (this.screen.getTileFlags(this.posX + this.dirX, this.posY) != 8) {
                                    this.posX += this.dirX;
                                }
                                if (hero.posY > this.posY) {
                                    if (this.screen.getTileFlags(this.posX, this.posY + 1) != 8) {
                                        this.posY++;
                                    }
                                } else if (this.screen.getTileFlags(this.posX, this.posY - 10) != 8) {
                                    this.posY--;
                                }
                            }
                            break;
                        default:
                            break;
                    }
                    break;
                case 3:
                case 4:
                    switch (this.action) {
                        case 2:
                            // Kinds 3 and 4 walk column-19 pixels while no flags 8 lie ahead.
                            for (int step = 0; step < this.screen.enemyStat(this.kind, 19) && this.screen.getTileFlags(this.posX + this.dirX, this.posY - 1) != 8; step++) {
                                this.posX += this.dirX;
                            }
                            break;
                        case 4: {
                            int step = 0;
                            while (true) {
                                // Falls up to 5 pixels a tick until flags 8 lie below; passing y
                                // 254 turns kind 3 into 31 or 4 into 32, placed 5 pixels higher.
                                if (step >= 5 || this.screen.getTileFlags(this.posX, this.posY + 1) == 8) {
                                    break;
                                }
                                this.posY++;
                                if (this.posY > 254) {
                                    this.kind = this.kind == 3 ? (byte) 31 : (byte) 32;
                                    this.animId = this.screen.enemyStat(this.kind, 1);
                                    this.setAnimation((byte) 4, (byte) 0, (byte) 0);
                                    this.posY -= 5;
                                    break;
                                }
                                step++;
                            }
                            break;
                        }
                        default:
                            break;
                    }
                    break;
                case 5:
                case 6:
                    switch (this.action) {
                        case 2:
                            // Kinds 5 and 6 move on even frames only: forward in row 2, backward
                            // within x 5 to 235 in row 3.
                            if (this.frame % 2 == 0) {
                                for (int step = 0; step < this.screen.enemyStat(this.kind, 19) && this.screen.getTileFlags(this.posX + this.dirX, this.posY - 1) != 8; step++) {
                                    this.posX += this.dirX;
                                }
                            }
                            break;
                        case 3:
                            if (this.frame % 2 == 0) {
                                for (int step = 0; step < this.screen.enemyStat(this.kind, 19) && this.screen.getTileFlags(this.posX - this.dirX, this.posY - 1) != 8 && this.posX > 5 && this.posX < 235; step++) {
                                    this.posX -= this.dirX;
                                }
                            }
                            break;
                        default:
                            break;
                    }
                    break;
                case 7:
                case 8:
                    switch (this.action) {
                        case 2:
                            for (int step = 0; step < this.screen.enemyStat(this.kind, 19); step++) {
                                this.posX += this.dirX;
                            }
                            break;
                        case 4:
                            this.dirX = this.facing;
                            for (int step = 0; step < 2; step++) {
                                this.posX += this.dirX;
                            }
                            break;
                        // Row 5 dashes 3 pixels a tick toward the hero's height, adding each
                        // vertical step to dirY, and row 8 removes that offset 3 pixels a tick; a
                        // dash 12 pixels down takes four ticks to undo.
                        case 5:
                            for (int step = 0; step < 3; step++) {
                                this.posX += this.dirX;
                                if (hero.posY > this.posY) {
                                    this.posY++;
                                    this.dirY++;
                                } else {
                                    this.posY--;
                                    this.dirY--;
                                }
                            }
                            break;
                        case 8:
                            for (int step = 0; step < 3; step++) {
                                if (this.dirY > 0) {
                                    this.dirY--;
                                    this.posY--;
                                } else if (this.dirY < 0) {
                                    this.dirY++;
                                    this.posY++;
                                }
                            }
                            break;
                        default:
                            break;
                    }
                    break;
                case 11:
                    if (this.action == 5) {
                        // Kind 11's row 5 drags the hero along with it toward the parent at
                        // column-19 pixels a tick.
                        if (this.parent.posX > this.posX) {
                            this.posX += this.screen.enemyStat(this.kind, 19);
                            hero.posX += this.screen.enemyStat(this.kind, 19);
                            break;
                        }
                        this.posX -= this.screen.enemyStat(this.kind, 19);
                        hero.posX -= this.screen.enemyStat(this.kind, 19);
                    }
                    break;
                case 12:
                case 13:
                case 37:
                    switch (this.action) {
                        case 2:
                        case 3:
                            // Kinds 12, 13 and 37 step 2 pixels only on frames 0 and 4 of rows 2
                            // and 3; rows 14 and 15 allow 4 pixels a tick.
                            if (this.frame != 0 && this.frame != 4) {
                                break;
                            }
                            for (int step = 0; step < 2 && this.screen.getTileFlags(this.posX + this.facing, this.posY - 1) == 0 && this.screen.getTileFlags(this.posX + this.facing, this.posY + 1) != 0; step++) {
                                this.posX += this.dirX;
                                this.turnAtEdge();
                            }
                            break;
                        case 14:
                        case 15:
                            for (int step = 0; step < 4 && this.screen.getTileFlags(this.posX + this.facing, this.posY - 1) == 0 && this.screen.getTileFlags(this.posX + this.facing, this.posY + 1) != 0; step++) {
                                this.posX += this.dirX;
                                this.turnAtEdge();
                            }
                            break;
                        default:
                            break;
                    }
                    break;
                case 16:
                case 17:
                    switch (this.action) {
                        // Kinds 16 and 17 walk column-19 pixels in row 2; row 6 backs away three
                        // times as far, held inside x 5 to 235.
                        case 2:
                            for (int step = 0; step < this.screen.enemyStat(this.kind, 19); step++) {
                                this.dirX = this.facing;
                                this.posX += this.dirX;
                                this.turnAtEdge();
                            }
                            break;
                        case 6:
                            this.dirX = (byte) -this.facing;
                            for (int step = 0; step < this.screen.enemyStat(this.kind, 19); step++) {
                                this.posX += this.dirX * 3;
                                if (this.posX > 235) {
                                    this.posX = 235;
                                } else if (this.posX < 5) {
                                    this.posX = 5;
                                }
                            }
                            break;
                        default:
                            break;
                    }
                    break;
                case 30:
                case 34:
                    // Kinds 30 and 34 step on even frames and turn when the path ahead is not
                    // clear.
                    if (this.action == 2 && (this.frame & 1) == 0) {
                        if (this.screen.getTileFlags(this.posX + this.facing, this.posY - 1) == 0 && this.screen.getTileFlags(this.posX + this.facing, this.posY + 1) != 0) {
                            this.posX += this.dirX;
                            this.turnAtEdge();
                            break;
                        }
                        this.facing = (byte) -this.facing;
                        this.dirX = this.facing;
                    }
                    break;
                case 31:
                case 32:
                    switch (this.action) {
                        case 2:
                            // Kinds 31 and 32 walk while the tile ahead at posY + 1 is not flags
                            // 8, and climb instead of falling; passing y 0 turns them back into
                            // kinds 3 and 4, placed 5 pixels lower.
                            for (int step = 0; step < this.screen.enemyStat(this.kind, 19) && this.screen.getTileFlags(this.posX + this.dirX, this.posY + 1) != 8; step++) {
                                this.posX += this.dirX;
                            }
                            break;
                        case 4: {
                            int step = 0;
                            while (true) {
                                if (step >= 5 || this.screen.getTileFlags(this.posX, this.posY - 1) == 8) {
                                    break;
                                }
                                this.posY--;
                                if (this.posY < 0) {
                                    this.kind = this.kind == 31 ? (byte) 3 : (byte) 4;
                                    this.animId = this.screen.enemyStat(this.kind, 1);
                                    this.setAnimation((byte) 4, (byte) 0, (byte) 0);
                                    this.posY += 5;
                                    break;
                                }
                                step++;
                            }
                            break;
                        }
                        default:
                            break;
                    }
                    break;
                case 33:
                    if (this.action == 2) {
                        // Kind 33 moves up to 7 pixels on even frames and none on odd ones.
                        for (int step = 0; step < 7; step++) {
                            if ((this.frame & 1) == 0) {
                                if (this.screen.getTileFlags(this.posX + this.dirX, this.posY - 1) == 8) {
                                    break;
                                }
                                this.posX += this.dirX;
                            }
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Drop arc for timer 7: it rises 2 pixels a tick for three ticks (timer 7 to 5), falls up to 2
     * a tick for three more, then at timer 1 falls 5 a tick until it lands or passes y 264 and is
     * removed.
     */
    protected void tickRise(Hero hero) {
        if (this.timer > 1) {
            if (this.timer > 4) {
                this.posY -= 2;
            } else {
                this.fallSteps(2);
            }
            this.timer--;
            this.screen.layoutCell(this);
        } else if (this.timer == 1) {
            this.fallSteps(5);
            if (this.posY > 264) {
                this.screen.unlinkFromSide(this);
            } else {
                this.screen.layoutCell(this);
            }
        }
    }

    protected void fallSteps(int steps) {
        int step = 0;
        // Landing on flags 4, 6 or 8 sets timer 0, which ends all movement in tickRise.
        while (step < steps && this.timer != 0) {
            switch (this.screen.getTileFlags(this.posX, this.posY + 1)) {
                case 4:
                case 6:
                case 8:
                    this.timer = 0;
                    return;
                default:
                    this.posY++;
                    step++;
                    continue;
            }
        }
    }

    /**
     * Only the listed rows of states 15, 16 and 17 hurt the hero, but every effect state can still
     * hit enemies in list 0.
     */
    protected void tickBump(Hero hero) {
        byte count = this.screen.playCounts[0];
        int hurts = 0;
        switch (this.state) {
            case 15:
                switch (this.action + 10) {
                    case 24:
                    case 30:
                        hurts = 1;
                        break;
                    default:
                        break;
                }
                break;
            case 16:
                switch (this.action + 40) {
                    case 41:
                    case 42:
                    case 43:
                    case 44:
                    case 46:
                    case 47:
                    case 48:
                    case 49:
                    case 50:
                    case 51:
                        hurts = 1;
                        break;
                    default:
                        break;
                }
                break;
            case 17:
                switch (this.action + 60) {
                    case 60:
                    case 61:
                    case 62:
                    case 63:
                    case 64:
                    case 68:
                    case 69:
                    case 70:
                    case 71:
                    case 72:
                    case 73:
                    case 74:
                    case 75:
                        hurts = 1;
                        break;
                    default:
                        break;
                }
                break;
            default:
                break;
        }

        // focusAway must be 0; hurt (action 1) and action 19 are immune.
        if (hurts == 1 && this.screen.focusAway == 0 && hero.invulnTimer == 0 && hero.action != 1 && hero.action != 19 && hero.overlaps(this, 16, 16)) {
            // The hero turns toward the effect and recoils away from it; the effect's hp is the
            // damage and its flag the status.
            hero.facing = this.directionTo(this.posX, hero.posX);
            hero.setAnimation((byte) 1, (byte) (hero.facing * -1), (byte) 0);
            hero.pendingDamage = this.hp;
            this.screen.spawnOrReuse(21, hero.posX, hero.posY, hero.facing, hero);
            hero.setStatus(this.flag);
        }

        for (int index = 0; index < count; index++) {
            Entity other = this.screen.playLists[0][index];
            // Enemies already in their hurt row or dying are skipped. Listed bosses are stunned,
            // others recoil in a 5-frame hurt row, and the damage itself is applied in tickEnemy.
            if (other.state == 7 && other.action != 1 && other.phase == 0 && this.overlaps(other, 8, 8)) {
                switch (other.kind) {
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
                        other.resetCooldown();
                        break;
                    default: {
                        other.facing = this.directionTo(hero.posX, other.posX);
                        other.setAnimation((byte) 1, (byte) (other.facing * -1), (byte) 0);
                        other.frameCount = 5;
                        break;
                    }
                }

                hero.spawnHitSparks(other);
                this.screen.setTargetInfo(other);
                // State 13 is used up by its first hit and sets hero.frozen to 0.
                if (this.state == 13) {
                    this.screen.unlinkFromSide(this);
                    hero.frozen = 0;
                    return;
                }
            }

            if (this.state == 13) {
                // State 13 also cancels state-16 effects other than kinds 40 and 45, and state-2
                // kind-1 shots, removing both entities.
                if (other.state == 16 && this.overlaps(other, 8, 8)) {
                    switch (other.kind) {
                        case 40:
                        case 45:
                            break;
                        default:
                            this.screen.unlinkFromSide(other);
                            this.screen.unlinkFromSide(this);
                            hero.frozen = 0;
                            return;
                    }
                }

                if (other.state == 2 && other.kind == 1 && this.overlaps(other, 8, 16)) {
                    this.screen.unlinkFromSide(other);
                    this.screen.unlinkFromSide(this);
                    hero.frozen = 0;
                    return;
                }
            }
        }
    }

    protected void updateAttackHit(Hero hero) {
        switch (this.state) {
            case 0:
            case 1:
            case 2:
            case 3:
            case 8:
                this.tickContact(hero);
                break;
            case 7:
                this.tickEnemyContact(hero);
                break;
            default:
                break;
        }
    }

    protected void tickContact(Hero hero) {
        // After a busy-hero activation the entity ignores contact for 10 ticks.
        if (this.pauseTicks > 0) {
            this.pauseTicks--;
            return;
        }
        int[] box = this.bounds;
        if (!GameCanvas.rectsIntersect(box, hero.bounds)) {
            return;
        }
        // A busy hero activates the entity only when hp is 0 and flag bit 8 is set; triggers also
        // record their bank key and leave the list.
        if (0 != hero.actionBusy) {
            if (0 != this.hp || 0 == (this.flags & 8)) {
                return;
            }
            if (this.state == 1) {
                this.screen.checkBankA(0, this.arg & 255);
                this.screen.unlist(this);
            }
            this.pauseTicks = 10;
            this.sendCommand(1, this.sheet & 255);
        } else if (0 != (this.flags & 16) && (box[3] < box[2] || (hero.posX - (box[0] + (box[2] >> 1))) * hero.facing <= 0)) {
            if (this.state == 1) {
                this.screen.checkBankA(0, this.arg & 255);
                this.screen.unlist(this);
            }
            this.sendCommand(2, this.sheet & 255);
        }
    }

    protected void tickEnemyContact(Hero hero) {
        int[] beam = this.screen.rectA;
        // No contact during this enemy's hurt row, while focus is away, while the hero is
        // invulnerable, or while the hero is in action 1 or 19.
        if (this.action != 1 && this.screen.focusAway == 0 && hero.invulnTimer == 0 && hero.action != 1 && hero.action != 19) {
            boolean inBeam;
            if (this.waitTime == 1) {
                // With waitTime 1, a 2-pixel strip at posY - 6 also hurts: from x 0 to posX when
                // facing 1, else from posX to x 240.
                if (this.facing == 1) {
                    GameCanvas.setRect(beam, 0, this.posY - 6, this.posX, 2);
                } else {
                    GameCanvas.setRect(beam, this.posX, this.posY - 6, 240 - this.posX, 2);
                }
                inBeam = GameCanvas.rectsIntersect(beam, hero.bounds);
            } else {
                inBeam = false;
            }

            if (inBeam || hero.overlaps(this, 16, 16)) {
                hero.facing = this.directionTo(this.posX, hero.posX);
                hero.setAnimation((byte) 1, (byte) (hero.facing * -1), (byte) 0);
                this.screen.spawnOrReuse(21, hero.posX, hero.posY, hero.facing, hero);
                this.screen.controller.playSound(13, (byte) 0);
                // Grabbing rows hold the hero: kind 11 in row 3, kind 18 in row 2, and kinds 27,
                // 43, 46 and 49 in row 10, each setting hero.lockedAction to 1.
                switch (this.kind) {
                    case 11:
                        if (this.action == 3) {
                            hero.posY = this.posY;
                            this.posX = hero.posX;
                            this.setAnimation((byte) 4, (byte) 0, (byte) 0);
                            hero.lockedAction = 1;
                        }
                        break;
                    case 18:
                        if (this.action == 2) {
                            this.posX = hero.posX;
                            this.setAnimation((byte) 3, (byte) 0, (byte) 0);
                            hero.lockedAction = 1;
                        }
                        break;
                    case 27:
                    case 43:
                    case 46:
                    case 49:
                        if (this.action == 10) {
                            hero.posX = this.posX;
                            this.setAnimation((byte) 11, (byte) 0, (byte) 0);
                            hero.lockedAction = 1;
                        }
                        break;
                    default:
                        break;
                }

                // Damage and status come from chooseAttack, which may also trigger a counter.
                hero.pendingDamage = (short) this.chooseAttack();
                hero.setStatus(this.inflictedStatus);
            }
        }
    }

    /**
     * Only state 7 can be stunned. Kinds 27, 43, 46 and 49 get 0 ticks in rows 0 to 2, kind 36
     * gets 1 tick, and others get 8. tickEnemy then applies one hit, or counts stunTime down after
     * a defeat.
     */
    public final void resetCooldown() {
        if (7 != this.state) {
            return;
        }
        switch (this.kind) {
            case 27:
            case 43:
            case 46:
            case 49:
                if (this.action <= 2) {
                    this.stunTime = 0;
                    break;
                }
                this.stunTime = 8;
                break;
            case 36:
                this.stunTime = 1;
                break;
            default:
                this.stunTime = 8;
                break;
        }
    }

    /**
     * Script commands by state; unknown commands fall back to simpler handlers, ending in
     * readBaseCommand.
     */
    public void readCommand(int command) {
        switch (this.state) {
            case 0:
                this.readLineCommand(command);
                break;
            case 1:
                this.readDefaultCommand(command);
                break;
            case 2:
            case 3:
                this.readPropCommand(command);
                break;
            case 7:
                this.readEnemyCommand(command);
                break;
            case 8:
                this.readPersonCommand(command);
                break;
            default:
                this.readBaseCommand(command);
                break;
        }
    }

    /**
     * Command 0 pushes 0; 2 takes x, y and facing from the stack; 3 adds the entity to the list or
     * removes it; 4 marks it inactive or restores it; 5 steps the frame with wrap-around.
     */
    public void readBaseCommand(int command) {
        switch (command) {
            case 0:
                this.screen.push(0);
                break;
            case 2:
                this.posX = this.screen.peek(0);
                this.posY = this.screen.peek(1);
                this.facing = (byte) this.screen.peek(2);
                this.screen.layoutCell(this);
                break;
            case 3:
                if (0 != this.screen.peek(0)) {
                    this.screen.addToList(this);
                    break;
                }
                this.screen.unlist(this);
                break;
            case 4:
                if (0 != this.screen.peek(0)) {
                    this.screen.markInactive(this);
                    break;
                }
                this.screen.restoreActive(this);
                break;
            case 5:
                this.frame = (byte) ((this.frame + 1) % this.frameCount);
                this.screen.layoutCell(this);
                break;
            default:
                break;
        }
    }

    /**
     * Command 10 reads colour index, start x and y, then end x and y from stack slots 0 to 4.
     */
    public void readLineCommand(int command) {
        switch (command) {
            case 10:
                this.params[0] = this.screen.peek(0);
                this.posX = this.screen.peek(1);
                this.posY = this.screen.peek(2);
                this.params[1] = this.screen.peek(3);
                this.params[2] = this.screen.peek(4);
                return;
            default:
                this.readDefaultCommand(command);
                return;
        }
    }

    public void readPropCommand(int command) {
        switch (command) {
            // Command 10 pushes the frame and 11 sets it; 12 turns looping on with peek(1) loops
            // (0 meaning no limit) or turns it off; 13 starts row kind plus an offset.
            case 10:
                this.screen.push(this.frame);
                break;
            case 11:
                this.frame = (byte) this.screen.peek(0);
                break;
            case 12:
                if (0 == this.screen.peek(0)) {
                    this.flags = (byte) (this.flags & -65);
                    break;
                }
                this.flags = (byte) (this.flags | 64);
                this.lifetime = this.screen.peek(1);
                if (0 == this.lifetime) {
                    this.lifetime = Integer.MAX_VALUE;
                }
                break;
            case 13:
                this.setAnimation((byte) (this.kind + this.screen.peek(0)), this.dirX, this.dirY);
                break;
            // Command 14 sets dirX and passes the prop to registerSprite, with peek(2) stored as
            // slideSpeed.
            case 14:
                this.dirX = (byte) this.screen.peek(1);
                this.screen.registerSprite(this, 2, this.screen.peek(0), 0);
                this.screen.slideSpeed = this.screen.peek(2);
                break;
            case 15:
                this.flag = (byte) this.screen.peek(0);
                break;
            case 16:
                this.rotatePiece();
                break;
            // Command 17 with 1 makes this prop the focus target and stops the player colliding;
            // any other value restores both.
            case 17:
                if (1 == this.screen.peek(0)) {
                    this.screen.player.collides = false;
                    this.screen.focusRequest[0] = 1;
                    this.screen.focusTarget[0] = this;
                } else {
                    this.screen.player.collides = true;
                    this.screen.focusTarget[0] = null;
                }

                this.screen.applyFocus();
                break;
            // Command 18 plays the row once more (lifetime 1 gives two plays) through
            // startTimedMove and reports state, kind and subtype packed as state << 16 | kind << 8
            // | subtype: 2, 7 and 3 give 132867.
            case 18:
                this.flags = (byte) (this.flags | 64);
                this.lifetime = 1;
                this.screen.startTimedMove(this, this.kind + this.screen.peek(0), this.facing, 1);
                this.screen.setState(3, this.state << 16 | this.kind << 8 | this.subtype);
                break;
            case 19:
                this.timer = this.screen.peek(0);
                break;
            default:
                this.readDefaultCommand(command);
                return;
        }
    }

    public void readPersonCommand(int command) {
        switch (command) {
            // Command 10 shows a line from peopleLines, 11 moves in the walking row, 12 runs a
            // timed move on the base row plus an offset, and 13 stores a script id for activate.
            case 10:
                this.screen.showMenu(this.screen.peek(0), this.screen.peopleLines, this.kind, false, 0);
                break;
            case 11:
                this.screen.startMove(this, this.screen.personStat(this.kind, 1) + 1, this.screen.peek(0), 1 == this.screen.peek(1));
                break;
            case 12:
                this.screen.startTimedMove(this, this.screen.personStat(this.kind, 1) + this.screen.peek(0), this.screen.peek(1), this.screen.peek(2));
                break;
            case 13:
                this.params[0] = this.screen.peek(0);
                break;
            default:
                this.readDefaultCommand(command);
                return;
        }
    }

    public void readDefaultCommand(int command) {
        switch (command) {
            case 0:
                // Commands 0 and 1 read and write params by a stack index, which must be 0 to 3.
                this.screen.push(this.params[this.screen.peek(0)]);
                break;
            case 1:
                this.params[this.screen.peek(0)] = this.screen.peek(1);
                break;
            case 6: {
                // Command 6 calls checkBankA in mode 1 with the arg key.
                this.screen.checkBankA(1, this.arg & 255);
                break;
            }
            case 7:
                this.screen.push(this.hidden ? 1 : 0);
                break;
            case 8:
                // Commands 8 and 9 clear or set flag bits 8 and 16 from a two-bit value: 1 maps to
                // bit 8, 2 to bit 16, and 3 to both.
                this.flags = (byte) (this.flags & ~(this.screen.peek(0) << 3 & 24));
                break;
            case 9:
                this.flags = (byte) (this.flags | this.screen.peek(0) << 3 & 24);
                break;
            default:
                this.readBaseCommand(command);
                return;
        }
    }

    public void readEnemyCommand(int command) {
        switch (command) {
            case 6: {
                int row;
                // Command 6 moves in row 7 for animation 2 and in row 2 for all others.
                switch (this.animId) {
                    case 2:
                        row = 7;
                        break;
                    default:
                        row = 2;
                        break;
                }
                this.screen.startMove(this, row, this.screen.peek(0), 1 == this.screen.peek(1));
                break;
            }
            case 7:
                this.screen.startTimedMove(this, this.screen.peek(0), this.screen.peek(1), this.screen.peek(2));
                break;
            case 8:
                this.screen.showMenu(this.screen.peek(0), this.screen.enemyLines, this.screen.peek(1), false, 0);
                break;
            case 9: {
                int room = this.screen.room;
                // Takes the next free pooled entity from the top of the room's pool (poolTop),
                // copies this entity's stats into it and gives it this subtype, then increments
                // this one.
                Entity e = this.screen.pools[room][--this.screen.poolTop[room]];
                e.state = this.state;
                // The clone is reset by update() before any field is copied, so the copied values
                // are not lost; setupStats then rebuilds its hp, armour and animation from the
                // copied power.
                e.update();
                e.kind = this.kind;
                e.subtype = this.subtype++;
                e.posX = this.posX;
                e.posY = this.posY;
                e.power = this.power;
                e.team = this.team;
                e.shots = this.shots;
                e.setupStats(this.screen.roomLevels[this.screen.room]);
                break;
            }
            default:
                this.readBaseCommand(command);
                return;
        }
    }

    /**
     * Fields 0 to 4 are state, kind, x, y and facing for every state; scene states add 5 subtype
     * and 6 arg, and items add 5 arg. Unknown fields push 0.
     */
    public void readFieldCommand(int field) {
        switch (this.state) {
            case 0:
            case 1:
            case 2:
            case 3:
            case 8:
                this.pushSceneField(field);
                break;
            case 4:
                this.pushItemField(field);
                break;
            default:
                this.pushField(field);
                break;
        }
    }

    protected void pushField(int field) {
        short value = 0;
        switch (field) {
            case 0:
                value = this.state;
                break;
            case 1:
                // kind is pushed unsigned.
                value = (short) (this.kind & 255);
                break;
            case 2:
                value = this.posX;
                break;
            case 3:
                value = this.posY;
                break;
            case 4:
                value = this.facing;
                break;
            default:
                break;
        }

        this.screen.push(value);
    }

    public void pushSceneField(int field) {
        short value;
        switch (field) {
            case 5:
                value = this.subtype;
                break;
            case 6:
                value = this.arg;
                break;
            default:
                this.pushField(field);
                return;
        }
        this.screen.push(value);
    }

    public void pushItemField(int field) {
        switch (field) {
            case 5: {
                this.screen.push(this.arg);
                return;
            }
            default:
                this.pushField(field);
                return;
        }
    }

    /**
     * Field 0, the state, cannot be written; position and facing changes relayout at once; items
     * use only the common fields.
     */
    public final void setField(int field, short value) {
        switch (this.state) {
            case 0:
            case 1:
            case 2:
            case 3:
            case 8:
                this.setSceneField(field, value);
                break;
            default:
                this.setCommonField(field, value);
                break;
        }
    }

    protected void setCommonField(int field, short value) {
        switch (field) {
            case 1:
                this.kind = (byte) value;
                break;
            case 2:
                this.posX = value;
                this.screen.layoutCell(this);
                break;
            case 3:
                this.posY = value;
                this.screen.layoutCell(this);
                break;
            case 4:
                this.facing = (byte) value;
                this.screen.layoutCell(this);
                break;
            default:
                break;
        }
    }

    public void setSceneField(int field, short value) {
        switch (field) {
            case 5:
                this.subtype = (byte) value;
                break;
            case 6:
                this.arg = (byte) value;
                break;
            default:
                this.setCommonField(field, value);
                return;
        }
    }

    /**
     * Clears the hero's target marker first. People send their stored script id as event 128 once;
     * other states restart timer and send event 1, as a busy-hero activation does.
     */
    public void activate(Hero hero) {
        this.clearTarget(hero);
        if (8 == this.state) {
            this.sendCommand(128, this.params[0]);
            this.params[0] = 0;
        } else {
            this.timer = 0;
            this.sendCommand(1, this.sheet & 255);
        }
    }

    /**
     * Edge 0 draws to the right from x + 7, 1 to the left from x - 7, 2 upward from y - 14, and 3
     * downward from y; length counts 14-pixel units. Each bar is a 3-pixel band with a 1-pixel
     * line along its middle.
     */
    private void drawBar(int x, int y, int edge, int length) {
        switch (edge) {
            case 0:
                this.screen.fillRectAt(9846302, x + 7, y - 8, length * 14, 3);
                this.screen.fillRectAt(267943937, x + 7, y - 7, length * 14, 1);
                break;
            case 1:
                this.screen.fillRectAt(9846302, x - 7 - length * 14, y - 8, length * 14, 3);
                this.screen.fillRectAt(267943937, x - 7 - length * 14, y - 7, length * 14, 1);
                break;
            case 2:
                this.screen.fillRectAt(9846302, x - 1, y - 14 - length * 14, 3, length * 14);
                this.screen.fillRectAt(267943937, x, y - 14 - length * 14, 1, length * 14);
                break;
            case 3:
                this.screen.fillRectAt(9846302, x - 1, y, 3, length * 14);
                this.screen.fillRectAt(267943937, x, y, 1, length * 14);
                break;
            default:
                break;
        }
    }

    public void rotatePiece() {
        // Turns run 0 to 3 per piece.
        int turn = (this.screen.puzzlePieces[160 + this.subtype] + 1) % 4;
        this.screen.puzzlePieces[160 + this.subtype] = (byte) turn;
        // The frame adds the piece's base value at subtype * 10 to the turn: base 3 and turn 2
        // give frame 1. refreshBeams then recomputes the beam paths.
        this.frame = (byte) ((this.screen.puzzlePieces[this.subtype * 10] + turn) % 4);
        this.screen.refreshBeams();
    }

    int barLength(int piece, int edge) {
        // Bar lengths per edge sit at offsets 5 to 8 of the piece's ten-entry block.
        return this.screen.puzzlePieces[piece * 10 + 5 + edge];
    }

    public void drawPieceBeams() {
        // Each piece may show up to three bars, A, B and C; an edge of 4 is skipped.
        if (this.screen.beamEnabled[this.subtype]) {
            short x = this.posX;
            short y = this.posY;
            byte edgeA = this.screen.beamDirA[this.subtype];
            byte edgeB = this.screen.beamDirB[this.subtype];
            byte edgeC = this.screen.beamDirC[this.subtype];
            if (edgeA != 4) {
                this.drawBar(x, y, edgeA, this.barLength(this.subtype, edgeA));
            }

            if (edgeB != 4) {
                this.drawBar(x, y, edgeB, this.barLength(this.subtype, edgeB));
            }

            if (edgeC != 4) {
                this.drawBar(x, y, edgeC, this.barLength(this.subtype, edgeC));
            }
        }

        // Piece 0 also draws a fixed bar from x 70 to 210 at y 120 when piece 2's beam B leaves by
        // edge 1.
        if (this.subtype == 0 && this.screen.beamEnabled[2] && this.screen.beamDirB[2] == 1) {
            this.screen.fillRectAt(9846302, 70, 120, 140, 3);
            this.screen.fillRectAt(267943937, 70, 121, 140, 1);
        }
    }

    public void drawBeamEnds() {
        // Subtype 0 shows a 16-pixel vertical bar above; other subtypes show a 126-pixel bar to
        // the left when piece 15's beam B leaves by edge 0.
        if (this.subtype == 0) {
            this.screen.fillRectAt(9846302, this.posX - 1, this.posY - 14 - 12, 3, 16);
            this.screen.fillRectAt(267943937, this.posX, this.posY - 14 - 12, 1, 16);
        } else if (this.screen.beamEnabled[15] && this.screen.beamDirB[15] == 0) {
            this.screen.fillRectAt(9846302, this.posX - 7 - 126, this.posY - 8, 126, 3);
            this.screen.fillRectAt(267943937, this.posX - 7 - 126, this.posY - 7, 126, 1);
        }
    }

    /**
     * Maps a turn between the four edges 0 to 3; 4 means none, which drawPieceBeams skips.
     */
    public static byte mapDirection(int turn, int in) {
        // Each turn joins two edges: turn 0 joins 1 and 2, turn 1 joins 0 and 2, turn 2 joins 0
        // and 3, and turn 3 joins 1 and 3. mapDirection(2, 3) is 0 and mapDirection(2, 1) is 4.
        switch (turn) {
            case 0:
                switch (in) {
                    case 1:
                        return 2;
                    case 2:
                        return 1;
                    default:
                        return 4;
                }
            case 1:
                switch (in) {
                    case 0:
                        return 2;
                    case 2:
                        return 0;
                    default:
                        return 4;
                }
            case 2:
                switch (in) {
                    case 0:
                        return 3;
                    case 3:
                        return 0;
                    default:
                        return 4;
                }
            case 3:
                switch (in) {
                    case 1:
                        return 3;
                    case 3:
                        return 1;
                    default:
                        return 4;
                }
            default:
                return 4;
        }
    }

    /**
     * Opposite edges pair as 0 with 1 and 2 with 3; any other value gives 4.
     */
    public static byte invertDirection(byte direction) {
        switch (direction) {
            case 0:
                return 1;
            case 1:
                return 0;
            case 2:
                return 3;
            case 3:
                return 2;
            default:
                return 4;
        }
    }

    // Hands a command to the script engine and runs it at once; I/O failures are ignored.
    public void sendCommand(int event, int id) {
        // The script is chosen for this entity and event before it is started and its first frame
        // emitted.
        this.screen.chooseScript(this, event, (short) id);
        this.screen.startScript();
        try {
            this.screen.emitScriptFrame();
        } catch (IOException ignored) {
        }
    }
}

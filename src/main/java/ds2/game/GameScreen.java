package ds2.game;

import ds2.ui.ByteArrayWriter;
import ds2.ui.GameCanvas;
import ds2.ui.SoundPlayer;
import game.DS2Skt;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * The game itself: it owns the offscreen image, the sprite tables, the room and its entity pool,
 * the hero, and the screens around play. DS2Skt calls runFrame every frameTime milliseconds; each
 * frame reads keys, ticks and draws, then has the canvas show the offscreen image.
 */
public class GameScreen {
    public DS2Skt game;
    public SoundPlayer controller;
    public Hero player;
    public Image offscreenImage;
    public boolean compactMode;
    public boolean debugMode;
    public boolean hasHints;
    public boolean busy;
    public boolean specialDevice;
    public boolean isPaused;
    public boolean isMuted;
    public boolean active;
    public boolean canContinue;
    public boolean godMode;
    public int redrawAll;
    public long pauseStart;
    public long startTime;
    // The screen: 0 start, 5 play, 6 the menu (page menuPage), 7 a dialogue, 8 a window that waits
    // for a key, 12 game over. nextMode asks for another one at the next frame.
    public int screenMode;
    public int menuPage;
    public int scrollOffset;
    public int nextMode;
    public int toggleWalk;
    public int showPickups;
    public int difficulty;
    /**
     * The sprite tables of ds2.spg as MakeData writes them. Animation a's rows start at
     * animFirstRows[a]; row r's frames run from cellIndexes[r] to cellIndexes[r + 1]; frame f's
     * parts run from frameParts[f] to frameParts[f + 1]; a part's cell counts from the
     * sheetBaseIndex of its sheet.
     */
    public byte[] animSheets;
    public short[] animFirstRows;
    public short[] cellIndexes;
    public byte[] rowNextActions;
    public byte[] partCells;
    public short[] partOffsetX;
    public short[] partOffsetY;
    public byte[] partFlags;
    public short[] sheetBaseIndex;
    public byte[] cellWidths;
    public byte[] cellHeights;
    public int[] rectA;
    public int[] rectB;
    /**
     * A single list, index 0, of the entities that tick and draw; the hero is never in it. Its
     * count is a byte, which POOL keeps in range.
     */
    public Entity[][] playLists;
    /**
     * Per room: slots below poolUsed were spawned from the bottom and slots from poolTop up were
     * taken from the top; those between are free.
     */
    public Entity[][] pools;
    public byte[] playCounts;
    public byte[] poolUsed;
    public byte[] poolTop;
    public byte[] roomLevels;
    public int focusAway;
    public int screenWidth;
    // 1 while a script runs: the hero takes no keys and a scripted walk does not stop.
    public int scriptRunning;
    public int dirtyFlags;
    public int blinkTimer1;
    public int blinkTimer2;
    public int blinkTimer3;
    public int expBonus;
    public int dropBonus;
    public int counterRate;
    public int guardRate;
    public int critBonus;
    public int elementBonus;
    public int hpRegen;
    public int mpRegen;
    public int slowHpRegen;
    public int poisonResist;
    public int contactHeal;
    public int stunGuard;
    public int poisonGuard;
    public int weakenGuard;
    public int confuseGuard;
    public int sealGuard;
    public int silenceGuard;
    public int stunCut;
    public int weakenCut;
    public int confuseCut;
    public int sealCut;
    public int silenceCut;
    public byte[] buffModes;
    public short[] buffValues;
    public Image targetPanel;
    public Image iconSheet;
    public int shownItem;
    public byte[] baseStats;
    public int selectedItem;
    public int cursorRow;
    public int mainByte;
    /**
     * 16 pieces of 10 bytes from ds2.res: byte 0 is a piece's own turn, and bytes 1 to 4 are the
     * piece beyond each way out (negative for none). Bytes 160 to 175 hold the turns the player
     * adds, the only part that newGame clears and saveGame keeps.
     */
    public byte[] puzzlePieces;
    public byte[] beamDirA;
    public byte[] beamDirB;
    public byte[] beamDirC;
    public boolean[] beamEnabled;
    public DataBlock heroLines;
    public DataBlock enemyLines;
    public DataBlock peopleLines;
    public Entity[] focusTarget;
    public byte[] focusRequest;
    public short[] offsets;
    public int slideSpeed;
    public int savedFlag;
    public int savedTimer;
    protected Graphics graphics;
    // Tiles are 8 pixels square, 30 across and 33 down: the 240x264 play field above the HUD.
    static final int COLUMNS = 30;
    static final int ROWS = 33;
    // Entities each room's pool holds.
    static final int POOL = 64;
    // The state of an entity unlinked during this frame; its pool takes it back after the frame.
    static final byte DEAD = 20;
    // The plain colour of each placeholder sprite sheet.
    static final int[] SHEET_COLOURS = {0x3070E0, 0x9040C0, 0xD03030, 0x208040, 0xE08020, 0x901818, 0x808080,
            0xF0D020, 0x30B050, 0xA0A0A0, 0x8B5A2B, 0xF0F0F0, 0xFF40A0};
    protected final Random random = new Random();
    protected short[] frameParts;
    protected Image[] sheets;
    /**
     * Each cell's y in its sheet image, set by makeSheets.
     */
    protected short[] cellY;
    // Per room: the room to the left and to the right, its level; then the tiles and the entities.
    protected DataBlock rooms;
    protected DataBlock roomMaps;
    protected DataBlock records;
    protected int room;
    protected Image roomImage;
    /**
     * The list as it stood when the frame began, so entities spawned or unlisted during ticks do
     * not shift the ones being ticked.
     */
    protected Entity[] ticking;
    // Script command 9 takes pool entities from the top; those below this mark are in the list.
    protected int cloneMark;
    /**
     * Four ints per effect (x, y, dir, type << 8 | step), so at most six effects a frame.
     */
    protected int[] effects;
    protected int effectCount;
    protected Font font;
    // The enemy table (kind, then its columns) with each kind's row, and the enemies' names.
    protected DataBlock enemies;
    protected byte[] enemyRow;
    protected DataBlock enemyNames;
    // The enemy shown in the HUD.
    protected Entity target;
    // The spell that status 6 took from the hero, -1 when none.
    protected int lostSpell = -1;
    // The slots of the bag.
    static final int BAG = 12;
    // The item table (id, then its columns), each id's row, names, notes, messages, spells.
    protected DataBlock items;
    protected byte[] itemRow;
    protected DataBlock itemNames;
    protected DataBlock itemNotes;
    protected DataBlock messages;
    protected DataBlock spellNames;
    protected byte[] rewards;
    // The bag: an item and how many of it in each slot; what is worn as weapon, armour, charm.
    protected byte[] bagItems;
    protected byte[] bagCounts;
    protected short[] worn;
    // Bank A keeps the triggers and blocks used, bank B the items taken from the floor.
    protected byte[] bankA;
    protected byte[] bankB;
    // A window over play: 4 an item found, 5 a message, 16 the bag is full; its id, frames left.
    protected int popup;
    protected int popupId;
    protected int popupTime;
    // The row of the menu's cursor.
    protected int menuCursor;
    // The people table (kind, animation, first row, name), the speakers' names, the scripts.
    protected DataBlock people;
    protected byte[] personRow;
    protected DataBlock speakers;
    protected DataBlock scripts;
    // The running script: its code, the entity of its event, the entity it works on, the operands
    // of the command it gives, the values pushed; what it waits for (1 frames, 2 a dialogue or a
    // window, 3 a prop's animation, 4 a walk) and how long or which.
    protected DataInputStream script;
    protected int scriptEntry = -1;
    protected Entity scriptSelf;
    protected Entity scriptTarget;
    protected short[] operands;
    protected short[] stack;
    protected int stackSize;
    protected int waitMode;
    protected int waitValue;
    protected Entity waitEntity;
    // Events raised while a room loads or a script runs: entity, event, id.
    protected Entity[] eventEntities;
    protected int[] events;
    protected int eventCount;
    // Scripted moves: the entity, the x it walks to, the row it stands in after, its speed (0
    // when its own code moves it), frames left of a timed move.
    protected Entity[] movers;
    /**
     * Four ints per mover, starting at m * 4.
     */
    protected int[] moves;
    // The dialogue: its lines, the speaker.
    protected String speech;
    protected String speaker;
    // The record stores of the options and of the saved game.
    static final String OPTIONS = "ds2.opt";
    static final String SAVE = "ds2.sav";
    // The rows of the start screen (menuPage 5), the menu's page 3, and the options (page 4).
    static final String[] TITLE_ROWS = {"\u65b0\u6e38\u620f", "\u96be\u5ea6", "\u7ee7\u7eed", "\u8bbe\u7f6e", "\u9000\u51fa"};
    static final String[] MENU_ROWS = {"\u7ee7\u7eed\u6e38\u620f", "\u5b58\u6863", "\u8bbe\u7f6e", "\u56de\u5230\u6807\u9898"};
    static final String[] OPTION_ROWS = {"\u64cd\u4f5c", "\u62fe\u53d6\u63d0\u793a", "\u65e0\u654c", "\u8fd4\u56de"};
    static final String[] DIFFICULTIES = {"\u7b80\u5355", "\u666e\u901a", "\u56f0\u96be", "\u5730\u72f1"};
    // The page that the options go back to, and a word under the menu (saved, no saved game).
    protected int optionsFrom;
    protected String note;

    public GameScreen(final DS2Skt game) {
        this.game = game;
        this.canContinue = true;
        this.screenWidth = 240;
        this.rectA = new int[4];
        this.rectB = new int[4];
        this.playLists = new Entity[1][POOL];
        this.playCounts = new byte[1];
        this.ticking = new Entity[POOL];
        this.effects = new int[24];
        this.focusTarget = new Entity[1];
        this.focusRequest = new byte[1];
        this.offsets = new short[4];
        this.baseStats = new byte[256];
        this.buffModes = new byte[10];
        this.buffValues = new short[10];
        this.puzzlePieces = new byte[176];
        this.beamEnabled = new boolean[16];
        this.beamDirA = new byte[16];
        this.beamDirB = new byte[16];
        this.beamDirC = new byte[16];
        this.bagItems = new byte[BAG];
        this.bagCounts = new byte[BAG];
        this.worn = new short[3];
        this.bankA = new byte[32];
        this.bankB = new byte[32];
        this.showPickups = 1;
        this.operands = new short[5];
        this.stack = new short[8];
        this.eventEntities = new Entity[8];
        this.events = new int[16];
        this.movers = new Entity[4];
        this.moves = new int[16];
    }

    /**
     * Makes the 240x320 offscreen image that the canvas shows and loads the game's data. Called
     * once from startApp, after controller is set.
     */
    public void layoutScreen() {
        // A failed load is only printed, and the tables it did not reach stay null.
        this.offscreenImage = Image.createImage(240, 320);
        this.graphics = this.offscreenImage.getGraphics();
        this.font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        try {
            this.loadData();
        } catch (IOException ex) {
            ex.printStackTrace();
        }
        this.player = new Hero(this);
        this.loadOptions();
        this.switchMode(0);
    }

    /**
     * Reads the sprite tables and the level through openStream and DataBlock.
     */
    protected void loadData() throws IOException {
        // Each resource is read in the order its blocks were written; swapping two reads mixes up
        // the tables.
        DataInputStream in = this.openStream("ds2.spg", false);
        this.animSheets = readBlock(in).data;
        this.animFirstRows = readShorts(in);
        this.cellIndexes = readShorts(in);
        this.rowNextActions = readBlock(in).data;
        this.frameParts = readShorts(in);
        this.partCells = readBlock(in).data;
        this.partOffsetX = readShorts(in);
        this.partOffsetY = readShorts(in);
        this.partFlags = readBlock(in).data;
        this.sheetBaseIndex = readShorts(in);
        this.cellWidths = readBlock(in).data;
        this.cellHeights = readBlock(in).data;
        in.close();
        // Needs sheetBaseIndex, cellWidths and cellHeights, read just above.
        this.makeSheets();
        in = this.openStream("ds2.pts", false);
        this.rooms = readBlock(in);
        this.roomMaps = readBlock(in);
        this.records = readBlock(in);
        in.close();
        final int count = this.rooms.count;
        // Every room gets its own POOL entities, made once here and reused on each visit.
        this.pools = new Entity[count][POOL];
        for (int r = 0; r < count; r++) {
            for (int i = 0; i < POOL; i++) {
                this.pools[r][i] = new Entity(this);
            }
        }
        this.poolUsed = new byte[count];
        this.poolTop = new byte[count];
        this.roomLevels = new byte[count];
        in = this.openStream("ds2.res", false);
        this.enemies = readBlock(in);
        this.enemyRow = rowsByKind(this.enemies);
        this.enemyNames = readBlock(in);
        this.buffModes = readBlock(in).data;
        this.buffValues = readShorts(in);
        this.items = readBlock(in);
        this.itemRow = rowsByKind(this.items);
        this.itemNames = readBlock(in);
        this.itemNotes = readBlock(in);
        this.messages = readBlock(in);
        this.spellNames = readBlock(in);
        this.rewards = readBlock(in).data;
        this.people = readBlock(in);
        this.personRow = rowsByKind(this.people);
        // The block fills the start of puzzlePieces; one longer than 176 bytes throws.
        final byte[] header = readBlock(in).data;
        System.arraycopy(header, 0, this.puzzlePieces, 0, header.length);
        in.close();
        in = this.openStream("ds2.sdj", false);
        this.heroLines = readBlock(in);
        this.peopleLines = readBlock(in);
        this.enemyLines = readBlock(in);
        this.speakers = readBlock(in);
        this.scripts = readBlock(in);
        in.close();
        // Sheet 7 also gives the HUD its item icons.
        this.iconSheet = this.sheets[7];
    }

    /**
     * The row of each kind in a table whose rows start with their kind; -1 for a kind it lacks.
     */
    static byte[] rowsByKind(final DataBlock table) {
        // A row's kind is its first byte, read unsigned. When two rows share a kind, the later one
        // wins. Rows are stored as bytes, so only the first 128 rows can be found.
        final byte[] rows = new byte[256];
        for (int i = 0; i < 256; i++) {
            rows[i] = -1;
        }
        for (int r = 0; r < table.count; r++) {
            rows[table.data[r * table.stride] & 255] = (byte) r;
        }
        return rows;
    }

    /**
     * Entry i of a text block.
     */
    static String text(final DataBlock texts, final int i) {
        try {
            // Entry i runs from offsets[i] to offsets[i + 1].
            return new String(texts.data, texts.offsets[i], texts.offsets[i + 1] - texts.offsets[i], "UTF-8");
        } catch (java.io.UnsupportedEncodingException ex) {
            return "";
        }
    }

    static DataBlock readBlock(final DataInputStream in) throws IOException {
        // Java evaluates the arguments left to right, so they are read in MakeData's order:
        // stride, count, size.
        final DataBlock block = new DataBlock(in.readShort(), in.readShort(), in.readShort());
        block.readFrom(in);
        return block;
    }

    static short[] readShorts(final DataInputStream in) throws IOException {
        // A count first, then that many shorts.
        final short[] values = new short[in.readShort()];
        GameCanvas.readShorts(in, values, 0, values.length);
        return values;
    }

    /**
     * The placeholder art: each sheet is one plain colour, its cells stacked down the sheet and
     * outlined so that the parts of a frame can be told apart.
     */
    protected void makeSheets() {
        final int count = this.sheetBaseIndex.length;
        this.sheets = new Image[count];
        this.cellY = new short[this.cellWidths.length];
        for (int s = 0; s < count; s++) {
            final int first = this.sheetBaseIndex[s];
            // A sheet's cells run up to the next sheet's base; the last sheet's cells run to the
            // end of cellWidths.
            final int end = s + 1 < count ? this.sheetBaseIndex[s + 1] : this.cellWidths.length;
            // The widest cell sets the width and the cells' heights add up to the height. Both are
            // at least 1 because createImage refuses a zero size. Example: cells of 16x24 and 8x8
            // make a 16x32 image with cellY 0 and 24.
            int w = 1;
            int h = 0;
            for (int c = first; c < end; c++) {
                w = Math.max(w, this.cellWidths[c] & 255);
                this.cellY[c] = (short) h;
                h += this.cellHeights[c] & 255;
            }
            final Image sheet = Image.createImage(w, Math.max(h, 1));
            final Graphics g = sheet.getGraphics();
            for (int c = first; c < end; c++) {
                // One colour per sheet, so the art holds at most as many sheets as SHEET_COLOURS
                // has colours.
                g.setColor(SHEET_COLOURS[s]);
                g.fillRect(0, this.cellY[c], this.cellWidths[c] & 255, this.cellHeights[c] & 255);
                // Half the colour: the shift halves each channel, and the mask drops the bit each
                // channel picks up from the one above it. 0x3070E0 gives 0x183870.
                g.setColor((SHEET_COLOURS[s] >> 1) & 0x7F7F7F);
                // drawRect covers one pixel more than its width and height, hence the -1.
                g.drawRect(0, this.cellY[c], (this.cellWidths[c] & 255) - 1, (this.cellHeights[c] & 255) - 1);
            }
            this.sheets[s] = sheet;
        }
    }

    /**
     * A new game: the hero's first stats, in the first room.
     */
    public void newGame() {
        // Only the counts are cleared: a slot holds an item only while its count is above 0, so
        // old item ids are left in place.
        for (int i = 0; i < BAG; i++) {
            this.bagCounts[i] = 0;
        }
        this.worn[0] = this.worn[1] = this.worn[2] = -1;
        GameCanvas.clearBytes(this.bankA, 32);
        GameCanvas.clearBytes(this.bankB, 32);
        for (int s = 0; s < 16; s++) {
            // Only the player's turns go back to 0; the layout of the pieces stays as loaded.
            this.puzzlePieces[160 + s] = 0;
        }
        this.script = null;
        this.scriptRunning = 0;
        this.eventCount = 0;
        this.selectedItem = 0;
        this.cursorRow = -1;
        this.nextMode = 0;
        this.popupTime = 0;
        this.lostSpell = -1;
        this.player.initStats();
        // recalcStats sets maxHp2 and maxMp, which the full hp and mp just below take.
        this.recalcStats();
        this.player.hp = this.player.maxHp2;
        this.player.mp = this.player.maxMp;
        this.initEntity(this.player, false);
        this.player.setAnimation((byte) 0, (byte) 0, (byte) 0);
        this.focusRequest[0] = 0;
        this.applyFocus();
        this.startTime = System.currentTimeMillis();
        this.enterRoom(0);
        this.screenMode = 5;
    }

    /**
     * One frame: while paused nothing moves and the canvas shows its pause message; otherwise the
     * frame is played, drawn into the offscreen image and the canvas is asked to show it.
     */
    public void runFrame() {
        if (this.isPaused) {
            // No frame is played or drawn while paused; the canvas only refreshes.
            this.game.canvas.refreshScreen(0, 0, 240, 320);
            return;
        }
        final Graphics g = this.graphics;
        if (this.redrawAll != 0) {
            this.redrawAll = 0;
            // -1 marks every part of the HUD, so it is drawn again over the cleared screen.
            this.dirtyFlags = -1;
            g.setClip(0, 0, 240, 320);
            g.setColor(0);
            g.fillRect(0, 0, 240, 320);
        }
        this.active = this.screenMode == 5 && this.scriptRunning == 0;
        // 0 means no request, so the start screen is reached through switchMode(0), never through
        // nextMode.
        if (this.nextMode != 0) {
            final int state = this.nextMode;
            this.nextMode = 0;
            this.switchMode(state);
        }
        if (this.screenMode == 5) {
            this.playFrame();
        }
        if (this.screenMode == 0 || this.screenMode == 12) {
            g.setClip(0, 0, 240, 320);
            g.setColor(0x101828);
            g.fillRect(0, 0, 240, 320);
        } else {
            this.drawPlay();
            this.drawHud();
        }
        // The menu, the dialogue and the popup are drawn over the frame just drawn. A popup shows
        // only when neither a menu nor a dialogue does.
        if (this.screenMode == 0 || this.screenMode == 6) {
            this.menuFrame();
        } else if (this.screenMode == 12) {
            this.gameOverFrame();
        } else if (this.screenMode == 7) {
            this.dialogueFrame();
        } else if (this.popupTime > 0 || this.screenMode == 8) {
            this.drawPopup();
        }
        // The keys of the next frame go to the hero only while he plays and no script runs.
        this.active = this.screenMode == 5 && this.scriptRunning == 0;
        this.game.canvas.refreshScreen(0, 0, 240, 320);
    }

    /**
     * Ticks the hero, then every entity in the list, then lays them out; entities unlinked on the
     * way go back to the pool once the frame is over.
     */
    protected void playFrame() {
        final Hero hero = this.player;
        this.effectCount = 0;
        // The hero ticks only while collides is set; initEntity clears it to keep him out.
        if (hero.collides) {
            hero.tickAction(hero);
        }
        final int size = this.playCounts[0];
        // Ticks go through a copy of the list. Entities spawned now wait for the next frame, and
        // those unlinked during the frame are skipped by their DEAD state, since purge comes
        // after.
        System.arraycopy(this.playLists[0], 0, this.ticking, 0, size);
        for (int i = 0; i < size; i++) {
            if (this.ticking[i].state != DEAD) {
                this.ticking[i].tickAction(hero);
            }
        }
        // Everyone moves first; only then is every layout refreshed.
        if (hero.collides) {
            hero.refreshBounds();
        }
        for (int i = 0; i < size; i++) {
            if (this.ticking[i].state != DEAD) {
                this.ticking[i].refreshBounds();
            }
        }
        // purge gives the pool back its dead before checkEdge can enter another room, and the
        // script then runs on whichever room results.
        this.purge();
        this.checkEdge();
        this.runScript();
    }

    /**
     * The MIDlet's pending key, or 0 when there is none.
     */
    public int pollInput() {
        return this.game.takeKey();
    }

    /**
     * Play time in milliseconds; GameCanvas moves startTime forward by each pause.
     */
    public long elapsedTime() {
        return System.currentTimeMillis() - this.startTime;
    }

    public void stopMusic() {
        this.controller.stopPlayback();
    }

    /**
     * Opens a resource of the game by name, or with record the record store of that name, where
     * the game keeps its options and the saved game.
     */
    public DataInputStream openStream(final String name, final boolean record) throws IOException {
        InputStream in;
        if (record) {
            try {
                // Only record 1 is read, and a missing store is not created. No store therefore
                // gives an IOException with its name, just as a missing resource does.
                final RecordStore store = RecordStore.openRecordStore(name, false);
                in = new ByteArrayInputStream(store.getRecord(1));
                store.closeRecordStore();
            } catch (RecordStoreException ex) {
                throw new IOException(name);
            }
        } else {
            in = this.getClass().getResourceAsStream("/" + name);
        }
        if (in == null) {
            throw new IOException(name);
        }
        return new DataInputStream(in);
    }

    /**
     * Keeps the first size bytes of data as the record of the record store name.
     */
    protected void writeRecord(final String name, final byte[] data, final int size) throws IOException {
        try {
            final RecordStore store = RecordStore.openRecordStore(name, true);
            // The first save adds record 1; later saves write over it.
            if (store.getNumRecords() == 0) {
                store.addRecord(data, 0, size);
            } else {
                store.setRecord(1, data, 0, size);
            }
            store.closeRecordStore();
        } catch (RecordStoreException ex) {
            throw new IOException(name);
        }
    }

    protected void loadOptions() {
        try {
            final DataInputStream in = this.openStream(OPTIONS, true);
            this.toggleWalk = in.readByte();
            this.showPickups = in.readByte();
            // God mode is kept only in debug mode.
            this.godMode = in.readBoolean() && this.debugMode;
            in.close();
        } catch (IOException ex) {
            // No options kept yet: the first ones stand.
        }
    }

    protected void saveOptions() {
        // Exactly three bytes: two option bytes and a boolean.
        final byte[] data = new byte[3];
        final DataOutputStream out = new DataOutputStream(new ByteArrayWriter(data));
        try {
            out.writeByte(this.toggleWalk);
            out.writeByte(this.showPickups);
            out.writeBoolean(this.godMode);
            this.writeRecord(OPTIONS, data, 3);
        } catch (IOException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * One record: the room, the difficulty, the play time, the banks, the bag and what is worn,
     * the quick item, the spell, the puzzle's turns, then the hero and every entity of the room
     * through their own saveState (but the "!" over what the hero can use, made again when he is
     * near it).
     */
    protected void saveGame() throws IOException {
        final byte[] data = new byte[8192];
        final ByteArrayWriter writer = new ByteArrayWriter(data);
        final DataOutputStream out = new DataOutputStream(writer);
        final Hero hero = this.player;
        // Written as a byte and read back signed, so rooms above 127 do not come back.
        out.writeByte(this.room);
        out.writeByte(this.difficulty);
        // The play time so far; loadGame sets startTime back by it.
        out.writeLong(this.elapsedTime());
        out.write(this.bankA);
        out.write(this.bankB);
        out.write(this.bagItems);
        out.write(this.bagCounts);
        GameCanvas.writeShorts(out, this.worn, 0, 3);
        out.writeShort(this.selectedItem);
        out.writeByte(hero.specialIndex);
        out.writeByte(this.lostSpell);
        out.writeShort(hero.bonusAttack);
        out.writeShort(hero.bonusDefense);
        out.write(this.puzzlePieces, 160, 16);
        hero.saveState(out);
        final Entity[] pool = this.pools[this.room];
        // The count goes first because loadGame reads it before the entities.
        int kept = 0;
        for (int i = 0; i < POOL; i++) {
            if (this.isKept(i)) {
                kept++;
            }
        }
        out.writeByte(kept);
        for (int i = 0; i < POOL; i++) {
            if (this.isKept(i)) {
                // Whether the entity was in the list comes before its own state.
                out.writeBoolean(this.isListed(pool[i]));
                pool[i].saveState(out);
            }
        }
        this.writeRecord(SAVE, data, writer.position);
    }

    /**
     * Puts the game back as saveGame kept it; the hero's stats and each entity's layout are rebuilt.
     * False when there is no saved game.
     */
    protected boolean loadGame() {
        final DataInputStream in;
        try {
            in = this.openStream(SAVE, true);
        } catch (IOException ex) {
            return false;
        }
        try {
            final Hero hero = this.player;
            // newGame clears everything and enters room 0, running its load events, before the
            // saved values are put over it.
            this.newGame();
            final int r = in.readByte();
            this.difficulty = in.readByte();
            this.startTime = System.currentTimeMillis() - in.readLong();
            in.readFully(this.bankA);
            in.readFully(this.bankB);
            in.readFully(this.bagItems);
            in.readFully(this.bagCounts);
            GameCanvas.readShorts(in, this.worn, 0, 3);
            this.selectedItem = in.readShort();
            hero.specialIndex = in.readByte();
            // team always follows specialIndex.
            hero.team = hero.specialIndex;
            this.lostSpell = in.readByte();
            hero.bonusAttack = in.readShort();
            hero.bonusDefense = in.readShort();
            in.readFully(this.puzzlePieces, 160, 16);
            hero.loadState(in);
            // openRoom empties the pool, and the saved entities fill it from slot 0, so those once
            // taken from the top come back at the bottom.
            this.openRoom(r);
            final Entity[] pool = this.pools[r];
            for (int n = in.readByte(); n > 0; n--) {
                final Entity e = pool[this.poolUsed[r]++];
                final boolean listed = in.readBoolean();
                e.loadState(in);
                if (listed) {
                    this.addToList(e);
                }
                // Entities of state 0 or 1 take their bounds from refreshBounds, the others from
                // their frame.
                if (e.state <= 1) {
                    e.refreshBounds();
                } else {
                    this.layoutCell(e);
                }
            }
            in.close();
            // Runs after the bag, what is worn and the bonuses are back, so it takes the saved
            // bonuses off the saved attack and defence before adding the new ones.
            this.recalcStats();
            this.layoutCell(hero);
            this.finishRoom();
            this.screenMode = 5;
            return true;
        } catch (IOException ex) {
            ex.printStackTrace();
            return false;
        }
    }

    protected boolean isKept(final int i) {
        final Entity e = this.pools[this.room][i];
        // Live entities at both ends of the pool, but not state 2 of kind 58, which saveGame
        // leaves out.
        return (i < this.poolUsed[this.room] || i >= this.poolTop[this.room]) && e.state != DEAD
                && !(e.state == 2 && e.kind == 58);
    }

    protected boolean isListed(final Entity e) {
        for (int i = 0; i < this.playCounts[0]; i++) {
            if (this.playLists[0][i] == e) {
                return true;
            }
        }
        return false;
    }

    public int randomBelow(final int n) {
        // n must be above 0, or Random.nextInt throws.
        return this.random.nextInt(n);
    }

    /**
     * value + add, at most cap.
     */
    public int clampSum(final int value, final int add, final int cap) {
        return Math.min(value + add, cap);
    }

    /**
     * Sets e's parts (baseIndex, slotCount), its mirroring and its bounds from its current frame.
     */
    public void layoutCell(final Entity e) {
        if (e.animId < 0 || e.sheetSlot < 0 || e.state == DEAD) {
            return;
        }
        // The row of the entity's action within its animation. The frame is held within the row,
        // so frame 7 of a 4-frame row shows its last frame.
        final int row = this.animFirstRows[e.animId] + e.action;
        final int first = this.cellIndexes[row];
        final int frame = first + Math.max(0, Math.min(e.frame, this.cellIndexes[row + 1] - first - 1));
        e.baseIndex = this.frameParts[frame];
        e.slotCount = (byte) (this.frameParts[frame + 1] - e.baseIndex);
        e.reversed = e.facing < 0;
        final short base = this.sheetBaseIndex[e.sheetSlot];
        int left = e.posX;
        int top = e.posY;
        int right = left;
        int bottom = top;
        for (int p = e.baseIndex, i = 0; i < e.slotCount; i++, p++) {
            final int cell = base + (this.partCells[p] & 255);
            final int w = this.cellWidths[cell] & 255;
            // When mirrored, a part's offset is measured to the left of posX, and its right edge
            // lands there. Example: posX 100, offset 2 and width 10 span 102 to 112 facing right
            // and 88 to 98 facing left.
            final int x = e.reversed ? e.posX - (this.partOffsetX[p] + w) : e.posX + this.partOffsetX[p];
            final int y = e.posY + this.partOffsetY[p];
            // The first part seeds the box; with no parts the box is the point posX, posY.
            if (i == 0) {
                left = x;
                top = y;
                right = x + w;
                bottom = y + (this.cellHeights[cell] & 255);
            } else {
                left = Math.min(left, x);
                top = Math.min(top, y);
                right = Math.max(right, x + w);
                bottom = Math.max(bottom, y + (this.cellHeights[cell] & 255));
            }
        }
        GameCanvas.setRect(e.bounds, left, top, right - left, bottom - top);
    }

    /**
     * Draws e's current frame from its sheet, mirrored when it faces left.
     */
    public void drawCell(final Entity e) {
        if (!e.active || e.sheetSlot < 0 || e.state == DEAD) {
            return;
        }
        final Graphics g = this.graphics;
        final short base = this.sheetBaseIndex[e.sheetSlot];
        final Image sheet = this.sheets[e.sheetSlot];
        for (int p = e.baseIndex, i = 0; i < e.slotCount; i++, p++) {
            final int cell = base + (this.partCells[p] & 255);
            final int w = this.cellWidths[cell] & 255;
            final int x = e.reversed ? e.posX - (this.partOffsetX[p] + w) : e.posX + this.partOffsetX[p];
            // TRANS_MIRROR flips the cell in place; the mirrored x above puts it in position.
            g.drawRegion(sheet, 0, this.cellY[cell], w, this.cellHeights[cell] & 255, e.reversed ? Sprite.TRANS_MIRROR : Sprite.TRANS_NONE,
                    x, e.posY + this.partOffsetY[p], Graphics.TOP | Graphics.LEFT);
        }
    }

    /**
     * Effects that the logic asks for during a frame (a beam, a flash, a spark) are drawn over the
     * entities of that frame. Type 0 is the beam of kinds 22 and 23, which hurts once full grown.
     */
    public void drawEffect(final int x, final int y, final int dir, final int type, final int step, final Entity owner) {
        // From step 2 on, the beam sets its owner's waitTime to 1.
        if (type == 0 && step >= 2 && owner != null) {
            owner.waitTime = 1;
        }
        // Effects past the sixth of a frame are dropped; step keeps only 8 bits.
        if (this.effectCount + 4 <= this.effects.length) {
            this.effects[this.effectCount++] = x;
            this.effects[this.effectCount++] = y;
            this.effects[this.effectCount++] = dir;
            this.effects[this.effectCount++] = type << 8 | step;
        }
    }

    /**
     * Fills a rectangle of the play field; the colour's top byte is ignored.
     */
    public void fillRectAt(final int rgb, final int x, final int y, final int w, final int h) {
        this.graphics.setColor(rgb & 0xFFFFFF);
        this.graphics.fillRect(x, y, w, h);
    }

    public void drawLineAt(final int rgb, final int x1, final int y1, final int x2, final int y2) {
        this.graphics.setColor(rgb & 0xFFFFFF);
        this.graphics.drawLine(x1, y1, x2, y2);
    }

    /**
     * The flags of a pixel of the room: 0 open, 4 and 6 slopes down to the right and to the left, 8
     * solid, 16 a thin floor (its top row), 32 level floor (the pixel over a solid surface), 40 a
     * step up (a step's tile under its top row, which is solid: Hero.moveSteps lifts the hero out
     * of it and walks on its top). Above the room is open, below it solid, and the edge columns go
     * on past the sides.
     */
    public int getTileFlags(final int x, final int y) {
        final int flags = this.pixelFlags(x, y);
        // 32 marks an open pixel right over a slope or solid ground. It is not given over a thin
        // floor, nor over a step's lower rows.
        if (flags == 0) {
            final int below = this.pixelFlags(x, y + 1);
            if (below == 4 || below == 6 || below == 8) {
                return 32;
            }
        }
        return flags;
    }

    protected int pixelFlags(final int x, final int y) {
        if (y < 0) {
            return 0;
        }
        if (y >= ROWS * 8) {
            return 8;
        }
        // x is held within the field, so the edge columns go on past the sides.
        final int px = x < 0 ? 0 : (x >= COLUMNS * 8 ? COLUMNS * 8 - 1 : x);
        final int tile = this.tileAt(px >> 3, y >> 3);
        switch (tile) {
            case 4:
                // Solid where the row within the tile is at least the column: a full column at the
                // tile's left, only the bottom pixel at its right. drawRoom fills the same
                // triangle.
                return (y & 7) >= (px & 7) ? 4 : 0;
            case 6:
                // The mirror of slope 4: full at the right, only the bottom pixel at the left.
                return (y & 7) >= 7 - (px & 7) ? 6 : 0;
            case 16:
                return (y & 7) == 0 ? 16 : 0;
            case 40:
                // A step's top row is solid (8); its other rows give 40.
                return (y & 7) == 0 ? 8 : 40;
            default:
                return tile;
        }
    }

    protected int tileAt(final int column, final int row) {
        // The maps of all rooms lie one after another, 33 rows of 30 tiles each. Example: room 2,
        // row 5, column 3 is byte (2 * 33 + 5) * 30 + 3 = 2133.
        return this.roomMaps.data[(this.room * ROWS + row) * COLUMNS + column];
    }

    /**
     * True when e is blocked: dir 1 and -1 the sides (walls, or the edge of the level), -2 the
     * ceiling, 2 the ground under its feet. The ground probe also sets e's feet on the surface (a
     * slope lifts and lowers the walking hero by 5 pixels in 4 where it rises and falls by 4) and
     * marks a platform that e stands on, and e.flag.
     */
    public boolean isBlocked(final Entity e, final int dir) {
        final int x = e.posX;
        switch (dir) {
            case 1:
            case -1: {
                // At the level's edge, only a missing neighbour room blocks. (dir + 1) / 2 picks
                // byte 0, the room to the left, for -1, and byte 1, the room to the right, for 1.
                if (x + dir < 0 || x + dir >= COLUMNS * 8) {
                    return this.rooms.data[this.room * 4 + (dir + 1) / 2] < 0;
                }
                // Walls are probed 6 pixels ahead, at 10 and at 24 pixels above the feet.
                final int ahead = x + dir * 6;
                return this.getTileFlags(ahead, e.posY - 10) == 8 || this.getTileFlags(ahead, e.posY - 24) == 8;
            }
            case -2:
                return this.getTileFlags(x, e.posY - 29) == 8;
            default: {
                // Lifts e by up to 4 pixels out of the ground per probe; a rise higher than that
                // is not climbed in one probe.
                for (int n = 0; n < 4 && this.isSolid(this.getTileFlags(x, e.posY)); n++) {
                    e.posY--;
                }
                // Then drops e one pixel onto a level floor just below.
                if (this.getTileFlags(x, e.posY + 1) == 32) {
                    e.posY++;
                }
                final int y = e.posY;
                boolean ground = this.isSolid(this.getTileFlags(x, y + 1)) || this.getTileFlags(x, y + 1) == 16;
                // Platform kinds 10 to 16 in state 2 carry e when its feet are from 1 pixel over
                // to 2 under the platform's top and within its width. Every platform found is
                // marked.
                for (int i = this.playCounts[0] - 1; i >= 0; i--) {
                    final Entity platform = this.playLists[0][i];
                    if (platform.state == 2 && platform.kind >= 10 && platform.kind <= 16 && y >= platform.posY - 1 && y <= platform.posY + 2
                            && x >= platform.bounds[0] && x < platform.bounds[0] + platform.bounds[2]) {
                        platform.flag = 1;
                        e.flag = 1;
                        ground = true;
                    }
                }
                return ground;
            }
        }
    }

    protected boolean isSolid(final int flags) {
        // A thin floor (16) is not solid here: it counts as ground under the feet but never lifts
        // e out of it.
        return flags == 4 || flags == 6 || flags == 8 || flags == 40;
    }

    /**
     * A free entity of the room's pool with the given state, placed and initialised, and in the
     * list; null when the pool is full. One entity stays free for script command 9.
     */
    public Entity spawnSprite(final int state, final int kind, final int x, final int y, final int dir) {
        final int r = this.room;
        // One slot between the two ends always stays free: with poolTop at 64, at most 63 entities
        // are spawned from the bottom.
        if (this.poolUsed[r] >= this.poolTop[r] - 1) {
            return null;
        }
        final Entity e = this.pools[r][this.poolUsed[r]++];
        e.state = (byte) state;
        e.spawnAt(kind, x, y, dir);
        this.addToList(e);
        return e;
    }

    /**
     * Spawns effect id: 0 to 9 are state 5, 10 to 39 state 15, 40 to 59 state 16, 60 to 79 state
     * 17, 80 to 100 the spells of states 9 to 13 (five ids each), 110 to 116 state 14; the action is
     * the id less the first id of its state. owner is the entity it belongs to. Null when the pool is
     * full.
     */
    public Entity spawnOrReuse(final int id, final int x, final int y, final int dir, final Entity owner) {
        final int state;
        final int action;
        if (id < 10) {
            state = 5;
            action = id;
        } else if (id < 40) {
            state = 15;
            action = id - 10;
        } else if (id < 60) {
            state = 16;
            action = id - 40;
        } else if (id < 80) {
            state = 17;
            action = id - 60;
        } else if (id < 110) {
            // Five ids for each spell state. Example: id 87 gives state 10, action 2.
            state = 9 + (id - 80) / 5;
            action = (id - 80) % 5;
        } else {
            state = 14;
            action = id - 110;
        }
        // The new entity's kind is the id itself.
        final Entity e = this.spawnSprite(state, id, x, y, dir);
        if (e != null) {
            e.target = owner;
            e.setAnimation((byte) action, (byte) 0, (byte) 0);
        }
        return e;
    }

    /**
     * Takes e out of play for good. It stays harmless for the rest of the frame and its pool takes
     * it back after the frame, so a second call does nothing.
     */
    public void unlinkFromSide(final Entity e) {
        // The hero is never unlinked, and an entity already DEAD is not unlinked twice.
        if (e == null || e == this.player || e.state == DEAD) {
            return;
        }
        e.state = DEAD;
        e.active = false;
        // Neither the hero nor the HUD keeps a reference to a dead entity. Bits 64 and 16 redraw
        // the HUD's item panel and enemy panel.
        if (this.player.targetItem == e) {
            this.player.targetItem = null;
            this.dirtyFlags |= 64;
        }
        if (this.player.targetActor == e) {
            this.player.targetActor = null;
        }
        if (this.target == e) {
            this.target = null;
            this.dirtyFlags |= 16;
        }
    }

    /**
     * Takes e out of the list but keeps it in the room's pool, so that addToList can bring it
     * back.
     */
    public void unlist(final Entity e) {
        final Entity[] list = this.playLists[0];
        final int size = this.playCounts[0];
        for (int i = 0; i < size; i++) {
            if (list[i] == e) {
                // The entities after it move up one place, keeping their order.
                System.arraycopy(list, i + 1, list, i, size - i - 1);
                list[size - 1] = null;
                this.playCounts[0] = (byte) (size - 1);
                return;
            }
        }
    }

    /**
     * Puts e at the end of the list, unless it is there already.
     */
    public void addToList(final Entity e) {
        final int size = this.playCounts[0];
        for (int i = 0; i < size; i++) {
            if (this.playLists[0][i] == e) {
                return;
            }
        }
        // The list holds at most POOL entities.
        if (e != this.player && size < POOL) {
            this.playLists[0][size] = e;
            this.playCounts[0] = (byte) (size + 1);
        }
    }

    /**
     * Takes e out of sight (script command 4) and marks it (collides), so that a toggling prop
     * (kinds 17 to 21) comes back at the end of its next cycle.
     */
    public void markInactive(final Entity e) {
        e.hidden = true;
        e.active = false;
        e.collides = true;
    }

    /**
     * Brings e back into sight, unmarked.
     */
    public void restoreActive(final Entity e) {
        e.hidden = false;
        e.active = true;
        e.collides = false;
    }

    /**
     * Spell 5: every enemy shot in the room is gone.
     */
    public void clearEnemyShots() {
        for (int i = this.playCounts[0] - 1; i >= 0; i--) {
            final Entity e = this.playLists[0][i];
            if (e.state == 16 || e.state == 17) {
                this.unlinkFromSide(e);
            }
        }
    }

    /**
     * Takes the entities unlinked during the frame out of the list and back into the pool, and
     * lists the clones that script command 9 made.
     */
    protected void purge() {
        final int r = this.room;
        final Entity[] pool = this.pools[r];
        // Clones taken from the top during the frame lie between the new poolTop and cloneMark,
        // which is the poolTop from before.
        for (int i = this.poolTop[r]; i < this.cloneMark; i++) {
            this.addToList(pool[i]);
            this.layoutCell(pool[i]);
        }
        final Entity[] list = this.playLists[0];
        final int size = this.playCounts[0];
        int kept = 0;
        // Drops the DEAD from the list and keeps the rest in order.
        for (int i = 0; i < size; i++) {
            if (list[i].state != DEAD) {
                list[kept++] = list[i];
            }
        }
        for (int i = kept; i < size; i++) {
            list[i] = null;
        }
        this.playCounts[0] = (byte) kept;
        int used = this.poolUsed[r];
        // A DEAD entity at the bottom changes places with the last used one, and the same slot is
        // tried again, so the live ones do not keep their order. Example: with 5 used and slot 1
        // dead, slots 1 and 4 swap and 4 remain used.
        for (int i = 0; i < used;) {
            if (pool[i].state == DEAD) {
                final Entity e = pool[i];
                pool[i] = pool[--used];
                pool[used] = e;
            } else {
                i++;
            }
        }
        this.poolUsed[r] = (byte) used;
        // The top end gives back only the DEAD at its lowest slot, one after another; a dead
        // entity above a live one waits.
        while (this.poolTop[r] < POOL && pool[this.poolTop[r]].state == DEAD) {
            this.poolTop[r]++;
        }
        // The next clone is taken from just under the present top.
        this.cloneMark = this.poolTop[r];
    }

    /**
     * Enters room r: its pool is emptied and filled again from its records, each record read by
     * spawnAt and then loadByKind, and dropped when that returns false.
     */
    public void enterRoom(final int r) {
        this.openRoom(r);
        final byte[] data = this.records.data;
        // 16 bytes a record: room, state, kind, x and y as two bytes each (high first), dir, then
        // 8 bytes for loadByKind. Every record of the level is looked at.
        for (int at = 0; at < data.length; at += 16) {
            if (data[at] != r) {
                continue;
            }
            final Entity e = this.pools[r][this.poolUsed[r]++];
            e.state = data[at + 1];
            // The high byte keeps its sign: 0x01 0x2C is 300, and 0xFF 0xF6 is -10.
            e.spawnAt(data[at + 2], (data[at + 3] << 8) | (data[at + 4] & 255), (data[at + 5] << 8) | (data[at + 6] & 255), data[at + 7]);
            if (e.loadByKind(data, at + 8)) {
                this.addToList(e);
            } else {
                // A refused record is marked DEAD, and the purge in finishRoom gives its slot
                // back.
                e.state = DEAD;
            }
        }
        this.finishRoom();
    }

    /**
     * Room r with its pool and list emptied.
     */
    protected void openRoom(final int r) {
        this.room = r;
        // Each room's row of rooms holds the room to the left, the room to the right (negative
        // when none) and its level, at bytes 0, 1 and 2.
        this.roomLevels[r] = this.rooms.data[r * 4 + 2];
        final Entity[] list = this.playLists[0];
        for (int i = 0; i < POOL; i++) {
            list[i] = null;
        }
        this.playCounts[0] = 0;
        this.poolUsed[r] = 0;
        // The whole pool is free again, so whatever the room held on an earlier visit is gone.
        this.poolTop[r] = POOL;
        this.cloneMark = POOL;
        // A running script and the waiting events are dropped with the room, and no reference to
        // the old room's entities remains.
        this.script = null;
        this.scriptRunning = 0;
        this.waitMode = 0;
        this.eventCount = 0;
        this.movers[0] = this.movers[1] = this.movers[2] = this.movers[3] = null;
        this.player.targetItem = null;
        this.player.targetActor = null;
        this.target = null;
    }

    /**
     * The room is ready: its beams, its tiles drawn, its load events run.
     */
    protected void finishRoom() {
        // purge comes first to give back the slots of dropped records. The beams need the loaded
        // puzzle, and runScript runs the events the load queued.
        this.purge();
        this.refreshBeams();
        this.drawRoom();
        this.redrawAll = 1;
        this.runScript();
    }

    /**
     * Past a side edge the hero enters the neighbouring room; where there is none the edge holds.
     */
    protected void checkEdge() {
        final Hero hero = this.player;
        if (hero.posX >= 0 && hero.posX < COLUMNS * 8) {
            return;
        }
        final int side = hero.posX < 0 ? 0 : 1;
        final int next = this.rooms.data[this.room * 4 + side];
        if (next < 0) {
            // Held at the edge, at x 0 or 239.
            hero.posX = (short) (side == 0 ? 0 : COLUMNS * 8 - 1);
            return;
        }
        // Goes over the edge by as much as before, on the other side: x -3 becomes 237.
        hero.posX += side == 0 ? COLUMNS * 8 : -COLUMNS * 8;
        this.enterRoom(next);
        // enterRoom lays out the room's entities, not the hero.
        this.layoutCell(hero);
    }

    /**
     * Draws the room's tiles once, into the image that each frame starts from.
     */
    protected void drawRoom() {
        if (this.roomImage == null) {
            // One image, made once and redrawn for each room.
            this.roomImage = Image.createImage(COLUMNS * 8, ROWS * 8);
        }
        final Graphics g = this.roomImage.getGraphics();
        g.setColor(0x102040);
        g.fillRect(0, 0, COLUMNS * 8, ROWS * 8);
        for (int row = 0; row < ROWS; row++) {
            for (int column = 0; column < COLUMNS; column++) {
                final int x = column * 8;
                final int y = row * 8;
                g.setColor(0x6A5A48);
                switch (this.tileAt(column, row)) {
                    case 4:
                        g.fillTriangle(x, y, x, y + 8, x + 8, y + 8);
                        break;
                    case 6:
                        g.fillTriangle(x + 8, y, x + 8, y + 8, x, y + 8);
                        break;
                    case 16:
                        g.setColor(0xB09060);
                        g.fillRect(x, y, 8, 2);
                        break;
                    case 8:
                    case 40:
                        g.fillRect(x, y, 8, 8);
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * The play field: the room, the entities with the hero before the effects, and the effects
     * that the logic asked for.
     */
    protected void drawPlay() {
        final Graphics g = this.graphics;
        g.setClip(0, 0, COLUMNS * 8, ROWS * 8);
        g.drawImage(this.roomImage, 0, 0, Graphics.TOP | Graphics.LEFT);
        // Pass 0 draws the other entities and then the hero; pass 1 draws the effects (states 5
        // and 9 to 17), so effects come out on top.
        for (int pass = 0; pass < 2; pass++) {
            for (int i = 0; i < this.playCounts[0]; i++) {
                final Entity e = this.playLists[0][i];
                final boolean effect = e.state == 5 || e.state >= 9 && e.state <= 17;
                if (effect == (pass == 1)) {
                    e.draw();
                }
            }
            if (pass == 0 && this.player.collides) {
                this.player.draw();
            }
        }
        final Entity focus = this.focusTarget[0];
        if (this.focusRequest[0] == 1 && focus != null && focus.state != DEAD) {
            // The view's focus: a frame round what it looks at while the hero is out of it.
            g.setColor(0xF0D060);
            // drawRect covers w + 1 pixels, so the frame lies 3 pixels out on every side.
            g.drawRect(focus.bounds[0] - 3, focus.bounds[1] - 3, focus.bounds[2] + 5, focus.bounds[3] + 5);
        }
        for (int i = 0; i < this.effectCount; i += 4) {
            final int x = this.effects[i];
            final int y = this.effects[i + 1];
            final int dir = this.effects[i + 2];
            final int step = this.effects[i + 3] & 255;
            switch (this.effects[i + 3] >> 8) {
                case 0:
                    // The beam runs from the eye away from where the enemy faces.
                    g.setColor(step < 2 ? 0xFFC0C0 : 0xFF2020);
                    // The band grows from the middle: step 0 is one pixel at y + 4, and step 2 is
                    // five pixels from y + 2.
                    g.fillRect(dir > 0 ? 0 : x, y + 4 - step, dir > 0 ? x : COLUMNS * 8 - x, step * 2 + 1);
                    break;
                case 1:
                    g.setColor(0xC0E0FF);
                    // The ring's radius grows by 5 pixels each step.
                    g.drawArc(x - step * 5, y - step * 5, step * 10, step * 10, 0, 360);
                    break;
                default:
                    g.setColor(0xFFFF80);
                    g.drawLine(x - 3, y, x + 3, y);
                    g.drawLine(x, y - 3, x, y + 3);
                    break;
            }
        }
        g.setClip(0, 0, 240, 320);
    }

    /**
     * The HUD under the play field, drawn again when dirtyFlags marks a change; a gauge that
     * blinkTimer1 (mp), 2 (ammo) or 3 (hp) marks flashes while it counts down.
     */
    protected void drawHud() {
        // A blinking gauge marks the HUD each frame, so the HUD is drawn every frame until the
        // timer runs out. Bits: 1 mp, 4 ammo, 8 hp, 16 enemy, 64 item; any bit redraws the whole
        // HUD.
        if (this.blinkTimer1 > 0) {
            this.blinkTimer1--;
            this.dirtyFlags |= 1;
        }
        if (this.blinkTimer2 > 0) {
            this.blinkTimer2--;
            this.dirtyFlags |= 4;
        }
        if (this.blinkTimer3 > 0) {
            this.blinkTimer3--;
            this.dirtyFlags |= 8;
        }
        if (this.dirtyFlags == 0) {
            return;
        }
        this.dirtyFlags = 0;
        final Graphics g = this.graphics;
        final Hero hero = this.player;
        g.setFont(this.font);
        g.setColor(0x181818);
        g.fillRect(0, ROWS * 8, 240, 320 - ROWS * 8);
        this.drawGauge("HP", 4, 268, hero.hp, hero.maxHp2, this.blinkTimer3 > 0 ? 0xFFFFFF : 0xD03030);
        this.drawGauge("MP", 4, 280, hero.mp, hero.maxMp, this.blinkTimer1 > 0 ? 0xFFFFFF : 0x3060D0);
        // When powered up, chargeTimer is scaled so that 127 fills the gauge's 26: 64 gives 13.
        // Otherwise it is drawn as it is, and drawGauge holds it at 26.
        final int charge = hero.poweredUp == 1 ? hero.chargeTimer * 26 / 127 : hero.chargeTimer;
        this.drawGauge("SP", 4, 292, charge, 26, hero.poweredUp == 1 ? 0xF0C020 : 0x808080);
        g.setColor(this.blinkTimer2 > 0 ? 0xFF4040 : 0xE0E0E0);
        g.drawString("Lv" + hero.level + "  \u00d7" + hero.ammo, 4, 304, Graphics.TOP | Graphics.LEFT);
        final Entity e = this.target;
        if (hero.targetItem != null) {
            // The icon is the cell of the item's first part on sheet 7; the name is that of
            // shownItem.
            this.drawIcon(this.targetPanel, this.sheetBaseIndex[7] + (this.partCells[hero.targetItem.baseIndex] & 255));
            g.setColor(0xE0E0E0);
            g.drawString(text(this.itemNames, this.itemStat(this.shownItem, 4)) + " (8)", 140, 266, Graphics.TOP | Graphics.LEFT);
        } else if (e != null) {
            // An enemy's icon is the first cell of its sheet.
            this.drawIcon(this.sheets[e.sheetSlot], this.sheetBaseIndex[e.sheetSlot]);
            g.setColor(0xE0E0E0);
            g.drawString(text(this.enemyNames, this.enemyStat(e.kind, 2)), 140, 266, Graphics.TOP | Graphics.LEFT);
            this.drawGauge("", 120, 284, e.hp, e.maxHp, 0xD08030);
        }
    }

    /**
     * At most 12 by 12 pixels of a cell of sheet, in the HUD's panel.
     */
    protected void drawIcon(final Image sheet, final int cell) {
        this.graphics.drawRegion(sheet, 0, this.cellY[cell], Math.min(12, this.cellWidths[cell] & 255), Math.min(12, this.cellHeights[cell] & 255),
                Sprite.TRANS_NONE, 124, 268, Graphics.TOP | Graphics.LEFT);
    }

    protected void drawGauge(final String label, final int x, final int y, final int value, final int max, final int colour) {
        final Graphics g = this.graphics;
        g.setColor(0xE0E0E0);
        g.drawString(label, x, y - 2, Graphics.TOP | Graphics.LEFT);
        g.setColor(0x404040);
        g.fillRect(x + 18, y, 80, 7);
        g.setColor(colour);
        // The value is held to 0..max and scaled to 80 pixels: 30 hp of 120 fills 20. A max of 0
        // leaves the bar empty.
        g.fillRect(x + 18, y, max > 0 ? Math.max(0, Math.min(value, max)) * 80 / max : 0, 7);
    }

    /**
     * focusRequest[0] 1 hands the view's focus to focusTarget[0], 0 back to the hero; while the
     * focus is away nothing hurts the hero (focusAway).
     */
    public void applyFocus() {
        this.focusAway = this.focusRequest[0];
        this.redrawAll = 1;
    }

    /**
     * Column col of the enemy table for kind (see the comment in ds2.res.txt).
     */
    public byte enemyStat(final int kind, final int col) {
        final int row = this.enemyRow[kind & 255];
        // Byte 0 of a row is its kind, so column col is byte 1 + col; a kind without a row gives
        // 0.
        return row < 0 ? 0 : this.enemies.data[row * this.enemies.stride + 1 + col];
    }

    /**
     * The hero's derived stats from his level, what he wears and his status: attackPower and
     * defense hold his own values plus bonusAttack and bonusDefense, and status 3 halves his
     * defence while it lasts. baseStats[id] is set for each item id in the bag.
     */
    public void recalcStats() {
        final Hero hero = this.player;
        hero.maxHp2 = hero.calcMaxHp(hero.level);
        hero.maxMp = hero.calcMaxMp(hero.level);
        // Taking off the bonuses of the last call gives the hero's own values, so calling again
        // with nothing changed gives the same stats.
        final int attack = hero.attackPower - hero.bonusAttack;
        final int defense = hero.defense - hero.bonusDefense;
        int bonusAttack = 0;
        int bonusDefense = 0;
        hero.critRate = 5;
        hero.luck = hero.level;
        this.dropBonus = this.poisonGuard = this.hpRegen = this.counterRate = this.expBonus = this.mpRegen = 0;
        this.guardRate = this.critBonus = this.elementBonus = this.slowHpRegen = this.contactHeal = 0;
        this.stunGuard = this.weakenGuard = this.confuseGuard = this.sealGuard = this.silenceGuard = 0;
        this.poisonResist = this.stunCut = this.weakenCut = this.confuseCut = this.sealCut = this.silenceCut = 0;
        GameCanvas.clearBytes(this.baseStats, this.baseStats.length);
        for (int i = 0; i < BAG; i++) {
            if (this.bagCounts[i] > 0) {
                this.baseStats[this.bagItems[i] & 255] = 1;
            }
        }
        for (int w = 0; w < 3; w++) {
            final int item = this.worn[w];
            // -1 when nothing is worn there.
            if (item < 0) {
                continue;
            }
            bonusAttack += this.itemStat(item, 2);
            bonusDefense += this.itemStat(item, 5);
            final int amount = this.itemStat(item, 7);
            switch (this.itemStat(item, 6)) {
                case 1:
                    hero.critRate += amount;
                    break;
                case 2:
                    this.dropBonus += amount;
                    break;
                case 3:
                    this.poisonGuard += amount;
                    break;
                case 4:
                    this.hpRegen += amount;
                    break;
                case 5:
                    this.counterRate += amount;
                    break;
                case 6:
                    this.expBonus += amount;
                    break;
                case 7:
                    this.mpRegen += amount;
                    break;
                case 8:
                    this.guardRate += amount;
                    break;
                case 9:
                    this.critBonus += amount;
                    this.elementBonus += amount;
                    break;
                case 10:
                    this.slowHpRegen += amount;
                    this.contactHeal += amount;
                    break;
                case 11:
                    // Sets every guard to 1 instead of adding.
                    this.poisonGuard = this.stunGuard = this.weakenGuard = this.confuseGuard = this.sealGuard = this.silenceGuard = 1;
                    break;
                case 12:
                    this.poisonResist += amount;
                    this.stunCut += amount;
                    this.weakenCut += amount;
                    this.confuseCut += amount;
                    this.sealCut += amount;
                    this.silenceCut += amount;
                    break;
                default:
                    break;
            }
        }
        if (hero.state2 == 3) {
            // The halving is kept in bonusDefense, so the next call takes it off again. Example:
            // own defence 20 with a worn bonus of 6 gives a total of 26; bonusDefense becomes 6 -
            // 13 = -7 and defence 13, and the next call finds 13 - (-7) = 20 again.
            bonusDefense -= (defense + bonusDefense) / 2;
        }
        hero.attackPower = (short) (attack + bonusAttack);
        hero.bonusAttack = (short) bonusAttack;
        hero.defense = (short) (defense + bonusDefense);
        hero.bonusDefense = (short) bonusDefense;
        hero.skillPower = (short) (hero.attackPower + hero.level * 2);
        // The new maxima may be lower, for example after something is taken off.
        if (hero.hp > hero.maxHp2) {
            hero.hp = hero.maxHp2;
        }
        if (hero.mp > hero.maxMp) {
            hero.mp = hero.maxMp;
        }
        // 9 is the mp (1) and hp (8) gauges.
        this.dirtyFlags |= 9;
    }

    /**
     * Brings the hero's stats up to date before an enemy's attack reads them.
     */
    public void updatePlayerStats() {
        this.recalcStats();
    }

    /**
     * The HUD shows the enemy just struck and its hp.
     */
    public void setTargetInfo(final Entity e) {
        this.target = e;
        this.dirtyFlags |= 16;
    }

    /**
     * Status 6 takes the hero's spell: only the first, the shield, is left until it ends.
     */
    public void takeSpell() {
        final Hero hero = this.player;
        // Only the first status 6 keeps the spell, so a second one does not keep the 0 that the
        // first left.
        if (this.lostSpell < 0) {
            this.lostSpell = hero.specialIndex;
        }
        hero.specialIndex = 0;
        hero.team = 0;
    }

    /**
     * Status 6 is over: the spell it took comes back.
     */
    public void returnSpell() {
        if (this.lostSpell >= 0) {
            this.player.specialIndex = (byte) this.lostSpell;
            this.player.team = (byte) this.lostSpell;
            this.lostSpell = -1;
        }
    }

    /**
     * Column col of the item table for item kind (see the comment in ds2.res.txt).
     */
    public byte itemStat(final int kind, final int col) {
        // The columns used here: 0 the type (1 hp, 2 mp, 3 worn, 5 ammo, 6 kept), 2 its value or
        // attack, 3 where it is worn, 4 its name, 5 defence, 6 and 7 a bonus and its amount.
        final int row = this.itemRow[kind & 255];
        return row < 0 ? 0 : this.items.data[row * this.items.stride + 1 + col];
    }

    /**
     * Bank B: the floor items already taken (ops as GameCanvas.bitOp).
     */
    public boolean checkBankB(final int op, final int bit) {
        return GameCanvas.bitOp(this.bankB, op, bit & 255);
    }

    /**
     * The bag slot that holds item, or -1.
     */
    protected int bagSlot(final int item) {
        for (int i = 0; i < BAG; i++) {
            // Items are compared by their low 8 bits.
            if (this.bagCounts[i] > 0 && (this.bagItems[i] & 255) == (item & 255)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Puts one item in the bag: its new count, or SLOT_INVALID (-1) for an item that does not
     * exist and SLOT_FAIL (-3) when the bag has no room for it.
     */
    public int increaseSlot(final int item) {
        if (this.itemRow[item & 255] < 0) {
            return -1;
        }
        int slot = this.bagSlot(item);
        if (slot < 0) {
            // Takes the first slot with a count of 0, whatever item it held before.
            for (int i = 0; i < BAG && slot < 0; i++) {
                if (this.bagCounts[i] == 0) {
                    slot = i;
                }
            }
            if (slot < 0) {
                return -3;
            }
            this.bagItems[slot] = (byte) item;
        } else if (this.bagCounts[slot] >= 99) {
            return -3;
        }
        this.bagCounts[slot]++;
        // baseStats marks the items the bag holds.
        this.recalcStats();
        return this.bagCounts[slot];
    }

    /**
     * The item that did not fit: the bag opens on it.
     */
    public void bumpSlot(final int item) {
        this.cursorRow = item;
    }

    /**
     * Takes amount of item out of the bag.
     */
    public void clearSlot(final int item, final int amount) {
        final int slot = this.bagSlot(item);
        if (slot >= 0) {
            // Never goes below 0; at 0 the item is also taken off wherever it is worn.
            this.bagCounts[slot] = (byte) Math.max(0, this.bagCounts[slot] - amount);
            for (int w = 0; w < 3; w++) {
                if (this.bagCounts[slot] == 0 && this.worn[w] == (item & 255)) {
                    this.worn[w] = -1;
                }
            }
            this.recalcStats();
        }
    }

    /**
     * Uses amount of item: a potion or an ether restores hp or mp, ammo adds shots, the phoenix
     * feather is used up as the hero falls (he gets his hp back). The count left, or -1 when the
     * bag has none; what is worn or kept is not used up.
     */
    public int applyEffect(final int item, final int amount) {
        final int slot = this.bagSlot(item);
        if (slot < 0) {
            return -1;
        }
        final Hero hero = this.player;
        // Column 2 is read unsigned and multiplied by amount.
        final int value = this.itemStat(item, 2) & 255;
        switch (this.itemStat(item, 0)) {
            case 1:
                hero.addHp((short) (value * amount));
                break;
            case 2:
                hero.mp = (short) this.clampSum(hero.mp, value * amount, hero.maxMp);
                break;
            case 5:
                hero.ammo = (short) this.clampSum(hero.ammo, value * amount, 99);
                break;
            // Type 6 is used up here with no effect.
            case 6:
                break;
            default:
                // Other types, worn ones among them, stay in the bag.
                return this.bagCounts[slot];
        }
        this.clearSlot(item, amount);
        // 13 redraws the mp, ammo and hp gauges.
        this.dirtyFlags |= 13;
        return this.bagCounts[slot];
    }

    /**
     * A picked up item: one from the floor stays gone (bank B), and it leaves the room.
     */
    public void handleTrigger(final Entity e, final int item, final int slot) {
        // arg is the item's bit in bank B; a negative arg has no bit.
        if (e.arg >= 0) {
            this.checkBankB(0, e.arg);
        }
        this.unlinkFromSide(e);
    }

    /**
     * A window over play: 4 what was found (variant 8 opens the bag on it instead), 5 message id,
     * 16 that the bag has no room for item id. It closes by itself, or with a key after setMode(8).
     */
    public void openScreen(final int screen, final int id, final int variant, final boolean b) {
        if (screen == 4 && variant == 8) {
            this.menuPage = 0;
            this.scrollOffset = 0;
            this.nextMode = 6;
            return;
        }
        this.popup = screen;
        this.popupId = id;
        // A popup lasts 30 frames, unless setMode(8) makes it wait for a key.
        this.popupTime = 30;
    }

    /**
     * Mode 8: play, and the script that opened the window, wait for a key that closes it.
     */
    public void setMode(final int mode) {
        this.screenMode = mode;
        this.waitMode = 2;
    }

    /**
     * An item drawn at random for a reward.
     */
    public short randomReward() {
        // rewards must not be empty.
        return this.rewards[this.randomBelow(this.rewards.length)];
    }

    protected void drawPopup() {
        final Graphics g = this.graphics;
        String line = "";
        String note = "";
        switch (this.popup) {
            case 4:
                // Column 4 of an item is its entry in itemNames and in itemNotes.
                line = "\u83b7\u5f97 " + text(this.itemNames, this.itemStat(this.popupId, 4));
                note = text(this.itemNotes, this.itemStat(this.popupId, 4));
                break;
            case 16:
                line = text(this.itemNames, this.itemStat(this.popupId, 4));
                // Message 21 goes under the item that did not fit.
                note = this.message(21);
                break;
            default:
                line = this.message(this.popupId);
                break;
        }
        g.setColor(0x000000);
        g.fillRect(20, 30, 200, 40);
        g.setColor(0xE0E0E0);
        g.drawRect(20, 30, 199, 39);
        g.drawString(line, 120, 34, Graphics.TOP | Graphics.HCENTER);
        g.drawString(note, 120, 50, Graphics.TOP | Graphics.HCENTER);
        if (this.screenMode == 8) {
            // In mode 8 the popup stays until a key is pressed, then play and the script go on;
            // otherwise it counts down.
            if (this.game.takeIdleKey() != 0) {
                this.popupTime = 0;
                this.screenMode = 5;
                this.waitMode = 0;
            }
        } else {
            this.popupTime--;
        }
    }

    /**
     * The message with the given id.
     */
    protected String message(final int id) {
        // Entries are "ID text", and the first one with the id wins: "12 Hello" gives "Hello" for
        // 12. An entry without a space throws.
        for (int i = 0; i < this.messages.count; i++) {
            final String m = text(this.messages, i);
            final int space = m.indexOf(' ');
            if (Integer.parseInt(m.substring(0, space)) == id) {
                return m.substring(space + 1);
            }
        }
        return "";
    }

    /**
     * The in-game menu, page menuPage: 0 the bag and the spell. Up and down choose an item,
     * fire uses it or puts it on or off, '*' makes it the quick item (but the phoenix feather, kept
     * for the hero's fall), left and right choose the spell; the soft key of the page closes the
     * menu, the other one turns the page.
     */
    protected void menuFrame() {
        final int key = this.game.takeIdleKey();
        final int rows = this.bagRows();
        // When set, cursorRow holds an item id (from bumpSlot). The cursor moves to that item's
        // bag row once, and cursorRow is cleared.
        if (this.cursorRow >= 0) {
            for (int r = 0; r < rows; r++) {
                if ((this.bagItems[this.bagRow(r)] & 255) == this.cursorRow) {
                    this.menuCursor = r;
                }
            }
            this.cursorRow = -1;
        }
        if (this.menuPage == 5) {
            this.listKey(key, TITLE_ROWS.length);
        } else if (key == -6 || key == -7) {
            if (this.menuPage == 4) {
                this.menuPage = this.optionsFrom;
                this.menuCursor = 0;
            } else if ((key == -6) == (this.menuPage == 0)) {
                this.resume();
                return;
            } else {
                this.menuPage = key == -6 ? 0 : 3;
                this.menuCursor = 0;
            }
        } else if (this.menuPage == 0) {
            this.bagKey(key, rows);
        } else {
            this.listKey(key, this.menuPage == 3 ? MENU_ROWS.length : OPTION_ROWS.length);
        }
        // pick may have started play through newGame or loadGame, and then no menu is drawn.
        if (this.screenMode == 0 || this.screenMode == 6) {
            this.drawMenu();
        }
    }

    protected void resume() {
        this.screenMode = 5;
        this.redrawAll = 1;
    }

    /**
     * Up and down choose a row of the start screen, page 3 or the options; fire picks it, left and
     * right change its value.
     */
    protected void listKey(final int key, final int rows) {
        switch (key) {
            case -1:
            case Canvas.KEY_NUM2:
                // Wraps around; adding rows - 1 keeps the value from going negative.
                this.menuCursor = (this.menuCursor + rows - 1) % rows;
                return;
            case -2:
            case Canvas.KEY_NUM8:
                this.menuCursor = (this.menuCursor + 1) % rows;
                return;
            case -3:
            case Canvas.KEY_NUM4:
            case -4:
            case Canvas.KEY_NUM6:
            case -5:
            case Canvas.KEY_NUM5:
                // A row is named by its page and its place: page 5, row 1 is 51. Left gives step
                // -1; right and fire give +1.
                this.pick(this.menuPage * 10 + this.menuCursor, key == -3 || key == Canvas.KEY_NUM4 ? -1 : 1, key == -5 || key == Canvas.KEY_NUM5);
                return;
            default:
                return;
        }
    }

    protected void pick(final int row, final int step, final boolean fire) {
        switch (row) {
            case 50:
                if (fire) {
                    this.newGame();
                }
                break;
            case 51:
                // Adding 4 keeps the value in 0..3 when stepping left from 0.
                this.difficulty = (this.difficulty + step + 4) % 4;
                break;
            case 52:
                if (fire && !this.loadGame()) {
                    this.note = "\u6ca1\u6709\u5b58\u6863";
                }
                break;
            case 53:
            // 53 from the start screen and 32 from page 3 both open the options; optionsFrom
            // remembers which page to go back to.
            case 32:
                if (fire) {
                    this.optionsFrom = this.menuPage;
                    this.menuPage = 4;
                    this.menuCursor = 0;
                }
                break;
            case 54:
                if (fire) {
                    this.canContinue = false;
                }
                break;
            case 30:
                if (fire) {
                    this.resume();
                }
                break;
            case 31:
                if (fire) {
                    try {
                        this.saveGame();
                        this.note = "\u5df2\u5b58\u6863";
                    } catch (IOException ex) {
                        ex.printStackTrace();
                    }
                }
                break;
            case 33:
                if (fire) {
                    this.game.resetGame();
                }
                break;
            case 40:
                // Left, right and fire all toggle it, and the options are stored at once.
                this.toggleWalk = 1 - this.toggleWalk;
                this.saveOptions();
                break;
            case 41:
                this.showPickups = 1 - this.showPickups;
                this.saveOptions();
                break;
            case 42:
                if (this.debugMode) {
                    this.godMode = !this.godMode;
                    this.saveOptions();
                }
                break;
            case 43:
                if (fire) {
                    this.menuPage = this.optionsFrom;
                    this.menuCursor = 0;
                }
                break;
            default:
                break;
        }
    }

    protected void bagKey(final int key, final int rows) {
        final Hero hero = this.player;
        switch (key) {
            case -1:
            case Canvas.KEY_NUM2:
                // Clamped here, not wrapped as in listKey.
                this.menuCursor = Math.max(0, this.menuCursor - 1);
                break;
            case -2:
            case Canvas.KEY_NUM8:
                this.menuCursor = Math.min(rows - 1, this.menuCursor + 1);
                break;
            case -3:
            case Canvas.KEY_NUM4:
            case -4:
            case Canvas.KEY_NUM6:
                if (hero.state2 != 6) {
                    // There are seven spells, so adding 6 steps one back. While state2 is 6 the
                    // spell cannot be changed.
                    hero.specialIndex = (byte) ((hero.specialIndex + (key == -3 || key == Canvas.KEY_NUM4 ? 6 : 1)) % 7);
                    hero.team = hero.specialIndex;
                }
                break;
            case -5:
            case Canvas.KEY_NUM5:
                if (this.menuCursor < rows) {
                    final int item = this.bagItems[this.bagRow(this.menuCursor)] & 255;
                    if (this.itemStat(item, 0) == 3) {
                        final int w = this.itemStat(item, 3);
                        // One item per place: choosing an item that is already worn takes it off.
                        this.worn[w] = (short) (this.worn[w] == item ? -1 : item);
                        this.recalcStats();
                    } else if (this.itemStat(item, 0) != 6) {
                        this.applyEffect(item, 1);
                    }
                }
                break;
            case Canvas.KEY_STAR:
                if (this.menuCursor < rows && this.itemStat(this.bagItems[this.bagRow(this.menuCursor)], 0) != 6) {
                    this.selectedItem = this.bagItems[this.bagRow(this.menuCursor)] & 255;
                }
                break;
            default:
                break;
        }
        // With an empty bag the cursor stays at 0.
        this.menuCursor = Math.max(0, Math.min(this.menuCursor, this.bagRows() - 1));
    }

    /**
     * How many slots of the bag hold something, and the slot of the r-th of them.
     */
    protected int bagRows() {
        int rows = 0;
        for (int i = 0; i < BAG; i++) {
            if (this.bagCounts[i] > 0) {
                rows++;
            }
        }
        return rows;
    }

    protected int bagRow(final int r) {
        // The slot of the r-th slot in use, or -1 when fewer slots are in use.
        for (int i = 0, filled = 0; i < BAG; i++) {
            if (this.bagCounts[i] > 0 && filled++ == r) {
                return i;
            }
        }
        return -1;
    }

    protected void drawMenu() {
        final Graphics g = this.graphics;
        final Hero hero = this.player;
        g.setColor(0x101828);
        g.fillRect(10, 10, 220, 244);
        g.setColor(0xE0E0E0);
        g.drawRect(10, 10, 219, 243);
        if (this.menuPage == 0) {
            g.drawString("\u9053\u5177", 120, 14, Graphics.TOP | Graphics.HCENTER);
            for (int r = 0; r < this.bagRows(); r++) {
                final int slot = this.bagRow(r);
                final int item = this.bagItems[slot] & 255;
                // Rows are 14 pixels apart, starting at y 34.
                final int y = 34 + r * 14;
                if (r == this.menuCursor) {
                    g.setColor(0x405080);
                    g.fillRect(14, y - 1, 212, 14);
                }
                final boolean isWorn = this.worn[0] == item || this.worn[1] == item || this.worn[2] == item;
                g.setColor(0xE0E0E0);
                g.drawString((isWorn ? "E " : "  ") + text(this.itemNames, this.itemStat(item, 4)), 18, y, Graphics.TOP | Graphics.LEFT);
                g.drawString("\u00d7" + this.bagCounts[slot] + (item == this.selectedItem ? " *" : ""), 222, y, Graphics.TOP | Graphics.RIGHT);
            }
            g.drawString("\u9b54\u6cd5 \u25c0 " + text(this.spellNames, hero.specialIndex) + " \u25b6", 120, 234, Graphics.TOP | Graphics.HCENTER);
            return;
        }
        final String[] rows = this.menuPage == 5 ? TITLE_ROWS : this.menuPage == 3 ? MENU_ROWS : OPTION_ROWS;
        g.drawString(this.menuPage == 4 ? "\u8bbe\u7f6e" : "\u83dc\u5355", 120, 14, Graphics.TOP | Graphics.HCENTER);
        for (int r = 0; r < rows.length; r++) {
            String value = "";
            switch (this.menuPage * 10 + r) {
                case 51:
                    value = DIFFICULTIES[this.difficulty];
                    break;
                case 40:
                    value = this.toggleWalk == 0 ? "\u6309\u4f4f" : "\u5207\u6362";
                    break;
                case 41:
                    value = this.showPickups == 1 ? "\u5f00" : "\u5173";
                    break;
                case 42:
                    // Without debug mode, god mode shows no value.
                    value = !this.debugMode ? "" : this.godMode ? "\u5f00" : "\u5173";
                    break;
                default:
                    break;
            }
            final int y = 60 + r * 24;
            if (r == this.menuCursor) {
                g.setColor(0x405080);
                g.fillRect(30, y - 2, 180, 18);
            }
            g.setColor(0xE0E0E0);
            g.drawString(rows[r] + (value.length() > 0 ? "  \u25c0 " + value + " \u25b6" : ""), 120, y, Graphics.TOP | Graphics.HCENTER);
        }
        if (this.note != null) {
            g.setColor(0xF0D060);
            g.drawString(this.note, 120, 200, Graphics.TOP | Graphics.HCENTER);
        }
    }

    /**
     * Column col of the people table for kind: 0 its animation, 1 its first row, 2 its name.
     */
    public byte personStat(final int kind, final int col) {
        final int row = this.personRow[kind & 255];
        // Byte 0 of a row is the kind, as in enemyStat.
        return row < 0 ? 0 : this.people.data[row * this.people.stride + 1 + col];
    }

    /**
     * Bank A: the one-shot triggers and broken blocks already used (ops as GameCanvas.bitOp).
     */
    public boolean checkBankA(final int op, final int bit) {
        return GameCanvas.bitOp(this.bankA, op, bit & 255);
    }

    /**
     * An event raised while nothing can run it yet (a room loading, a script running): it runs
     * when the room is ready and no script runs.
     */
    public void queueEvent(final Entity e, final int event, final int id) {
        // At most 8 events wait; further ones are dropped.
        if (this.eventCount < this.eventEntities.length) {
            this.eventEntities[this.eventCount] = e;
            this.events[this.eventCount * 2] = event;
            this.events[this.eventCount * 2 + 1] = id;
            this.eventCount++;
        }
    }

    /**
     * Chooses the script bound to event and id for entity e; startScript starts it and
     * emitScriptFrame runs it. While another script runs the event waits its turn.
     */
    public void chooseScript(final Entity e, final int event, final short id) {
        this.scriptEntry = -1;
        // While a script runs, the event waits, and runScript chooses for it again once the script
        // is over.
        if (this.script != null) {
            this.queueEvent(e, event, id);
            return;
        }
        final byte[] data = this.scripts.data;
        for (int i = 0; i < this.scripts.count; i++) {
            final int at = this.scripts.offsets[i];
            // An entry starts with the event and the id as two-byte values; when several entries
            // match, the last one is chosen.
            if (((data[at] << 8) | (data[at + 1] & 255)) == event && ((data[at + 2] << 8) | (data[at + 3] & 255)) == id) {
                this.scriptEntry = i;
                this.scriptSelf = e;
            }
        }
    }

    /**
     * Starts the chosen script: the hero is under its control until it ends.
     */
    public void startScript() {
        if (this.scriptEntry >= 0) {
            // Skips the four header bytes and runs to the end of the entry.
            final int at = this.scripts.offsets[this.scriptEntry] + 4;
            this.script = new DataInputStream(new ByteArrayInputStream(this.scripts.data, at, this.scripts.offsets[this.scriptEntry + 1] - at));
            this.scriptTarget = this.scriptSelf;
            this.scriptEntry = -1;
            this.stackSize = 0;
            this.waitMode = 0;
            this.scriptRunning = 1;
        }
    }

    /**
     * Runs the script until it ends or waits.
     */
    public void emitScriptFrame() throws IOException {
        final DataInputStream in = this.script;
        // Stops when the script ends, when it waits, or when this.script no longer holds this
        // stream.
        while (in != null && this.script == in && this.waitMode == 0) {
            final int op = in.readShort();
            switch (op) {
                case 0:
                    this.script = null;
                    this.scriptRunning = 0;
                    return;
                case 1:
                    this.scriptTarget = this.scriptSelf;
                    break;
                case 2:
                    this.scriptTarget = this.player;
                    break;
                case 3:
                    // Read in the order state, kind, subtype, since arguments are evaluated left
                    // to right.
                    this.scriptTarget = this.findEntity(in.readShort(), in.readShort(), in.readShort());
                    break;
                case 4: {
                    final int command = in.readShort();
                    final int operandCount = in.readShort();
                    // At most 5 operands fit.
                    for (int i = 0; i < operandCount; i++) {
                        this.operands[i] = in.readShort();
                    }
                    if (this.scriptTarget != null) {
                        this.scriptTarget.readCommand(command);
                    }
                    break;
                }
                case 5: {
                    final int field = in.readShort();
                    if (this.scriptTarget != null) {
                        this.scriptTarget.readFieldCommand(field);
                    }
                    break;
                }
                case 6: {
                    final int field = in.readShort();
                    final short value = in.readShort();
                    if (this.scriptTarget != null) {
                        this.scriptTarget.setField(field, value);
                    }
                    break;
                }
                case 7: {
                    final int skip = in.readShort();
                    // Pops a value and skips skip shorts when it is 0; with nothing pushed,
                    // nothing is skipped.
                    if (this.stackSize > 0 && this.stack[--this.stackSize] == 0) {
                        in.skip(skip * 2);
                    }
                    break;
                }
                case 8:
                    // Waits waitValue frames, which runScript counts down.
                    this.waitMode = 1;
                    this.waitValue = in.readShort();
                    break;
                case 9:
                    this.push(this.checkBankA(in.readShort(), in.readShort()) ? 1 : 0);
                    break;
                default:
                    throw new IOException("script op " + op);
            }
        }
    }

    /**
     * The entity of the room with that state, kind and subtype, in the list or taken out of it.
     */
    protected Entity findEntity(final int state, final int kind, final int subtype) {
        final Entity[] pool = this.pools[this.room];
        for (int i = 0; i < POOL; i++) {
            final Entity e = pool[i];
            // Looks at both ends of the pool, whether the entity is in the list or not.
            if ((i < this.poolUsed[this.room] || i >= this.poolTop[this.room]) && e.state == state
                    && (e.kind & 255) == kind && e.subtype == subtype) {
                return e;
            }
        }
        return null;
    }

    /**
     * Each frame: the script goes on once what it waits for is over, scripted moves go on, and the
     * events that waited run.
     */
    protected void runScript() {
        // Moves go on first, so a walk that ends this frame frees a script waiting for it.
        for (int m = 0; m < this.movers.length; m++) {
            this.moveOn(m);
        }
        switch (this.waitMode) {
            case 1:
                // A wait of n frames goes on after n calls.
                if (--this.waitValue <= 0) {
                    this.waitMode = 0;
                }
                break;
            case 3: {
                // Unpacks the key: state above bit 16, kind in bits 8 to 15, subtype in the low
                // byte, signed. A prop that is gone also ends the wait.
                final Entity e = this.findEntity(this.waitValue >> 16, (this.waitValue >> 8) & 255, (byte) this.waitValue);
                if (e == null || (e.flags & 64) == 0) {
                    this.waitMode = 0;
                }
                break;
            }
            case 4:
                if (this.waitEntity == null) {
                    this.waitMode = 0;
                }
                break;
            default:
                break;
        }
        try {
            this.emitScriptFrame();
            // Waiting events run in the order they came, each as far as it goes in this frame,
            // until one is left waiting.
            while (this.script == null && this.eventCount > 0) {
                final Entity e = this.eventEntities[0];
                final int event = this.events[0];
                final int id = this.events[1];
                this.eventCount--;
                System.arraycopy(this.eventEntities, 1, this.eventEntities, 0, this.eventCount);
                System.arraycopy(this.events, 2, this.events, 0, this.eventCount * 2);
                this.chooseScript(e, event, (short) id);
                this.startScript();
                this.emitScriptFrame();
            }
        } catch (IOException ex) {
            ex.printStackTrace();
            // A script that fails is dropped, and the hero is free again.
            this.script = null;
            this.scriptRunning = 0;
        }
    }

    /**
     * Operand i of the command that the script gives.
     */
    public short peek(final int i) {
        return this.operands[i];
    }

    /**
     * A value for the script.
     */
    public void push(final int value) {
        // Values past the eighth are dropped.
        if (this.stackSize < this.stack.length) {
            this.stack[this.stackSize++] = (short) value;
        }
    }

    /**
     * Mode 3: the script waits until the prop with key state << 16 | kind << 8 | subtype has
     * played its animation.
     */
    public void setState(final int mode, final int key) {
        this.waitMode = mode;
        this.waitValue = key;
    }

    /**
     * e walks in row to x (its own code moves it), then stands: a person in the row before it, the
     * hero and an enemy in row 0; with wait the script waits until it is there.
     */
    public void startMove(final Entity e, final int row, final int x, final boolean wait) {
        final byte dir = (byte) (x > e.posX ? 1 : -1);
        e.facing = dir;
        e.setAnimation((byte) row, dir, e.dirY);
        // A person (state 8) stands in the row before the walk, others in row 0. Speed 0 leaves
        // the moving to the entity's own code.
        this.addMover(e, x, e.state == 8 ? row - 1 : 0, 0, 0);
        if (wait) {
            this.waitMode = 4;
            this.waitEntity = e;
        }
    }

    /**
     * e plays row facing dir, rounds times over, then stands as before.
     */
    public void startTimedMove(final Entity e, final int row, final int dir, final int rounds) {
        final int stand = e.action;
        if (dir != 0) {
            e.facing = (byte) dir;
        }
        e.setAnimation((byte) row, (byte) dir, e.dirY);
        // Only states 6 to 8 get a mover; other entities go on playing the row.
        if (e.state >= 6 && e.state <= 8) {
            // rounds of frameCount frames each.
            this.addMover(e, e.posX, stand, 0, rounds * e.frameCount);
        }
    }

    /**
     * Mode 2: prop e moves along x to x at slideSpeed pixels a frame, in its dirX.
     */
    public void registerSprite(final Entity e, final int mode, final int x, final int wait) {
        // Speed -1 takes slideSpeed at the first frame of the move.
        this.addMover(e, x, e.action, -1, 0);
    }

    protected void addMover(final Entity e, final int x, final int stand, final int speed, final int frames) {
        int m = 0;
        // Uses e's slot if it has one, otherwise the first free slot; with all four taken, the
        // last slot is overwritten.
        while (m < this.movers.length - 1 && this.movers[m] != null && this.movers[m] != e) {
            m++;
        }
        this.movers[m] = e;
        this.moves[m * 4] = x;
        this.moves[m * 4 + 1] = stand;
        this.moves[m * 4 + 2] = speed;
        this.moves[m * 4 + 3] = frames;
    }

    /**
     * One frame of scripted move m: a prop moves itself here; a walker stops at its x, a timed move
     * when its frames are over.
     */
    protected void moveOn(final int m) {
        final Entity e = this.movers[m];
        if (e == null) {
            return;
        }
        final int x = this.moves[m * 4];
        if (this.moves[m * 4 + 2] < 0) {
            this.moves[m * 4 + 2] = this.slideSpeed;
        }
        final int speed = this.moves[m * 4 + 2];
        boolean done;
        if (this.moves[m * 4 + 3] > 0) {
            done = --this.moves[m * 4 + 3] == 0;
        } else {
            if (speed > 0) {
                // Never moves past the target: at most the distance left. The direction comes from
                // dirX, not from which side x is on.
                e.posX += e.dirX * Math.min(speed, Math.abs(x - e.posX));
            }
            // Within 2 pixels counts as arrived.
            done = e.dirX > 0 ? e.posX >= x - 2 : e.posX <= x + 2;
        }
        if (done || e.state == DEAD) {
            // Walkers and timed moves end standing in their row; a prop (speed above 0) keeps its
            // animation, as does a DEAD entity.
            if (e.state != DEAD && this.moves[m * 4 + 3] == 0 && speed == 0 && this.moves[m * 4 + 1] >= 0) {
                e.setAnimation((byte) this.moves[m * 4 + 1], (byte) 0, e.dirY);
            }
            this.movers[m] = null;
            // A script waiting for this move goes on.
            if (this.waitEntity == e) {
                this.waitEntity = null;
            }
        }
    }

    /**
     * A dialogue box: line text of texts, said by the hero (speaker 33), a person (its kind, for
     * peopleLines) or an enemy (its kind, for enemyLines). Play stops until a key closes it; the
     * script waits.
     */
    public void showMenu(final int text, final DataBlock texts, final int speaker, final boolean hero, final int opt) {
        this.speech = text(texts, text);
        this.speaker = hero ? text(this.speakers, 0)
                : texts == this.peopleLines ? text(this.speakers, this.personStat(speaker, 2)) : text(this.enemyNames, this.enemyStat(speaker, 2));
        this.screenMode = 7;
        this.waitMode = 2;
        // Clears the key that opened the dialogue, so it does not close at once.
        this.game.clearKeys();
    }

    protected void dialogueFrame() {
        final Graphics g = this.graphics;
        g.setColor(0x000000);
        g.fillRect(8, 8, 224, 74);
        g.setColor(0xE0E0E0);
        g.drawRect(8, 8, 223, 73);
        g.setColor(0xF0D060);
        g.drawString(this.speaker, 14, 12, Graphics.TOP | Graphics.LEFT);
        g.setColor(0xE0E0E0);
        final String words = this.speech;
        int line = 0;
        // The line grows by one character while the next one still fits in 212 pixels. The end
        // check comes first, since end + 1 would run past the text.
        for (int start = 0, end = 1; end <= words.length(); end++) {
            if (end == words.length() || this.font.stringWidth(words.substring(start, end + 1)) > 212) {
                g.drawString(words.substring(start, end), 14, 28 + line++ * 14, Graphics.TOP | Graphics.LEFT);
                start = end;
            }
        }
        // Any key closes it.
        if (this.game.takeIdleKey() != 0) {
            this.screenMode = 5;
            this.waitMode = 0;
            this.redrawAll = 1;
        }
    }

    /**
     * Hides e from play (true) or brings it back.
     */
    public void initEntity(final Entity e, final boolean hide) {
        e.hidden = hide;
        e.collides = !hide;
        e.active = !hide;
    }

    /**
     * Follows the beam of the puzzle: up from the source into piece 0, through each piece as its
     * turn joins two edges (Entity.mapDirection), into the piece beyond its way out (puzzlePieces),
     * until a piece does not let it through or nothing lies beyond. Each piece lit gets the edge
     * the beam came in by (beamDirA) and the one it leaves by (beamDirB).
     */
    public void refreshBeams() {
        for (int s = 0; s < 16; s++) {
            this.beamEnabled[s] = false;
            // 4 stands for no edge.
            this.beamDirA[s] = this.beamDirB[s] = this.beamDirC[s] = 4;
        }
        int piece = 0;
        // The beam enters piece 0 by edge 3.
        byte in = 3;
        // Stops after 16 pieces, where no piece lies beyond, or at a piece already lit, so a loop
        // ends.
        for (int n = 0; n < 16 && piece >= 0 && !this.beamEnabled[piece]; n++) {
            // The piece's own turn plus the player's, in quarter turns.
            final int turn = (this.puzzlePieces[piece * 10] + this.puzzlePieces[160 + piece]) % 4;
            final byte out = Entity.mapDirection(turn, in);
            this.beamEnabled[piece] = true;
            this.beamDirA[piece] = in;
            this.beamDirB[piece] = out;
            // 4: the piece lets the beam go no further.
            if (out == 4) {
                return;
            }
            piece = this.puzzlePieces[piece * 10 + 1 + out];
            in = Entity.invertDirection(out);
        }
    }

    /**
     * The top-level screens: 0 the start screen (DS2Skt.resetGame comes back to it, paused: it
     * goes on here), 6 the in-game menu at page menuPage, 12 game over.
     */
    public void switchMode(final int mode) {
        this.screenMode = mode;
        this.game.clearKeys();
        this.redrawAll = 1;
        this.note = null;
        if (mode == 0) {
            // The start screen is never paused, and it ends any script.
            this.isPaused = false;
            this.menuPage = 5;
            this.menuCursor = 0;
            this.script = null;
            this.scriptRunning = 0;
        } else if (mode == 6) {
            // The menu opens with its cursor at scrollOffset.
            this.menuCursor = this.scrollOffset;
        }
    }

    protected void gameOverFrame() {
        final Graphics g = this.graphics;
        g.setFont(this.font);
        g.setColor(0xE04040);
        g.drawString("\u6e38\u620f\u7ed3\u675f", 120, 140, Graphics.TOP | Graphics.HCENTER);
        // A soft key goes back to the start screen.
        if (this.game.takeSoftKey() != 0) {
            this.switchMode(0);
        }
    }
}

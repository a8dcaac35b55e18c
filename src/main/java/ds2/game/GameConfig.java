/*
 * Holds only compile-time constants and feature flags in one interface, with no methods, no state
 * and no order in which anything must be called. A class either implements the interface to use
 * the names unqualified or writes GameConfig.NAME. Every field is a primitive or String constant
 * expression, so javac copies each value into the class files that read it, and an edit here takes
 * effect only after those classes are recompiled as well. Many groups reuse the same small numbers
 * under different prefixes, so a stored number does not by itself show which constant produced it.
 */
package ds2.game;

// Constants and feature flags shared across game modules.
public interface GameConfig
{
    /**
     * Every SLOT_ result code in this run is negative and no two are equal, so a single < 0 test
     * separates them from zero or positive values before the exact code is matched. The run covers
     * -1 through -7, but SLOT_CANCEL (-5) is declared after SLOT_TIMEOUT (-7), so declaration
     * order is not numeric order. The slot states further down (SLOT_EMPTY to SLOT_HIDDEN) are 0
     * or positive, so the two SLOT_ groups never share a value.
     */
    static final int SLOT_INVALID = -1;
    static final int SLOT_ERROR = -2;
    static final int SLOT_FAIL = -3;
    static final int SLOT_ABORT = -4;
    static final int SLOT_RETRY = -6;
    static final int SLOT_TIMEOUT = -7;
    static final int SLOT_CANCEL = -5;

    /**
     * Because each flag is a constant true or false, javac treats a test such as if (FLAG_TRACE)
     * as conditional compilation and may leave the guarded body out of the class file entirely.
     * The value is also inlined into every reader, so flipping a flag here changes behaviour only
     * after the readers are recompiled, not just this interface.
     */
    static final boolean FLAG_TRACE = false;
    static final boolean FLAG_SOUND = false;
    static final boolean FLAG_DEBUG_LOG = false;
    /**
     * FLAG_VIBRATE is the only true flag in this first group of five.
     */
    static final boolean FLAG_VIBRATE = true;
    static final boolean FLAG_TRIAL = false;

    /**
     * The value equals COLOR_CHANNEL_MAX << SHIFT_RED: 255 shifted left by 16 gives 0xFF0000, a
     * full red byte with green and blue at zero in a 0xRRGGBB int. Because it is written as a
     * literal, a change to either of those constants does not move it.
     */
    static final int HL_RED = 0xFF0000;
    static final int LIMIT_SCREEN_WIDTH = 260;
    static final int LIMIT_SCREEN_HEIGHT = 910;
    /**
     * Holds only a host, with no scheme and no port, and its text matches the host inside
     * URL_PRIMARY. The two are separate literals, so editing one leaves the other unchanged.
     */
    static final String URL_DEV = "203.0.113.7";
    static final String URL_PRIMARY = "socket://203.0.113.7:17001";
    static final String URL_ACCESS = "socket://203.0.113.205:6100";
    /**
     * URL_CHAT_1 and URL_CHAT_2 hold identical text. Java interns equal string literals, so
     * URL_CHAT_1 == URL_CHAT_2 is currently true. If either is edited, reference comparison
     * between them turns false, and only equals() then reflects their content.
     */
    static final String URL_CHAT_1 = "socket://203.0.113.219:6200";
    static final String URL_CHAT_2 = "socket://203.0.113.219:6200";
    /**
     * The value after Rtnurl= is itself a full address with scheme and path and is not
     * percent-encoded. It must therefore stay free of '&' and '?' characters, since an '&' there
     * would be read as the start of another parameter of the outer address.
     */
    static final String URL_PORTAL = "http://mplayonwap.nate.com/p.jsp?page_ID=YOUR_PAGE_ID&PID=YOUR_PID&Rtnurl=http://m.vendor.example/DCMF/ds2/index.php";
    /**
     * Unlike URL_PORTAL, this address carries a single query parameter and no nested address.
     */
    static final String URL_ISH = "http://m.vendor.example/DCMF/oneplus/redirect.php?pid=YOUR_REDIRECT_PID";

    /**
     * A String constant is inlined like the numeric ones, so a class that shows or sends it keeps
     * the old text until it is recompiled.
     */
    static final String CLIENT_VERSION = "1.0.4";

    // ---- Global flag constants ----
    static final boolean FLAG_LARGE_SCREEN = false;
    /**
     * Among all boolean flags in the interface, only FLAG_VIBRATE, FLAG_VIBEALT and FLAG_LEGACYKEY
     * are true. The conditional-compilation rule described for FLAG_TRACE applies to every flag in
     * this block too.
     */
    static final boolean FLAG_WRAP_ON    = false;
    static final boolean FLAG_CHECKSUM   = false;
    static final boolean FLAG_LONGJPG    = false;
    static final boolean FLAG_ADAPTIVE   = false;
    static final boolean FLAG_NOZIP      = false;
    static final boolean FLAG_SPLASHALT  = false;
    static final boolean FLAG_BANNER     = false;
    static final boolean FLAG_BLOCK_DEBUG = false;
    static final boolean FLAG_SYSLOG     = false;
    static final boolean FLAG_TRANSFORM       = false;
    static final boolean FLAG_CLIPBOARD = false;
    static final boolean FLAG_STATSLOG  = false;
    static final boolean FLAG_PATCH     = false;
    static final boolean FLAG_REMOTELOG = false;
    static final boolean FLAG_PROXIED    = false;
    static final boolean FLAG_FAST_MODE  = false;
    static final boolean FLAG_VIBEALT    = true;
    static final boolean FLAG_LEGACYKEY  = true;
    static final boolean FLAG_PROGRESS   = false;
    static final boolean FLAG_WATCHDOG   = false;
    static final boolean FLAG_LOWMEM     = false;
    static final boolean FLAG_NET_DEBUG  = false;

    // ---- Channel slots (in) ----
    static final int CH_IN1  = 1;
    /**
     * CH_IN1 and CH_IN2 carry the same values as CH_OUT1 and CH_OUT2 (1 and 2). CH_IN_NORM and
     * CH_IN_CMD further down also use 1 and 2. A stored channel number therefore does not say
     * which of these groups it came from; the direction has to be known from context.
     */
    static final int CH_IN2  = 2;

    // ---- Key codes ----
    static final int KEY_NUM0 = 48;
    /**
     * KEY_NUM0 to KEY_NUM9 are the ASCII codes of the characters '0' to '9'. They run
     * consecutively, so a digit can be derived arithmetically: KEY_NUM7 - KEY_NUM0 = 55 - 48 = 7,
     * and KEY_NUM0 + 3 = 51 = KEY_NUM3. Renumbering any one of them breaks that arithmetic.
     */
    static final int KEY_NUM1 = 49;
    static final int KEY_NUM2 = 50;
    static final int KEY_NUM3 = 51;
    static final int KEY_NUM4 = 52;
    static final int KEY_NUM5 = 53;
    static final int KEY_NUM6 = 54;
    static final int KEY_NUM7 = 55;
    static final int KEY_NUM8 = 56;
    static final int KEY_NUM9 = 57;
    /**
     * KEY_STAR and KEY_POUND are the ASCII codes of '*' and '#'. Both fall outside 48..57, so a
     * range test over the digit codes never admits them.
     */
    static final int KEY_STAR = 42;
    static final int KEY_POUND = 35;
    static final int KEY_EXTRA_1 = 194;
    static final int KEY_EXTRA_2 = 195;

    // ---- Channel slots (out) ----
    static final int CH_OUT1 = 1;
    static final int CH_OUT2 = 2;

    // ---- Return codes ----
    static final int RC_OK      = 0;
    /**
     * RC_OK to RC_RETRY (0 to 3) repeat the values of R_OK to R_RETRY further down, and R_ABORT
     * adds 4 with no RC_ counterpart. A name from either group compares equal to a value produced
     * with the other, since only the numbers are compared.
     */
    static final int RC_WARN    = 1;
    static final int RC_ERROR   = 2;
    static final int RC_RETRY   = 3;

    // ---- Timing constants (ms) ----
    static final long MS_SHORT  = 100L;
    /**
     * Both are long, so adding them to a long millisecond timestamp stays in long arithmetic with
     * no int overflow. With one step per MS_FRAME there are at most 1000 / 40 = 25 steps per
     * second, and MS_SHORT spans two and a half such frames.
     */
    static final long MS_FRAME  = 40L;

    // ---- Hashing magic ----
    static final int HASH_A     = -1209970333;  // 0xB7E15163
    /**
     * Java int arithmetic wraps modulo 2^32 instead of throwing. Multiplying or adding with these
     * values therefore gives the same bit pattern on every JVM. Each decimal literal and the hex
     * beside it denote the same 32-bit value.
     */
    static final int HASH_B     = -1640531527;  // 0x9E3779B9

    // ---- Engine data file paths ----
    static final String FILE_ATTR_BITS = "ds2.pts";
    /**
     * Each FILE_ constant in the interface is a bare name with no directory part. That covers
     * these four, the two audio names, FILE_SDJ and FILE_OPTIONS, and all eight names differ, so
     * no two constants name the same file.
     */
    static final String FILE_PRECALC   = "ds2.res";
    static final String FILE_ANIM      = "ds2.spg";
    static final String FILE_FRAMES    = "ds2.spb";

    /**
     * COLLISION_HALF (128) is half of COLLISION_WIDTH (256), and COLLISION_MAX (2560) is ten times
     * it. Dividing COLLISION_WIDTH by GRID_SUBS (8) gives 32. These ratios hold only because each
     * literal matches the others; changing one constant leaves the rest as they are.
     */
    static final int COLLISION_HALF     = 128;
    static final int SIZE_800           = 800;
    static final int COLLISION_MAX      = 2560;
    static final int COUNT_11           = 11;
    static final int COUNT_4            = 4;
    static final int GRID_SUBS          = 8;
    /**
     * COLL_DIR_NONE, COLL_DIR_LEFT and COLL_DIR_RIGHT (0, 1, 2) share their values with
     * COLL_NORMAL, COLL_SPECIAL and COLL_LOOKAHEAD. A field holding one of them cannot reveal
     * which set was meant, and names from both sets cannot be case labels in one switch, because
     * javac rejects duplicate labels.
     */
    static final int COLL_DIR_NONE      = 0;
    static final int COLL_DIR_LEFT      = 1;
    static final int COLL_DIR_RIGHT     = 2;
    static final int MAX_SUBDIVISIONS   = 20;
    static final int LIMIT_100          = 100;
    static final int LIMIT_220          = 220;
    static final int LIMIT_1100         = 1100;
    static final int COLLISION_WIDTH    = 256;
    static final int INDEX_0            = 0;
    static final int INDEX_1            = 1;
    static final int COUNT_16           = 16;

    static final String FILE_AUDIO     = "ds2.sau";
    static final String FILE_EFFECTS   = "ds2.sag";

    // ---- Resource IDs ----
    static final int RES_02 = 2;
    static final int RES_06 = 6;
    static final int RES_22 = 22;
    static final int RES_11 = 11;
    static final int RES_16 = 16;
    static final int RES_09 = 9;
    static final int RES_12 = 12;
    static final int BONUS_LORE    = 42;
    static final int RES_23 = 23;
    static final int RES_48 = 48;
    static final int RES_47 = 47;
    static final int BONUS_TACTICS = 44;
    static final int BONUS_DUPLEX  = 43;
    static final int RES_14 = 14;
    static final int RES_36 = 36;
    static final int GRID_ROWS = 26;
    static final int RES_41 = 41;
    static final int RES_40 = 40;
    static final int RES_37 = 37;
    static final int RES_35 = 35;
    /**
     * MOTION_ROWS to MOTION_DASH_END take the consecutive values 28 through 33. A test v >=
     * MOTION_ROWS && v <= MOTION_DASH_END therefore covers exactly these six.
     */
    static final int MOTION_ROWS        = 28;
    static final int MOTION_COLS        = 29;
    static final int MOTION_STEADY_MAX  = 30;
    static final int MOTION_HOLD_MIN    = 31;
    static final int MOTION_DASH_START  = 32;
    static final int MOTION_DASH_END    = 33;

    // ---- Gamepad axis constants ----
    static final int AXIS_STEADY = 0;
    static final int AXIS_UP     = 1;
    static final int AXIS_DOWN   = 2;

    static final int MOTION_IDLE_BASE   = 0;
    static final int MOTION_MOVE_BASE   = 1;
    static final int MOTION_JUMP_BASE   = 2;

    // ---- Storage targets ----
    static final int STORAGE_NONE    = 0;
    static final int STORAGE_FLASH   = 1;
    static final int STORAGE_CART    = 2;
    static final int STORAGE_NETWORK = 3;

    // ---- Item flags ----
    static final int ITEM_WEAPON  = 1;
    static final int ITEM_ARMOR   = 2;
    static final int ITEM_CONSUME = 4;
    static final int ITEM_RARE    = 8;

    // ---- Command IDs ----
    static final int CMD_NONE   = 0;
    static final int CMD_FIGHT  = 1;
    static final int CMD_DEFEND = 2;
    static final int CMD_ITEM   = 3;
    static final int CMD_MAGIC  = 4;
    static final int CMD_FLEE   = 5;
    static final int CMD_PASS   = 6;

    // ---- Slot states ----
    static final int SLOT_EMPTY  = 0;
    static final int SLOT_ACTIVE = 1;
    static final int SLOT_LOCKED = 2;
    static final int SLOT_HIDDEN = 4;

    // ---- Toggle modes ----
    static final int MODE_OFF  = 0;
    static final int MODE_THIRD= 1;
    static final int MODE_FULL = 2;

    static final int COLL_NORMAL   = 0;
    static final int COLL_SPECIAL  = 1;
    static final int COLL_LOOKAHEAD= 2;

    // ---- Colors ----
    static final int SHIFT_RED = 16;
    /**
     * 0xFFFFFF sets all three 8-bit channels to COLOR_CHANNEL_MAX: (255 << 16) | (255 << 8) | 255.
     * A single channel above 255 would spill into its neighbour when shifted into place.
     */
    static final int COLOR_WHITE = 0xFFFFFF;
    static final int COLOR_CHANNEL_MAX = 255;

    // ---- Record slot IDs ----
    static final int REC_NONE    = 0;
    static final int REC_CURSOR  = 1;
    static final int REC_ROW     = 8;
    static final int REC_EQUIP   = 2;
    static final int REC_LEVEL   = 3;
    static final int REC_WEAPON  = 4;
    static final int REC_RESUME  = 5;
    static final int REC_INDEX   = 6;
    static final int REC_COUNTER = 7;

    // ---- Screen stack slots ----
    static final int STACK_ROOT               = 0;
    static final int STACK_ONE                = 1;
    static final int STACK_TWO                = 2;
    static final int LIMIT_20 = 20;
    static final int LIMIT_17 = 17;
    static final int LIMIT_3 = 3;
    static final int SIZE_256 = 256;

    /**
     * PARAM_ constants are bytes, which hold -128 to 127. All six values fit. An edit to a value
     * above 127, such as 200, would not compile without a cast, and with a cast it would be stored
     * as a negative number (200 becomes -56).
     */
    static final byte PARAM_9 = 9;
    static final byte PARAM_90 = 90;
    static final byte PARAM_50 = 50;
    static final byte PARAM_12 = 12;
    static final byte PARAM_4 = 4;
    static final byte PARAM_5 = 5;

    // ---- Tile/collision mode constants ----
    static final byte MODE_NONE  = 0;
    static final byte MODE_INVERT= 1;
    static final byte MODE_FLIP  = 2;
    static final byte MODE_DUMP  = 3;
    static final byte MODE_PARSED= 4;
    static final byte MODE_MANUAL= 5;
    static final byte MODE_AUTO1 = 6;
    static final byte MODE_AUTO2 = 7;
    static final byte MODE_AUTO3 = 8;
    static final byte MODE_AUTO4 = 9;
    static final byte MODE_TWO   = 10;
    static final byte MODE_THREE = 11;
    static final byte MODE_FOUR  = 12;

    // ---- Effect command IDs ----
    static final byte FX_ENTRY  = 0;
    static final byte FX_ATTACK = 1;
    static final byte FX_CANCEL = 2;
    static final byte FX_ITEM   = 3;
    static final byte FX_MAGIC  = 4;
    static final byte FX_FLEE   = 5;
    static final byte FX_STATUS = 6;
    static final byte FX_SLOT_7 = 7;
    static final byte FX_SLOT_8 = 8;

    /**
     * STEP_0 to STEP_30 are spaced evenly by 10: STEP_0 + k * 10 for k = 0..3 reproduces all four.
     */
    static final byte STEP_0 = 0;
    static final byte STEP_10 = 10;
    static final byte STEP_20 = 20;
    static final byte STEP_30 = 30;

    // ---- Log levels ----
    static final byte LOG_DEBUG = 0;
    static final byte LOG_TRACE = 1;
    static final byte LOG_INFO  = 2;
    static final byte LOG_WARN  = 3;
    static final byte LOG_ERROR = 4;
    static final byte LOG_FATAL = 5;

    // ---- Opcode bytes ----
    static final byte OP_00 = 0;
    static final byte OP_01 = 1;
    static final byte OP_02 = 2;
    static final byte OP_03 = 3;
    static final byte OP_04 = 4;
    static final byte OP_05 = 5;
    static final byte OP_06 = 6;
    static final byte OP_07 = 7;
    static final byte OP_08 = 8;

    // ---- Fade levels ----
    static final int FADE_0 = 0;
    static final int FADE_35 = 35;
    static final int FADE_70 = 70;
    static final int FADE_100 = 100;
    static final int FADE_140 = 140;
    static final int FADE_170 = 170;
    static final int FADE_200 = 200;
    static final int FADE_230 = 230;
    static final int FADE_255 = 255;

    // ---- Positions ----
    static final int POS_247 = 247;
    static final int POS_112 = 112;
    static final int POS_124 = 124;
    static final int POS_133 = 133;
    static final int POS_139 = 139;
    static final int POS_152 = 152;
    static final int POS_163 = 163;
    static final int POS_170 = 170;
    static final int POS_182 = 182;
    static final int POS_192 = 192;
    static final int POS_198 = 198;
    static final int POS_212 = 212;
    static final int POS_223 = 223;
    static final int POS_230 = 230;

    /**
     * DELTA_NEG_1 is the only negative delta here. Added to an int it subtracts one, because a
     * byte widens with sign extension to -1, not to 255.
     */
    static final byte DELTA_0 = 0;
    static final byte DELTA_1 = 1;
    static final byte DELTA_2 = 2;
    static final byte DELTA_4 = 4;
    static final byte DELTA_7 = 7;
    static final byte DELTA_NEG_1 = -1;
    static final byte DELTA_10 = 10;
    /**
     * LIMIT_255 is an int, so unlike the byte constants around it, it really holds 255. The same
     * bits stored in a byte would read back as -1.
     */
    static final int LIMIT_255 = 255;

    // ---- Message IDs ----
    static final int MSG_0 = 0;
    static final int MSG_7 = 7;
    static final int MSG_15 = 15;
    static final int MSG_20 = 20;
    static final int MSG_25 = 25;
    static final int MSG_30 = 30;
    static final int MSG_35 = 35;
    static final int MSG_40 = 40;
    static final int MSG_45 = 45;
    static final int MSG_50 = 50;
    static final int MSG_55 = 55;
    static final int MSG_63 = 63;
    static final int MSG_71 = 71;
    static final int MSG_83 = 83;
    static final int MSG_89 = 89;
    static final int MSG_91 = 91;
    static final int MSG_92 = 92;
    static final int MSG_93 = 93;
    static final int MSG_94 = 94;
    static final int MSG_95 = 95;
    static final int MSG_96 = 96;
    static final int MSG_97 = 97;
    static final int MSG_98 = 98;
    static final int MSG_99 = 99;
    static final int MSG_100 = 100;
    static final int MSG_101 = 101;
    static final int MSG_102 = 102;
    static final int MSG_103 = 103;
    static final int MSG_104 = 104;
    static final int MSG_105 = 105;
    static final int MSG_106 = 106;
    static final int MSG_107 = 107;
    static final int MSG_108 = 108;
    static final int MSG_109 = 109;
    static final int MSG_110 = 110;
    static final int MSG_111 = 111;
    static final int MSG_112 = 112;
    static final int MSG_113 = 113;
    static final int MSG_114 = 114;
    static final int MSG_115 = 115;
    static final int MSG_116 = 116;
    static final int MSG_117 = 117;
    static final int MSG_126 = 126;
    static final int MSG_135 = 135;
    static final int MSG_137 = 137;
    static final int MSG_147 = 147;
    static final int MSG_148 = 148;
    static final int MSG_149 = 149;
    static final int MSG_151 = 151;
    static final int MSG_152 = 152;

    // ---- Actions ----
    static final byte ACTION_0 = 0;
    static final byte ACTION_1 = 1;
    static final byte ACTION_2 = 2;
    static final byte ACTION_3 = 3;
    static final byte ACTION_4 = 4;
    static final byte ACTION_5 = 5;
    static final byte ACTION_6 = 6;
    static final byte ACTION_7 = 7;
    static final byte ACTION_8 = 8;
    static final byte ACTION_9 = 9;
    static final byte ACTION_10 = 10;
    static final byte ACTION_11 = 11;
    static final byte ACTION_12 = 12;
    static final byte ACTION_13 = 13;
    static final byte ACTION_14 = 14;

    // ---- Bit flags ----
    static final byte BIT_NONE = 0;
    static final byte BIT_0 = 1;
    static final byte BIT_1 = 2;
    static final byte BIT_2 = 4;
    static final byte BIT_3 = 8;
    static final byte BIT_4 = 16;
    static final byte BIT_5 = 32;
    static final byte BIT_6 = 64;
    static final byte BIT_ALL = 127;

    /**
     * PHASE_0 to PHASE_3 count up from 0 with no gap, so the next phase after p is p + 1 until
     * PHASE_3.
     */
    static final int PHASE_0 = 0;
    static final int PHASE_1 = 1;
    static final int PHASE_2 = 2;
    static final int PHASE_3 = 3;

    // ---- Attribute bitfield masks ----
    static final int ATTR_TRANSFORM = 0x20;
    static final int ATTR_CMD_MASK  = 15;
    static final int ATTR_TIMEOUT   = 200;
    static final int ATTR_TIMEOUT2  = 36;

    // ---- Effect/animation flag bits ----
    static final int FX_DIR_CLASSIFY = 4;
    static final int ATTR_40         = 40;
    static final int FX_FLAG_HI      = 16;
    static final int FX_FLAG_MED     = 4;
    static final int FX_FLAG_LOW     = 64;
    static final int ATTR_20         = 20;
    static final int FX_ATTR_MASK    = 63;
    static final int FX_DIR_MASK     = 4;
    static final int FX_BASE_MASK    = 1;
    static final int FX_ALT_MASK     = 2;
    static final int FX_MID_MASK     = 4;
    static final int FX_LEVEL_MASK   = 8;
    static final int FX_TIER_MASK    = 16;

    // ---- Effect command codes ----
    static final int CMD_CANCEL      = 0;
    static final int CMD_ATTACK      = 1;
    static final int CMD_GUARD       = 2;
    static final int CMD_GUARD2      = 3;

    // ---- Log channels ----
    static final int LOG_TO_TERM = 0;
    static final int LOG_TO_FILE = 1;
    static final int LOG_TO_MEMORY = 2;
    static final int LOG_TO_NET  = 3;

    /**
     * ORIGIN and OFFSET_0 are both 0. The OFFSET_ values are declared out of order, with OFFSET_6
     * placed between OFFSET_32 and OFFSET_40.
     */
    static final int ORIGIN = 0;
    static final int OFFSET_0 = 0;
    static final int OFFSET_4 = 4;
    static final int OFFSET_8 = 8;
    static final int OFFSET_16 = 16;
    static final int OFFSET_32 = 32;
    static final int OFFSET_6 = 6;
    static final int OFFSET_40 = 40;
    static final int OFFSET_64 = 64;
    static final int STATE_OFF = 0;
    static final int STATE_ON = 1;
    static final int CODE_111 = 111;
    static final int CODE_333 = 333;
    static final int CODE_444 = 444;

    // ---- Kinds ----
    static final int KIND_2 = 2;
    static final int KIND_3 = 3;
    static final int KIND_4 = 4;
    static final int KIND_5 = 5;
    static final int KIND_6 = 6;
    static final int KIND_7 = 7;
    static final int KIND_8 = 8;
    static final int KIND_9 = 9;
    static final int KIND_10 = 10;
    static final int KIND_11 = 11;
    static final int KIND_12 = 12;
    static final int KIND_13 = 13;
    static final int KIND_14 = 14;
    static final int KIND_15 = 15;
    static final int KIND_16 = 16;
    static final int KIND_17 = 17;
    static final int KIND_18 = 18;
    static final int KIND_19 = 19;
    static final int KIND_20 = 20;
    static final int KIND_21 = 21;
    static final int KIND_23 = 23;

    // ---- Animation slots ----
    static final int ANIM_IDLE                = 0;
    static final int ANIM_CHARGE              = 1;
    static final int ANIM_ATTACK              = 2;

    // ---- Battle action slots ----
    static final int BA_ATTACK   = 0;
    static final int BA_FIELD    = 1;
    static final int BA_SKILL    = 2;
    static final int BA_ITEM     = 3;

    // ---- Luck slots ----
    static final int LUCK_NORMAL               = 0;
    static final int LUCK_ATTACK_HIGH          = 1;
    static final int LUCK_EVASION_HIGH         = 2;
    static final int LUCK_ALL_HIGH             = 3;

    /**
     * SCALE_2, SCALE_3 and SCALE_8 are ints, so a product such as a coordinate times SCALE_8 is
     * computed in int and wraps silently if it passes 2^31 - 1.
     */
    static final int SCALE_2       = 2;
    static final int SCALE_3       = 3;
    static final int SCALE_8       = 8;

    // ---- Weapon IDs ----
    static final int WEAPON_NONE               = 0;
    static final int WEAPON_SWORD              = 1;
    static final int WEAPON_BOW                = 2;
    static final int WEAPON_MISSILE            = 3;
    static final int WEAPON_THREE              = 4;
    static final int WEAPON_FOUR               = 5;
    static final int WEAPON_FIVE               = 6;
    static final int WEAPON_SIX                = 7;
    static final int WEAPON_SEVEN              = 8;
    static final int WEAPON_ARMOR              = 9;
    static final int WEAPON_HELM               = 10;
    static final int WEAPON_SHIELD             = 11;
    static final int WEAPON_HELM_ALT           = 12;
    static final int WEAPON_KNIFE              = 13;
    static final int WEAPON_SPEAR              = 14;
    static final int WEAPON_20                 = 20;
    static final int WEAPON_21                 = 21;
    static final int WEAPON_22                 = 22;
    static final int WEAPON_FAN                = 23;
    static final int WEAPON_24                 = 24;
    static final int WEAPON_25                 = 25;
    static final int WEAPON_26                 = 26;
    static final int WEAPON_27                 = 27;
    static final int WEAPON_30                 = 30;
    static final int WEAPON_32                 = 32;

    /**
     * All five CAP_ values are 10000 but are separate constants, so each cap can be changed alone.
     * Code compared against one cap does not follow a change made to another.
     */
    static final int CAP_FIRST = 10000;
    static final int CAP_SECOND = 10000;
    static final int CAP_THIRD = 10000;
    static final int CAP_FOURTH = 10000;
    static final int CAP_FIFTH = 10000;

    // ---- Stats ----
    static final int STAT_0 = 0;
    static final int STAT_1 = 1;
    static final int STAT_2 = 2;
    static final int STAT_3 = 3;
    static final int STAT_4 = 4;
    static final int STAT_5 = 5;
    static final int STAT_6 = 6;
    static final int STAT_7 = 7;
    static final int STAT_8 = 8;
    static final int STAT_9 = 9;
    static final int STAT_10 = 10;
    static final int STAT_11 = 11;
    static final int STAT_12 = 12;
    static final int STAT_13 = 13;
    static final int STAT_14 = 14;
    static final int STAT_15 = 15;
    static final int STAT_16 = 16;
    static final int STAT_17 = 17;
    static final int STAT_18 = 18;

    // ---- Monster speed slots ----
    static final int MON_SPEED_NORMAL          = 0;
    static final int MON_SPEED_FAST            = 1;
    static final int MON_SPEED_SLOW            = 2;

    // ---- Channel lanes ----
    static final int CH_IN_NONE = 0;
    static final int CH_IN_NORM = 1;
    static final int CH_IN_CMD = 2;

    /**
     * BLOCK_WIDTH times BLOCK_HEIGHT is 64 * 64 = 4096, the same number as BYTES_4096 further
     * down. BLOCK_6144 and BLOCK_7168 are 96 and 112 times 64.
     */
    static final int BLOCK_6144 = 6144;
    static final int BLOCK_WIDTH = 64;
    static final int BLOCK_HEIGHT = 64;
    static final int BLOCK_48 = 48;
    static final int BLOCK_144 = 144;
    static final int BLOCK_7168 = 7168;
    static final int BLOCK_32 = 32;

    /**
     * GRID_WIDTH times GRID_HEIGHT is 16 * 16 = 256, equal to SIZE_256 and COLLISION_WIDTH. A
     * row-major index y * GRID_WIDTH + x stays within 0..255 while x and y each stay within 0..15.
     */
    static final int FACING_0 = 0;
    static final int FACING_1 = 1;
    static final int FACING_2 = 2;
    static final int FACING_3 = 3;
    static final int GRID_WIDTH = 16;
    static final int GRID_HEIGHT = 16;
    static final int LAYER_0 = 0;
    static final int LAYER_1 = 1;
    static final int LAYER_2 = 2;

    /**
     * Despite the FLAG_ prefix, these are int bit values, not booleans: 16 to 256 are successive
     * powers of two. FLAG_128 and FLAG_256 exceed 127, so a byte could not hold them as positive
     * values and int is needed.
     */
    static final int FLAG_16 = 16;
    static final int FLAG_32 = 32;
    static final int FLAG_64 = 64;
    static final int FLAG_128 = 128;
    static final int FLAG_256 = 256;

    // ---- Bit masks ----
    static final int MASK_ONE   = 1;
    static final int MASK_TWO   = 2;
    static final int MASK_FOUR  = 4;
    static final int MASK_EIGHT = 8;
    static final int MASK_SIXTEEN = 16;

    static final int LAYOUT_52 = 52;
    static final int LAYOUT_20 = 20;
    static final int LAYOUT_240 = 240;
    static final int LAYOUT_17 = 17;
    static final int LAYOUT_51 = 51;
    static final int LAYOUT_499 = 499;
    static final int LAYOUT_401 = 401;

    // ---- Events ----
    static final int EVENT_0 = 0;
    static final int EVENT_1 = 1;
    static final int EVENT_2 = 2;
    static final int EVENT_3 = 3;
    static final int EVENT_4 = 4;
    static final int EVENT_5 = 5;
    static final int EVENT_6 = 6;
    static final int EVENT_7 = 7;
    static final int EVENT_8 = 8;
    static final int EVENT_9 = 9;
    static final int EVENT_10 = 10;
    static final int EVENT_11 = 11;
    static final int EVENT_12 = 12;
    static final int EVENT_13 = 13;
    static final int EVENT_14 = 14;
    static final int EVENT_15 = 15;
    static final int EVENT_16 = 16;
    static final int EVENT_17 = 17;
    static final int EVENT_18 = 18;
    static final int EVENT_19 = 19;
    static final int EVENT_20 = 20;
    static final int EVENT_26 = 26;
    static final int EVENT_21 = 21;
    static final int EVENT_22 = 22;
    static final int EVENT_23 = 23;
    static final int EVENT_24 = 24;
    static final int EVENT_25 = 25;
    static final int EVENT_32 = 32;
    static final int EVENT_33 = 33;
    static final int EVENT_34 = 34;
    static final int EVENT_35 = 35;
    static final int EVENT_36 = 36;
    static final int EVENT_37 = 37;
    static final int EVENT_40 = 40;
    static final int EVENT_41 = 41;
    static final int EVENT_42 = 42;
    static final int EVENT_43 = 43;
    static final int EVENT_44 = 44;
    static final int EVENT_45 = 45;
    static final int EVENT_48 = 48;
    static final int EVENT_49 = 49;
    static final int EVENT_50 = 50;
    static final int EVENT_51 = 51;
    static final int EVENT_52 = 52;
    static final int EVENT_53 = 53;
    static final int EVENT_54 = 54;
    static final int EVENT_55 = 55;
    static final int EVENT_56 = 56;

    // ---- Return code shorthand ----
    static final int R_OK         = 0;
    static final int R_WARN       = 1;
    static final int R_ERROR      = 2;
    static final int R_RETRY      = 3;
    static final int R_ABORT      = 4;

    // ---- Record slot IDs ----
    static final int REC_00               = 0;
    static final int REC_01               = 1;
    static final int REC_02               = 2;
    static final int REC_03               = 3;
    static final int REC_04               = 4;
    static final int REC_05               = 5;
    static final int REC_06               = 6;
    static final int REC_07               = 7;
    static final int REC_08               = 8;
    static final int REC_09               = 9;
    static final int REC_10               = 10;
    static final int REC_11               = 11;
    static final int REC_12               = 12;
    static final int REC_13               = 13;
    static final int REC_14               = 14;
    static final int REC_15               = 15;
    static final int REC_16               = 16;
    static final int REC_17               = 17;
    static final int REC_18               = 18;
    static final int REC_19               = 19;
    static final int REC_20               = 20;
    static final int REC_21               = 21;
    static final int REC_22               = 22;
    static final int REC_23               = 23;
    static final int REC_24               = 24;
    static final int REC_25               = 25;
    static final int REC_26               = 26;
    static final int REC_27               = 27;
    static final int REC_28               = 28;
    static final int REC_29               = 29;
    static final int REC_30               = 30;
    static final int REC_31               = 31;
    static final int REC_32               = 32;
    static final int REC_33               = 33;
    static final int REC_34               = 34;
    static final int REC_35               = 35;
    static final int REC_36               = 36;
    static final int REC_37               = 37;
    static final int REC_38               = 38;
    static final int REC_39               = 39;
    static final int REC_40               = 40;
    static final int REC_41               = 41;
    static final int REC_42               = 42;
    static final int REC_43               = 43;
    static final int REC_44               = 44;
    static final int REC_45               = 45;
    static final int REC_46               = 46;
    static final int REC_47               = 47;
    static final int REC_48               = 48;
    static final int REC_49               = 49;
    static final int REC_50               = 50;
    static final int REC_51               = 51;
    static final int REC_52               = 52;
    static final int REC_53               = 53;

    /**
     * OPERAND_MAX equals OPERAND_4. A loop for i = 0 while i <= OPERAND_MAX visits five operands
     * (0 to 4), while i < OPERAND_MAX stops after four.
     */
    static final int OPERAND_0 = 0;
    static final int OPERAND_1 = 1;
    static final int OPERAND_2 = 2;
    static final int OPERAND_3 = 3;
    static final int OPERAND_4 = 4;
    static final int OPERAND_MAX = 4;

    // ---- Sequence indices ----
    static final int SEQ_0 = 0;
    static final int SEQ_1 = 1;
    static final int SEQ_2 = 2;
    static final int SEQ_3 = 3;
    static final int SEQ_4 = 4;
    static final int SEQ_5 = 5;
    static final int SEQ_5_B = 5;
    static final int SEQ_5_C = 5;
    static final int SEQ_5_D = 5;
    static final int SEQ_6 = 6;
    static final int SEQ_6_B = 6;
    static final int SEQ_6_C = 6;
    static final int SEQ_6_D = 6;
    static final int SEQ_7 = 7;
    static final int SEQ_8 = 8;
    static final int SEQ_9 = 9;
    static final int SEQ_9_B = 9;
    static final int SEQ_10 = 10;
    static final int SEQ_10_B = 10;
    static final int SEQ_11 = 11;
    static final int SEQ_12 = 12;
    static final int SEQ_13 = 13;
    static final int SEQ_14 = 14;
    static final int SEQ_15 = 15;
    static final int SEQ_16 = 16;
    static final int SEQ_17 = 17;
    static final int SEQ_18 = 18;
    static final int SEQ_19 = 19;
    static final int SEQ_19_B = 19;
    static final int SEQ_10_C = 10;
    static final int SEQ_10_D = 10;
    static final int SEQ_11_B = 11;
    static final int SEQ_12_B = 12;
    static final int SEQ_13_B = 13;
    static final int SEQ_13_C = 13;
    static final int SEQ_10_E = 10;
    static final int SEQ_10_F = 10;
    static final int SEQ_10_G = 10;
    static final int SEQ_5_E = 5;
    static final int SEQ_5_F = 5;
    static final int SEQ_5_G = 5;
    static final int SEQ_6_E = 6;
    static final int SEQ_6_F = 6;
    static final int SEQ_7_B = 7;
    static final int SEQ_8_B = 8;
    static final int SEQ_9_C = 9;
    static final int SEQ_9_D = 9;
    static final int SEQ_5_H = 5;
    static final int SEQ_5_I = 5;
    static final int SEQ_5_J = 5;
    static final int SEQ_6_G = 6;
    static final int SEQ_6_H = 6;
    static final int SEQ_7_C = 7;
    static final int SEQ_8_C = 8;
    static final int SEQ_9_E = 9;
    static final int SEQ_10_H = 10;
    static final int SEQ_11_C = 11;
    static final int SEQ_12_C = 12;
    static final int SEQ_13_D = 13;
    static final int SEQ_14_B = 14;
    static final int SEQ_15_B = 15;
    static final int SEQ_16_B = 16;
    static final int SEQ_17_B = 17;
    static final int SEQ_17_C = 17;

    static final int TEAM_0 = 0;
    static final int TEAM_1 = 1;
    static final int TEAM_2 = 2;

    // ---- Tasks ----
    static final int TASK_0 = 0;
    static final int TASK_1 = 1;
    static final int TASK_2 = 2;
    static final int TASK_3 = 3;
    static final int TASK_4 = 4;
    static final int TASK_5 = 5;
    static final int TASK_6 = 6;
    static final int TASK_7 = 7;
    static final int TASK_8 = 8;
    static final int TASK_9 = 9;
    static final int TASK_10 = 10;
    static final int TASK_11 = 11;
    static final int TASK_12 = 12;
    static final int TASK_13 = 13;
    static final int TASK_14 = 14;
    static final int TASK_15 = 15;
    static final int TASK_16 = 16;
    static final int TASK_17 = 17;
    static final int TASK_18 = 18;
    static final int TASK_19 = 19;
    static final int TASK_20 = 20;
    static final int TASK_21 = 21;
    static final int TASK_22 = 22;
    static final int TASK_23 = 23;
    static final int TASK_24 = 24;
    static final int TASK_25 = 25;
    static final int TASK_26 = 26;
    static final int TASK_27 = 27;
    static final int TASK_28 = 28;
    static final int TASK_29 = 29;
    static final int TASK_30 = 30;
    static final int TASK_31 = 31;
    static final int TASK_32 = 32;

    /**
     * PART_ values skip 1: after PART_0 they run from 2 to 9.
     */
    static final int PART_0 = 0;
    static final int PART_2 = 2;
    static final int PART_3 = 3;
    static final int PART_4 = 4;
    static final int PART_5 = 5;
    static final int PART_6 = 6;
    static final int PART_7 = 7;
    static final int PART_8 = 8;
    static final int PART_9 = 9;

    static final int MENU_0 = 0;
    static final int MENU_1 = 1;
    static final int MENU_2 = 2;
    static final int MENU_3 = 3;
    static final int MENU_4 = 4;
    /**
     * MENU_INITIAL holds the same value as MENU_2, so a menu index starting at MENU_INITIAL begins
     * at the third entry of MENU_0 to MENU_4.
     */
    static final int MENU_INITIAL = 2;

    // ---- Conditional classifiers ----
    static final byte COND_REQUEST  = 0;
    static final byte COND_RESPONSE = 1;
    static final byte COND_SPECIAL  = 2;

    static final byte TOGGLE_OFF = 0;
    static final byte TOGGLE_ON = 1;
    /**
     * Multiplying by SIGN_PLUS keeps a value and by SIGN_MINUS negates it: 5 * SIGN_MINUS = -5.
     * The bytes widen to int before the multiply.
     */
    static final byte SIGN_PLUS = 1;
    static final byte SIGN_MINUS = -1;

    /**
     * FLOOR_DECLINE to FLOOR_LEDGE_R are distinct bits 1 to 16 and can be combined with |.
     * FLOOR_INCLINE is 0, so it is never seen by an & test; it shows only as a value with none of
     * the other bits set.
     */
    static final byte FLOOR_DECLINE = 1;
    static final byte FLOOR_WALL_TOP= 2;
    static final byte FLOOR_WALL_BOT= 4;
    static final byte FLOOR_LEDGE_L= 8;
    static final byte FLOOR_LEDGE_R= 16;
    static final byte FLOOR_INCLINE = 0;

    /**
     * STEP_NEG_1, STEP_NEG_1_B and STEP_NEG_1_C are all -1, and the three STEP_POS_1 names are all
     * 1. Editing one of them does not change its twins.
     */
    static final byte STEP_NEG_1 = -1;
    static final byte STEP_NEG_1_B = -1;
    static final byte STEP_POS_1 = 1;
    static final byte STEP_POS_1_B = 1;
    static final byte STEP_NEG_2 = -2;
    static final byte STEP_POS_2 = 2;
    static final byte STEP_POS_1_C = 1;
    static final byte STEP_NEG_1_C = -1;

    /**
     * SETTING_2 and SETTING_2_B, SETTING_128 and SETTING_128_B, and SETTING_1 and SETTING_1_B hold
     * equal values as separate constants, so each can be changed without moving the other.
     */
    static final int SETTING_2 = 2;
    static final int SETTING_30 = 30;
    static final int SETTING_10 = 10;
    static final int SETTING_11 = 11;
    static final int SETTING_128 = 128;
    static final int SETTING_4 = 4;
    static final int SETTING_2_B = 2;
    static final int SETTING_1 = 1;
    static final int SETTING_128_B = 128;
    static final int SETTING_56 = 56;
    static final int SETTING_1_B = 1;

    // ---- Input IDs ----
    static final byte IN_00 = 0;
    static final byte IN_01 = 1;
    static final byte IN_02 = 2;
    static final byte IN_03 = 3;
    static final byte IN_04 = 4;
    static final byte IN_05 = 5;
    static final byte IN_06 = 6;
    static final byte IN_07 = 7;
    static final byte IN_08 = 8;
    static final byte IN_09 = 9;
    static final byte IN_10 = 10;
    static final byte IN_11 = 11;
    static final byte IN_12 = 12;
    static final byte IN_13 = 13;
    static final byte IN_14 = 14;
    static final byte IN_15 = 15;
    static final byte IN_16 = 16;
    static final byte IN_17 = 17;
    static final byte IN_18 = 18;
    static final byte IN_19 = 19;
    static final byte IN_20 = 20;
    static final byte IN_21 = 21;
    static final byte IN_22 = 22;
    static final byte IN_23 = 23;
    static final byte IN_24 = 24;
    static final byte IN_25 = 25;
    static final byte IN_26 = 26;
    static final byte IN_27 = 27;
    static final byte IN_28 = 28;
    static final byte IN_29 = 29;
    static final byte IN_30 = 30;
    static final byte IN_31 = 31;
    static final byte IN_32 = 32;
    static final byte IN_33 = 33;
    static final byte IN_34 = 34;
    static final byte IN_35 = 35;
    static final byte IN_36 = 36;
    static final byte IN_37 = 37;
    static final byte IN_38 = 38;
    static final byte IN_39 = 39;
    static final byte IN_40 = 40;
    static final byte IN_41 = 41;
    static final byte IN_42 = 42;
    static final byte IN_43 = 43;
    static final byte IN_44 = 44;
    static final byte IN_45 = 45;
    static final byte IN_46 = 46;
    static final byte IN_47 = 47;
    static final byte IN_48 = 48;
    static final byte IN_49 = 49;
    static final byte IN_50 = 50;

    /**
     * REPLY_ and ROUND_ each count up from 0 with no gap: three replies and six rounds.
     */
    static final byte REPLY_0 = 0;
    static final byte REPLY_1 = 1;
    static final byte REPLY_2 = 2;

    static final byte ROUND_0 = 0;
    static final byte ROUND_1 = 1;
    static final byte ROUND_2 = 2;
    static final byte ROUND_3 = 3;
    static final byte ROUND_4 = 4;
    static final byte ROUND_5 = 5;

    // ---- Script command argument offsets ----
    static final byte SCRIPT1_ARG2 = 2;
    static final byte SCRIPT1_ARG3 = 3;
    /**
     * SCRIPT1_SIZE (80) is the largest size here. SCRIPT3_SIZE, SCRIPT4_SIZE and SCRIPT8_SIZE are
     * 30, and SCRIPT2_SIZE is 15.
     */
    static final byte SCRIPT1_SIZE = 80;
    static final byte SCRIPT2_ARG2 = 2;
    static final byte SCRIPT2_SIZE = 15;
    static final byte SCRIPT3_ARG2 = 2;
    static final byte SCRIPT3_ARG3 = 3;
    static final byte SCRIPT3_ARG4 = 4;
    static final byte SCRIPT3_ARG5 = 5;
    static final byte SCRIPT3_ARG6 = 6;
    static final byte SCRIPT3_SIZE = 30;
    static final byte SCRIPT4_ARG2 = 2;
    static final byte SCRIPT4_ARG3 = 3;
    static final byte SCRIPT4_ARG4 = 4;
    static final byte SCRIPT4_ARG5 = 5;
    static final byte SCRIPT4_ARG6 = 6;
    static final byte SCRIPT4_ARG7 = 7;
    static final byte SCRIPT4_ARG8 = 8;
    static final byte SCRIPT4_SIZE = 30;
    static final byte SCRIPT5_ARG2 = 2;
    static final byte SCRIPT5_ARG3 = 3;
    static final byte SCRIPT6_ARG2 = 2;
    static final byte SCRIPT7_ARG2 = 2;
    static final byte SCRIPT7_ARG3 = 3;
    static final byte SCRIPT7_ARG4 = 4;
    static final byte SCRIPT7_ARG5 = 5;
    static final byte SCRIPT8_ARG2 = 2;
    static final byte SCRIPT8_ARG3 = 3;
    static final byte SCRIPT8_ARG4 = 4;
    static final byte SCRIPT8_ARG5 = 5;
    static final byte SCRIPT8_ARG6 = 6;
    static final byte SCRIPT8_ARG7 = 7;
    static final byte SCRIPT8_ARG8 = 8;
    static final byte SCRIPT8_ARG9 = 9;
    static final byte SCRIPT8_ARG10 = 10;
    static final byte SCRIPT8_ARG11 = 11;
    static final byte SCRIPT8_ARG12 = 12;
    static final byte SCRIPT8_ARG13 = 13;
    static final byte SCRIPT8_ARG14 = 14;
    static final byte SCRIPT8_ARG15 = 15;
    static final byte SCRIPT8_SIZE = 30;
    static final byte SCRIPT9_ARG2 = 2;
    static final byte SCRIPT9_ARG3 = 3;
    static final byte SCRIPT9_ARG4 = 4;
    static final byte SCRIPT9_ARG5 = 5;
    /**
     * SCRIPT9_ARG5, SCRIPT9_ARG5_B and SCRIPT9_ARG5_C all address offset 5.
     */
    static final byte SCRIPT9_ARG5_B = 5;
    static final byte SCRIPT9_ARG5_C = 5;
    static final byte SCRIPT10_ARG2 = 2;
    static final byte SCRIPT11_ARG2 = 2;
    static final byte SCRIPT11_ARG3 = 3;
    static final byte SCRIPT11_ARG4 = 4;
    static final byte SCRIPT11_ARG5 = 5;
    static final byte SCRIPT12_ARG2 = 2;
    static final byte SCRIPT12_ARG3 = 3;
    static final byte SCRIPT12_ARG4 = 4;
    static final byte SCRIPT13_ARG2 = 2;
    static final byte SCRIPT13_ARG3 = 3;
    static final byte SCRIPT13_ARG4 = 4;
    static final byte SCRIPT13_ARG5 = 5;
    static final byte SCRIPT13_ARG6 = 6;
    static final byte SCRIPT13_ARG7 = 7;
    static final byte SCRIPT13_ARG8 = 8;
    static final byte SCRIPT13_ARG9 = 9;
    static final byte SCRIPT13_ARG10 = 10;
    static final byte SCRIPT13_ARG11 = 11;
    static final byte SCRIPT14_ARG2 = 2;
    static final byte SCRIPT14_ARG3 = 3;
    static final byte SCRIPT14_ARG4 = 4;
    static final byte SCRIPT14_ARG5 = 5;
    static final byte SCRIPT14_ARG6 = 6;
    static final byte SCRIPT14_ARG7 = 7;
    static final byte SCRIPT14_ARG8 = 8;
    /**
     * SCRIPT14_ARG6_B repeats offset 6, already named by SCRIPT14_ARG6.
     */
    static final byte SCRIPT14_ARG6_B = 6;
    static final byte SCRIPT15_ARG2 = 2;
    static final byte SCRIPT15_ARG3 = 3;
    static final byte SCRIPT15_ARG4 = 4;
    static final byte SCRIPT15_ARG5 = 5;
    static final byte SCRIPT15_ARG6 = 6;
    static final byte SCRIPT15_ARG7 = 7;
    static final byte SCRIPT16_ARG2 = 2;
    static final byte SCRIPT17_ARG2 = 2;
    static final byte SCRIPT17_ARG3 = 3;
    static final byte SCRIPT17_ARG4 = 4;
    static final byte SCRIPT17_ARG5 = 5;
    static final byte SCRIPT17_ARG6 = 6;
    static final byte SCRIPT18_ARG2 = 2;
    static final byte SCRIPT18_ARG3 = 3;
    static final byte SCRIPT18_ARG4 = 4;
    static final byte SCRIPT18_ARG5 = 5;
    static final byte SCRIPT18_ARG6 = 6;
    static final byte SCRIPT19_ARG2 = 2;
    static final byte SCRIPT19_ARG3 = 3;
    static final byte SCRIPT19_ARG4 = 4;
    static final byte SCRIPT19_ARG5 = 5;
    static final byte SCRIPT19_ARG6 = 6;
    static final byte SCRIPT19_ARG7 = 7;
    static final byte SCRIPT19_ARG8 = 8;
    static final byte SCRIPT19_ARG9 = 9;
    static final byte SCRIPT19_ARG10 = 10;
    static final byte SCRIPT19_ARG11 = 11;
    static final byte SCRIPT19_ARG12 = 12;
    static final byte SCRIPT19_ARG13 = 13;
    static final byte SCRIPT19_ARG14 = 14;
    static final byte SCRIPT19_ARG15 = 15;
    static final byte SCRIPT19_ARG16 = 16;
    /**
     * SCRIPT20 names the highest offset in these blocks, ARG17 = 17.
     */
    static final byte SCRIPT20_ARG2 = 2;
    static final byte SCRIPT20_ARG3 = 3;
    static final byte SCRIPT20_ARG4 = 4;
    static final byte SCRIPT20_ARG5 = 5;
    static final byte SCRIPT20_ARG6 = 6;
    static final byte SCRIPT20_ARG7 = 7;
    static final byte SCRIPT20_ARG8 = 8;
    static final byte SCRIPT20_ARG9 = 9;
    static final byte SCRIPT20_ARG10 = 10;
    static final byte SCRIPT20_ARG11 = 11;
    static final byte SCRIPT20_ARG12 = 12;
    static final byte SCRIPT20_ARG13 = 13;
    static final byte SCRIPT20_ARG14 = 14;
    static final byte SCRIPT20_ARG15 = 15;
    static final byte SCRIPT20_ARG16 = 16;
    static final byte SCRIPT20_ARG17 = 17;
    static final byte SCRIPT21_ARG2 = 2;
    static final byte SCRIPT21_ARG3 = 3;
    static final byte SCRIPT21_ARG4 = 4;
    static final byte SCRIPT22_ARG2 = 2;
    static final byte SCRIPT22_ARG3 = 3;
    static final byte SCRIPT22_ARG4 = 4;
    static final byte SCRIPT22_ARG5 = 5;
    static final byte SCRIPT22_ARG6 = 6;
    static final byte SCRIPT22_ARG7 = 7;
    static final byte SCRIPT22_ARG8 = 8;
    static final byte SCRIPT23_ARG2 = 2;
    static final byte SCRIPT23_ARG3 = 3;
    /**
     * SCRIPT23 names offsets 2, 3 and then 6 to 10; offsets 4 and 5 have no name in this block.
     */
    static final byte SCRIPT23_ARG6 = 6;
    static final byte SCRIPT23_ARG7 = 7;
    static final byte SCRIPT23_ARG8 = 8;
    static final byte SCRIPT23_ARG9 = 9;
    static final byte SCRIPT23_ARG10 = 10;
    static final byte SCRIPT24_ARG2 = 2;
    static final byte SCRIPT24_ARG3 = 3;
    static final byte SCRIPT24_ARG4 = 4;
    /**
     * SCRIPT25_ARG0 is the only script offset of 0 declared here.
     */
    static final byte SCRIPT25_ARG0 = 0;
    static final byte SCRIPT25_ARG2 = 2;
    static final byte SCRIPT26_ARG2 = 2;

    // ---- Text IDs ----
    static final byte TEXT_00 = 0;
    static final byte TEXT_01 = 1;
    static final byte TEXT_02 = 2;
    static final byte TEXT_03 = 3;
    static final byte TEXT_04 = 4;
    static final byte TEXT_05 = 5;
    static final byte TEXT_06 = 6;
    static final byte TEXT_07 = 7;
    static final byte TEXT_08 = 8;
    static final byte TEXT_09 = 9;
    static final byte TEXT_10 = 10;
    static final byte TEXT_11 = 11;
    static final byte TEXT_12 = 12;
    static final byte TEXT_13 = 13;
    static final byte TEXT_14 = 14;
    static final byte TEXT_15 = 15;
    static final byte TEXT_16 = 16;
    static final byte TEXT_17 = 17;
    static final byte TEXT_18 = 18;
    static final byte TEXT_19 = 19;
    static final byte TEXT_20 = 20;
    static final byte TEXT_21 = 21;
    static final byte TEXT_22 = 22;
    static final byte TEXT_23 = 23;
    static final byte TEXT_24 = 24;
    static final byte TEXT_25 = 25;
    static final byte TEXT_26 = 26;
    static final byte TEXT_27 = 27;
    static final byte TEXT_28 = 28;
    static final byte TEXT_29 = 29;
    static final byte TEXT_30 = 30;
    static final byte TEXT_31 = 31;
    static final byte TEXT_32 = 32;
    static final byte TEXT_33 = 33;
    static final byte TEXT_34 = 34;
    static final byte TEXT_35 = 35;
    static final byte TEXT_36 = 36;
    static final byte TEXT_37 = 37;
    static final byte TEXT_38 = 38;
    static final byte TEXT_39 = 39;
    static final byte TEXT_40 = 40;
    static final byte TEXT_41 = 41;
    static final byte TEXT_42 = 42;
    static final byte TEXT_43 = 43;
    static final byte TEXT_44 = 44;
    static final byte TEXT_45 = 45;
    static final byte TEXT_46 = 46;
    static final byte TEXT_47 = 47;
    static final byte TEXT_48 = 48;
    static final byte TEXT_49 = 49;
    static final byte TEXT_50 = 50;
    static final byte TEXT_51 = 51;
    static final byte TEXT_52 = 52;
    static final byte TEXT_53 = 53;
    static final byte TEXT_54 = 54;
    static final byte TEXT_55 = 55;
    static final byte TEXT_56 = 56;
    static final byte TEXT_57 = 57;
    static final byte TEXT_58 = 58;
    static final byte TEXT_59 = 59;
    static final byte TEXT_60 = 60;
    static final byte TEXT_61 = 61;
    static final byte TEXT_62 = 62;
    static final byte TEXT_63 = 63;
    static final byte TEXT_64 = 64;
    static final byte TEXT_65 = 65;

    static final byte VIEW_0 = 0;
    static final byte VIEW_1 = 1;
    static final byte VIEW_2 = 2;
    static final byte VIEW_3 = 3;
    static final byte FOCUS_0 = 0;
    static final byte FOCUS_1 = 1;
    static final byte FOCUS_2 = 2;
    static final byte FOCUS_3 = 3;
    /**
     * CAPACITY_64 is an int, while the VIEW_ and FOCUS_ values beside it are bytes from 0 to 3.
     */
    static final int CAPACITY_64 = 64;

    // ---- Effects ----
    static final byte EFFECT_00 = 0;
    static final byte EFFECT_01 = 1;
    static final byte EFFECT_02 = 2;
    static final byte EFFECT_03 = 3;
    static final byte EFFECT_04 = 4;
    static final byte EFFECT_05 = 5;
    static final byte EFFECT_06 = 6;
    static final byte EFFECT_07 = 7;
    static final byte EFFECT_08 = 8;
    static final byte EFFECT_09 = 9;
    static final byte EFFECT_10 = 10;
    static final byte EFFECT_11 = 11;
    static final byte EFFECT_12 = 12;
    static final byte EFFECT_13 = 13;
    static final byte EFFECT_14 = 14;
    static final byte EFFECT_15 = 15;
    static final byte EFFECT_16 = 16;
    static final byte EFFECT_17 = 17;
    static final byte EFFECT_18 = 18;
    static final byte EFFECT_19 = 19;
    static final byte EFFECT_20 = 20;
    static final byte EFFECT_21 = 21;
    static final byte EFFECT_22 = 22;
    static final byte EFFECT_23 = 23;

    /**
     * Byte operands are promoted to int before arithmetic, so value * PERCENT_85 / 100 cannot
     * overflow a byte. For example, 37 * 85 / 100 = 3145 / 100 = 31 after integer division
     * truncates. PERCENT_110 is the largest and still fits below 127.
     */
    static final byte PERCENT_10 = 10;
    static final byte PERCENT_40 = 40;
    static final byte PERCENT_60 = 60;
    static final byte PERCENT_80 = 80;
    static final byte PERCENT_85 = 85;
    static final byte PERCENT_90 = 90;
    static final byte PERCENT_95 = 95;
    static final byte PERCENT_100 = 100;
    static final byte PERCENT_110 = 110;

    static final byte CHANNEL_0 = 0;
    static final byte CHANNEL_1 = 1;
    static final byte CHANNEL_2 = 2;
    static final byte CHANNEL_3 = 3;

    // ---- Opcodes ----
    static final byte OPCODE_10 = 10;
    static final byte OPCODE_11 = 11;
    static final byte OPCODE_12 = 12;
    static final byte OPCODE_13 = 13;
    static final byte OPCODE_14 = 14;
    static final byte OPCODE_15 = 15;
    static final byte OPCODE_16 = 16;
    static final byte OPCODE_17 = 17;
    static final byte OPCODE_18 = 18;
    static final byte OPCODE_19 = 19;
    static final byte OPCODE_20 = 20;
    static final byte OPCODE_21 = 21;
    static final byte OPCODE_22 = 22;
    static final byte OPCODE_23 = 23;
    static final byte OPCODE_24 = 24;
    static final byte OPCODE_25 = 25;
    static final byte OPCODE_26 = 26;
    static final byte OPCODE_27 = 27;
    static final byte OPCODE_28 = 28;
    static final byte OPCODE_29 = 29;
    static final byte OPCODE_30 = 30;
    static final byte OPCODE_31 = 31;
    static final byte OPCODE_32 = 32;
    static final byte OPCODE_33 = 33;
    static final byte OPCODE_34 = 34;
    static final byte OPCODE_35 = 35;
    static final byte OPCODE_36 = 36;
    static final byte OPCODE_37 = 37;
    static final byte OPCODE_38 = 38;
    static final byte OPCODE_39 = 39;
    static final byte OPCODE_40 = 40;
    static final byte OPCODE_41 = 41;
    static final byte OPCODE_42 = 42;
    static final byte OPCODE_43 = 43;
    static final byte OPCODE_44 = 44;
    static final byte OPCODE_45 = 45;
    static final byte OPCODE_46 = 46;
    static final byte OPCODE_47 = 47;
    static final byte OPCODE_48 = 48;
    static final byte OPCODE_49 = 49;
    static final byte OPCODE_50 = 50;
    static final byte OPCODE_51 = 51;
    static final byte OPCODE_60 = 60;
    static final byte OPCODE_61 = 61;
    static final byte OPCODE_62 = 62;
    static final byte OPCODE_63 = 63;
    static final byte OPCODE_64 = 64;
    static final byte OPCODE_65 = 65;
    static final byte OPCODE_66 = 66;
    static final byte OPCODE_67 = 67;
    static final byte OPCODE_68 = 68;
    static final byte OPCODE_69 = 69;
    static final byte OPCODE_70 = 70;
    static final byte OPCODE_71 = 71;
    static final byte OPCODE_72 = 72;
    static final byte OPCODE_73 = 73;
    static final byte OPCODE_74 = 74;
    static final byte OPCODE_75 = 75;
    static final byte OPCODE_80 = 80;
    static final byte OPCODE_81 = 81;
    static final byte OPCODE_82 = 82;
    static final byte OPCODE_85 = 85;
    static final byte OPCODE_86 = 86;
    static final byte OPCODE_90 = 90;
    static final byte OPCODE_95 = 95;
    static final byte OPCODE_96 = 96;
    static final byte OPCODE_100 = 100;
    static final byte OPCODE_101 = 101;
    static final byte OPCODE_102 = 102;
    static final byte OPCODE_110 = 110;
    static final byte OPCODE_111 = 111;
    static final byte OPCODE_112 = 112;
    static final byte OPCODE_113 = 113;
    static final byte OPCODE_114 = 114;
    static final byte OPCODE_115 = 115;
    static final byte OPCODE_116 = 116;

    static final byte ORDER_0 = 0;
    static final byte ORDER_1 = 1;
    static final byte SOURCE_0 = 0;
    static final byte SOURCE_1 = 1;

    // ---- Entries ----
    static final byte ENTRY_00 = 0;
    static final byte ENTRY_01 = 1;
    static final byte ENTRY_02 = 2;
    static final byte ENTRY_03 = 3;
    static final byte ENTRY_04 = 4;
    static final byte ENTRY_05 = 5;
    static final byte ENTRY_06 = 6;
    static final byte ENTRY_07 = 7;
    static final byte ENTRY_08 = 8;
    static final byte ENTRY_09 = 9;
    static final byte ENTRY_10 = 10;
    static final byte ENTRY_11 = 11;
    static final byte ENTRY_12 = 12;
    static final byte ENTRY_13 = 13;
    static final byte ENTRY_14 = 14;
    static final byte ENTRY_15 = 15;
    static final byte ENTRY_16 = 16;
    static final byte ENTRY_17 = 17;
    static final byte ENTRY_18 = 18;
    static final byte ENTRY_19 = 19;
    static final byte ENTRY_20 = 20;
    static final byte ENTRY_21 = 21;
    static final byte ENTRY_22 = 22;
    static final byte ENTRY_23 = 23;
    static final byte ENTRY_24 = 24;
    static final byte ENTRY_25 = 25;
    static final byte ENTRY_26 = 26;
    static final byte ENTRY_27 = 27;
    static final byte ENTRY_28 = 28;
    static final byte ENTRY_29 = 29;
    static final byte ENTRY_30 = 30;
    static final byte ENTRY_31 = 31;
    static final byte ENTRY_32 = 32;
    static final byte ENTRY_33 = 33;
    static final byte ENTRY_34 = 34;
    static final byte ENTRY_35 = 35;
    static final byte ENTRY_36 = 36;
    static final byte ENTRY_37 = 37;
    static final byte ENTRY_38 = 38;
    static final byte ENTRY_39 = 39;
    static final byte ENTRY_40 = 40;
    static final byte ENTRY_41 = 41;
    static final byte ENTRY_42 = 42;
    static final byte ENTRY_43 = 43;
    static final byte ENTRY_44 = 44;
    static final byte ENTRY_45 = 45;
    static final byte ENTRY_46 = 46;
    static final byte ENTRY_47 = 47;
    static final byte ENTRY_48 = 48;
    static final byte ENTRY_49 = 49;
    static final byte ENTRY_50 = 50;
    static final byte ENTRY_51 = 51;
    static final byte ENTRY_52 = 52;
    /**
     * Integer division by ENTRY_ROWS maps ENTRY_00 to ENTRY_12 to 0 and ENTRY_52 to 4 (52 / 13 =
     * 4, remainder 0). The 53 entries therefore span five quotient values, and the last holds only
     * ENTRY_52.
     */
    static final byte ENTRY_ROWS = 13;

    static final byte CLASS_0 = 0;
    static final byte CLASS_1 = 1;
    static final byte CLASS_2 = 2;
    static final byte CLASS_3 = 3;
    static final byte CLASS_4 = 4;
    static final byte CLASS_5 = 5;
    static final byte CLASS_6 = 6;

    /**
     * MARGIN_20, MARGIN_20_B and MARGIN_20_C are all 20, and MARGIN_12 and MARGIN_12_B are both
     * 12; each is a separate constant.
     */
    static final byte MARGIN_20 = 20;
    static final byte MARGIN_12 = 12;
    static final byte MARGIN_10 = 10;
    static final byte MARGIN_12_B = 12;
    static final byte MARGIN_20_B = 20;
    static final byte MARGIN_8 = 8;
    static final byte MARGIN_20_C = 20;
    /**
     * WIDTH_160 is a short because 160 exceeds the byte maximum of 127 that the margins above stay
     * under.
     */
    static final short WIDTH_160 = 160;

    /**
     * POSE_ values run from 0 to 6 and then from 35 to 40; 7 to 34 carry no name.
     */
    static final byte POSE_0 = 0;
    static final byte POSE_1 = 1;
    static final byte POSE_2 = 2;
    static final byte POSE_3 = 3;
    static final byte POSE_4 = 4;
    static final byte POSE_5 = 5;
    static final byte POSE_6 = 6;
    static final byte POSE_35 = 35;
    static final byte POSE_36 = 36;
    static final byte POSE_37 = 37;
    static final byte POSE_38 = 38;
    static final byte POSE_39 = 39;
    static final byte POSE_40 = 40;

    // ---- Bounds ----
    static final int BOUND_13 = 13;
    static final int BOUND_103 = 103;
    static final int BOUND_17 = 17;
    static final int BOUND_12 = 12;
    static final int BOUND_18 = 18;
    static final int BOUND_1 = 1;
    static final int BOUND_8 = 8;
    static final int BOUND_5 = 5;
    static final int BOUND_50 = 50;
    static final int BOUND_40 = 40;
    static final int BOUND_26 = 26;
    static final int BOUND_15 = 15;
    static final int BOUND_10 = 10;
    static final int BOUND_50_B = 50;
    static final int BOUND_999 = 999;
    static final int BOUND_127 = 127;
    static final int BOUND_127_B = 127;
    static final int BOUND_999_B = 999;
    static final int BOUND_999_C = 999;
    static final int BOUND_9999 = 9999;
    static final int BOUND_20 = 20;
    static final int BOUND_30 = 30;

    /**
     * DIGITS_2 through DIGITS_2_D are all 2, and DIGITS_9 and DIGITS_9_B are both 9.
     */
    static final byte DIGITS_2 = 2;
    static final byte DIGITS_2_B = 2;
    static final byte DIGITS_2_C = 2;
    static final byte DIGITS_2_D = 2;
    static final byte DIGITS_7 = 7;
    static final byte DIGITS_9 = 9;
    static final byte DIGITS_9_B = 9;

    // ---- Screen areas ----
    static final int AREA_32 = 32;
    static final int AREA_4 = 4;
    static final int AREA_14 = 14;
    static final int AREA_24 = 24;
    static final int AREA_12 = 12;
    static final int AREA_2 = 2;
    static final int AREA_3 = 3;
    static final int AREA_30 = 30;
    static final int AREA_80 = 80;
    static final int AREA_50 = 50;
    static final int AREA_0 = 0;
    static final int AREA_80_B = 80;
    static final int AREA_9999 = 9999;
    static final int AREA_240 = 240;
    static final int AREA_160 = 160;
    static final int AREA_240_B = 240;
    static final int AREA_240_C = 240;
    static final int AREA_50_B = 50;
    static final int AREA_8 = 8;
    static final byte SPACING_16 = 16;

    static final byte STATUS_0 = 0;
    static final byte STATUS_1 = 1;
    static final byte STATUS_2 = 2;
    static final byte STATUS_3 = 3;
    static final byte RANK_0 = 0;
    static final byte RANK_1 = 1;
    static final byte RANK_2 = 2;
    static final byte RANK_3 = 3;
    static final byte RANK_4 = 4;

    static final int MAGIC_A = 267943937;
    static final int MAGIC_B = 9846302;

    /**
     * RATE_ values cover 1 to 5 but are declared in the order 1, 3, 5, 2, 4.
     */
    static final int RATE_1 = 1;
    static final int RATE_3 = 3;
    static final int RATE_5 = 5;
    static final int RATE_2 = 2;
    static final int RATE_4 = 4;

    static final String FILE_SDJ = "ds2.sdj";

    static final byte ROWS_20 = 20;
    static final byte ROWS_7 = 7;
    static final byte ROWS_13 = 13;
    static final int BYTES_26420 = 26420;
    static final int BYTES_16896 = 16896;
    static final int BYTES_4096 = 4096;

    /**
     * The BINARY_ pairs all hold 0 and 1. The _D pair is int while the others are byte, and
     * because constants of either type compare by value, BINARY_1 == BINARY_1_D is true.
     */
    static final byte BINARY_0 = 0;
    static final byte BINARY_1 = 1;
    static final byte BINARY_0_B = 0;
    static final byte BINARY_1_B = 1;
    static final byte BINARY_0_C = 0;
    static final byte BINARY_1_C = 1;
    static final byte LEVEL_1 = 1;
    static final byte LEVEL_2 = 2;
    static final int BINARY_0_D = 0;
    static final int BINARY_1_D = 1;

    // ---- Options ----
    static final int OPTION_0 = 0;
    static final int OPTION_1 = 1;
    static final int OPTION_2 = 2;
    static final int OPTION_3 = 3;
    static final int OPTION_4 = 4;
    static final int OPTION_5 = 5;
    static final int OPTION_6 = 6;
    static final int OPTION_7 = 7;
    static final int OPTION_8 = 8;
    static final int OPTION_9 = 9;
    static final int OPTION_10 = 10;
    static final int OPTION_11 = 11;
    static final int OPTION_12 = 12;
    static final int OPTION_13 = 13;
    static final int OPTION_14 = 14;
    static final int OPTION_15 = 15;
    static final int OPTION_16 = 16;
    static final int OPTION_17 = 17;
    static final int OPTION_18 = 18;
    static final int OPTION_19 = 19;
    static final String FILE_OPTIONS = "ds2.opt";
    /**
     * OPTION_200 is an int because 200 does not fit a positive byte; OPTION_MAX_10 and
     * OPTION_MAX_4 stay within byte range.
     */
    static final int OPTION_200 = 200;
    static final byte OPTION_MAX_10 = 10;
    static final byte OPTION_MAX_4 = 4;

    // ---- Network link ----
    static final byte LINK_0 = 0;
    static final byte LINK_1 = 1;
    static final byte LINK_2 = 2;
    static final byte LINK_3 = 3;
    static final byte LINK_4 = 4;
    static final byte LINK_5 = 5;
    static final byte LINK_STATE_0 = 0;
    static final byte LINK_STATE_1 = 1;
    static final byte LINK_STATE_2 = 2;
    static final byte LINK_STATE_3 = 3;
    /**
     * Both masks are bytes, and they widen with sign extension when used with an int. For byte b =
     * (byte)0xA7, b & NIBBLE_LOW_MASK gives 7, but b & NIBBLE_HIGH_MASK gives 0xFFFFFFA0 (-96).
     * Shifting that right by 4 yields -6, not the 10 that ((b & 0xFF) >> 4) yields.
     */
    static final byte NIBBLE_LOW_MASK = 15;     // 0x0F
    static final byte NIBBLE_HIGH_MASK = -16;   // 0xF0
    /**
     * PORT_PRIMARY repeats the port written inside URL_PRIMARY as a separate literal, so the two
     * only agree while both are edited together.
     */
    static final int PORT_PRIMARY = 17001;
    /**
     * Unlike the URL_ strings, HOST_SECONDARY and PORT_SECONDARY are a bare host and a numeric
     * port kept apart, so joining them into one address is left to the reader of these constants.
     */
    static final String HOST_SECONDARY = "203.0.113.4";
    static final int PORT_SECONDARY = 15001;
    static final byte LINK_7 = 7;
    static final byte LINK_MODE_0 = 0;
    static final byte LINK_MODE_1 = 1;
    static final byte LINK_TYPE_0 = 0;
    static final byte LINK_TYPE_1 = 1;
    /**
     * LINK_DELAY_30000 is an int; multiplying it by more than 71582 exceeds 2^31 - 1 and wraps.
     */
    static final int LINK_DELAY_30000 = 30000;
    static final byte LINK_20 = 20;

    // ---- Protocol tags ----
    static final short TAG_NONE = -1;
    static final short TAG_245 = 245;
    /**
     * A raw signed byte never equals TAG_255 or TAG_252: (byte)0xFF == TAG_255 is false, while
     * ((byte)0xFF & 0xFF) == TAG_255 is true. Several tags come in pairs that differ only in bit
     * 0, such as 32 and 33, 48 and 49, 80 and 81, and 112 and 113, so (t & ~1) maps each pair to
     * its even member.
     */
    static final int TAG_255 = 255;
    static final int TAG_252 = 252;
    static final int TAG_2 = 2;
    static final int TAG_4 = 4;
    static final int TAG_33 = 33;
    static final int TAG_35 = 35;
    static final int TAG_37 = 37;
    static final int TAG_49 = 49;
    static final int TAG_81 = 81;
    static final int TAG_114 = 114;
    static final int TAG_115 = 115;
    static final int TAG_117 = 117;
    static final int TAG_1 = 1;
    static final int TAG_5 = 5;
    static final int TAG_32 = 32;
    static final int TAG_34 = 34;
    static final int TAG_36 = 36;
    static final int TAG_48 = 48;
    static final int TAG_80 = 80;
    static final int TAG_112 = 112;
    static final int TAG_113 = 113;
    static final int TAG_116 = 116;
    /**
     * As ints, TAG_15 and TAG_240 equal 0x0F and 0xF0 and do not sign-extend like the NIBBLE
     * masks. For byte b = (byte)0xA7, b & TAG_240 gives 0xA0 (160), and shifting that right by 4
     * gives 10.
     */
    static final int TAG_15 = 15;
    static final int TAG_240 = 240;
}

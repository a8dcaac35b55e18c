/*
 * Named constants of int, boolean and byte type, each name spelling out its value, with _SECOND to
 * _FIFTH suffixes marking repeats: VALUE_0 through VALUE_0_FIFTH are five zeros, and 264, 56, 19,
 * 10, 5 and 3 each appear more than once. Being static final fields with constant values, they are
 * inlined by javac at each use, so a changed value only reaches classes that are recompiled.
 */
package ds2.game;

public interface Params {
    public static final int VALUE_1             = 1;
    public static final int VALUE_2             = 2;
    public static final int VALUE_3             = 3;
    public static final int VALUE_4             = 4;
    public static final int VALUE_5             = 5;
    public static final int VALUE_3_SECOND      = 3;
    /**
     * Both flags are false, and as constant booleans an if that tests either one compiles to no
     * branch at all.
     */
    public static final boolean FLAG_OFF        = false;
    public static final boolean FLAG_OFF_SECOND = false;
    /**
     * BYTE_1 is typed byte, so it can be assigned to byte variables without a cast.
     */
    public static final byte BYTE_1             = 1;
    public static final int VALUE_56            = 56;
    public static final int VALUE_56_SECOND     = 56;
    public static final int VALUE_0             = 0;
    public static final int VALUE_0_SECOND      = 0;
    public static final int VALUE_0_THIRD       = 0;
    public static final int VALUE_0_FOURTH      = 0;
    public static final int VALUE_0_FIFTH       = 0;
    public static final int VALUE_176           = 176;
    public static final int VALUE_240           = 240;
    public static final int VALUE_264           = 264;
    public static final int VALUE_13            = 13;
    public static final int VALUE_11            = 11;
    public static final int VALUE_23            = 23;
    public static final int VALUE_19            = 19;
    public static final int VALUE_24            = 24;
    public static final int VALUE_235           = 235;
    public static final int VALUE_5_SECOND      = 5;
    public static final int VALUE_247           = 247;
    public static final int VALUE_264_SECOND    = 264;
    public static final int VALUE_190           = 190;
    public static final int VALUE_143           = 143;
    public static final int VALUE_320           = 320;
    public static final int VALUE_120           = 120;
    public static final int VALUE_160           = 160;
    public static final int VALUE_5_THIRD       = 5;
    public static final int VALUE_128           = 128;
    public static final int VALUE_10            = 10;
    public static final int VALUE_9             = 9;
    public static final int VALUE_10_SECOND     = 10;
    public static final int VALUE_239           = 239;
    public static final int VALUE_18            = 18;
    public static final int VALUE_19_SECOND     = 19;
    /**
     * 200000 is the only value here beyond a short's range of 32767.
     */
    public static final int VALUE_200000        = 200000;
    public static final int VALUE_107           = 107;
}

/*
 * Integer constants whose names state their own values; VALUE_12, VALUE_12_SECOND and
 * VALUE_12_THIRD all hold 12. As interface fields they are implicitly public, static and final, so
 * a class that implements Constants can use them unqualified.
 */
package ds2.game;

public interface Constants {
    public static final int VALUE_0         = 0;
    public static final int VALUE_166       = 166;
    public static final int VALUE_101       = 101;
    public static final int VALUE_9         = 9;
    public static final int VALUE_5         = 5;
    public static final int VALUE_12        = 12;
    public static final int VALUE_7         = 7;
    public static final int VALUE_3         = 3;
    public static final int VALUE_2         = 2;
    public static final int VALUE_10        = 10;
    public static final int VALUE_55        = 55;
    public static final int VALUE_12_SECOND = 12;
    public static final int VALUE_169       = 169;
    public static final int VALUE_12_THIRD  = 12;
    public static final int VALUE_154       = 154;
}

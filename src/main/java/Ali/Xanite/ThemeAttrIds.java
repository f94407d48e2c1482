/*
 * Two static int arrays filled once at class load; one id appears in both arrays.
 */
package Ali.Xanite;

public abstract class ThemeAttrIds {
    public static final int[] themeAttrIds;
    public static final int[] buttonAttrIds;
    static {
        themeAttrIds = new int[]{
            2130903220, 2130903562, 2130904159
        };
        buttonAttrIds = new int[]{
            2130903562, 2130903620, 2130904055, 2130904056
        };
    }
}

/*
 * Holds int arrays of attribute ids, one per styleable group, all filled once in the static
 * initializer. The lone index constant gives the position of an entry within its array.
 */
package androidx.drawerlayout;

public abstract class R$styleable
{
    public static final int[] ColorStateListItem;
    public static final int[] DrawerLayout;
    /**
     * Index into the DrawerLayout array; that array holds one id, so 0 is its only valid position.
     */
    public static final int DrawerLayout_elevation = 0;
    public static final int[] FontFamily;
    public static final int[] FontFamilyFont;
    public static final int[] GradientColor;
    public static final int[] GradientColorItem;
    
    static {
        ColorStateListItem = new int[] { 16843173, 16843551, 16844359, 2130968622, 2130969214 };
        DrawerLayout = new int[] { 2130968991 };
        FontFamily = new int[] { 2130969088, 2130969089, 2130969090, 2130969091, 2130969092, 2130969093, 2130969094 };
        FontFamilyFont = new int[] { 16844082, 16844083, 16844095, 16844143, 16844144, 2130969086, 2130969095, 2130969096, 2130969097, 2130969833 };
        GradientColor = new int[] { 16843165, 16843166, 16843169, 16843170, 16843171, 16843172, 16843265, 16843275, 16844048, 16844049, 16844050, 16844051 };
        GradientColorItem = new int[] { 16843173, 16844052 };
    }
}

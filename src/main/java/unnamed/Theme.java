package unnamed;

import javax.microedition.lcdui.Image;

/**
 * Colours by style number, the status icons, and how a selection is drawn.
 */
public final class Theme
{
    /**
     * Indexed by style number; entries not set here stay 0, which is black.
     */
    public static final int[] palette = new int[48];
    public static Image arrow;
    public static boolean rounded;
    /**
     * Icon colours are RGB in the same 0xRRGGBB form as the palette.
     */
    public static final Icon online = new Icon(0x20B020);
    public static final Icon offline = new Icon(0xC02020);

    static
    {
        palette[0] = 0xFFFFFF;  // list background
        palette[1] = 0x3060A0;  // header
        palette[2] = 0xFFFFFF;  // header text
        palette[3] = 0xD0D8E0;  // scrollbar track
        palette[4] = 0x6080A0;  // scrollbar thumb
        palette[5] = 0xE0E0E0;  // soft-key bar
        palette[6] = 0x000000;  // soft-key text
        // Styles 13, 31 and 32 are the ones the progress screen draws its frame, title and bar
        // with.
        palette[13] = 0x3060A0; // selection frame
        palette[28] = 0x404040; // popup frame, dark
        palette[29] = 0xF0F0F0; // popup frame, light
        palette[30] = 0xE0E0E0; // popup background
        palette[31] = 0x000000; // text
        palette[32] = 0x90B0E0; // selected row
        palette[33] = 0x3060A0; // selected row frame
        palette[34] = 0x000080; // selected text
        palette[41] = 0xC8D8F0; // selection background
    }
}

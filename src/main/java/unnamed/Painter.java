/*
 * Wraps a canvas's Graphics and sets colours by a style byte that indexes Theme.palette. Static
 * helpers choose fonts and shift colours. drawHeader and drawScrollbar clip to their own rectangle
 * and restore the previous clip afterwards, so they leave the caller's clip as it was.
 * drawSoftKeys draws the bar under the screen with the left and right labels.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Draws on a canvas's graphics in the colours of Theme's palette.
 */
public final class Painter
{
    /**
     * This font sets the size of every Icon, the header text and the soft-key bar.
     */
    public static Font defaultFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    private final Graphics g;

    public Painter(Graphics g)
    {
        this.g = g;
    }

    public Graphics graphics()
    {
        return g;
    }

    /** The plain and the bold font of a size in points: up to 8 small, up to 12 medium. */
    public static Font[] createFonts(int size)
    {
        // A size of 10 points gives the medium fonts and 13 gives the large ones.
        int s = size <= 8 ? Font.SIZE_SMALL : size <= 12 ? Font.SIZE_MEDIUM : Font.SIZE_LARGE;
        return new Font[] { Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, s),
                Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, s) };
    }

    public static int maxHeight(Icon[] icons)
    {
        int h = 0;
        // A null array or all-null entries give a height of 0.
        for (int i = 0; icons != null && i < icons.length; i++)
            if (icons[i] != null) h = Math.max(h, icons[i].height);
        return h;
    }

    public static int colorOf(byte style)
    {
        // The style must be a valid index into the palette.
        return Theme.palette[style];
    }

    /** The colour with each channel moved by delta, kept within 0..255. */
    public static int shift(int color, int delta)
    {
        int result = 0;
        // 0x10F080 shifted by +32 gives 0x30FFA0, because 0xF0 + 32 is held at 255. Any alpha bits
        // above 24 are dropped.
        for (int bits = 0; bits < 24; bits += 8)
            result |= Math.max(0, Math.min(255, ((color >> bits) & 255) + delta)) << bits;
        return result;
    }

    public void setStyle(byte style)
    {
        g.setColor(colorOf(style));
    }

    public void setStrokeStyle(int stroke)
    {
        // 0 selects a solid line and any other value a dotted one.
        g.setStrokeStyle(stroke == 0 ? Graphics.SOLID : Graphics.DOTTED);
    }

    public void setFont(Font font)
    {
        g.setFont(font);
    }

    public void setClip(int x, int y, int w, int h)
    {
        g.setClip(x, y, w, h);
    }

    public void fillRect(int x, int y, int w, int h)
    {
        g.fillRect(x, y, w, h);
    }

    public void outlineRect(int x, int y, int w, int h)
    {
        // drawRect covers w + 1 pixels for width w, so w − 1 makes the outline exactly w wide.
        g.drawRect(x, y, w - 1, h - 1);
    }

    public void drawLine(int x1, int y1, int x2, int y2)
    {
        g.drawLine(x1, y1, x2, y2);
    }

    public void drawImage(Image image, int x, int y, int anchor)
    {
        g.drawImage(image, x, y, anchor);
    }

    public void drawText(String text, int x, int y, int anchor)
    {
        g.drawString(text, x, y, anchor);
    }

    public void drawIcon(Icon icon, int centerX, int centerY)
    {
        if (icon != null) g.drawImage(icon.image, centerX, centerY, Graphics.HCENTER | Graphics.VCENTER);
    }

    /** Fills the rectangle top to bottom from one colour to the other. */
    public void fillGradient(int from, int to, int x, int y, int w, int h)
    {
        for (int i = 0; i < h; i++)
        {
            int color = 0;
            for (int bits = 0; bits < 24; bits += 8)
            {
                int a = (from >> bits) & 255, b = (to >> bits) & 255;
                // Dividing by h − 1 makes the last row equal the end colour, and the max avoids
                // dividing by zero when h is 1. With h = 5 and one channel going from 0 to 200,
                // row 2 gets 200·2/4 = 100.
                color |= (a + (b - a) * i / Math.max(1, h - 1)) << bits;
            }
            g.setColor(color);
            g.drawLine(x, y + i, x + w - 1, y + i);
        }
    }

    /** A raised frame: filled with fill, light on the top and left, dark on the bottom and right. */
    public void drawFrame(int x, int y, int w, int h, byte light, byte fill, byte dark)
    {
        setStyle(fill);
        g.fillRect(x, y, w, h);
        setStyle(light);
        g.drawLine(x, y, x + w - 1, y);
        g.drawLine(x, y, x, y + h - 1);
        setStyle(dark);
        g.drawLine(x, y + h, x + w, y + h);
        g.drawLine(x + w, y, x + w, y + h);
    }

    /** Clips to the rectangle and gives back the clip it had, for restore(). */
    private int[] clip(int x, int y, int w, int h)
    {
        // The old clip is kept so restore can put it back after drawing.
        int[] old = { g.getClipX(), g.getClipY(), g.getClipWidth(), g.getClipHeight() };
        g.setClip(x, y, w, h);
        return old;
    }

    private void restore(int[] clip)
    {
        g.setClip(clip[0], clip[1], clip[2], clip[3]);
    }

    public void drawHeader(Icon[] icons, String text, int height)
    {
        int width = Screens.width();
        int[] old = clip(0, 0, width, height);
        // The header fades from palette colour 1 at the top to the same colour darkened by 48 per
        // channel at the bottom.
        fillGradient(colorOf((byte) 1), shift(colorOf((byte) 1), -48), 0, 0, width, height);
        int x = 2;
        for (int i = 0; icons != null && i < icons.length; i++)
        {
            // Icons are laid out left to right, each centred in its own width with 2 pixels
            // between them. The text then starts after the last icon.
            drawIcon(icons[i], x + icons[i].width / 2, height / 2);
            x += icons[i].width + 2;
        }
        setStyle((byte) 2);
        g.setFont(defaultFont);
        // The text is centred vertically in the header's height.
        if (text != null) g.drawString(text, x + 2, (height - defaultFont.getHeight()) / 2, Graphics.TOP | Graphics.LEFT);
        restore(old);
    }

    /** The track, and a thumb for the visible part of the total rows. */
    public void drawScrollbar(int x, int y, int w, int h, int top, int visible, int total)
    {
        int[] old = clip(x, y, w, h);
        setStyle((byte) 3);
        g.fillRect(x, y, w, h);
        // The thumb is the visible share of the track, but at least 4 pixels: a track of 100 with
        // 10 of 40 rows visible gives 25.
        int thumb = Math.max(4, h * Math.min(visible, total) / Math.max(1, total));
        setStyle((byte) 4);
        // With top at 30 of 40 the offset is 75, and the min against 100 − 25 keeps the thumb
        // inside the track.
        g.fillRect(x + 1, y + Math.min(h - thumb, h * top / Math.max(1, total)), w - 2, thumb);
        restore(old);
    }

    public void drawSoftKeys(int top, String left, String right)
    {
        // The bar is one line of the default font plus 2 pixels high, starting at the top the
        // caller passes.
        int width = Screens.width(), height = defaultFont.getHeight() + 2;
        setStyle((byte) 5);
        g.fillRect(0, top, width, height);
        setStyle((byte) 6);
        g.setFont(defaultFont);
        if (left != null) g.drawString(left, 2, top + 1, Graphics.TOP | Graphics.LEFT);
        if (right != null) g.drawString(right, width - 2, top + 1, Graphics.TOP | Graphics.RIGHT);
    }
}

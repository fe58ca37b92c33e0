/*
 * Builds a square image whose side is the small font's height. Pixels inside a circle of radius
 * side/2 − 1 get the opaque colour, and the rest stay transparent.
 */
package unnamed;

import javax.microedition.lcdui.Image;

/**
 * A round status mark of one colour, as high as the small font.
 */
public final class Icon
{
    public final int width, height;
    final Image image;

    public Icon(int color)
    {
        width = height = Painter.defaultFont.getHeight();
        int[] pixels = new int[width * height];
        int r = width / 2 - 1;
        for (int y = 0; y < height; y++)
            for (int x = 0; x < width; x++)
            {
                int dx = x - width / 2, dy = y - height / 2;
                // With a font height of 12 the centre is 6 and r is 5, so pixel (6, 1) has dx 0
                // and dy −5, and 25 ≤ 25 puts it inside.
                if (dx * dx + dy * dy <= r * r) pixels[y * width + x] = 0xFF000000 | color;
            }
        // Processing alpha makes the untouched zero pixels transparent around the circle.
        image = Image.createRGBImage(pixels, width, height, true);
    }
}

package unnamed;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

/**
 * The display: which canvas is current, the size left for the screens above the soft-key bar,
 * and the soft-key labels.
 */
public final class Screens
{
    static Display display;
    /**
     * Only the last ByteQueue shown; showing a plain form leaves it as it was, so alerts still
     * return to that canvas.
     */
    private static ByteQueue current;
    // What was last given to the display, which may not show it yet.
    static Displayable shown;
    private static int width, height;
    static String leftKey, rightKey;

    public static ByteQueue current()
    {
        return current;
    }

    public static void show(Displayable screen)
    {
        if (screen instanceof ByteQueue) current = (ByteQueue) screen;
        display.setCurrent(shown = screen);
    }

    public static void showAlert(Alert alert)
    {
        // Before any canvas has been shown, the alert returns to whatever the display showed when
        // it was dismissed.
        if (current == null) display.setCurrent(alert);
        else display.setCurrent(alert, current);
    }

    static void setSize(int w, int h)
    {
        width = w;
        height = h;
    }

    public static int width()
    {
        return width;
    }

    /** The height above the soft-key bar. */
    public static int height()
    {
        // For example, a height of 320 with a 16-pixel font leaves 302, because the bar takes the
        // font height plus 2.
        return height - Painter.defaultFont.getHeight() - 2;
    }

    public static void showSoftKeys(String left, String right)
    {
        // Repaints only when a label changes; null counts as equal to null.
        if (same(left, leftKey) && same(right, rightKey)) return;
        leftKey = left;
        rightKey = right;
        if (current != null) current.invalidate();
    }

    private static boolean same(String a, String b)
    {
        return a == null ? b == null : a.equals(b);
    }

    /** Whether a canvas is up that draws the title in its own header. */
    public static boolean isTitleShown()
    {
        return current != null && current.isShown();
    }

    /** Else the title goes to the screen on the display. */
    public static void showTitle(String title)
    {
        if (display != null && display.getCurrent() != null) display.getCurrent().setTitle(title);
    }

    /** Driven by the 250 ms timer: lets the current screen scroll a long label. */
    static void tick()
    {
        try
        {
            // Errors while scrolling are swallowed, so they never propagate out of the timer.
            if (current != null && current.isShown()) current.tickScroll();
        }
        catch (Exception e)
        {
        }
    }
}

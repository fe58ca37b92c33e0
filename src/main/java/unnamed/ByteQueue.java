package unnamed;

import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;

/**
 * The screen every canvas of the program extends: it turns key events into handleKey(keyCode,
 * gameKey, type), type 1 press, 2 repeat, 3 release, with the soft keys as 1048576 (left),
 * 1048577 (right) and 1048578 (clear) and the game actions as 1048585 (right), 1048586 (left),
 * 1048587 (up), 1048588 (down) and 1048589 (fire); it draws the screen and the soft-key labels
 * below it.
 */
public abstract class ByteQueue extends Widget
{
    public static int scrollWidth = 5;
    public static int minWidth = 60;

    /** The screen this one was opened over. */
    public Displayable parent;

    protected abstract void paint(Painter g);

    protected abstract void handleKey(int keyCode, int gameKey, int type);

    /** Called on every tick of the timer while shown: the soft-key labels of the screen. */
    protected abstract void refreshSoftKeys();

    // Hooks for the screens that need them.

    protected void onEnter()
    {
    }

    protected void layout()
    {
    }

    protected void tickScroll()
    {
    }

    public static void applyStyle(Painter g, int style)
    {
        g.setStyle((byte) style);
        g.setFont(Painter.defaultFont);
    }

    public final void invalidate()
    {
        repaint();
    }

    /** Back to the screen below. */
    public final void goBack()
    {
        Screens.show(parent);
    }

    /** Back to the first screen below that is not a popup. */
    public final void close()
    {
        Displayable below = parent;
        // Popups are skipped, so close never lands on another popup.
        while (below instanceof Position)
            below = ((Position) below).parent;
        Screens.show(below);
    }

    protected void showNotify()
    {
        // The size is recorded before onEnter and layout run.
        Screens.setSize(getWidth(), getHeight());
        onEnter();
        layout();
    }

    protected void sizeChanged(int w, int h)
    {
        Screens.setSize(w, h);
        layout();
    }

    protected final void paint(Graphics graphics)
    {
        Painter g = new Painter(graphics);
        // A popup is drawn over the screen it was opened on.
        if (this instanceof Position && parent instanceof ByteQueue)
            ((ByteQueue) parent).paint(g);
        // The parent's paint may have changed the clip, so it is reset before this screen draws
        // and again before the soft keys.
        graphics.setClip(0, 0, getWidth(), getHeight());
        paint(g);
        graphics.setClip(0, 0, getWidth(), getHeight());
        // The soft keys are drawn last, over the screen, from Screens.height() down.
        g.drawSoftKeys(Screens.height(), Screens.leftKey, Screens.rightKey);
    }

    protected void keyPressed(int key)
    {
        key(key, 1);
    }

    protected void keyRepeated(int key)
    {
        key(key, 2);
    }

    protected void keyReleased(int key)
    {
        key(key, 3);
    }

    private void key(int key, int type)
    {
        // Only -6, -7 and -8 are mapped; every other code passes through unchanged.
        int keyCode = key == -6 ? 1048576 : key == -7 ? 1048577 : key == -8 ? 1048578 : key;
        int gameKey = 0;
        // A game action is looked up only for unmapped codes, so a soft key never also reports a
        // game key.
        switch (keyCode == key ? getGameAction(key) : 0)
        {
            case RIGHT: gameKey = 1048585; break;
            case LEFT: gameKey = 1048586; break;
            case UP: gameKey = 1048587; break;
            case DOWN: gameKey = 1048588; break;
            case FIRE: gameKey = 1048589; break;
            default: break;
        }
        handleKey(keyCode, gameKey, type);
    }
}

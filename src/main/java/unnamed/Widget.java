package unnamed;

import javax.microedition.lcdui.Canvas;

/**
 * A full-screen canvas; style is the palette entry its frame is drawn in.
 */
public abstract class Widget extends Canvas
{
    public int style;

    protected Widget()
    {
        setFullScreenMode(true);
        // The size is taken after full-screen mode is set, so it covers the whole canvas.
        Screens.setSize(getWidth(), getHeight());
    }
}

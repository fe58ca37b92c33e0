/*
 * Draws a MoveMode's rows as a centered, framed box with an icon column, a text column and, when
 * rows overflow, a scrollbar; it turns keys into cursor moves, commands or closing. onEnter copies
 * the model's cursor, and layout measures the rows and places the box. layout has to run before
 * paint or selectIndex, because getVisibleRows divides by rowHeight, which is zero until then. The
 * view keeps its own selectedIndex and firstVisible, tickScroll slides the selected row's text
 * sideways when it is too wide, and chosen keys go back to the model through dispatchCommand.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class Position extends ByteQueue
{
    public MoveMode model;

    /**
     * rowHeight is the largest of the font height and each text row's icon height, plus one pixel;
     * paint steps down by exactly this pitch.
     */
    private int rowHeight;
    private int maxLabelWidth, maxIconWidth;
    private int idleTicks; // таймер
    private int visibleRows; // высота видимой области
    private int topY; // координаты рамки левый-верхний угол
    private int leftX;
    /**
     * textScroll is subtracted from the selected row's text x; it is reset whenever the selection
     * changes or layout runs.
     */
    private int textScroll; // скролл
    private int centeredWidth; // размер квадрата

    private int firstVisible; // позиция 1-й видимой строки
    private int selectedIndex; // позиция курсора

    /**
     * Counts whole rows that fit in the box height, never more than the number of rows; for
     * example, 100 px at 16 px per row gives 6.
     */
    private int getVisibleRows()
    {
        return Math.min(visibleRows / rowHeight, model.items.size());
    }

    public Position(MoveMode model)
    {
        this.model = model;
    }

    protected final void refreshSoftKeys()
    {
        Screens.showSoftKeys("k2", "r");
    }

    /**
     * Takes the widest label plus the widest icon plus 6 px of padding, raises it to
     * ByteQueue.minWidth, then caps it so the frame and scrollbar still fit the screen width.
     */
    private int getBoxWidth()
    {
        return Math.min(Math.max(maxLabelWidth + maxIconWidth + 2 +
                4, ByteQueue.minWidth), Screens.width() - (6 +
                ByteQueue.scrollWidth + 3 + 4));
    }

    protected final void onEnter()
    {
        // The view starts on the model's cursor, which setSelectedCode may have placed on a given
        // key.
        selectedIndex = model.selectedIndex;
        textScroll = 0;
        idleTicks = 0;
    }

    protected final void layout()
    {
        textScroll = 0;
        idleTicks = 0;

        Font font = Painter.defaultFont;
        rowHeight = font.getHeight();
        maxLabelWidth = 0;
        maxIconWidth = 0;
        int n = model.items.size();

        for (int i = 0; i < n; i++)
        {
            MenuItem mi = model.getItem(i);
            // Rows with null text are separators; they add neither label width nor icon size.
            if (mi.text == null)
                continue;

            Icon icon = mi.icon;
            if (icon != null)
            {
                rowHeight = Math.max(rowHeight, icon.height);
                maxIconWidth = Math.max(maxIconWidth, icon.width);
            }

            maxLabelWidth = Math.max(maxLabelWidth, font.stringWidth(mi.text));
        }
        rowHeight++;
        rowHeight = Math.max(rowHeight, 0);

        int viewHeight = Screens.height();
        int viewWidth = Screens.width();
        int w = getBoxWidth();
        // centeredWidth is at least a third of the screen; otherwise it is the box width capped at
        // the screen width minus 4. leftX then centers that width.
        centeredWidth = Math.max(viewWidth / 3, Math.min(w, viewWidth - 4));
        // The box height is all rows, or the screen height minus 5 when they do not fit; topY
        // places the box a third of the way down the free space.
        visibleRows = Math.min(viewHeight - 5, rowHeight * model.items.size());
        leftX = (viewWidth - centeredWidth) / 2 - 1;
        topY = (viewHeight - visibleRows) / 3;

        // Re-clamps the cursor and the first visible row to the new row count and row height.
        selectIndex(selectedIndex);
    }

    public final void refresh()
    {
        layout();
        invalidate();
    }

    public final int getSelectedCode()
    {
        return this.model.getItemKey(selectedIndex);
    }

    private int clampIndex(int index, int delta)
    {
        return Math.max(Math.min(index + delta, model.items.size() - 1), 0);
    }

    private void selectIndex(int index)
    {
        // The target is clamped into the list and turned into its key; if that differs from the
        // current key, the cursor moves to the first row with it, so with duplicate keys it lands
        // on the earliest. With no rows both keys are -10000 and nothing moves.
        int key = this.model.getItemKey(clampIndex(index, 0));

        if (getSelectedCode() != key)
        {
            selectedIndex = model.indexOfKey(key);
            textScroll = 0;
            idleTicks = 0;
            invalidate();
        }

        int items = model.items.size(), rows = getVisibleRows();
        if (items > rows) // скролл уместен?
        {
            // Keeps one row of margin above and below the cursor without scrolling past the end.
            // Example with 10 rows, 4 visible, cursor 6 and firstVisible 0: max(0, 4) = 4, min(4,
            // 6) = 4, min(4, 5) = 4, so rows 4 to 7 show.
            firstVisible = Math.min(Math.min(Math.max(firstVisible, clampIndex(selectedIndex, 2 - rows)), clampIndex(items, -rows)), clampIndex(selectedIndex, -1));
        }
        else // скролл неуместен
        {
            firstVisible = 0;
        }
        invalidate();
    }

    protected final void handleKey(int keyCode, int gameKey, int type)
    {
        switch (type)
        {
            // Type 3 events skip the arrow handling; any other type moves the cursor for codes
            // 1048587 and 1048588 and returns.
            case 3:
                break;
            default:
                switch (gameKey)
                {
                    case 1048587:
                    case 1048588:
                        {
                            boolean down = gameKey == 1048588;
                            int size = model.items.size();
                            // Wraps at both ends: adding size - 1 modulo size steps back one, so
                            // with 5 rows, going up from 0 gives (0 + 4) % 5 = 4.
                            selectIndex((selectedIndex + (down ? 1 : size - 1)) % size);
                            return;
                        }
                    default:
                        break;
                }
                break;
        }
        // Everything below acts only on type 1 events.
        if (type != 1)
            return;
        switch (keyCode)
        {
            case '1':
                selectIndex(0);
                break;
            case '3':
            case '9':
                {
                    // '3' and '9' move one screen of rows up or down; selectIndex clamps at the
                    // ends instead of wrapping.
                    int v = getVisibleRows();
                    if ('3' == keyCode) v = -v;
                    selectIndex(selectedIndex + v);
                    break;
                }
            case '7':
                selectIndex(model.items.size() - 1);
                break;
            case 1048576:
                dispatchCommand(getSelectedCode());
                break;
            case 1048577:
            case 1048578:
            case 1048579:
                close();
                break;
            default:
                switch (gameKey)
                {
                    case 1048585:
                    case 1048589:
                        dispatchCommand(getSelectedCode());
                        break;
                    case 1048586:
                        close();
                        break;
                    default:
                        break;
                }
                break;
        }
    }

    protected final void tickScroll()
    {
        this.idleTicks++;
        // Scrolling starts after 8 idle ticks, and continues on every tick once textScroll is
        // non-zero.
        if ((this.textScroll != 0) || (this.idleTicks >= 8))
        {
            String text = model.getItem(selectedIndex).text;
            // A separator row has no text, so it has nothing to scroll.
            int textWidth = text == null ? 0 : Painter.defaultFont.stringWidth(text);
            int itemWidth = getBoxWidth();
            itemWidth = itemWidth - (maxIconWidth + 2 +
                    4);
            // Text that fits leaves textScroll at 0, so this branch is taken on every tick while
            // idleTicks keeps rising.
            if (textWidth <= itemWidth)
            {
                return;
            }
            else if (this.textScroll + itemWidth > textWidth + 10)
            {
                if (this.idleTicks < 4)
                    return;
                this.textScroll = 0;
            }
            else
            {
                this.textScroll += 2;
            }
            this.idleTicks = 0;
            invalidate();
        }
    }

    /**
     * Routes the key through the model, so a failing command closes this view.
     */
    private void dispatchCommand(int code)
    {
        this.model.dispatchCommand(this, code);
    }

    protected final void paint(Painter g)
    {
        int items = model.items.size();
        int rows = getVisibleRows();
        // The scrollbar appears only when some rows cannot be shown.
        boolean hasScroll = items > rows;
        int rowWidth = this.getBoxWidth();
        int boxWidth = rowWidth + 2;
        int boxHeight = rowHeight * rows;
        int scrollWidth = 0;

        if (hasScroll)
            scrollWidth = ByteQueue.scrollWidth;

        int frameWidth = scrollWidth + boxWidth;
        int origX = this.leftX, origY = this.topY;
        ByteQueue.applyStyle(g, style);
        g.setStrokeStyle(Graphics.SOLID);
        // The frame is 2 px taller than the rows; origX and origY then step inside it, so the rows
        // start 1 px in.
        g.drawFrame(origX, origY, frameWidth, boxHeight + 1 + 1, (byte) 29, (byte) 30, (byte) 28);
        ++origX;
        ++origY;
        g.setClip(origX, origY, frameWidth + 1, boxHeight + 1);

        if (hasScroll)
        {
            // The scrollbar sits just right of the row area, at the frame's inner edge plus
            // rowWidth.
            g.drawScrollbar((origX + 1) + rowWidth, origY, scrollWidth, boxHeight, firstVisible, rows, items);
        }

        int count = rows;
        int top = origY;
        int x = origX;
        Font font = Painter.defaultFont;
        int textWidth = rowWidth - (maxIconWidth + 2 +
                4);
        // Icons are centered in a column of the widest icon's width; text starts 2 px after that
        // column, so all labels line up.
        int iconX = x + 2 + maxIconWidth / 2;
        int verticalCenter = top + 1 + (rowHeight - 1) / 2;
        int textX = x + 2 + maxIconWidth + 2;
        int textTop = top + 1 + (rowHeight - 1) / 2 - font.getHeight() / 2;
        g.setFont(font);
        int position = firstVisible;

        for (; count > 0; count--, top += rowHeight, verticalCenter += rowHeight, textTop += rowHeight, position++)
        {
            // Each row is clipped to its own cell, so the gradient and outline cannot spill into
            // the next row.
            g.setClip(x, top, rowWidth + 1, rowHeight + 1);

            if (selectedIndex == position)
            {
                g.setStyle((byte) 32);
                int backColor = Painter.colorOf((byte) 32);
                g.fillGradient(backColor, Painter.shift(backColor, -32), x, top, rowWidth, rowHeight);
                g.setStyle((byte) 33);
                g.outlineRect(x, top, rowWidth, rowHeight);
            }

            MenuItem menuItem = model.getItem(position);
            g.drawIcon(menuItem.icon, iconX, verticalCenter);
            // Text is clipped to the text column, so long or scrolled labels never cover the icon.
            g.setClip(textX, top + 1 - 1, textWidth, rowHeight - 1 + 2);

            // A separator row draws two shaded lines across its middle in place of text.
            if (menuItem.text == null)
            {
                int lineY = top + rowHeight / 2;
                int lineEnd = x + rowWidth;

                g.setStyle((byte) 28);
                g.drawLine(lineEnd - 5, lineY, lineEnd - 3, lineY + 1);
                g.drawLine(x + 3, lineY + 1, lineEnd - 3, lineY + 1);
                g.setStyle((byte) 30);
                g.drawLine(x + 2, lineY, lineEnd - 4, lineY);
            }
            else if (selectedIndex == position)
            {
                g.setStyle((byte)34);
                // Only the selected row is shifted by textScroll.
                g.drawText(menuItem.text, textX - textScroll, textTop, Graphics.TOP | Graphics.LEFT);
            }
            else
            {
                g.setStyle((byte)31);
                g.drawText(menuItem.text, textX, textTop, Graphics.TOP | Graphics.LEFT);
            }

        }
    }
}

/*
 * Base for full-screen lists whose subclasses supply the item count, per-item heights and item
 * painting. It keeps the selection and the first visible item (topIndex), draws the header,
 * scrollbar, selection frame and visible items, and maps keys to moves. Every selection change
 * goes through setSelected, which clamps the index, recomputes topIndex so the item is fully on
 * screen, repaints and calls onSelectionChanged. Items may differ in height, so visible counts
 * come from summing getItemHeight against the space below the header.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public abstract class ScrollList extends ByteQueue
{
    /**
     * headerHeight is shared by all lists and only grows: each getHeaderHeight call raises it to
     * the tallest icon of the calling list.
     */
    private static int headerHeight = -1;

    private Font[] fonts; // шрифты [0-шрифт контента]
    protected int topIndex = 0; // верхеий видимый элемент
    private int selected = 0; // выбранный пункт
    private GroupController keyHandler; // метод вызова пунктов
    private Icon[] icons; // иконки для заголовка
    private String title; // заголовок
    private String subtitle;

    protected abstract int itemCount();

    protected abstract int getItemHeight(int item);

    protected abstract void paintItem(Painter painter, int item, int top, int width, int height);

    protected void onSelect() { }

    protected void onSelectionChanged()
    {
    }

    public ScrollList(String title)
    {
        setTitle(title);
        fonts = Painter.createFonts(8);
    }

    public final Font[] getFonts()
    {
        return fonts;
    }

    public final Font getFont()
    {
        return fonts[0];
    }

    public final void setFontSize(int size)
    {
        fonts = Painter.createFonts(size);
        // Recomputes topIndex for the current selection after the fonts are replaced.
        setTopIndex(computeTopIndex(selected));
    }

    public final void setIcons(Icon[] icons)
    {
        this.icons = icons;
        invalidate();
    }

    public final void setKeyHandler(GroupController keyHandler)
    {
        this.keyHandler = keyHandler;
    }

    public void handleKey(int keyCode, int gameKey, int type)
    {
        boolean keyRepeat = type == 2; // удержанная клавиша
        boolean keyPressed = type == 1; // выбранная клавиша

        // A pressed key that the handler flags is left entirely to it; held keys still reach the
        // moves below.
        if ((keyHandler != null) && keyPressed && keyHandler.hasFlag(gameKey))
            return;

        // The game-key and key-code switches both run for the same event.
        if (keyRepeat || keyPressed)
        {
            switch (gameKey)
            {
                case 1048587:
                    scrollBy(-1);
                    break;

                case 1048588:
                    scrollBy(1);
                    break;

                case 1048589:
                    onSelect();
                    break;

                default:
                    break;
            }
            // '1' and '7' jump to the ends; '3' and '9' move by one screen, counted from the
            // current topIndex.
            switch (keyCode)
            {
                case '1':
                    setSelected(0);
                    break;

                case '3':
                    scrollBy(-getVisibleCount());
                    break;

                case '7':
                    setSelected(itemCount() - 1);
                    break;

                case '9':
                    scrollBy(getVisibleCount());
                    break;

                default:
                    break;
            }
        }
    }

    public final void setTitle(String title)
    {
        // An equal title is ignored. Otherwise the new title is repainted into this list's header
        // when Screens shows titles, or is handed to Screens.showTitle.
        if ((this.title != null) && this.title.equals(title)) return;
        this.title = title;
        if (Screens.isTitleShown())
        {
            invalidate();
            return;
        }
        Screens.showTitle(this.title);
    }

    public final String getTitle()
    {
        return title;
    }

    public final void setSubtitle(String subtitle)
    {
        // The subtitle replaces the title in the header while it is non-null.
        if ((subtitle != null) && subtitle.equals(this.subtitle)) return;
        this.subtitle = subtitle;
        if (Screens.isTitleShown()) invalidate();
    }

    protected int getViewHeight()
    {
        return Screens.height();
    }

    public int getViewWidth()
    {
        return Screens.width();
    }

    private int getListHeight()
    {
        return getViewHeight() - getHeaderHeight();
    }

    private int getHeaderHeight()
    {
        return headerHeight = Math.max(headerHeight, Painter.maxHeight(icons));
    }

    public final int getVisibleCount()
    {
        int numItems, result = 0;

        // Counts items that fit entirely, first downward from topIndex; if the list ends with
        // space left, it keeps counting upward from topIndex - 1. Example: 100 px, five 30 px
        // items, topIndex 3: items 3 and 4 leave 40 px, item 2 leaves 10, item 1 overflows, so the
        // count is 3.
        if (((numItems = this.itemCount()) != 0) && (topIndex >= 0))
        {
            int viewHeight = getListHeight();

            int i = topIndex;
            for (;; i++)
            {
                if (i >= numItems)
                {
                    i = topIndex - 1;
                    break;
                }
                viewHeight -= getItemHeight(i);
                if (viewHeight >= 0)
                    result++;
                else
                    return result;
            }

            for (; i >= 0; i--)
            {
                viewHeight -= getItemHeight(i);
                if (viewHeight >= 0)
                    result++;
                else
                    break;
            }
        }
        return result;
    }

    private int computeTopIndex(int index)
    {
        int result;
        if ((this.itemCount()) == 0)
            result = 0;
        else
        {
            // When moving up, the target item becomes the top one.
            if (index <= topIndex)
                result = Math.max(0, index);
            else
            {
                {
                    int viewHeight = getListHeight();
                    // When moving down, it walks back from the target subtracting heights until
                    // the space runs out; the +2 undoes the last decrement and skips the item that
                    // overflowed. Example: 100 px, 30 px items, topIndex 0, target 5: items 5, 4
                    // and 3 use 90 px, item 2 overflows with index at 1, so the top becomes 3. If
                    // everything down to topIndex fits, topIndex stays.
                    while (index >= topIndex)
                    {
                        viewHeight -= getItemHeight(index--);
                        if (viewHeight < 0)
                        {
                            index += 2;
                            break;
                        }
                    }
                }
                result = Math.max(index, topIndex);
            }
        }
        return result;
    }

    private void setTopIndex(int index)
    {
        topIndex = Math.max(0, index);
    }

    public final void setSelected(int index)
    {
        // Clamps into 0 to itemCount() - 1, and to 0 when there are no items. An unchanged index
        // does nothing, so onSelectionChanged fires only on real moves.
        index = Math.max(Math.min(index, itemCount() - 1), 0);
        if (this.selected != index)
        {
            this.selected = index;
            setTopIndex(computeTopIndex(this.selected));
            invalidate();
            onSelectionChanged();
        }
    }

    public final int getSelected()
    {
        return selected;
    }

    protected boolean isSelected(int index)
    {
        return (selected == index);
    }

    public void scrollBy(int delta)
    {
        setSelected(selected + delta);
    }

    protected final boolean isVisible(int index)
    {
        // The upper bound is inclusive, so the item just past the last fully visible one also
        // counts.
        return ((index >= topIndex) &&
                (index <= topIndex + getVisibleCount()));
    }
    
    public void paint(Painter g)
    {
        // The header height doubles as the y where the list area starts.
        int y = getHeaderHeight();
        g.drawHeader(icons, (subtitle == null ? title : subtitle), y);

        // scroll bar
        g.drawScrollbar(getViewWidth() - ByteQueue.scrollWidth, y, ByteQueue.scrollWidth, getViewHeight() - y, topIndex, getVisibleCount(), itemCount());

        // рисуем сброс до рисования текста
        int bottom = this.getViewHeight();
        int totalItems = this.itemCount();
        int right = getViewWidth() - ByteQueue.scrollWidth;

        g.setStyle((byte) 0);
        // Clears the list area before anything is drawn in it; the clip keeps items off the header
        // and scrollbar.
        g.fillRect(0, y, right, bottom - y);
        g.setClip(0, y, right, bottom - y);

        if (Theme.arrow != null)
        {
            g.drawImage(Theme.arrow, right / 2, (bottom + y) / 2, Graphics.VCENTER | Graphics.HCENTER);
        }

        {
            int selected = -1;
            int selecBottom = -1;
            int top = y;

            // This first pass only measures: it finds the top of the first selected item and the
            // bottom of the last, so a subclass whose isSelected is true for several adjacent
            // items gets one frame around all of them.
            for (int i = this.topIndex; i < totalItems; i++)
            {
                int height = getItemHeight(i);
                if (isSelected(i))
                {
                    if (selected == -1) selected = top;
                    selecBottom = top + height - 1;
                }
                if ((top += height) >= bottom)
                    break;
            }

            if ((selected != -1) && Theme.rounded)
            {
                // When the selection continues above the view, the frame top moves 10 px up, so
                // its rounded top edge falls outside the clip.
                if (topIndex > 0)
                    if (isSelected(topIndex - 1)) selected -= 10;

                g.setStrokeStyle(Graphics.SOLID);
                g.setStyle((byte) 41);
                g.graphics().fillRoundRect(0, selected, right - 1,
                        selecBottom - selected, 4, 4);
            }

            // рисование текста

            top = y;
            for (int i = this.topIndex; i < totalItems; i++)
            {
                int height = getItemHeight(i);

                g.setStrokeStyle(Graphics.SOLID);
                // The fifth argument is the item's bottom y, top + height, not its height.
                paintItem(g, i, top, right - 2, top + height);

                if ((top += height) >= bottom)
                    break;
            }

            if (selected != -1)
            {
                g.setStyle((byte) 13);
                if (Theme.rounded)
                {
                    g.graphics().drawRoundRect(0, selected, right - 1,
                            selecBottom - selected, 4, 4);
                }
                else
                {
                    g.setStrokeStyle(Graphics.DOTTED);

                    // The dotted top edge is left out when the selection continues above the view.
                    if ((topIndex > 0) && isSelected(topIndex - 1))
                    {
                    }
                    else
                        g.drawLine(1, selected, right - 2, selected);

                    g.drawLine(0, selected + 1, 0, selecBottom - 1);
                    g.drawLine(right - 1, selected + 1, right - 1, selecBottom - 1);
                    g.drawLine(1, selecBottom, right - 2, selecBottom);
                }
            }
        }
    }
}

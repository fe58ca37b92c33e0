/*
 * Keeps the ordered rows of a menu, the cursor index a view starts on, and the handler that runs a
 * chosen row. Rows are added through the addItem overloads and found again by their command key. A
 * Position view calls dispatchCommand with the key of the row the user picks. That call goes back,
 * drops a key that no row has, or passes the key on to keyHandler.moveTo.
 */
package unnamed;

import java.util.Vector;

public final class MoveMode
{
    public Vector items; // список пунктов MenuItem
    public GroupController keyHandler; // метод вызова пунктов
    int selectedIndex; // позиция курсора в пунктах меню

    final MenuItem getItem(int i)
    {
        return (MenuItem)items.elementAt(i);
    }

    /**
     * Out-of-range indexes, including any index into an empty list, return -10000 instead of
     * throwing, so callers can compare keys without bounds checks.
     */
    final int getItemKey(int index)
    {
        if ((index < 0) || (index >= items.size()))
            return -10000;

        return getItem(index).key;
    }

    /**
     * A linear search that returns the first row with the key, so later rows with a duplicate key
     * are never found; -1 means no match.
     */
    final int indexOfKey(int key)
    {
        int size = items.size();

        for (int i = 0; i < size; i++)
        {
            if (getItem(i).key == key)
                return i;
        }

        return -1;
    }

    public MoveMode()
    {
        items = new Vector();
    }

    public final void clear()
    {
        items.removeAllElements();
        // Resets the cursor along with the rows, so it never points past an empty list.
        selectedIndex = 0;
    }

    public final void addItem(String key, int value)
    {
        addItem(Strings.lookup(key), null, value);
    }

    public final void addItem(String text, Icon icon, int key)
    {
        items.addElement(new MenuItem(text, icon, key));
    }

    public final void addItemFromKey(String key, Icon icon, int value)
    {
        addItem(Strings.get(key), icon, value);
    }

    /**
     * Unknown keys are ignored.
     */
    public final void updateItem(int key, String text, Icon icon)
    {
        int index;
        if ((index = indexOfKey(key)) >= 0)
        {
            MenuItem mi = getItem(index);
            mi.text = text;
            mi.icon = icon;
        }
    }

    public final void updateItemFromKey(int key, String textKey,
                                        Icon icon)
    {
        updateItem(key, Strings.get(textKey), icon);
    }

    /**
     * key is a command key; -10001 goes back, unknown keys are ignored, failures close the
     * position or report an error.
     */
    public final void dispatchCommand(Position pos, int key)
    {
        try
        {
            // -10001 - команда возврата
            if (-10001 == key) pos.goBack();
            else
            {
                // The key must belong to a row before the handler is called. Any exception, from
                // the handler or from goBack, closes the position, or reports an error when pos is
                // null.
                if (0 > indexOfKey(key)) return;
                keyHandler.moveTo(pos, this, key);
            }
        }
        catch (Exception e)
        {
            if (pos != null) pos.close();
            else GameUi.reportError();
        }
    }

    public final void setSelectedCode(int key)
    {
        // An unknown key gives -1 from indexOfKey, which is raised to the first row.
        selectedIndex = Math.max(0, indexOfKey(key));
    }
}

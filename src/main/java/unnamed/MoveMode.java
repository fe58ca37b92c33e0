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

    final int getItemKey(int index)
    {
        // -10000 is returned for out-of-range indices and matches no real command in
        // dispatchCommand.
        if ((index < 0) || (index >= items.size()))
            return -10000;

        return getItem(index).key;
    }

    /**
     * Linear search; with duplicate keys the first match wins.
     */
    final int indexOfKey(int key)
    {
        int hi = items.size();

        for (int lo = 0; lo < hi; lo++)
        {
            if (getItem(lo).key == key)
                return lo;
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

    public final void addItemFromKey(String key, Icon icon, int value2)
    {
        addItem(Strings.get(key), icon, value2);
    }

    /**
     * Despite the name, index is a key; unknown keys are ignored.
     */
    public final void updateItem(int index, String text, Icon icon)
    {
        if ((index = indexOfKey(index)) >= 0)
        {
            MenuItem mi = getItem(index);
            mi.text = text;
            mi.icon = icon;
        }
    }

    public final void updateItemFromKey(int index, String text,
                                        Icon icon)
    {
        updateItem(index, Strings.get(text), icon);
    }

    /**
     * index is a command key; -10001 goes back, unknown keys are ignored, failures close the
     * position or report an error.
     */
    public final void dispatchCommand(Position pos, int index)
    {
        try
        {
            // -10001 - команда возврата
            if (-10001 == index) pos.goBack();
            else
            {
                if (0 > indexOfKey(index)) return;
                keyHandler.moveTo(pos, this, index);
            }
        }
        catch (Exception e)
        {
            if (pos != null) pos.close();
            else GameUi.reportError();
        }
    }

    public final void setSelectedCode(int index)
    {
        // Unknown key selects the first item.
        selectedIndex = Math.max(0, indexOfKey(index));
    }
}

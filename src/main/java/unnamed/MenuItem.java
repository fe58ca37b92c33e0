/*
 * Holds one menu row: its label, optional icon and command key.
 */
package unnamed;

final class MenuItem
{
    public int key;
    public String text;
    public Icon icon;

    public MenuItem(String text, Icon icon, int key)
    {
        this.text = text;
        this.icon = icon;
        this.key = key;
    }
}

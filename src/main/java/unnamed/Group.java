package unnamed;

import java.util.Vector;
import javax.microedition.lcdui.Graphics;

/**
 * The users list: the own account, then the users found. It handles its own keys and the
 * commands of its menu: fire or the left soft key opens the menu, and a command runs on the
 * selected user.
 */
public final class Group extends ScrollList implements GroupController
{
    static Group list;

    /**
     * Entry i runs command i + 1 in moveTo; the null entry is a separator.
     */
    private static final String[] COMMANDS = { "Search", "Profile", "Message", "Visible list",
            "Invisible list", "Ignore list", "Remove me", "Ask authorization",
            "Grant authorization", "Deny authorization", null, "Exit" };
    // The privacy list of each command from "Visible list" on.
    private static final int[] LISTS = { 2, 3, 14 };

    private final Vector users = new Vector();

    public Group(UserSession own)
    {
        super("Users");
        list = this;
        // The own account is always item 0; Profile compares against it to tell the own profile.
        users.addElement(own);
        setKeyHandler(this);
        setIcons(new Icon[] { Theme.online });
    }

    protected int itemCount()
    {
        return users.size();
    }

    protected int getItemHeight(int item)
    {
        // Each row fits the taller of the font and the icon, plus 2 pixels.
        return Math.max(getFont().getHeight(), Theme.online.height) + 2;
    }

    protected void paintItem(Painter g, int item, int top, int width, int bottom)
    {
        UserSession user = (UserSession) users.elementAt(item);
        int middle = (top + bottom) / 2;
        g.drawIcon(user.isConnected() ? Theme.online : Theme.offline, 2 + Theme.online.width / 2, middle);
        String marks = (user.slot2 != 0 ? "V" : "") + (user.slot3 != 0 ? "I" : "") + (user.slot14 != 0 ? "X" : "");
        g.setFont(getFont());
        g.setStyle((byte) (isSelected(item) ? 34 : 31));
        g.drawText((user.nick == null ? user.getUserName() : user.nick) + (marks.length() == 0 ? "" : " [" + marks + "]"),
                Theme.online.width + 5, middle - getFont().getHeight() / 2, Graphics.TOP | Graphics.LEFT);
    }

    protected void refreshSoftKeys()
    {
        Screens.showSoftKeys("Menu", null);
    }

    /** The left soft key opens the menu as fire does. */
    public void handleKey(int keyCode, int gameKey, int type)
    {
        super.handleKey(keyCode, keyCode == 1048576 ? 1048589 : gameKey, type);
    }

    public boolean hasFlag(int key)
    {
        // Every key but fire returns false; fire opens the menu and returns true.
        if (key != 1048589) return false;
        MoveMode menu = new MoveMode();
        menu.keyHandler = this;
        // The separator row gets value 0, which moveTo ignores.
        for (int i = 0; i < COMMANDS.length; i++)
        {
            if (COMMANDS[i] == null) menu.addItem(null, null, 0);
            else menu.addItem(COMMANDS[i], i + 1);
        }
        Position popup = new Position(menu);
        // With this list as parent the popup draws over it, and close comes back here.
        popup.parent = this;
        Screens.show(popup);
        return true;
    }

    public UserSession selectedUser()
    {
        return (UserSession) users.elementAt(getSelected());
    }

    public void moveTo(Position position, MoveMode mode, int value)
    {
        // The separator row runs nothing.
        if (value == 0) return;
        // The popup is closed before the command shows its own screen.
        position.close();
        UserSession user = selectedUser();
        switch (value)
        {
            case 1:
                Screens.show(new AccountForm());
                break;
            case 2:
                // The screen gets the task's profile before the task runs; its second argument is
                // true only for the own account.
                ProfileQueryTask task = new ProfileQueryTask(user);
                Screens.show(new ProfileScreen(task.profile, user == users.elementAt(0)));
                TaskHelper.run(task, "Loading");
                break;
            case 4:
            case 5:
            case 6:
                // Commands 4, 5 and 6 use lists 2, 3 and 14; the progress title is the command's
                // name.
                TaskHelper.run(new InventoryMoveTask(LISTS[value - 4], user), COMMANDS[value - 1]);
                break;
            case 7:
                TaskHelper.run(new NameSubmitTask(user.getUserName()), COMMANDS[value - 1]);
                break;
            case 12:
                GameUi.instance.exit();
                break;
            default:
                // Commands 3, 8, 9 and 10 need a text first; Entry passes it back to send.
                Screens.show(new Entry(COMMANDS[value - 1], value, user));
                break;
        }
    }

    /** Runs a command that needs a text: a message (3) or an authorization record (8, 9, 10). */
    void send(int command, UserSession user, String text)
    {
        // A message runs behind the list, whose header tells how far it got.
        if (command == 3) GameUi.queue.enqueue(new AuthHandshakeTask(new TargetSource(user, text)));
        else TaskHelper.run(new RecordSyncTask(new RecordData(command == 8 ? 5 : command == 9 ? 6 : 4, user.getUserName(), text)), COMMANDS[command - 1]);
    }

    /** Adds a user found, or brings a listed one up to date. */
    void addUser(ProfileData profile)
    {
        // An id that does not parse becomes 0.
        int uin = PacketIO.parseIntOr(profile.userId, 0);
        UserSession user = null;
        for (int i = 0; i < users.size() && user == null; i++)
            if (((UserSession) users.elementAt(i)).serverId == uin) user = (UserSession) users.elementAt(i);
        // A new uin is appended; a listed one is updated in place, so no user is listed twice.
        if (user == null) users.addElement(user = new UserSession(uin, null, 0));
        user.status = PacketIO.parseIntOr(profile.status, 0);
        user.onProfileLoaded(profile);
        invalidate();
    }

    /** Shows the user's new privacy state; the user stays in the list. */
    public static void removeMember(UserSession session)
    {
        // Only repaints; the session is not taken out of the list.
        list.invalidate();
    }

    // The members below are not used by this list.

    public Vector filterItems(Vector items)
    {
        return items;
    }

    public void addItem(Item item)
    {
    }

    public void removeItem(Item item)
    {
    }

    public void updateState(ItemStack stack, boolean value)
    {
    }

    public void addMember(Group group)
    {
    }

    public void removeMember(Group group)
    {
    }

    public Group getLeader()
    {
        return this;
    }

    public void updateItem(Item item)
    {
    }

    public void reset()
    {
    }

    public String getName()
    {
        return getTitle();
    }

    public int getCount()
    {
        return itemCount();
    }

    public void addTag(String tag)
    {
    }

    public void removeTag(String tag)
    {
    }

    public void processData(byte[] data)
    {
    }

    public void onPacket(ByteQueue queue)
    {
    }
}

package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

/**
 * The text of a menu command on the selected user: a message or the reason of an authorization
 * record. Send hands it to the users list.
 */
public final class Entry extends TextBox implements CommandListener
{
    private static final Command SEND = new Command("Send", Command.OK, 1);
    private static final Command BACK = new Command("Back", Command.BACK, 2);
    private final int command;
    private final UserSession user;

    public Entry(String title, int command, UserSession user)
    {
        // At most 512 characters of any kind.
        super(title, null, 512, TextField.ANY);
        this.command = command;
        this.user = user;
        addCommand(SEND);
        addCommand(BACK);
        setCommandListener(this);
    }

    public void commandAction(Command c, Displayable d)
    {
        // The list comes back on both commands; only Send hands the text over, with the command
        // and user this entry was opened for.
        Screens.show(Group.list);
        if (c == SEND) Group.list.send(command, user, getString());
    }
}

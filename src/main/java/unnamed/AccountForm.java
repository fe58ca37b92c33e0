/*
 * Builds a search form of ten text fields, and on Search runs an AccountLoginTask given this form
 * under a "Searching" progress screen. getField gives the task each field's text by position.
 * setProfile adds a found profile to the users list, and onComplete and onCancel both return to
 * that list.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

/**
 * The search form: the fields in the order AccountLoginTask reads them. Each user found joins the
 * users list.
 */
public final class AccountForm extends Form implements CommandListener
{
    /**
     * The position of each label is the index getField takes, so "Age (from-to)" is field 9 and
     * the order must not change without the task that reads it.
     */
    private static final String[] LABELS = { "UIN", "Nick", "First name", "Last name", "Email",
            "City", "Keywords", "Gender (1 female, 2 male)", "Online only (1)", "Age (from-to)" };
    private static final Command SEARCH = new Command("Search", Command.OK, 1);
    private static final Command BACK = new Command("Back", Command.BACK, 2);

    public AccountForm()
    {
        super("Search");
        for (int i = 0; i < LABELS.length; i++)
            append(new TextField(LABELS[i], null, 64, TextField.ANY));
        addCommand(SEARCH);
        addCommand(BACK);
        setCommandListener(this);
    }

    /** The text of field i, null when it is empty. */
    public String getField(int i)
    {
        String text = ((TextField) get(i)).getString();
        // An empty field gives null rather than "", so a caller can tell a field the user left
        // blank from one with text.
        return text.length() == 0 ? null : text;
    }

    public void setProfile(ProfileData profile)
    {
        Group.list.addUser(profile);
    }

    public void onComplete()
    {
        Screens.show(Group.list);
    }

    public void onCancel()
    {
        Screens.show(Group.list);
    }

    public void commandAction(Command c, Displayable d)
    {
        // Any command but Search is Back, which leaves the same way a cancelled search does.
        if (c == SEARCH) TaskHelper.run(new AccountLoginTask(this), "Searching");
        else onCancel();
    }
}

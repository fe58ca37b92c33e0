/*
 * Shows a profile as twenty-five labelled items, rebuilt on every show. On the own account the
 * fields from Nick to Position are text fields, and Save copies them back into the profile and
 * runs a SettingsSyncTask under a "Saving" progress screen. The constructor links the profile to
 * this screen, so a later onLoaded redraws it in place. Every command but Save returns to the
 * users list.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;

/**
 * The five sections of a profile; on the own account the fields that the save sends can be edited
 * and saved.
 */
public final class ProfileScreen extends Form implements CommandListener
{
    /**
     * The labels must stay in the same order as the values array in show, since both are read by
     * the same index.
     */
    private static final String[] LABELS = { "UIN", "Nick", "First name", "Last name", "Email",
            "City", "State", "Gender (1 female, 2 male)", "Birth date (day.month.year)", "Home page",
            "Company", "Department", "Position", "Phone", "Fax", "Address", "Cell phone",
            "Work city", "Work state", "Work phone", "Work fax", "Work address", "Age", "About",
            "Interests" };
    // The fields from "Nick" to "Position" are the ones the save sends.
    private static final int EDITABLE = 13;
    private static final Command SAVE = new Command("Save", Command.OK, 1);
    private static final Command BACK = new Command("Back", Command.BACK, 2);

    private final ProfileData profile;
    private final boolean own;

    public ProfileScreen(ProfileData profile, boolean own)
    {
        super("Profile");
        this.profile = profile;
        this.own = own;
        // The link is set before the first show so that data arriving later can redraw this
        // screen.
        profile.screen = this;
        addCommand(BACK);
        if (own) addCommand(SAVE);
        setCommandListener(this);
        show(profile);
    }

    public void show(ProfileData p)
    {
        // Gender and age are numbers, so an unset one shows as "0" rather than empty.
        String[] values = { p.userId, p.nick, p.firstName, p.lastName, p.email, p.homeCity,
                p.homeState, Integer.toString(p.gender), p.birthDate, p.homePage, p.company,
                p.department, p.position, p.homePhone, p.homeFax, p.homeAddress, p.cellPhone,
                p.workCity, p.workState, p.workPhone, p.workFax, p.workAddress,
                Integer.toString(p.age), p.about, p.interests };
        // Clearing first makes a second show replace the items instead of adding a second set.
        deleteAll();
        for (int i = 0; i < LABELS.length; i++)
        {
            String value = values[i] == null ? "" : values[i];
            // Index 0, the UIN, stays read-only even on the own account. The field size is at
            // least 64, and larger when the current value is longer so it still fits.
            if (own && i > 0 && i < EDITABLE) append(new TextField(LABELS[i], value, Math.max(64, value.length()), TextField.ANY));
            else append(new StringItem(LABELS[i], value + "\n"));
        }
    }

    private String text(int i)
    {
        // The cast holds only for indices 1 to 12, which are text fields just when the screen is
        // the own account's, the only case with Save.
        String value = ((TextField) get(i)).getString();
        return value.length() == 0 ? null : value;
    }

    public void commandAction(Command c, Displayable d)
    {
        if (c != SAVE)
        {
            Screens.show(Group.list);
            return;
        }
        ProfileData p = profile;
        // text gives null for an empty field, so a cleared field becomes null in the profile.
        p.nick = text(1);
        p.firstName = text(2);
        p.lastName = text(3);
        p.email = text(4);
        p.homeCity = text(5);
        p.homeState = text(6);
        // An empty or non-numeric gender is saved as 0.
        p.gender = (byte) PacketIO.parseIntOr(text(7), 0);
        p.birthDate = text(8);
        p.homePage = text(9);
        p.company = text(10);
        p.department = text(11);
        p.position = text(12);
        TaskHelper.run(new SettingsSyncTask(p), "Saving");
    }
}

package unnamed;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;

/**
 * An alert shown to the user over the current screen, its title on the ticker.
 */
public final class Report extends AlertHolder
{
    public Report(String title, String text)
    {
        super(new Alert(title, text, null, AlertType.ERROR));
        // The alert stays until the user dismisses it, instead of closing after the default
        // timeout.
        alert.setTimeout(Alert.FOREVER);
    }

    public void send()
    {
        Screens.showAlert(alert);
        GameUi.notice(this, alert.getTitle());
    }
}

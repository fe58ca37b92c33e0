package unnamed;

import javax.microedition.lcdui.Alert;

/**
 * An alert and the notice that the timer may show on its ticker.
 */
public class AlertHolder
{
    /**
     * Final: a holder always refers to the alert it was built with.
     */
    public final Alert alert;

    public AlertHolder(Alert alert)
    {
        this.alert = alert;
    }
}

/*
 * Timer task that blinks a subtitle on a ScrollList, sets an Alert's ticker, and watches free
 * memory while the current screen is shown. The public fields target, tickerText, blinkCount and
 * tickCountdown drive the blink. Each run takes 250 from tickCountdown, and whenever it reaches
 * zero it does one blink step and resets it to 250; once blinkCount is spent it clears the ticker
 * and drops the target. Exceptions are swallowed, because an uncaught exception in a TimerTask
 * ends its Timer thread.
 */
package unnamed;

import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Ticker;

public final class TickerTask extends TimerTask
{
    private boolean memCheckEnabled = FeatureFlags.isEnabled(168);
    private int gcCount = 0;
    private boolean reported = false;

    public static TickerTask instance;
    public static Timer timer;
    public Object target = null;
    public String tickerText = null;
    public int blinkCount;
    public int tickCountdown;

    public static void setTicker(Object target, String tickerText)
    {
        if (target instanceof AlertHolder)
        {
            Alert a = ((AlertHolder)target).alert;
            if (FeatureFlags.isEnabled(170))
            {
                String oldString = a.getString();
                a.setTicker(tickerText == null ? null : new Ticker(tickerText));
                // Setting the ticker can leave the alert's text empty, so non-empty earlier text
                // is put back.
                if ((null != oldString) && (0 != oldString.length()) && (0 == a.getString().length()))
                    a.setString(oldString);
            }
        }
        else if (target instanceof ScrollList)
            ((ScrollList)target).setSubtitle(tickerText);
    }

    public final void run()
    {
        try
        {
            // мигание тикера
            if (target != null)
            {
                tickCountdown -= 250;
                if (tickCountdown <= 0)
                {
                    tickCountdown = 250;
                    if (blinkCount > 0)
                    {
                        if (target instanceof ScrollList)
                        {
                            // An even blinkCount shows the text and an odd one shows a single
                            // space.
                            setTicker(target, ((blinkCount & 1) == 0) ?
                                    tickerText : " ");
                        }
                        blinkCount--;
                    }
                    else
                    {
                        setTicker(target, null);
                        target = null;
                    }
                }
            }

            // сборщик мусора в 2 захода
            if (Screens.current().isShown())
            {
                Screens.current().refreshSoftKeys();
                if (this.memCheckEnabled)
                {
                    // Above 20480 bytes free the counters reset. Below that, two runs call
                    // System.gc, and only then is one report sent until memory recovers.
                    if (20480L < Runtime.getRuntime().freeMemory())
                    {
                        this.reported = false;
                        this.gcCount = 0;
                    }
                    else if (this.gcCount < 2)
                    {
                        System.gc();
                        this.gcCount += 1;
                    }
                    else if (!this.reported)
                    {
                        new Report("v3", Strings.get("S")).send();
                        this.reported = true;
                    }
                }
            }
        }
        catch (Exception e)
        {
        }
    }
}

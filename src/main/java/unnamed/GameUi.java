/*
 * Starts the MIDlet once. It loads flags, shows the group screen for the own account and starts
 * one Timer that runs the ticker and the screen tick every 250 ms. It then opens the Reporter,
 * which serves both as the tasks' shared client and as the queue's reporter, and only then starts
 * the queue's worker thread and asks for the own profile. destroyApp cancels the timer and stops
 * the queue.
 */
package unnamed;

import java.util.Timer;
import java.util.TimerTask;
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * The MIDlet. The JAD gives the server ("Server"), the own account's number ("UIN") and the flags
 * ("Flag-<id>").
 */
public final class GameUi extends MIDlet implements ErrorHandler
{
    static GameUi instance;
    static TaskQueue queue;

    protected void startApp()
    {
        // startApp can be called again after a pause, and this guard keeps the screens, timer and
        // queue from being built twice.
        if (instance != null) return;
        instance = this;
        FeatureFlags.load(this);
        Screens.display = Display.getDisplay(this);
        // A missing "UIN" attribute makes parseIntOr fall back to 0, since trim on null throws
        // inside its try.
        UserSession own = new UserSession(PacketIO.parseIntOr(getAppProperty("UIN"), 0), getAppProperty("UIN"), 0);
        Screens.show(new Group(own));

        TickerTask.instance = new TickerTask();
        TickerTask.timer = new Timer();
        TickerTask.timer.schedule(TickerTask.instance, 250, 250);
        // Both tasks share the single Timer thread, so a slow Screens.tick delays the ticker too.
        TickerTask.timer.schedule(new TimerTask()
        {
            public void run()
            {
                Screens.tick();
            }
        }, 250, 250);

        queue = new TaskQueue(this);
        try
        {
            NetworkTask.client = queue.reporter = new Reporter(getAppProperty("Server"), own, queue);
        }
        catch (Exception e)
        {
            // Returning here leaves the worker unstarted and skips refresh, so no task runs
            // without a client.
            handle(new ClientCommand(ClientCommand.CONNECTION, 0));
            return;
        }
        queue.reportingEnabled = true;
        queue.worker = new Thread(queue);
        queue.worker.start();
        // refresh reads NetworkTask.client, so it must come after the Reporter is assigned above.
        refresh();
    }

    protected void pauseApp()
    {
    }

    protected void destroyApp(boolean unconditional)
    {
        TickerTask.timer.cancel();
        queue.stop();
    }

    public void handle(ClientCommand error)
    {
        new Report("Error", "Error " + error.code + "." + error.detail).send();
    }

    /** Loads the own account's profile again, so the users list shows what the server holds. */
    public static void refresh()
    {
        queue.enqueue(new ProfileQueryTask(NetworkTask.client.session));
    }

    public static void reportError()
    {
        new Report("Error", "The command failed").send();
    }

    /** Shows a notice on the list's header, blinking, or on an alert's ticker. */
    public static void notice(Object target, String text)
    {
        TickerTask ticker = TickerTask.instance;
        // The target, text and counters are reset together so a new notice replaces any notice
        // still blinking.
        ticker.target = target;
        ticker.tickerText = text;
        ticker.blinkCount = 8;
        ticker.tickCountdown = 0;
        TickerTask.setTicker(target, text);
    }

    void exit()
    {
        destroyApp(true);
        notifyDestroyed();
    }
}

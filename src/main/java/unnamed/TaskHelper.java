package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Shows a running task's progress over the screen that started it and passes the soft keys and
 * clear to the task's handleAction (1, 2 and 3); it closes when the task is finished or failed.
 */
public final class TaskHelper extends ByteQueue
{
    private final NetworkTask task;
    private final String title;

    private TaskHelper(NetworkTask task, String title)
    {
        this.task = task;
        this.title = title;
    }

    public static void run(NetworkTask task, String title)
    {
        TaskHelper helper = new TaskHelper(task, title);
        // Stores the screen to return to before showing itself; Screens.shown is the last screen
        // given to the display.
        helper.parent = Screens.shown;
        // Set before enqueueing, so it is in place by the time the task runs.
        GameUi.queue.helper = helper;
        Screens.show(helper);
        GameUi.queue.enqueue(task);
    }

    protected void handleKey(int keyCode, int gameKey, int type)
    {
        // Only key events of type 1 act; other types are ignored.
        if (type != 1) return;
        if (keyCode == 1048576) task.handleAction(1);
        else if (keyCode == 1048577) task.handleAction(2);
        else if (keyCode == 1048578) task.handleAction(3);
    }

    /** Closes the screen once the task has run and ended. */
    protected void refreshSoftKeys()
    {
        // The executed check keeps the screen from closing before the task has started.
        if (task.executed && (task.isFinished() || task.isFailed()))
        {
            close();
            // The helper is gone, so the task's own OK does not show the screen below a second
            // time (the display would then hide it again); a save refreshes the screen.
            GameUi.queue.helper = null;
            if (task.isFinished()) task.handleAction(1);
            return;
        }
        Screens.showSoftKeys("OK", "Cancel");
        invalidate();
    }

    protected void paint(Painter g)
    {
        int w = Screens.width(), h = Screens.height();
        g.setStyle((byte) 0);
        g.fillRect(0, 0, w, h);
        g.setStyle((byte) 31);
        g.setFont(Painter.defaultFont);
        g.drawText(title, w / 2, h / 2 - 4, Graphics.BOTTOM | Graphics.HCENTER);
        g.setStyle((byte) 13);
        g.outlineRect(8, h / 2, w - 16, 8);
        g.setStyle((byte) 32);
        // For example, a width of 240 and progress 50 fill 111 pixels of the 222-pixel bar.
        g.fillRect(9, h / 2 + 1, (w - 18) * task.getProgress() / 100, 6);
    }
}

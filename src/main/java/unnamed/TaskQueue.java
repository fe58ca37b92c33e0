package unnamed;

import java.util.Vector;

public final class TaskQueue implements Runnable
{

    public TaskQueue(ErrorHandler handler)
    {
        reportingEnabled = false;
        statusReport = null;
        lastReportTime = 0L;
        reportInterval = 0L;
        running = new Vector();
        pending = new Vector();
        lock = new Object();
        this.handler = handler;
        helper = null;
    }

    public final void stop()
    {
        handler = null;
        reportingEnabled = false;
        worker = null;
        wakeUp();
    }

    public final void enqueue(NetworkTask task)
    {
        task.owner = this;
        synchronized(pending)
        {
            // Pruning runs under the pending monitor, not running's, and iterates from the end so
            // removeElementAt does not skip the element that shifts down.
            for(int i = running.size() - 1; i >= 0; i--)
            {
                NetworkTask networktask = (NetworkTask)running.elementAt(i);
                if(!networktask.isFinished() && !networktask.isFailed())
                    continue;
                running.removeElementAt(i);
            }

            pending.addElement(task);
        }
        wakeUp();
    }

    public final void wakeUp()
    {
        try
        {
            synchronized(lock)
            {
                lock.notify();
            }
        }
        catch(Exception _ex) { }
    }

    /**
     * Errors raised after stop() are dropped because the handler is null.
     */
    public final void handleError(ClientCommand clientcommand)
    {
        if(handler != null)
            handler.handle(clientcommand);
    }

    /**
     * Tasks are taken in FIFO order; returns null when nothing is pending.
     */
    private NetworkTask pollTask()
    {
        NetworkTask networktask = null;
        synchronized(pending)
        {
            if(0 < pending.size())
            {
                networktask = (NetworkTask)pending.elementAt(0);
                pending.removeElementAt(0);
            }
        }
        return networktask;
    }

    private boolean runNextTask()
    {
        NetworkTask networktask = pollTask();
        if(networktask == null)
            return false;
        // The connection's reader takes this lock before it hands on a reply, so a reply that
        // comes at once still finds the task listed.
        synchronized(running)
        {
        try
        {
            networktask.execute();
        }
        catch(ClientCommand clientcommand)
        {
            handleError(clientcommand);
        }
        catch(Exception _ex) { }
        // Only tasks that are still neither finished nor failed after execute() are kept in
        // running; enqueue() later prunes any that have since completed.
        if(!networktask.isFinished() && !networktask.isFailed())
            running.addElement(networktask);
        }
        return true;
    }

    public final void run()
    {
        try
        {
            do
            {
                if(handler == null)
                    break;
                if(!runNextTask())
                {
                    // while idle, send a status report at the configured interval
                    if(FeatureFlags.isEnabled(128))
                    {
                        if(reportingEnabled)
                        {
                            // The report object and interval are built once, on the first idle
                            // pass with reporting on, and later flag changes are not picked up.
                            if(statusReport == null)
                            {
                                statusReport = new StatusReport();
                                reportInterval = PacketIO.orDefault(FeatureFlags.getValue(13), 120);
                                reportInterval = Math.max(reportInterval, 1L) * 1000L;
                            }
                            long l = System.currentTimeMillis();
                            // With reportInterval in milliseconds, a configured value of 120 gives
                            // 120000, so reports go out at most every two minutes; zero or
                            // negative values become one second.
                            if(lastReportTime + reportInterval < l)
                            {
                                lastReportTime = l;
                                try
                                {
                                    reporter.report(statusReport);
                                }
                                catch(ClientCommand _ex) { }
                            }
                        }
                    }
                    try
                    {
                        synchronized(lock)
                        {
                            // The 250 ms timeout bounds each idle pause even if wakeUp() is never
                            // called, so the handler and reporter state are rechecked regularly.
                            lock.wait(250L);
                        }
                    }
                    catch(Exception _ex) { }
                    // The loop keeps idling only while the reporter is running; otherwise it falls
                    // through to shutdown.
                    if(reporter.running)
                        continue;
                    break;
                }
            } while(true);
        }
        catch(Exception _ex) { }
        // Shutdown always clears the handler and releases the reporter, so a queue cannot be
        // restarted with this run() after it exits.
        stop();
        reporter.release();
        reporter = null;
    }

    public ErrorHandler handler;
    public boolean reportingEnabled;
    TaskHelper helper;
    public Reporter reporter;
    private StatusReport statusReport;
    private long lastReportTime;
    private long reportInterval;
    // tasks that have been run but have neither finished nor failed yet
    final Vector running;
    private final Vector pending;
    Thread worker;
    private final Object lock;
}

package unnamed;

/**
 * A request to the server and the replies it waits for. The queue runs execute() once; the
 * connection then hands each incoming message to handleResponse until the task is finished or
 * failed.
 */
public abstract class NetworkTask {
   public static Reporter client;
   public TaskQueue owner;
   // Set once the queue has run the task; before that a task may look timed out.
   public boolean executed;

   public abstract void sendRequest();

   public abstract boolean handleResponse(Message message);

   public abstract boolean isDone();

   public abstract boolean isTimedOut();

   public boolean isReady() {
      return true;
   }

   public void execute() throws ClientCommand {
      // A task that is not ready sends nothing, yet still counts as executed.
      if (this.isReady()) {
         this.sendRequest();
      }

      this.executed = true;
   }

   public final boolean isFinished() {
      return this.isDone();
   }

   public final boolean isFailed() {
      return this.isTimedOut();
   }

   public int getProgress() {
      // Only 0 or 100 unless a task overrides it.
      return this.isDone() ? 100 : 0;
   }

   // A command of the user that the task does not take leaves the progress screen.
   public void handleAction(int action) {
      // The progress screen is closed only when the queue has one.
      if (this.owner.helper != null) {
         this.owner.helper.close();
      }
   }

   protected final void send(Message message) {
      try {
         // The connection takes Packets; any other Message fails the cast.
         client.send((Packet)message);
      } catch (ClientCommand e) {
         // A send failure goes to the owning queue, not to the caller.
         this.send(e);
      }
   }

   protected final void send(ClientCommand error) {
      this.owner.handleError(error);
   }
}

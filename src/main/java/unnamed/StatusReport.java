package unnamed;

/**
 * The keep-alive that the connection writes on channel 5 while the queue is idle; it carries no
 * data.
 */
public final class StatusReport {
}

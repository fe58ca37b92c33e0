/*
 * Takes a ClientCommand error and reports it.
 */
package unnamed;

public interface ErrorHandler {
   void handle(ClientCommand error);
}

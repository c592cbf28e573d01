/*
 * Runs a task under a progress title and message.
 */
package norterex;

public interface TaskRunner {
   void runTask(String title, String message, UpdateRequest task);
}

/*
 * Handles the "blame" command, whose single parameter is a path. It wraps the stored TaskContext
 * in a TaskContextScheduler and passes the path, that scheduler and the scheduler's result to
 * MainController.openPath through UiThread.syncExec.
 */
package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public class BlameCommand extends ParamsCommand {
	private final MainController host;
   private final TaskContext callback;

   public BlameCommand(MainController host, TaskContext callback) {
      // The 1 matches the one parameter that handleLines reads, at index 0.
      super(1);
      this.host = host;
      this.callback = callback;
   }

   @Override
   @NotNull
   public String getName() {
      String name = "blame";
      if(name == null) {
         throw new IllegalStateException(String.format("@NotNull method must not return null"));
      } else {
         return name;
      }
   }

   @Override
   public final void handleLines(@NotNull List params) {
      if(params == null) {
         throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", new Object[]{"0"}));
      } else {
         // The path is the first and only parameter, and the cast throws ClassCastException if it
         // isn't a String.
         String path = (String)params.get(0);
         final TaskContextScheduler result = new TaskContextScheduler(this.callback);
         UiThread.syncExec(new Runnable() {
            public void run() {
               BlameCommand.this.host.openPath(path, result, result.getResult());
            }
         });
      }
   }
}

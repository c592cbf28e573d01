/*
 * Schedules update requests by wrapping each one in a RunnerTask together with this scheduler and
 * handing it to the TaskContext. The EdtHolder is built once from the display's root parent when
 * the scheduler is constructed.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

final class TaskContextScheduler implements TaskScheduler {
   final EdtHolder result;
   private final TaskContext listener;

   public TaskContextScheduler(TaskContext listener) {
      this.result = new NeverDisposedShellTask(UiThread.getDisplay().getRootParent());
      this.listener = listener;
   }

   @Override
   public void schedule(@NotNull UpdateRequest request) {
      if(request == null) {
         throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", new Object[]{"0"}));
      } else {
         // The TaskContext, not this class, decides when and where the RunnerTask executes.
         this.listener.execute(new RunnerTask(this, request));
      }
   }

   public EdtHolder getResult() {
      return this.result;
   }
}

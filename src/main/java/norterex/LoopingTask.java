/*
 * Schedules a job that never returns: it counts up from 0 and sets the handle text to "Looping ...
 * n" every 0.01 seconds.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public class LoopingTask extends UiAction {

  private final TaskScheduler target;


  public LoopingTask(@NotNull TaskScheduler target) {
    this.target = target;
  }


  @Override
  protected void executeAction() {
    target.schedule((handle, context) -> {
      for (int i = 0; ; ++i) {
        handle.setText("Looping ... " + i);
        ThreadUtils.sleepSeconds(0.01);
      }
    });
  }

}

/*
 * Action that calls logDebugInfo on the wrapped FileMonitor each time it runs and keeps no other
 * state.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public class DelegatingTask extends UiAction {

  private final FileMonitor task;


  public DelegatingTask(@NotNull FileMonitor task) {
    this.task = task;
  }


  @Override
  protected void executeAction() {
    task.logDebugInfo();
  }

}

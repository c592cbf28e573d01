/*
 * Action that starts a memory-hogging thread.
 */
package norterex;

public class AllocateMemoryAction extends UiAction {

  @Override
  protected void executeAction() {
    // Each execution starts a new MemoryHogThread with this action as owner.
    new MemoryHogThread(this).start();
  }
}

/*
 * Delayed tick started by each TreeLoader.loadTree. When it fires, it reads deliveredFlag under
 * the lock the result callback holds while setting it. If no result has arrived for the latest
 * load, it clears the file list.
 */
package norterex;

import org.eclipse.swt.widgets.Widget;

class ThrottledTreeReload extends DelayedTask
{
  final ChangedFilesController repository;
  final TreeLoader owner;

  ThrottledTreeReload(TreeLoader owner, int delay, boolean leading, Widget widget, ChangedFilesController repository)
  {
    super(delay, leading, widget);
    this.owner = owner;
    this.repository = repository;
  }

  @Override
  protected void onTick()
  {
    synchronized (owner.deliveredFlag) {
      if (Boolean.FALSE.equals(owner.deliveredFlag.getValue())) {
        repository.clear();
      }
    }
  }
}

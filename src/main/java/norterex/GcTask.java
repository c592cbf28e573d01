/*
 * Calls System.gc every 0.1 seconds until a weakly held fresh object is cleared, showing that a
 * collection ran.
 */
package norterex;

import java.lang.ref.WeakReference;

public class GcTask extends UiAction {

  @Override
  protected void executeAction() {
    Object obj = new Object();
    WeakReference ref = new WeakReference<>(obj);
    obj = null;

    while (ref.get() != null) {
      System.gc();
      ThreadUtils.sleepSeconds(0.1 );
    }
  }
}

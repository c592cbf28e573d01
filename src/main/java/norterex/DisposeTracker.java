package norterex;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;

/**
 * Debug aid that tracks disposed widgets: every widget the display disposes is logged, so that a
 * later access to a disposed widget can be traced back to its disposal.
 */
public final class DisposeTracker {

  private static final Logger2 LOG = LoggerFactory.getLogger("gui.swt.dispose");

  private DisposeTracker() {
  }

  /**
   * Adds the dispose filter to the display, on the UI thread.
   */
  public static void install() {
    UiThread.syncExec(() -> Display.getCurrent().addFilter(SWT.Dispose, event -> LOG.debug("disposed " + event.widget)));
  }
}

package norterex;

import java.io.PrintWriter;
import java.io.StringWriter;

import org.eclipse.swt.graphics.DeviceData;
import org.eclipse.swt.widgets.Display;

/**
 * Debug aid that tracks allocated graphics resources: when the display is disposed, every graphics
 * resource that is still allocated is logged with the stack that allocated it. It reports only on a
 * display created with resource tracking.
 */
public final class ResourceTracker {

  private static final Logger2 LOG = LoggerFactory.getLogger("gui.swt.resources");

  private ResourceTracker() {
  }

  /**
   * Registers the report to run when the display is disposed, on the UI thread.
   */
  public static void install() {
    UiThread.syncExec(() -> {
      final Display display = Display.getCurrent();
      display.disposeExec(() -> {
        final DeviceData data = display.getDeviceData();
        if (data.objects == null || data.errors == null) {
          return;
        }
        for (int i = 0; i < data.objects.length && i < data.errors.length; i++) {
          final StringWriter stack = new StringWriter();
          data.errors[i].printStackTrace(new PrintWriter(stack));
          LOG.warn("Not disposed: " + data.objects[i] + ", allocated at\n" + stack);
        }
      });
    });
  }
}

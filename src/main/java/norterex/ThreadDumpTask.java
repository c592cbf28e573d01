/*
 * Starts a daemon thread that keeps logging dumps of all thread stacks. It starts either at
 * startup, when the threadDumps.autostart property is true, or from this action. A static started
 * flag is set when the thread starts. Once it is set, executing the action again does nothing, and
 * the action disables itself when it starts the thread.
 */
package norterex;

import java.util.Arrays;
import java.util.Iterator;

public class ThreadDumpTask extends UiAction {

  static final Logger2 log = LoggerFactory.getLogger("sc.threaddumps");

  private static final boolean autostart = SystemProps.getBooleanProperty("threadDumps.autostart", false);
  /**
   * Pause between dumps in milliseconds, limited to 0 through Integer.MAX_VALUE, default 500.
   */
  static final long sleepMillis = SystemProps.getIntProperty("threadDumps.sleepMillis", 0, Integer.MAX_VALUE, 500);

  private final AppContext product;

  private static boolean started;


  public static void startIfEnabled(final AppContext product) {
    if (autostart) {
      startThread(product);
    }
  }


  /**
   * Joins the frames with "\t@" so a whole trace fits on one log line; an empty array gives an
   * empty string.
   */
  public static String formatStackTrace(StackTraceElement[] stElements) {
    final StringBuilder message = new StringBuilder();
    for (Iterator iter = Arrays.asList(stElements).iterator(); iter.hasNext(); ) {
      StackTraceElement elem = (StackTraceElement)iter.next();
      message.append(elem.toString());
      if (iter.hasNext()) {
        message.append("\t@");
      }
    }
    return message.toString();
  }


  public ThreadDumpTask(AppContext product) {
    this.product = product;
  }


  @Override
  protected void executeAction() {
    if (started) {
      return;
    }
    setEnabledByUser(false);
    startThread(product);
  }


  private static  void startThread(final AppContext product) {
    started = true;
    final Thread thread = new ThreadDumpThread(product);
    thread.setDaemon(true);
    thread.start();
  }

}

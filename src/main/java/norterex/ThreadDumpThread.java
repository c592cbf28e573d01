/*
 * Loops without end. Each round logs a header with the lower-cased primary path and the build
 * number, then one line per thread sorted by name, with its stack joined by
 * ThreadDumpTask.formatStackTrace, then sleeps.
 */
package norterex;

import java.util.Comparator;
import java.util.List;
import java.util.Map;

final class ThreadDumpThread extends Thread {
  final AppContext product;


  ThreadDumpThread(final AppContext product) {
    this.product = product;
  }


  @Override
  public void run() {
    while (true) {
      ThreadDumpTask.log.info("Thread dump: " + AppLocations.getPrimaryPath().toLowerCase() + "," + product.getBuildNumber());
      final Map allStackTraces = Thread.getAllStackTraces();
      for (Thread thread : (List<Thread>) CollectionUtils.sortedCopy(allStackTraces.keySet(), 
                                                      (Comparator<Thread>) (t1, t2) -> Comparisons.compareNullable(t1.getName(), t2.getName()))) {
        final StackTraceElement[] stElements = (StackTraceElement[])allStackTraces.get(thread);
        ThreadDumpTask.log.info(thread.getName() + "\t@@" + ThreadDumpTask.formatStackTrace(stElements));
      }
      // Converts milliseconds to seconds: the default 500 gives a 0.5 second pause.
      ThreadUtils.sleepSeconds(ThreadDumpTask.sleepMillis / 1000f);
    }
  }
}

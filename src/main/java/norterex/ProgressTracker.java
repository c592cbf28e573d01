/*
 * Feeds output lines to one ProgressLineParser per prefix and reports the summed percentage
 * increases to a ProgressMonitor, out of 100 per prefix.
 */
package norterex;

public final class ProgressTracker {
  private static final Logger2 log = LoggerFactory.getLogger("git.parseProgress");
  private final ProgressMonitor progressListener;
  private final ProgressLineParser[] parsers;
  private int progress;

  public ProgressTracker(ProgressMonitor progressListener, String progressStart, String... progressStarts) {
    this.progressListener = progressListener;
    this.parsers = new ProgressLineParser[progressStarts.length + 1];
    this.parsers[0] = new ProgressLineParser(progressStart);
    for (int i = 0; i < progressStarts.length; i++) {
      String prefix = progressStarts[i];
      parsers[i + 1] = new ProgressLineParser(prefix);
    }
  }

  public boolean updateProgress(String progressLine) {
    for (ProgressLineParser parser : parsers) {
      int oldPercent = parser.getPercent();
      // The first parser whose prefix matches claims the line, even when the line has no
      // percentage, and the monitor then shows the line text.
      if (parser.parseLine(progressLine)) {
        int percent = parser.getPercent();
        if (percent > oldPercent) {
          if (RangedProgressMonitor.DEBUG_PROGRESS) {
            log.debug(oldPercent + " -> " + percent + ": " + progressLine);
          }
          // Only increases are added. A single parser going 0, 100, 10, 40 adds 100 and then 30,
          // which is more than its share of 100, so the reported value is clamped to 100 times the
          // parser count.
          progress += percent - oldPercent;
          int maxProgress = 100 * parsers.length;
          progressListener.setProgress(Math.min(progress, maxProgress), maxProgress);
        }
        progressListener.setText(progressLine);
        return true;
      }
    }
    return false;
  }
}

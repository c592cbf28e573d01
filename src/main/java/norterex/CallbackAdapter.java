/*
 * Sends a command's stderr lines through an optional ProgressTracker and drops the lines it
 * accepts. Each remaining line, possibly given a "warning: " prefix, goes to the parent
 * CommandOutput. Lines starting "fatal: " or "error: " then also go to appendOutput without that
 * prefix. Other lines go to appendError without any "warning: " prefix, but only when logProgress
 * is set.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Command output that skips progress lines and handles error lines separately from other lines.
 */
public class CallbackAdapter extends CommandOutput {

  private final ProgressTracker progressParser;
  /**
   * False when built through the two-argument constructor, so non-error lines then reach only the
   * parent.
   */
  private final boolean logProgress;

  public CallbackAdapter(@NotNull CommandListener listener,
                         @Nullable ProgressTracker progressParser) {
    this(listener, progressParser, false);
  }

  public CallbackAdapter(@NotNull CommandListener listener,
                         @Nullable ProgressTracker progressParser,
                         boolean logProgress) {
    super(listener);
    if (listener == null) throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
    this.progressParser = progressParser;
    this.logProgress = logProgress;
  }

  @Override
  public void printStderr(@NotNull String line) {
    if (line == null) throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));

    if (isProgressLine(line)) {
      return;
    }

    // isWarning is a hook that returns false here; if a subclass accepts "disk low", the parent
    // receives "warning: disk low".
    if (!line.startsWith("warning: ") && isWarning(line)) {
      line = "warning: " + line;
    }

    super.printStderr(line);

    if (consumePrefixed(line, "fatal: ") || consumePrefixed(line, "error: ")) {
      // error line already passed on by consumePrefixed()
    } else {
      // non-error lines are passed on without the "warning: " prefix
      if (line.startsWith("warning: ")) {
        line = line.substring("warning: ".length());
      }

      if (logProgress) {
        appendError(line);
      }
    }
  }

  protected boolean isWarning(String line) {
    return false;
  }

  /**
   * This has a side effect: a matching line advances the tracker and updates its monitor.
   */
  public boolean isProgressLine(String line) {
    return progressParser != null && progressParser.updateProgress(line);
  }

  private boolean consumePrefixed(String line, String prefix) {
    if (!line.startsWith(prefix)) {
      return false;
    }
    appendOutput(line.substring(prefix.length()));
    return true;
  }
}

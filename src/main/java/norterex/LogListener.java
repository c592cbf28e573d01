/*
 * Receives history models while a log is built; isDone gates every delivery.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public interface LogListener {
  LogListener NONE = new NoOpLogListener();

  boolean isDone();

  void accept(@NotNull HistoryModel model);
}

/*
 * Ignores every model. Because isDone always returns false, the builder never sends it interim
 * models.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

final class NoOpLogListener implements LogListener {
  @Override
  public void accept(@NotNull HistoryModel log) {

  }

  @Override
  public boolean isDone() {
    return false;
  }
}

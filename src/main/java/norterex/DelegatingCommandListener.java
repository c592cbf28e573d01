/*
 * Forwards every CommandListener call unchanged to the listener given at construction. A subclass
 * overrides only the calls it wants to change and calls super to pass them on, as ProcessHandler
 * does for the two print methods.
 */
package norterex;

import java.io.File;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class DelegatingCommandListener implements CommandListener {
  private final CommandListener delegate;

  protected DelegatingCommandListener(@NotNull CommandListener delegate) {
    this.delegate = delegate;
  }

  @Override
  public void showExecutedCommand(@Nullable File cwd, @NotNull List cmd) {
    this.delegate.showExecutedCommand(cwd, cmd);
  }

  @Override
  public void logInfo(@NotNull String line) {
    this.delegate.logInfo(line);
  }

  @Override
  public void printStdout(@NotNull String line) {
    this.delegate.printStdout(line);
  }

  @Override
  public void printStderr(@NotNull String line) {
    this.delegate.printStderr(line);
  }

  @Override
  public void flush() {
    this.delegate.flush();
  }
}

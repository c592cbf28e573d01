/*
 * Checks each annotated argument for null before it passes a call on, and throws
 * IllegalArgumentException naming the argument's index. After that check, calls go either to the
 * wrapped delegate or to LfsCommands.LOG.
 */
package norterex;

import java.io.File;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Wraps another listener for an LfsCommands run: messages, errors, finish and the executed command pass
 * through, while output lines go only to the log.
 */
class ForwardingOutputListener implements CommandListener {
  final CommandListener delegate;
  final LfsCommands owner;

  ForwardingOutputListener(LfsCommands owner, CommandListener delegate) {
    this.owner = owner;
    this.delegate = delegate;
  }

  @Override
  public void logInfo(@NotNull String message) {
    // "0" is the position of message in the parameter list, so the error names the first argument.
    if (message == null) {
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
    }
    this.delegate.logInfo(message);
  }

  @Override
  public void printStdout(@NotNull String line) {
    if (line == null) {
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
    }
    // output lines are logged, not forwarded
    LfsCommands.LOG.debug(line);
  }

  @Override
  public void printStderr(@NotNull String error) {
    if (error == null) {
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
    }
    this.delegate.printStderr(error);
  }

  @Override
  public void flush() {
    // No buffering happens in this class, so flush only reaches the delegate, and stdout lines
    // already sent to the log are not affected.
    this.delegate.flush();
  }

  @Override
  public void showExecutedCommand(@Nullable File directory, @NotNull List command) {
    // The index is "1" because command is the second parameter; directory may be null and is
    // forwarded without a check.
    if (command == null) {
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "1"));
    }
    this.delegate.showExecutedCommand(directory, command);
  }
}

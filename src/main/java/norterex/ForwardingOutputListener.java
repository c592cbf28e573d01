package norterex;

import java.io.File;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Wraps another listener for a CommandRun: messages, errors, finish and the executed command pass
 * through, while output lines go only to the log.
 */
class ForwardingOutputListener implements CommandListener {
  final CommandListener delegate;
  final CommandRun owner;

  ForwardingOutputListener(CommandRun owner, CommandListener delegate) {
    this.owner = owner;
    this.delegate = delegate;
  }

  @Override
  public void onMessage(@NotNull String message) {
    // Rejects null up front so the delegate never sees a null message.
    if (message == null) {
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
    }
    // Forwarded unchanged; the delegate owns any formatting.
    this.delegate.onMessage(message);
  }

  @Override
  public void onLine(@NotNull String line) {
    if (line == null) {
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
    }
    // output lines are logged, not forwarded
    CommandRun.LOG.c(line);
  }

  @Override
  public void onError(@NotNull String error) {
    if (error == null) {
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
    }
    this.delegate.onError(error);
  }

  @Override
  public void onFinish() {
    this.delegate.onFinish();
  }

  @Override
  public void showExecutedCommand(@Nullable File directory, @NotNull List command) {
    if (command == null) {
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "1"));
    }
    this.delegate.showExecutedCommand(directory, command);
  }
}

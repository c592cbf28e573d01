/*
 * Runs a Git executable in a working directory with the given output, error and input streams and
 * arguments, returning an int result; also exposes a cached value that may be null.
 */
package norterex;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface GitRunner{

  @Nullable
  String getCachedValue();

  /**
   * The object consumer, description and cancel token may be null; the listener may not.
   */
  int execute(@NotNull String gitExecutable, @NotNull File workingDir, @Nullable ObjectConsumer objectConsumer,
      @NotNull OutputStream stdout, @NotNull OutputStream stderr, @NotNull InputStream input,
      boolean quiet, @Nullable String description, @Nullable CancelToken cancelToken, @NotNull ExecutedCommandListener executedCommandListener, String... args);


}

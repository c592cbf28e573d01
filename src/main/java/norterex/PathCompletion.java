package norterex;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Completes file system paths typed into a text or combo field: the part after the last separator
 * is completed from the entries of the directory before it. Directories are listed in the
 * background on the executor set at startup.
 */
public class PathCompletion extends TextKeyHandler {

  /** Runs the directory listings; set once at startup. */ private static TaskContext executor;

  /** Maps typed paths to files and back. */ private final PathConverter converter;
  /** Whether only directories are proposed. */ private final boolean directoriesOnly;
  /** Directory relative paths are resolved against; null to use the converter alone. */ @Nullable private File baseDirectory;

  public PathCompletion(@NotNull PathConverter converter, boolean directoriesOnly) {
    this.converter = converter;
    this.directoriesOnly = directoriesOnly;
  }

  /**
   * Sets the executor that lists directories off the UI thread.
   */
  public static void setExecutor(@NotNull TaskContext context) {
    executor = context;
  }

  /**
   * Sets the directory that relative paths are resolved against.
   */
  public void setBaseDirectory(@NotNull File directory) {
    this.baseDirectory = directory;
  }

  @Override
  protected boolean acceptsChar(char ch) {
    // Typing a separator opens the proposals for the directory just entered.
    return ch == '/' || ch == File.separatorChar;
  }

  /**
   * Whether the file may be proposed; subclasses leave out files they do not want offered.
   */
  protected boolean acceptFile(File file) {
    return true;
  }

  @Override
  protected void processKey(@NotNull CaretState request, @NotNull Control control, @NotNull FlushingConsumer consumer) {
    final String text = request.prefix;
    final int slash = Math.max(text.lastIndexOf('/'), text.lastIndexOf(File.separatorChar));
    final String directoryPath = slash >= 0 ? text.substring(0, slash + 1) : "";
    final String prefix = text.substring(slash + 1);
    final File directory = resolveDirectory(directoryPath);
    if (directory == null) {
      consumer.flush();
      return;
    }

    final Runnable listing = () -> {
      final List completions = listCompletions(directory, prefix);
      UiThread.asyncExecUnlessDisposed(() -> {
        if (completions.isEmpty()) {
          consumer.flush();
        } else {
          consumer.consume(new CompletionSnapshot(completions, null, request.offset, request.lineStart + slash + 1));
        }
      }, control);
    };
    if (executor != null) {
      executor.execute(listing);
    } else {
      listing.run();
    }
  }

  @Nullable
  private File resolveDirectory(@NotNull String directoryPath) {
    File directory;
    if (directoryPath.isEmpty()) {
      directory = baseDirectory;
    } else {
      directory = converter.toFile(directoryPath);
      if (!directory.isAbsolute() && baseDirectory != null) {
        directory = new File(baseDirectory, directoryPath);
      }
    }
    return directory != null && directory.isDirectory() ? directory : null;
  }

  @NotNull
  private List listCompletions(@NotNull File directory, @NotNull String prefix) {
    final List completions = new ArrayList();
    final File[] files = directory.listFiles();
    if (files == null) {
      return completions;
    }
    Arrays.sort(files);
    for (File file : files) {
      final String name = file.getName();
      final boolean isDirectory = file.isDirectory();
      if (!name.regionMatches(true, 0, prefix, 0, prefix.length())
          || directoriesOnly && !isDirectory
          || !acceptFile(file)) {
        continue;
      }
      final String value = isDirectory ? name + "/" : name;
      completions.add(new CompletionEntry(isDirectory, file.isHidden(), value, name));
    }
    return completions;
  }
}

/*
 * Writes a line list to a file through a writer supplied by a WriterFactory, ending lines with the
 * given separator. write delegates to the static writeToFile, which opens the file, wraps the
 * factory's writer in a BufferedWriter, passes it to ItemListWriter.writeItems and closes it in
 * finally. getSettings returns the separator provider given at construction, which may be null.
 */
package norterex;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.Writer;

import org.jetbrains.annotations.NotNull;

public final class ExportWriter implements Exporter {
  private final File file;
  private final WriterFactory format;
  private final LineSeparatorProvider settings;

  public ExportWriter(@NotNull File file, @NotNull WriterFactory format, LineSeparatorProvider settings) {
    if (file == null) {
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
    }

    if (format == null) {
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "1"));
    }

    this.file = file;
    this.format = format;
    this.settings = settings;
  }

  @Override
  public LineSeparatorProvider getSettings() {
    return this.settings;
  }

  @Override
  public void write(@NotNull LineList lines, @NotNull LineSeparator separator) throws IOException {
    if (lines == null) {
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
    }
    if (separator == null) {
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "1"));
    }
    writeToFile(this.file, lines, this.format, separator);
  }

  public static void writeToFile(@NotNull File file, @NotNull LineList lines, @NotNull WriterFactory factory, @NotNull LineSeparator separator) throws IOException {
    if (file == null) {
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
    } else if (lines == null) {
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "1"));
    } else if (factory == null) {
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "2"));
    } else if (separator == null) {
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "3"));
    }

    // Opening the stream creates the file or truncates an existing one.
    FileOutputStream stream1 = new FileOutputStream(file);
    Writer writer1 = new BufferedWriter(factory.createWriter(stream1));
    // Holds the write failure so that a failing close is attached to it as suppressed rather than
    // replacing it.
    Throwable failure = null;

    try {
      ItemListWriter.writeItems(lines, writer1, separator);
    } catch (Throwable e) {
      failure = e;
      throw e;
    } finally {
      if (writer1 != null) {
        if (failure != null) {
          try {
            writer1.close();
          } catch (Throwable closeFailure) {
            failure.addSuppressed(closeFailure);
          }
        } else {
          // On success a close failure propagates; closing the BufferedWriter also flushes it.
          writer1.close();
        }
      }
    }
  }
}

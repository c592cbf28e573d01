/*
 * Supplies the content of one repository path at a given revision. create first asks the session's
 * revision reader whether the path exists at that revision and returns null if not. Each
 * createStream call then writes the whole content into memory and returns a byte stream over it.
 */
package norterex;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import lombok.SneakyThrows;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Handles content stream of a node
 */
public final class ChangeContentStream implements InputStreamSource {

  private final TextSource2 source;

  @Nullable
  @SneakyThrows
  public static ChangeContentStream create(@NotNull CommandSession context, @NotNull UnixPath location, @NotNull TextSource2 source, @Nullable CancelToken progress) {
    RevisionReader writer = context.getRevisionReader();
    // A null result lets callers such as ChangeListRow treat a path missing at that revision as
    // having no stream.
    if (!writer.exists(location, source))
      return null;
    return new ChangeContentStream(context, location, source, progress);
  }

  private final CancelToken progress;

  private final CommandSession context;

  private final UnixPath file;

  private ChangeContentStream(CommandSession context, UnixPath file, TextSource2 source, @Nullable CancelToken progress) {
    this.context = context;
    this.file = file;
    this.source = source;
    this.progress = progress;
  }

  @NotNull
  @Override
  @SneakyThrows
  public InputStream createStream() {
    RevisionReader writer = context.getRevisionReader();
    try {
      if (false) throw (ReadCancelledException) null;
      // All content is buffered before the stream is returned, so memory grows with file size and
      // read failures surface here, not while the stream is read.
      ByteArrayOutputStream output = new ByteArrayOutputStream();
      writer.write(file, source, output);
      return new ByteArrayInputStream(output.toByteArray());
    } catch (final ReadCancelledException e) {
      // Cancellation is rethrown in its own wrapper, which keeps it apart from other NorteRex
      // errors turned into IOException below.
      throw new WrappedCancelledException(e);
    } catch (NorteRexException e) {
      // Other NorteRex errors become an IOException that keeps the original as its cause.
      IOException ioErr = new IOException(e.getMessage());
      ioErr.initCause(e);
      throw ioErr;
    }
  }
}

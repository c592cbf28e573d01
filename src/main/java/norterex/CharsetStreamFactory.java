package norterex;

import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;
import java.io.Writer;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Text codec made of a reader factory, a writer factory and the line separator for new files.
 */
public class CharsetStreamFactory implements TextCodec {
  private final ReaderFactory readerFactory;
  private final WriterFactory writerFactory;
  @Nullable
  private final LineSeparator lineSeparator;

  /**
   * With detectCharset, a byte-order mark or UTF-8 content found in the read stream takes
   * precedence over the reader factory's charset.
   */
  public CharsetStreamFactory(@NotNull ReaderFactory readerFactory, @NotNull WriterFactory writerFactory,
                              @Nullable LineSeparator lineSeparator, boolean detectCharset) {
    this.readerFactory = detectCharset ? new CharsetDetectingReaderFactory(readerFactory) : readerFactory;
    this.writerFactory = writerFactory;
    this.lineSeparator = lineSeparator;
  }

  @Override
  @NotNull
  public Reader createReader(@NotNull InputStreamSource in) throws IOException {
    return readerFactory.createReader(in);
  }

  @Override
  @NotNull
  public Writer createWriter(@NotNull OutputStream out) throws IOException {
    return writerFactory.createWriter(out);
  }

  @Override
  @Nullable
  public LineSeparator getLineSeparator() {
    return lineSeparator;
  }
}

/*
 * Computes object ids for working-tree content by digesting a type header, byte 32, the decimal
 * size, byte 0 and then the bytes. filterAndConsume picks raw, streamed, or buffered-and-rewritten
 * handling for a source and hands the result to a consumer. hashWorkingFile plugs in computeBlobId
 * as that consumer, while hashReader hashes the bytes unfiltered. The digest and buffer fields are
 * shared by computeBlobId and containsCrlf, so calls on one instance must not overlap.
 */
package norterex;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.security.MessageDigest;

import lombok.SneakyThrows;
import org.eclipse.jgit.diff.RawText;
import org.eclipse.jgit.errors.LargeObjectException;
import org.eclipse.jgit.lib.Constants;
import org.eclipse.jgit.lib.ObjectId;
import org.eclipse.jgit.lib.ObjectLoader;
import org.eclipse.jgit.lib.ObjectStream;
import org.eclipse.jgit.lib.Repository;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class BlobIdComputer {
  private static final Logger2 log = LoggerFactory.getLogger("norterex.status.index");
  private static final byte[] blobHeader = Constants.encodedTypeString(3);
  private static final byte[] digits = new byte[]{48, 49, 50, 51, 52, 53, 54, 55, 56, 57};

  private final MessageDigest digest;
  private final byte[] buffer;
  private final boolean autoCrlf;
  private final Repository repository;

  public BlobIdComputer(Repository repository, boolean autoCrlf) {
    this.repository = repository;
    this.digest = Constants.newMessageDigest();
    this.buffer = new byte[8092];
    this.autoCrlf = autoCrlf;
  }

  public boolean isAutoCrlf() {
    return this.autoCrlf;
  }

  /**
   * Runs filterAndConsume with computeBlobId as the consumer, so the id reflects the filtered
   * content; returns null when the source has no reader.
   */
  @Nullable
  public ObjectId hashWorkingFile(@NotNull BlobSource source, @NotNull ObjectId expectedId, @NotNull CancelFlag cancelFlag, @Nullable Logger2 debugLogger) throws IOException {
    return (ObjectId) this.filterAndConsume(source, expectedId, cancelFlag,
        (stream, size) -> {
          return this.computeBlobId(stream, size, cancelFlag);
        }, debugLogger);
  }

  /**
   * Hashes the reader's bytes unfiltered against the size the reader reports; a different byte
   * count yields ObjectId.zeroId().
   */
  @Nullable
  public ObjectId hashReader(@NotNull SizedContentSource reader, @NotNull CancelFlag cancelFlag) throws IOException {
    long size = reader.getSize();
    return reader.read((stream) -> {
      return this.computeBlobId(stream, size, cancelFlag);
    });
  }

  /**
   * Opens one reader and returns whatever the consumer returns, or null when openReader gives
   * none. When expectedId is given, it names the stored blob whose bytes decide whether line
   * endings are left alone.
   */
  @Nullable
  Object filterAndConsume(@NotNull BlobSource source, @Nullable ObjectId expectedId, @NotNull CancelFlag cancelFlag, @NotNull ContentConsumer consumer, @Nullable Logger2 debugLogger) throws IOException {
    TriState filter = source.getFilterType();
    boolean conversion = source.needsConversion();
    SizedContentSource reader = source.openReader(debugLogger);
    if (reader == null) {
      log.debug("No more reader for " + source);
      return null;
    } else if ((filter == null && !autoCrlf || filter == TriState.FALSE) && !conversion) {
      long size = reader.getSize();
      return reader.read((stream) -> {
        return consumer.consume(stream, size);
      });
    } else {
      boolean tryAsText = filter == TriState.TRUE;
      long size = reader.getSize();
      SizedContentSource contentReader;
      long contentSize;
      // Files over 64 KiB stream through DelegatingSource instead of being buffered, unless ident
      // conversion needs the whole content.
      if (size > 65536L && !conversion) {
        // Filter type TRUE forces DelegatingSource. Otherwise the reader is read here once to test
        // for binary and again below, so it must allow repeated reads, and an expected blob
        // holding byte 13 keeps the content unwrapped.
        if (tryAsText || !this.isBinary(reader) && (expectedId == null || !this.containsCrlf(expectedId, cancelFlag))) {
          contentReader = new DelegatingSource(reader);
        } else {
          contentReader = reader;
        }

        contentSize = contentReader.getSize();
        return contentReader.read((stream) -> {
          return consumer.consume(stream, contentSize);
        });
      } else {
        // The whole content is buffered, with the reported size as the expected length, since the
        // binary test and both rewrites below work on an array.
        ByteBuffer content = reader.read((stream) -> {
          return org.eclipse.jgit.util.IO.readWholeStream(stream, (int) size);
        });
        byte[] bytes = content.array();
        int limit = content.limit();
        boolean isText = tryAsText || !RawText.isBinary(bytes, limit) && (expectedId == null || !this.containsCrlf(expectedId, cancelFlag));
        if (isText) {
          ByteBuffer canonical = this.applyEolFilter(bytes, limit);
          bytes = canonical.array();
          limit = canonical.limit();
        }

        // Keyword collapsing runs on the output of the end-of-line filter when both apply.
        if (conversion) {
          bytes = this.collapseIdKeywords(bytes, limit);
          limit = bytes.length;
        }

        // The consumer gets the length after rewriting, which can differ from the reader's size.
        contentSize = (long) limit;
        InputStream source1 = new ByteArrayInputStream(bytes, 0, limit);
        return consumer.consume(source1, contentSize);
      }
    }
  }

  /**
   * Size digits are written backwards from the end of buffer: size 120 puts the digits for 1, 2
   * and 0 in its last three slots, leaving pos at length minus 3.
   */
  @SneakyThrows
  public ObjectId computeBlobId(InputStream inputStream, long size, CancelFlag cancelFlag) {
    this.digest.reset();
    this.digest.update(blobHeader);
    this.digest.update((byte) 32);
    long remaining = size;
    if (size == 0L) {
      this.digest.update((byte) 48);
    } else {
      int pos = this.buffer.length;
      // A negative size gives a negative digit index and ends in AssertFailedException.
      try {
        do {
          this.buffer[--pos] = digits[(int) (remaining % 10L)];
          remaining /= 10L;
        } while (remaining > 0L);
      } catch (ArrayIndexOutOfBoundsException ex) {
        throw new AssertFailedException(size + " " + remaining + " " + pos);
      }

      this.digest.update(this.buffer, pos, this.buffer.length - pos);
    }

    this.digest.update((byte) 0);

    // remaining is now 0 and counts the bytes read; if the stream ends after a count other than
    // size, ObjectId.zeroId() is returned instead of a digest. The cancel flag is checked after
    // each non-empty chunk.
    int read;
    do {
      read = inputStream.read(this.buffer);
      if (read <= 0) {
        if (remaining != size) {
          return ObjectId.zeroId();
        }

        return ObjectId.fromRaw(this.digest.digest());
      }

      this.digest.update(this.buffer, 0, read);
      remaining += (long) read;
    } while (!cancelFlag.isCancelled());

    throw new OperationCancelledException();
  }

  /**
   * Consumes one full read of the reader just to test for binary content with RawText.
   */
  private boolean isBinary(@NotNull SizedContentSource reader) throws IOException {
    return reader.read((stream) -> {
      return Boolean.valueOf(RawText.isBinary(stream));
    });
  }

  private ByteBuffer applyEolFilter(byte[] data, int length) throws IOException {
    InputStream input = new ByteArrayInputStream(data);
    input = this.wrapEolStream(input);
    return org.eclipse.jgit.util.IO.readWholeStream(input, length);
  }

  /**
   * Copies the first length bytes, but after each run of the bytes 36, 73, 100 it drops everything
   * up to the next byte 36 in data. For example, M1 M2 M3 a b 36 c, with M1 to M3 that run,
   * becomes M1 M2 M3 36 c; with no later 36 the rest is copied unchanged.
   */
  private byte[] collapseIdKeywords(byte[] data, int length) {
    ByteArrayOutputStream result = new ByteArrayOutputStream();

    for (int i = 0; i < length; ++i) {
      result.write(data[i]);
      if (i >= 2 && data[i - 2] == 36 && data[i - 1] == 73 && data[i] == 100) {
        int end = i;

        while (end < data.length && data[end] != 36) {
          ++end;
        }

        if (end == data.length) {
          continue;
        }

        result.write(36);
        i = end;
      }
    }

    return result.toByteArray();
  }

  /**
   * Returns true at the first byte 13 in the stored blob. A null loader, LargeObjectException or
   * IOException all give false. The stream is closed on every exit, and a close failure is added
   * as suppressed to any pending error.
   */
  @SneakyThrows
  private boolean containsCrlf(ObjectId blobId, CancelFlag cancelFlag) {
    try {
      ObjectLoader loader = this.repository.open(blobId);
      if (loader == null) {
        return false;
      } else {
        ObjectStream stream = loader.openStream();
        Throwable primaryError = null;

        boolean found;
        try {
          int read;
          while ((read = stream.read(this.buffer)) > 0) {
            for (int i = 0; i < read; ++i) {
              if (this.buffer[i] == 13) {
                found = true;
                return found;
              }
            }

            if (cancelFlag.isCancelled()) {
              throw new OperationCancelledException();
            }
          }

          found = false;
        } catch (Throwable error) {
          primaryError = error;
          throw error;
        } finally {
          if (stream != null) {
            if (primaryError != null) {
              try {
                stream.close();
              } catch (Throwable closeError) {
                primaryError.addSuppressed(closeError);
              }
            } else {
              stream.close();
            }
          }

        }

        return found;
      }
    } catch (LargeObjectException ex) {
      log.debug(ex);
      return false;
    } catch (IOException ex) {
      log.debug(ex);
      return false;
    }
  }

  private InputStream wrapEolStream(final InputStream stream) {
    return new DataStreamWrapper(stream);
  }
}

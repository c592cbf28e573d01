/*
 * Reads back the data of a TempBufferOutputStream that has grown past its memory threshold. The
 * first part comes from the owner's byte array, tracked by position, and the rest from its temp
 * file, which is opened on first need and keeps its own read position. Closing can also dispose
 * the owner, which frees the array and deletes the temp file.
 */
package norterex;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

import org.jetbrains.annotations.NotNull;

class SpoolingInputStream extends InputStream {
  private final boolean disposeOnClose;
  private int position;
  private InputStream fileInput;
  final TempBufferOutputStream owner;

  SpoolingInputStream(TempBufferOutputStream _owner, boolean _disposeOnClose) {
    owner = _owner;
    disposeOnClose = _disposeOnClose;
    position = 0;
    fileInput = null;
  }

  public int read() throws IOException {
    byte[] buffer = new byte[1];
    if (read(buffer, 0, 1) == -1) return -1;
    return buffer[0] & 0xff;
  }

  public int read(byte[] buffer, int offset, int len) throws IOException {
    if (len == 0) return 0;
    // decide how much is read from the memory buffer, how much from the file
    int memoryLen = Math.min(len, remainingInBuffer());
    int fileLen = len - memoryLen;

    long memory = readFromMemory(buffer, offset, memoryLen);
    long file = readFromFile(buffer, offset + memoryLen, fileLen);
    // When the file reports end of stream, the memory count is returned if it is positive, and -1
    // otherwise. In all other cases the two counts are summed, and a zero-length file part adds 0.
    int result = file == -1 ? (memory <= 0 ? -1 : (int) memory) :
            (int) (memory + file);

    return result;
  }

  public void close() throws IOException {
    FileUtils3.closeQuietly(fileInput);

    // The owner is disposed only when this stream was opened with disposeOnClose. A GitException
    // from dispose is turned into an IOException to fit InputStream's contract.
    if (disposeOnClose) {
      try {
        if (false) throw (GitException) null;
        owner.dispose();
      } catch (GitException e) {
        throw new IOException(e.getMessage());
      }
    }
  }

  private int readFromFile(byte[] b, int offset, int len) throws IOException {
    if (len == 0) {
      return 0;
    }
    InputStream stream = getFileInputStream();
    return readFrom(stream, b, offset, len);
  }

  private int readFrom(@NotNull InputStream stream, byte[] buffer, int offset, int len) throws IOException {
    return stream.read(buffer, offset, len);
  }

  @NotNull
  private InputStream getFileInputStream() throws FileNotFoundException {
    if (fileInput == null) {
      Diagnostics.requireNotNull(owner.tempFile);
      fileInput = new BufferedInputStream(new FileInputStream(owner.tempFile));
    }
    return fileInput;
  }

  private long readFromMemory(byte[] buffer, int offset, int len) {
    System.arraycopy(owner.buffer, position, buffer, offset, len);
    position += len;
    return len;
  }

  private int remainingInBuffer() {
    return getBufferLimit() - position;
  }

  private int getBufferLimit() {
    // The array holds all the data while the owner is in memory. Once the owner has spilled, the
    // array holds exactly the first MEMORY_THRESHOLD bytes, because the writer fills it before
    // writing to the file.
    return owner.isInMemory() ? (int) owner.size : TempBufferOutputStream.MEMORY_THRESHOLD;
  }
}

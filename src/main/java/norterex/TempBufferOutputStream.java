/*
 * Buffers written bytes in a 1 MiB array and spills anything past that to a temp file created on
 * the first overflow. size counts every byte written across both parts and decides whether all the
 * data is still in memory. openStream reads the data back, either straight from the array or
 * through SpoolingInputStream. dispose drops the array and deletes the file, after which getBuffer
 * and openStream throw.
 */
package norterex;

import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import lombok.SneakyThrows;
import org.jetbrains.annotations.NotNull;

public class TempBufferOutputStream extends OutputStream {
  final static int MEMORY_THRESHOLD = 1 * 1024 * 1024;

  byte[] buffer = new byte[MEMORY_THRESHOLD];
  long size = 0;
  File tempFile = null;
  private OutputStream fileStream = null;

  public void write(int b_) throws IOException {
    int b = b_ & 0xff;
    write(new byte[]{(byte) b}, 0, 1);
  }

  public void write(byte[] b, int offset, int len) throws IOException {
    if (len == 0) return;

    // decide how much goes to memory buffer, how much to the file
    int memoryLen = Math.min(remainingInMemory(), len);
    int fileLen = len - memoryLen;

    writeToMemory(b, offset, memoryLen);
    writeBytes(b, offset + memoryLen, fileLen);
  }

  public void close() {
    // Closing only ends the file stream; the data stays readable until dispose.
    FileUtils3.closeQuietly(fileStream);
    fileStream = null;
  }

  public TempBufferOutputStream() {
  }

  @NotNull
  public byte[] getBuffer() {
    Diagnostics.assertTrue(isInMemory(), "This method should be only called if all the data is in the memory");
    checkNotDisposed();
    return buffer;
  }

  public long getSize() {
    return size;
  }

  public boolean isInMemory() {
    // Exactly MEMORY_THRESHOLD bytes still count as in memory, because they fit the array.
    return size <= MEMORY_THRESHOLD;
  }

  @NotNull
  public InputStream openStream(boolean disposeOnClose) {
    checkNotDisposed();

    if (isInMemory()) {
      // The array is wrapped without copying and limited to size; disposeOnClose has no effect on
      // this path.
      return new ByteArrayInputStream(buffer, 0, (int) size);
    }

    return new SpoolingInputStream(this, disposeOnClose);
  }

  public void dispose() {
    releaseBuffer();
    // The file stream is closed before the temp file is deleted, so the file is not deleted while
    // a writer still holds it open.
    closeChecked();
    deleteTempFile();
  }

  private void writeTo(@NotNull OutputStream stream, byte[] b, int offset, int len) throws IOException {
    stream.write(b, offset, len);
    // size also grows for file writes, so it always equals the total length written.
    size += len;
  }

  private void writeBytes(byte[] b, int offset, int len) throws IOException {
    if (len == 0) {
      return;
    }
    OutputStream stream = getFileStream();
    writeTo(stream, b, offset, len);
  }

  private OutputStream getFileStream() throws IOException {
    if (fileStream == null) {
      File file = getTempFile();
      fileStream = new BufferedOutputStream(new FileOutputStream(file));
    }
    return fileStream;
  }

  private File getTempFile() throws IOException {
    if (tempFile == null) {
      tempFile = createTempFile();
    }
    return tempFile;
  }

  @NotNull
  private File createTempFile() throws IOException {
    try {
      if (false) throw (GitException) null;
      return FileUtils3.createTempFile();
    } catch (GitException e) {
      throw new IOException("Unable to a create temp file: " + e.getMessage());
    }
  }

  private int remainingInMemory() {
    // The result is clamped at zero once size reaches the threshold, so the int cast only ever
    // sees values up to MEMORY_THRESHOLD.
    return size < MEMORY_THRESHOLD ? (int) (MEMORY_THRESHOLD - size) : 0;
  }

  private void writeToMemory(byte[] b, int offset, int len) {
    if (len == 0) {
      return;
    }
    System.arraycopy(b, offset, buffer, (int) size, len);
    size += len;
  }

  @SneakyThrows
  private void closeChecked() {
    try {
      ((OutputStream) this).close();
    } catch (IOException e) {
      throw GitException.wrap(e);
    }
  }

  private void deleteTempFile() {
    if (tempFile != null) {
      FileUtils3.deleteFile(tempFile);
      tempFile = null;
    }
  }

  @SneakyThrows
  private void checkNotDisposed() {
    if (isDisposed()) {
      throw new GitException("Buffer is already disposed, the data is not available anymore");
    }
  }

  private boolean isDisposed() {
    // A null array marks the stream as disposed, which is why releaseBuffer sets it to null.
    return buffer == null;
  }

  private void releaseBuffer() {
    buffer = null;
  }
}

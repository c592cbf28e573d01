/*
 * Wraps a Reader so that read calls consult a StopSignal and abort with ReadCancelledException
 * once it reports stopped. The static wrap helper adds the layer only when a signal exists. The
 * signal is polled on the first read call and then on every thousandth call, counting calls rather
 * than characters, which keeps the cost of polling low.
 */
package norterex;

import java.io.FilterReader;
import java.io.IOException;
import java.io.Reader;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Reader that checks a stop signal before each read call and aborts with ReadCancelledException once
 * the signal reports stopped.
 */
public final class CancellableReader extends FilterReader {
  private final StopSignal stopSignal;
  private int charCount;

  @NotNull
  public static Reader wrap(@NotNull Reader reader, @Nullable StopSignal stopSignal) {
    // With a null signal the original reader is returned unchanged, so the caller gets no
    // cancellation and no extra layer.
    return stopSignal != null
      ? new CancellableReader(reader, stopSignal)
      : reader;
  }

  public CancellableReader(@NotNull Reader reader, @NotNull StopSignal stopSignal) {
    super(reader);
    this.stopSignal = stopSignal;
  }

  @Override
  public int read() throws IOException {
    checkCancelled();
    return super.read();
  }

  @Override
  public int read(char[] buffer, int offset, int length) throws IOException {
    checkCancelled();
    return super.read(buffer, offset, length);
  }

  private void checkCancelled() throws ReadCancelledException {
    // Post-increment means the test sees the old count, so calls 0, 1000, 2000 and so on poll the
    // signal and the calls in between skip it.
    if (charCount++ % 1000 == 0 && stopSignal.isStopped()) {
      throw new ReadCancelledException();
    }
  }
}

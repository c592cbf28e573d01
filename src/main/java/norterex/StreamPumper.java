/*
 * Runnable that copies one process stream to a sink on a worker thread and reports the outcome to
 * the waiting thread. run stores a copy failure for checkError to rethrow later. It always
 * releases one semaphore permit, so a waiter counting permits is never left blocked.
 */
package norterex;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.Semaphore;

/**
 * Copies an input stream to an output stream and releases the semaphore when done.
 */
public final class StreamPumper implements Runnable {
  private final String name;
  private final OutputStream output;
  private final Semaphore semaphore;
  private final InputStream input;
  /**
   * Written on the pump thread and read by checkError, which the caller invokes after acquiring
   * the semaphore.
   */
  private IOException failure;

  public StreamPumper(String name, InputStream input, OutputStream output, Semaphore semaphore) {
    this.name = name;
    this.output = output;
    this.semaphore = semaphore;
    this.input = input;
  }

  @Override
  public void run() {
    try {
      if (false) throw (GitException) null;
      FileUtils3.copyStream(this.input, this.output);
    } catch (GitException e) {
      Diagnostics.getLogger().error(e.getMessage(), e);
      this.failure = new IOException(e);
    } finally {
      if (this.semaphore != null) {
        // The permit is released before the output is flushed, so a waiter may resume while the
        // final flush is still running.
        this.semaphore.release();
      }

      if (this.output != null) {
        try {
          this.output.flush();
        } catch (IOException ignored) {
        }
      }

    }

  }

  @Override
  public String toString() {
    return this.name;
  }

  public void checkError() throws GitException {
    if (this.failure != null) {
      throw GitException.wrap(this.failure);
    }
  }

  public void closeInput() {
    try {
      this.input.close();
    } catch (IOException ignored) {
    }

  }
}

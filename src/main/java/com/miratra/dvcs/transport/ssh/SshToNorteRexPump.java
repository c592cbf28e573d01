/*
 * Runs as a pump thread that reads an SSH output stream in chunks of up to 8192 bytes and writes
 * each chunk to a shared DataOutputStream, prefixed by the pump's tag char and the length.
 * SshTransport runs two pumps tagged 'o' and 'e' on one output and one semaphore. Each pump
 * releases a single permit when its stream ends or fails.
 */
package com.miratra.dvcs.transport.ssh;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.Semaphore;

final class SshToNorteRexPump
  implements Runnable
{
  final char tag;
  final InputStream input;
  final DataOutputStream output;
  final Semaphore done;

  SshToNorteRexPump(char tag, InputStream input, DataOutputStream output, Semaphore done)
  {
    this.tag = tag;
    this.input = input;
    this.output = output;
    this.done = done;
  }

  @Override
  public String toString()
  {
    return "ssh-to-" + this.tag;
  }

  @Override
  public void run()
  {
    byte[] buffer = new byte[8192];
    try {
      for (int read = this.input.read(buffer); read >= 0; read = this.input.read(buffer)) {
        SshTransport.log.debug("from SSH server " + this.tag + " " + read);
        // frame: tag, length, payload
        synchronized (this.output) {
          this.output.writeChar(this.tag);
          // A read returns at most 8192, which is below the short maximum of 32767, so the length
          // written is never negative.
          this.output.writeShort(read);
          this.output.write(buffer, 0, read);
          this.output.flush();
        }
        SshTransport.log.debug("delegated to smartgitssh " + this.tag + " " + read);
      }
    } catch (IOException e) {
      SshTransport.log.error("error reading ssh stream or writing to smartgitssh stream", e);
    } finally {
      // Released in finally, so the waiter's count of two permits is reached even after a read or
      // write error.
      this.done.release();
      SshTransport.log.debug("finished " + this.tag);
    }
  }
}

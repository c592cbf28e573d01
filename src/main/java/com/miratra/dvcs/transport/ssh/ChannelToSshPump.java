/*
 * Runs as a pump thread that copies bytes from a readable channel into the stream feeding the
 * remote command's input, then closes that stream and releases one semaphore permit. The copy
 * shares a one-element flag array with the caller, and the caller sets it to stop the copying.
 */
package com.miratra.dvcs.transport.ssh;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.channels.ReadableByteChannel;
import java.util.concurrent.Semaphore;

import norterex.SocketProtocol;

final class ChannelToSshPump
  implements Runnable
{
  final ReadableByteChannel channel;
  final OutputStream output;
  final boolean[] finishedFlag;
  final Semaphore done;

  ChannelToSshPump(ReadableByteChannel channel, OutputStream output, boolean[] finishedFlag, Semaphore done)
  {
    this.channel = channel;
    this.output = output;
    this.finishedFlag = finishedFlag;
    this.done = done;
  }

  @Override
  public String toString()
  {
    return "in-to-ssh ";
  }

  @Override
  public void run()
  {
    try {
      try {
        SocketProtocol.copyChannel(this.channel, this.output, this.finishedFlag);
      } finally {
        SshTransport.log.debug("closing ssh input stream");
        // Runs even when the copy throws, so the caller's stream is always closed.
        this.output.close();
      }
    } catch (IOException e) {
      SshTransport.log.error(e, e);
    } finally {
      // Released in the outer finally, so a thread waiting on the semaphore wakes even if copying
      // or closing fails.
      this.done.release();
      SshTransport.log.debug("in-reading thread finished");
    }
  }
}

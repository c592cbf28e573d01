/*
 * Wraps the command's input stream. On close, it closes the wrapped stream and then writes an SSH
 * CHANNEL_EOF packet for the session's recipient channel through the client's transport.
 */
package com.miratra.dvcs.transport.ssh;

import java.io.FilterOutputStream;
import java.io.OutputStream;

import lombok.SneakyThrows;

import net.schmizz.sshj.SSHClient;
import net.schmizz.sshj.common.Message;
import net.schmizz.sshj.common.SSHPacket;
import net.schmizz.sshj.connection.channel.direct.Session;

class EofOutputStream extends FilterOutputStream
{
  final SSHClient client;
  final Session session;

  EofOutputStream(OutputStream output, SSHClient client, Session session)
  {
    super(output);
    this.client = client;
    this.session = session;
  }

  // signals end of input to the remote command
  @Override
  @SneakyThrows
  public void close()
  {
    try {
      super.close();
    } finally {
      // Sent from finally, so the EOF packet goes out even if closing the wrapped stream throws;
      // @SneakyThrows lets the transport's checked exception escape close.
      this.client.getTransport().write(new SSHPacket(Message.CHANNEL_EOF)
        .putUInt32(this.session.getRecipient()));
    }
  }
}

/*
 * Callback contract for SSH sessions. A connection request carries the fields SdSshMain sends plus
 * the stream and channel. SshSessionHandler reports its model when opened and when closed.
 */
package com.miratra.dvcs.transport.ssh;

import java.io.InputStream;
import java.nio.channels.SocketChannel;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

public interface SessionListener
{
	void onConnectionRequest(long id, @NotNull String userName, int port, @NotNull String host, @NotNull String command, @NotNull Map env, @NotNull InputStream input, @NotNull SocketChannel socketChannel);

	void onSessionOpened(long id, @NotNull SshAuthenticator2 connectionDetails);

	void onSessionClosed(@NotNull SshAuthenticator2 connectionDetails);
}

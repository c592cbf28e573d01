/*
 * Connects to a host through sshj, JSch or Trilead and returns that library's client, session or
 * connection; SshTransport calls the variant matching its configured implementation. Each variant
 * gets the resolved user, host and port with their LineParser, plus the known-hosts file or, for
 * Trilead, a loaded KnownHosts.
 */
package com.miratra.dvcs.transport.ssh;

import com.jcraft.jsch.Session;
import com.trilead.ssh2.KnownHosts;

import java.io.File;

import net.schmizz.sshj.SSHClient;

import org.jetbrains.annotations.NotNull;

public abstract interface SshAuthenticator2
{
  public abstract boolean isAuthenticationAborted();

  public abstract void dispose();

  public abstract SSHClient connectSshj(@NotNull String user, @NotNull String host, int port, @NotNull LineParser lineParser, @NotNull File knownHostsFile);

  public abstract Session connectJsch(@NotNull String user, @NotNull String host, int port, @NotNull LineParser lineParser, @NotNull File knownHostsFile);

  @NotNull
  public abstract com.trilead.ssh2.Connection connectTrilead(@NotNull String user, @NotNull String host, int port, @NotNull LineParser lineParser, @NotNull KnownHosts knownHosts);
}

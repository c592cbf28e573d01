/*
 * Runs a remote command over SSH for each connection request and relays its streams through a
 * local socket channel. Sessions register an SshAuthenticator2 under an id through
 * onSessionOpened, and onConnectionRequest looks it up, resolves host settings, optionally
 * throttles, and connects with sshj, JSch or Trilead according to the ssh.impl property. In each
 * branch one pump copies socket input to the command's stdin, two pumps frame stdout and stderr
 * onto the socket, and every stream is teed to a RevisionKey stream. Once both output pumps end,
 * an exit-status frame follows, and the session is closed last.
 */
package com.miratra.dvcs.transport.ssh;

import com.jcraft.jsch.ChannelExec;
import com.jcraft.jsch.JSchException;
import com.trilead.ssh2.Connection;
import com.trilead.ssh2.KnownHosts;

import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.channels.ReadableByteChannel;
import java.nio.channels.SocketChannel;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.Semaphore;

import lombok.SneakyThrows;

import net.schmizz.sshj.SSHClient;
import net.schmizz.sshj.connection.channel.direct.Session;

import org.jetbrains.annotations.NotNull;

import norterex.BidiMap;
import norterex.SystemProps;
import norterex.Assertions;
import norterex.Logger2;
import norterex.LoggerFactory;
import norterex.ChannelOutputStream;
import norterex.TeeInputStream;
import norterex.TeeOutputStream;
import norterex.TaskContext;
import norterex.ConnectionThrottle;
import norterex.ThreadUtils;

public final class SshTransport
  implements SessionListener
{
  static final Logger2 log;

  /**
   * Lowercased, so matching against "sshj" and "jsch" ignores case; any other value selects the
   * Trilead branch.
   */
  private static final String implName = SystemProps.getStringProperty("ssh.impl", "jsch").toLowerCase();
  /**
   * A value of 0 leaves connectionLimiter null, which turns throttling off.
   */
  private static final int maxConnectionCount = SystemProps.getIntProperty("ssh.maxConnections.count", 0, 50, 0);
  private static final int maxConnectionSeconds = SystemProps.getIntProperty("ssh.maxConnections.seconds", 1, 300, 30);
  /**
   * Maps each session id, boxed as Long, to its authenticator in both directions; every access
   * below holds the map's own lock.
   */
  private final BidiMap uiRegistry;
  private final ConnectionThrottle connectionLimiter;
  private final TaskContext executor;
  private final File knownHostsFile;
  /**
   * Trilead's host-key store, loaded once at construction; the sshj and JSch branches receive the
   * file itself instead.
   */
  private final KnownHosts knownHosts;

  public static File getKnownHostsFile()
  {
    return new File(SystemProps.userHome, ".ssh/known_hosts");
  }

  public SshTransport(@NotNull TaskContext executor)
  {
    if (executor == null) throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", new Object[] { "0" }));
    this.uiRegistry = new BidiMap();

    this.executor = executor;
    log.info("Using SSH implementation " + implName);

    this.connectionLimiter = (maxConnectionCount > 0 ? new ConnectionThrottle(maxConnectionCount, maxConnectionSeconds) : null);

    this.knownHostsFile = getKnownHostsFile();
    // Creates the .ssh directory and an empty known_hosts file if they are absent, so later reads
    // find a file; failures are only logged.
    try {
      this.knownHostsFile.getParentFile().mkdir();
      this.knownHostsFile.createNewFile();
    } catch (IOException e) {
      log.error("failed to create " + this.knownHostsFile.getAbsolutePath(), e);
    }
    this.knownHosts = new KnownHosts();
    // Keys are loaded only if the file exists, so after a failed creation the store stays empty.
    if (this.knownHostsFile.exists())
      try {
        this.knownHosts.addHostkeys(this.knownHostsFile);
      } catch (IOException e) {
        log.error("could not read known host file", e);
      }
  }

  @Override
  public void onSessionOpened(long id, @NotNull SshAuthenticator2 authenticator)
  {
    if (authenticator == null) throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", new Object[] { "1" }));
    synchronized (this.uiRegistry) {
      // An id may be registered only once; a duplicate fails the check before the put.
      Assertions.check(!this.uiRegistry.containsKey(new Long(id)));
      this.uiRegistry.put(new Long(id), authenticator);
    }
    log.debug("registered ui for id " + id);
  }

  @Override
  public void onSessionClosed(@NotNull SshAuthenticator2 authenticator)
  {
    if (authenticator == null) throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", new Object[] { "0" }));
    long id;
    synchronized (this.uiRegistry) {
      Assertions.check(this.uiRegistry.containsValue(authenticator));
      // removeValue drops the entry by authenticator and returns its key, which is used here only
      // for logging.
      id = ((Long)this.uiRegistry.removeValue(authenticator)).longValue();
    }

    log.debug("unregisted ui for id " + id);
  }

  @Override
  @SneakyThrows
  public void onConnectionRequest(long id, @NotNull String host, int port, @NotNull String user, @NotNull String command, @NotNull Map environment, @NotNull InputStream input, @NotNull SocketChannel socketChannel)
  {
    if (host == null) throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", new Object[] { "1" }));
    if (user == null) throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", new Object[] { "3" }));
    if (command == null) throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", new Object[] { "4" }));
    if (environment == null) throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", new Object[] { "5" }));
    if (input == null) throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", new Object[] { "6" }));
    if (socketChannel == null) throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", new Object[] { "7" }));
    log.debug("Connecting to " + host + ":" + port + ", user: " + user + ", command: " + command);

    SshAuthenticator2 authenticator;
    // Only the lookup holds the lock; the long connection work below runs outside it, so other
    // sessions can register or close meanwhile.
    synchronized (this.uiRegistry) {
      authenticator = (SshAuthenticator2)this.uiRegistry.get(new Long(id));
      if (authenticator == null) {
        log.error("no ui for the id " + id + " found");
        // An unknown id ends the request with an IOException that has no message; @SneakyThrows
        // lets it escape without a throws clause.
        throw new IOException();
      }
    }

    // The resolved settings may differ from the requested user, host and port, and every connect
    // call below takes them from lineParser rather than from the raw arguments.
    LineParser lineParser = HostConfigs.getInstance().resolve(user, host, port);

    if (this.connectionLimiter != null) {
      // Applied before any SSH connection is opened, and only when a connection limit is
      // configured.
      this.connectionLimiter.throttle("connections", log);
    }

    if ("sshj".equals(implName)) {
      SSHClient client = authenticator.connectSshj(lineParser.getUser(), lineParser.getHost(), lineParser.getPort(), lineParser, this.knownHostsFile);

      try { log.debug("authenticated. Opening a session");
        Session sshjSession = client.startSession();

        // Supplies the tee targets for the in, out and err streams; it is released in finally
        // after the session closes.
        RevisionKey revisionKey = RevisionKey.create();
        try {
          log.debug("Executing the command '" + command + "'");
          Session.Command sshjCommand = sshjSession.exec(command);

          // Wrapping stdin means the input pump's close also sends channel EOF to the remote
          // command.
          EofOutputStream eofOutput = new EofOutputStream(sshjCommand.getOutputStream(), client, sshjSession);
          // Starts with zero permits; the input pump releases the only one.
          Semaphore inputDone = new Semaphore(0);
          // set to true to make the input pump stop copying
          boolean[] finishedFlag = new boolean[1];
          this.executor.execute(createInputPump(socketChannel, new TeeOutputStream(eofOutput, revisionKey.forStream("in")), inputDone, finishedFlag));

          // Shared by both output pumps and the exit frame; the pumps lock on it per frame.
          DataOutputStream output = new DataOutputStream(new ChannelOutputStream(socketChannel));
          // Each output pump releases one permit, so acquiring 2 below waits until both stdout and
          // stderr have ended.
          Semaphore outputDone = new Semaphore(0);
          this.executor.execute(createOutputPump(new TeeInputStream(sshjCommand
            .getInputStream(), revisionKey.forStream("out")), output, 'o', outputDone));

          this.executor.execute(createOutputPump(new TeeInputStream(sshjCommand
            .getErrorStream(), revisionKey.forStream("err")), output, 'e', outputDone));

          log.debug("waiting for out/err threads to finish...");
          // Both streams end before the exit frame is written, so that frame follows all output
          // frames from this command.
          outputDone.acquireUninterruptibly(2);

          log.debug("checking exit status");
          Integer exitStatus = sshjCommand.getExitStatus();
          // sshj may report end of stream before the exit status arrives, so this polls every 0.1
          // s until the status arrives or the channel closes.
          while (exitStatus == null) {
            if (!sshjCommand.isOpen()) {
              exitStatus = sshjCommand.getExitStatus();
              break;
            }
            log.debug("waiting for exit status");
            ThreadUtils.sleepSeconds(0.1D);
            exitStatus = sshjCommand.getExitStatus();
          }

          log.debug("exit status " + exitStatus);
          // '=' frame carries the exit status
          output.writeChar(61);
          // A missing status, for example when the channel closed without reporting one, is sent
          // as 1.
          output.writeInt(exitStatus != null ? exitStatus.intValue() : 1);
          output.flush();

          // Set only after the exit frame, under the array's own lock, which is the object shared
          // with the input pump; shutdownOutput then half-closes the socket so the peer reads end
          // of stream.
          synchronized (finishedFlag) {
            finishedFlag[0] = true;
          }
          socketChannel.shutdownOutput();

          log.debug("waiting for in-reading thread to finish");
          // Waits for the input pump so that its close, and the EOF packet it sends, happen before
          // the session is closed in finally.
          inputDone.acquireUninterruptibly(1);
        } finally {
          sshjSession.close();
          revisionKey.release();
        }
      } catch (IllegalStateException e) {
        log.error(e.getMessage(), e);
      } finally {
        client.disconnect();
      }
    } else if ("jsch".equals(implName)) {
      com.jcraft.jsch.Session jschSession = authenticator.connectJsch(lineParser.getUser(), lineParser.getHost(), lineParser.getPort(), lineParser, this.knownHostsFile);
      try {
        log.debug("authenticated. Opening a session");
        ChannelExec channelExec = (ChannelExec)jschSession.openChannel("exec");

        RevisionKey revisionKey = RevisionKey.create();
        try {
          log.debug("Executing the command '" + command + "'");
          channelExec.setCommand(command);

          // Only this branch forwards environment variables; they are set on the channel before
          // connect() starts the command.
          if (environment.size() > 0) {
            log.debug("Setting env-vars:");
            Iterator iterator = environment.entrySet().iterator();
            while (iterator.hasNext()) {
              Map.Entry entry = (Map.Entry)iterator.next();
              String key = (String)entry.getKey();
              String value = (String)entry.getValue();
              log.debug("  " + key + "=" + value);
              channelExec.setEnv(key, value);
            }
          }

          Semaphore inputDone = new Semaphore(0);
          boolean[] finishedFlag = new boolean[1];
          // The pumps take their streams from the channel and start before connect().
          this.executor.execute(createInputPump(socketChannel, new TeeOutputStream(channelExec.getOutputStream(), revisionKey
            .forStream("in")), inputDone, finishedFlag));

          DataOutputStream output = new DataOutputStream(new ChannelOutputStream(socketChannel));
          Semaphore outputDone = new Semaphore(0);
          this.executor.execute(createOutputPump(new TeeInputStream(channelExec
            .getInputStream(), revisionKey.forStream("out")), output, 'o', outputDone));

          this.executor.execute(createOutputPump(new TeeInputStream(channelExec
            .getErrStream(), revisionKey.forStream("err")), output, 'e', outputDone));

          channelExec.connect();

          log.debug("waiting for out/err threads to finish...");
          outputDone.acquireUninterruptibly(2);

          // Unlike the sshj branch, the stop flag is set as soon as output ends, before the exit
          // status is read.
          synchronized (finishedFlag) {
            finishedFlag[0] = true;
          }
          log.debug("waiting for command to finish");
          // JSch reports -1 while no exit status is known; inputFinished works as a 0/1 flag.
          int exitStatus = -1; int inputFinished = 0;
          while (true) {
            // The status is polled only until first seen, so at most one '=' frame is written;
            // each miss sleeps 100 ms before the next check.
            if (exitStatus == -1) {
              exitStatus = channelExec.getExitStatus();
              if (exitStatus != -1) {
                log.debug("exit status " + exitStatus);
                output.writeChar(61);
                output.writeInt(exitStatus);
                output.flush();
              }
              else {
                log.debug("no exit status available - waiting");
                ThreadUtils.sleepMillis(100L);
              }
            }
            // tryAcquire doesn't block, so polling continues while the input pump runs; the permit
            // is taken at most once.
            if ((inputFinished == 0) && (inputDone.tryAcquire(1))) {
              log.debug("in-reading thread finished");
              inputFinished = 1;
            }

            // Ends once the status is written, or once the input pump is done and the channel has
            // closed without an exit status; only in the latter case is no '=' frame sent.
            if (exitStatus != -1) break;
            if ((inputFinished != 0) && channelExec.isClosed() && (channelExec.getExitStatus() == -1)) break;
          }
        }
        finally {
          channelExec.disconnect();
          revisionKey.release();
        }
      } catch (JSchException e) {
        // JSch's checked exception is rethrown as IOException, and the session is still
        // disconnected in finally.
        throw new IOException(e);
      } finally {
        jschSession.disconnect();
      }
    } else {
      // The branch for any other ssh.impl value; it checks host keys against the in-memory
      // KnownHosts, not the file.
      Connection connection = authenticator.connectTrilead(lineParser.getUser(), lineParser.getHost(), lineParser.getPort(), lineParser, this.knownHosts);

      try { log.debug("authenticated. Opening a session");
        com.trilead.ssh2.Session trileadSession = connection.openSession();

        RevisionKey revisionKey = RevisionKey.create();
        try {
          log.debug("Executing the command '" + command + "'");
          // The command starts before the pumps are created, and this branch passes no environment
          // variables.
          trileadSession.execCommand(command);

          Semaphore inputDone = new Semaphore(0);
          boolean[] finishedFlag = new boolean[1];
          this.executor.execute(createInputPump(socketChannel, new TeeOutputStream(trileadSession.getStdin(), revisionKey
            .forStream("in")), inputDone, finishedFlag));

          DataOutputStream output = new DataOutputStream(new ChannelOutputStream(socketChannel));
          Semaphore outputDone = new Semaphore(0);
          this.executor.execute(createOutputPump(new TeeInputStream(trileadSession
            .getStdout(), revisionKey.forStream("out")), output, 'o', outputDone));

          this.executor.execute(createOutputPump(new TeeInputStream(trileadSession
            .getStderr(), revisionKey.forStream("err")), output, 'e', outputDone));

          log.debug("waiting for out/err threads to finish...");
          outputDone.acquireUninterruptibly(2);

          // Long.MAX_VALUE as the timeout makes this wait effectively unbounded; it begins only
          // after stdout and stderr have ended.
          trileadSession.waitForCondition(32, 9223372036854775807L);

          Integer exitStatus = trileadSession.getExitStatus();
          log.debug("exit status " + exitStatus);
          output.writeChar(61);
          // As in the sshj branch, a null status is sent as 1.
          output.writeInt(exitStatus != null ? exitStatus.intValue() : 1);
          output.flush();

          log.debug("waiting for in-reading thread to finish");
          // Holds the session open until the input pump has closed the stdin stream.
          inputDone.acquireUninterruptibly(1);
        } finally {
          trileadSession.close();
          revisionKey.release();
        }
      } finally {
        connection.close();
      }
    }
  }

  /**
   * Builds the stdin pump; done and finishedFlag change places relative to the ChannelToSshPump
   * constructor.
   */
  private static Runnable createInputPump(ReadableByteChannel channel, OutputStream output, Semaphore done, boolean[] finishedFlag)
  {
    return new ChannelToSshPump(channel, output, finishedFlag, done);
  }

  /**
   * Builds a framed output pump; the tag char becomes the frame prefix, 'o' for stdout and 'e' for
   * stderr.
   */
  private static Runnable createOutputPump(InputStream input, DataOutputStream output, char tag, Semaphore done)
  {
    return new SshToNorteRexPump(tag, input, output, done);
  }

  static {
    // Static initializers run in textual order, so log is assigned after the config fields above
    // are read; none of those initializers uses it.
    log = LoggerFactory.getLogger("norterex.ssh.client");
  }
}

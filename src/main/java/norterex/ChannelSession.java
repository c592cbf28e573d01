/*
 * Drives a command server over a pipe. handshake reads the opening 'o' packet and requires the
 * runcommand capability. Each later command sends a runcommand request, then copies 'o' and 'e'
 * packets to the caller's streams until an 'r' packet gives the exit status. The server's output
 * collects in stdin, which is read as packets. Requests go out through stdout, which the server
 * process reads as its input. execute runs the exchange on the calling thread and publishes its
 * cancel token for ProcessCallbacks. executeWithStreams runs it on the task context and hands
 * piped output to a callback.
 */
package norterex;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class ChannelSession implements CommandRunner, ChannelHandler {
  static private final Logger2 SERVE_LOG = LoggerFactory.getLogger("hg.serve.handler");

  /**
   * Receives the bytes the server process writes, and commands read their replies from it packet
   * by packet.
   */
  private final PacketOutputStream stdin;
  /**
   * Fed to the server process as its input; sendCommand writes requests here and signalEnd ends
   * it.
   */
  private final PipeInputStream stdout;
  private final File workingDir;
  private final String hgPath;
  private final TaskContext runner;
  /**
   * Cancel token of the execute call in progress, or null between calls; guarded by this object's
   * monitor and read by ProcessCallbacks.
   */
  CancelToken callbacks;

  public ChannelSession(@NotNull File hgPath, @NotNull File workingDir, @NotNull TaskContext runner) {
    this.stdin = new PacketOutputStream();
    this.stdout = new PipeInputStream();
    this.hgPath = hgPath.getAbsolutePath();
    this.workingDir = workingDir;
    this.runner = runner;
  }

  @Override
  public int execute(
    @NotNull String cmd, @NotNull List<String> params,
    @NotNull ProcessStreamProvider streams,
    @NotNull ExecutedCommandListener logger, @Nullable CancelToken cb
  ) throws NorteRexException {
    // Published under the lock so the ProcessCallbacks handed to the server process sees the token
    // of the current command.
    synchronized (this) {
      callbacks = cb;
    }

    SERVE_LOG.info("Running [" + workingDir + "] " + cmd + " " + params);

    List<String> cmdLine = new ArrayList<>();
    cmdLine.add(hgPath);
    cmdLine.add(cmd);
    cmdLine.addAll(params);
    // The listener is shown a full hg command line, although only cmd and params travel over the
    // channel.
    logger.showExecutedCommand(workingDir, cmdLine);
    try {
      return runChannelCommand(cmd, params, streams.getStdout(), streams.getStderr());
    }
    catch (IOException e) {
      throw new NorteRexException(e);
    }
    finally {
      // Cleared even when the command fails, so ProcessCallbacks reports not cancelled between
      // commands.
      synchronized (this) {
        callbacks = null;
      }
    }
  }

  @Override
  public Object executeWithStreams(@NotNull String cmd, @NotNull List<String> params, @NotNull StreamCallback callback) throws NorteRexException {
    PipeBuffer out = new PipeBuffer();
    PipeBuffer err = new PipeBuffer();
    // One-element array that carries a worker IOException to the stdout reader; it is locked
    // because two threads touch it.
    IOException[] error = new IOException[1];
    Gate gate = new Gate(false);
    runner.execute(() -> {
      OutputStream stdout = out.getOutputStream();
      OutputStream stderr = err.getOutputStream();
      try {
        runChannelCommand(cmd, params, stdout, stderr);
      }
      catch (IOException e) {
        SERVE_LOG.error(e.getMessage(), e);
        synchronized (error) {
          error[0] = e;
        }
      }
      finally {
        // Closing both outputs ends the callback's input streams, so its reads finish. The gate is
        // signalled last.
        FileUtils2.closeQuietly(stderr);
        FileUtils2.closeQuietly(stdout);
        gate.signal();
      }
    });

    try {
      return callback.execute(
        new ErrorCheckingInputStream(out.getInputStream(), error),
        new ErrorCheckingInputStream(err.getInputStream(), new IOException[1])
      );
    }
    finally {
      // Waits for the worker even when the callback throws, so this method never returns while
      // packets are still being exchanged.
      gate.await();
    }
  }

  public OutputStream getStdin() {
    return stdin;
  }

  public InputStream getStdout() {
    return stdout;
  }

  /**
   * Cancel token that forwards to whatever token execute currently holds; serve passes it to the
   * long-running server process.
   */
  public CancelToken newCallbacks() {
    return new ProcessCallbacks(this);
  }

  public void flushStdin() {
    stdin.finish();
  }

  /**
   * Must run once before any command. The server's first packet, on channel 'o', carries key-value
   * properties.
   */
  public void handshake() throws IOException {
    Packet packet = stdin.readPacket();
    SERVE_LOG.debug(() -> "handshake " + packet);

    if (packet.type != 'o') {
      throw new IOException("Unexpected channel " + packet.type);
    }

    Map<String, String> m = packet.parseProperties();
    String capabilities = m.get("capabilities");
    String encoding = m.get("encoding");
    Set<String> caps = new HashSet<>();
    // Capabilities are space-separated; for example "runcommand getencoding" yields two entries.
    for (Object cap : TextUtils.tokenize(capabilities, " ")) {
      caps.add((String) cap);
    }
    if (!caps.contains("runcommand")) {
      throw new IOException("No runcommand capability");
    }
  }

  public void shutdown() {
    stdout.signalEnd();
  }

  private int runChannelCommand(@NotNull String cmd, @NotNull List<String> params, @NotNull OutputStream out, @NotNull OutputStream err) throws IOException {
    List<String> totalParams = new ArrayList<>(params.size() + 1);
    totalParams.add(cmd);
    totalParams.addAll(params);

    // The request's arguments are the command name followed by its parameters, for example log,
    // -r, tip.
    stdout.sendCommand("runcommand", totalParams);

    SERVE_LOG.debug(() -> "Sending command " + totalParams);

    int status;
    // A reply is any number of 'o' and 'e' packets followed by one 'r' packet that holds the exit
    // status. Any other channel aborts and leaves later packets unread.
    while (true) {
      Packet response = stdin.readPacket();
      // At debug level only packet sizes are logged. Whole packets are logged only when trace is
      // on and debug is off.
      if (SERVE_LOG.isDebugEnabled()) {
        SERVE_LOG.debug("read chunk " + response.size());
      }
      else if (SERVE_LOG.isTraceEnabled()) {
        SERVE_LOG.debug("read chunk " + response);
      }

      if (response.type == 'r') {
        status = response.asInt();
        break;
      }

      if (response.type == 'o') {
        response.writeTo(out);
      }
      else if (response.type == 'e') {
        response.writeTo(err);
      }
      else {
        throw new IOException("Unsupported channel " + (char)response.type);
      }
    }
    return status;
  }
}

/*
 * Locates and runs the hg executable. loadValue parses the --version output into a bare version
 * string. runCommand starts one process with sorted config defaults, an English environment and
 * stderr inspection. serve starts a pipe command server on the repository task context and returns
 * a ChannelSession only after its handshake. runCommand and getVersionOutput share this object's
 * lock. The serve task holds that lock inside runCommand for the server's whole lifetime, so other
 * runs wait until the server exits.
 */
package norterex;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import lombok.SneakyThrows;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class MercurialCommand extends StringUtil {
  static public final Logger2 EXECUTABLE_KEY = LoggerFactory.getLogger("norterex.hg.executable");

  static public final String MAX_VERSION = SystemProps.getStringProperty("hg.executable.maxVersion", "4.8.99");

  public MercurialCommand(@Nullable File executable, @NotNull TaskContext runner) {
    super(executable, runner);
  }

  @Override
  @Nullable
  protected String loadValue() {
    String version = getVersionOutput().toLowerCase();
    if (!version.startsWith("mercurial distributed scm")) {
      return null;
    }

    version = TextUtils.splitWithDelimiters(version, "\n", false).get(0);
    if (!version.endsWith(")")) {
      return null;
    }

    // The version is the last space-separated token without the closing parenthesis. For example,
    // "mercurial distributed scm (version 4.8.2+3-abc)" gives "4.8.2+3-abc", and the cut below
    // turns that into "4.8.2".
    version = version.substring(version.lastIndexOf(" ") + 1, version.length() - 1);
    int plusIdx = version.indexOf('+');
    // A '+' at position 0 is kept, since only a positive index cuts.
    if (plusIdx > 0) {
      version = version.substring(0, plusIdx);
    }
    return version;
  }

  /**
   * True when an hg executable is configured and its file exists.
   */
  public boolean isAvailable() {
    File executable = getDirectory();
    return executable != null && executable.isFile();
  }

  public MercurialConfig getConfig(@Nullable File rc) throws NorteRexException {
    ByteArrayOutputStream in = new ByteArrayOutputStream();
    // Runs hg config in rc, or in the executable's directory when rc is null, with empty input. It
    // captures only the output; stderr and the exit status are discarded before parsing.
    runCommand(
      "config",
      rc != null ? rc : getExecutable().getParentFile(),
      in,
      new ByteArrayOutputStream(),
      new ByteArrayInputStream(new byte[0]),
      null, null
    );

    try {
      return MercurialConfig.parse(new DelimitedReader(new ByteArrayInputStream(in.toByteArray())));
    }
    catch (IOException e) {
      throw new NorteRexException(e);
    }
  }

  public void logVersionAndConfig() throws NorteRexException {
    // Line breaks become spaces and each non-overlapping pair of spaces is collapsed once, so
    // "\r\n" ends up as one space but three spaces become two.
    EXECUTABLE_KEY.info("Mercurial version is '" +
                        getVersionOutput().replace('\r', ' ').replace('\n', ' ').replace("  ", " ") +
                        "' (" + getCachedValue() + ").");
    MercurialConfig config = getConfig((File)null);
    for (String section : config.getSectionNames()) {
      for (String key : config.getKeys(section)) {
        EXECUTABLE_KEY.info("    " + section + "." + key + "=" + config.getValue(section, key));
      }
    }
  }

  /**
   * Command line order is executable, cmd, sorted --config defaults, extensions.color=!, then
   * args, so config options always precede args.
   */
  public synchronized int runCommand(
    @NotNull String cmd, @NotNull File dir,
    @NotNull OutputStream out, @NotNull OutputStream err, @NotNull InputStream in,
    @Nullable ScriptRunner sr,
    @Nullable CancelToken cb, String... args
  ) throws NorteRexException {
    File executable = getExecutable();

    List<String> cmdLine = new ArrayList<>();
    cmdLine.add(executable.getAbsolutePath());
    cmdLine.add(cmd);

    addConfigArgs(cmdLine, sr);

    List<String> additionalArgs = Arrays.asList(args);
    cmdLine.addAll(additionalArgs);

    // The token is transformed only when both a token and a script runner are given.
    if (cb != null && sr != null) {
      cb = sr.transform(cb);
    }

    // Stays failure_other unless the exit code is 0 or stderr shows an authentication failure;
    // exceptions also leave it, and sr.finish receives it.
    ScriptStatus status = ScriptStatus.failure_other;
    try {
      ByteArrayOutputStream capturedErr = new ByteArrayOutputStream();
      // Tees stderr so the caller still receives it while a copy is kept for the text check after
      // the process ends.
      OutputStream teeErr = new TeeOutputStream(err, capturedErr);

      int status_ = ProcessRunner.run(cmdLine, makeEnvironment(sr, executable), dir, out, teeErr, in, true, null, wrap(cb), getRepository());
      if (status_ == 0) {
        status = ScriptStatus.success;
      }
      else {
        // Decoded with the platform charset and lowercased, so the match ignores case.
        String errText = new String(capturedErr.toByteArray()).toLowerCase();
        if (errText.contains("fatal: authentication failed")) {
          status = ScriptStatus.failure_authentication;
        }
      }

      return status_;
    }
    catch (ExecException e) {
      // Cancellation becomes OperationCancelledException; every other launch failure is turned
      // into a descriptive ExecutableException.
      if (e instanceof CancelledException) {
        throw new OperationCancelledException(e);
      }
      throw ExecutableException.describe(e);
    }
    finally {
      if (sr != null) {
        sr.finish(status);
      }
    }
  }

  @NotNull
  @SneakyThrows
  public ChannelSession serve(@NotNull File dir, @Nullable CommandHook notifier, @Nullable ScriptRunner sr) {
    // The notifier runs before anything starts and can stop the serve by throwing
    // OperationCancelledException.
    if (notifier != null) {
      notifier.executeCommand(this);
    }

    // The session is built first because its streams are wired into the process: the server's
    // output goes to getStdin and its input comes from getStdout.
    ChannelSession result = new ChannelSession(getExecutable(), dir, getRepository());
    NorteRexException[] failure = new NorteRexException[1];
    // The server runs on the repository task context, and this task blocks there until the server
    // exits.
    getRepository().execute(() -> {
      try {
        ByteArrayOutputStream userInfo = new ByteArrayOutputStream();
        int status = runCommand("serve", dir,
          result.getStdin(), userInfo, result.getStdout(),
                                sr,
          result.newCallbacks(),
          "--cmdserver", "pipe",
          "--config", "ui.interactive=false",
          "--config", "ui.merge=internal:merge"
        );
        // The server's stderr is collected and logged only on a nonzero exit.
        if (status != 0) {
          String str = new String(userInfo.toByteArray(), StandardCharsets.UTF_8);
          EXECUTABLE_KEY.error(str);
        }
      }
      catch (NorteRexException e) {
        failure[0] = e;
      }
      finally {
        // Runs however the server process ends, including when runCommand throws.
        result.flushStdin();
      }
    });

    try {
      result.handshake();
    }
    catch (IOException e) {
      // If the process task has already recorded a failure, that failure is reported instead of
      // the handshake's IOException.
      if (failure[0] != null) {
        throw new NorteRexException(failure[0]);
      }
      throw new NorteRexException(e);
    }
    return result;
  }

  @NotNull
  private File getExecutable() throws ExecutableException {
    // A null value means no hg executable is configured.
    File file = getDirectory();
    if (file == null) {
      throw ExecutableException.notConfigured("hg");
    }
    return file;
  }

  @SneakyThrows
  private synchronized String getVersionOutput() {
    File executable = getExecutable();
    // Unlike getExecutable, this also requires the path to exist as a file.
    if (!executable.isFile()) {
      throw ExecutableException.notFound("hg");
    }

    ByteArrayOutputStream text = new ByteArrayOutputStream();
    try {
      // Runs --version in the executable's directory with no input; stderr is discarded and
      // cancellation is not offered.
      ProcessRunner.run(
        Arrays.asList(executable.getAbsolutePath(), "--version"),
                        makeEnvironment(null, executable),
                        executable.getParentFile(),
                        text, NullOutputStream.INSTANCE, EmptyInputStream.INSTANCE, false, null, null, getRepository()
      );
    }
    catch (ExecException e) {
      if (e instanceof CancelledException) {
        throw new OperationCancelledException(e);
      }
      throw ExecutableException.describe(e);
    }

    return text.toString().trim();
  }

  private static void addConfigArgs(List<String> cmdLine, @Nullable ScriptRunner sr) {
    // For example, defaults {b=2, a=1} give --config a=1 --config b=2 --config extensions.color=!,
    // in that order.
    Map<String, String> defaults = new HashMap<>();
    if (sr != null) {
      sr.addDefaults(defaults);
    }

    List<String> keys = new ArrayList<>(defaults.keySet());
    Collections.sort(keys);
    for (String key : keys) {
      cmdLine.add("--config");
      cmdLine.add(key + "=" + defaults.get(key));
    }

    cmdLine.add("--config");
    // The "!" value disables the color extension.
    cmdLine.add("extensions.color=!");
  }

  @NotNull
  private static ObjectConsumer makeEnvironment(@Nullable ScriptRunner sr, @NotNull File workingDir) {
    // The consumer fills the process environment map. The locale entries are put after the script
    // runner's variables, so they override any it sets.
    return t -> {
      Map<String, String> map = (Map<String, String>) t;
      if (sr != null) {
        sr.addVariables(map);
      }

      // LC_ALL=C keeps messages untranslated; the English text checks in runCommand and loadValue
      // depend on such output.
      map.put("LC_ALL", "C");

      map.put("LANG", "en_US.UTF-8");
      map.put("LANGUAGE", "en_US.UTF-8");
      map.put("HGENCODING", "UTF-8");
    };
  }
}

package norterex;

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
import java.util.regex.Pattern;

import lombok.SneakyThrows;
import org.eclipse.jgit.errors.ConfigInvalidException;
import org.eclipse.jgit.storage.file.FileBasedConfig;
import org.eclipse.jgit.util.SystemReader;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class GitExecutable extends StringUtil implements GitRunner, GitExecutor {
  public static final Logger2 LOG = LoggerFactory.getLogger("norterex.executable");

  public static final String userHome;

  static {
    String home = new HomeDirProperty().getValue();
    // "$USERPROFILE" is replaced literally, and only on Windows. Other platforms keep the
    // placeholder as it is.
    if (home != null && Platform2.isWindows()) {
      // expand "$USERPROFILE" to the user's home directory on Windows
      home = home.replace("$USERPROFILE", System.getProperty("user.home"));
    }
    userHome = home;
  }

  private static final com.miratra.q.core.prop.StringProperty localeSetting = new LanguageProperty();
  private static final com.miratra.q.core.prop.BooleanProperty traceSetting = new TraceLoggingProperty();

  // serializes the evaluation of the error patterns
  private static final Object lock = new Object();

  private static final Pattern authFailurePattern = compilePattern("fatal: authentication failed.*");
  private static final Pattern serverErrorPattern = compilePattern(".*the requested url returned error: 500.*");
  private static final Pattern unableToAccessPattern = compilePattern("fatal: unable to access .* the requested url returned error.*");
  private static final Pattern repoNotFoundPattern = compilePattern("remote: repository not found\\..*");
  private static final Pattern invalidCredentialsPattern = compilePattern("fatal: remote error: invalid username or password.*");
  private static final Pattern badCredentialsPattern = compilePattern(".* bad credentials\ndocs\\: https\\://github\\.com/.*");

  @Nullable
  public static String buildPathPrefix(@Nullable File exe) {
    if (exe == null) return null;
    
    File dir = exe.getParentFile();
    if (dir == null) return null;

    // The result lists the executable's own directory. On Windows, the sibling mingw32/bin,
    // mingw64/bin and usr/bin directories of its parent are prepended in that order, each followed
    // by the path separator. It returns null when there is no executable or no parent directory.
    StringBuilder pathPrefix = new StringBuilder();
    pathPrefix.append(dir.getAbsolutePath());

    File prefix = dir.getParentFile();

    // on Windows, the MinGW and usr bin directories are prepended
    if (prefix != null && Platform2.isWindows()) {
      StringBuilder pathPrefixSsh = new StringBuilder();
      pathPrefixSsh.append(new File(prefix, "mingw32/bin").getAbsolutePath());
      pathPrefixSsh.append(File.pathSeparator);
      pathPrefixSsh.append(new File(prefix, "mingw64/bin").getAbsolutePath());
      pathPrefixSsh.append(File.pathSeparator);
      pathPrefixSsh.append(new File(prefix, "usr/bin").getAbsolutePath());
      pathPrefixSsh.append(File.pathSeparator);

      pathPrefix.insert(0, pathPrefixSsh);
    }

    return pathPrefix.toString();
  }

  private final Map environment;
  private final CommandExecutor commandListener;
  private final ScriptFactory processConfig;

  private final org.eclipse.jgit.util.FS fs;

  public static GitExecutableProvider2 of(final GitExecutable gitCommand) {
    return () -> gitCommand;
  }

  public GitExecutable(
          @Nullable File executable,
          @NotNull Map environment,
          @NotNull TaskContext taskContext,
          @NotNull ScriptFactory processConfig,
          @NotNull CommandExecutor commandListener)
  {
    super(executable, taskContext);

    this.environment = environment;
    this.commandListener = commandListener;
    this.processConfig = processConfig;

    this.fs = createFs(executable);
  }

  public GitExecutable(
          @Nullable File executable,
          @NotNull TaskContext taskContext,
          @NotNull ScriptFactory processConfig,
          @NotNull CommandExecutor commandListener)
  {
    this(executable, Collections.<String, String>emptyMap(),
            taskContext, processConfig, commandListener);
  }

  @NotNull
  public static org.eclipse.jgit.util.FS createFs(@Nullable File executable) {
    boolean hasCygpath = hasCygpath(executable);

    org.eclipse.jgit.util.FS fs;

    // A cygpath.exe next to the executable marks a Cygwin Git. Otherwise Cygwin detection is
    // switched off explicitly.
    if (hasCygpath) {
      // Cygwin Git: let JGit detect whether Cygwin is used
      fs = org.eclipse.jgit.util.FS.detect(null);
    } else {
      fs = org.eclipse.jgit.util.FS.detect(false);
    }

    if (userHome != null) {
      fs.setUserHome(new File(userHome));
    }

    fs.setGitSystemConfig(findSystemGitConfig(executable));
    return fs;
  }

  @Override
  @Nullable
  protected String loadValue() {
    String s = getVersionString().toLowerCase();
    if (!s.contains("git")) {
      return null;
    }
    String candidate = null;
    // The version is the first space-separated token that begins with digits or dots, cut at the
    // first other character, with one trailing dot removed. For example, "git version
    // 2.39.1.windows.1" gives "2.39.1", and output without "git" gives null.
    for (String part : TextUtils.splitWithDelimiters(s, " ", false)) {
      StringBuilder sb = new StringBuilder();
      for (int i = 0; i < part.length(); i++) {
        char ch = part.charAt(i);
        if (ch == '.' || Character.isDigit(ch)) {
          sb.append(ch);
        } else {
          break;
        }
      }

      candidate = TextUtils.trimToNull(sb.toString());
      if (candidate != null) {
        if (candidate.endsWith(".")) candidate = candidate.substring(0, candidate.length() - 1);
        return candidate;
      }
    }

    return candidate;
  }

  @Override
  public synchronized int execute(@NotNull String command,
                                  @NotNull File directory,
                                  @Nullable ObjectConsumer environmentConsumer,
                                  @NotNull OutputStream standardOutput,
                                  @NotNull OutputStream standardError,
                                  @NotNull InputStream standardInput,
                                  boolean interactive,
                                  @Nullable String logDir,
                                  @Nullable CancelToken cancelToken,
                                  @NotNull ExecutedCommandListener listener,
                                  String... arguments)
  {
    commandListener.executeCommand(this);

    File git = getGitExecutable();

    // git -c key=value
    ScriptRunner processRunner = processConfig.create(directory, interactive, logDir);
    List<String> parms = new ArrayList<>();
    parms.add(git.getAbsolutePath());
    // The -c options must come before the subcommand for Git to treat them as global
    // configuration.
    appendConfigArgs(parms, processRunner);
    parms.add(command);
    parms.addAll(Arrays.asList(arguments));

    return runCommand(parms, directory,
            new CancellableOutputConsumer(standardOutput),
            standardError, standardInput, processRunner,
            given0 -> {
              //noinspection unchecked
              Map env = (Map) given0;
              configureEnvironment(processRunner, env);
              if (environmentConsumer != null) {
                environmentConsumer.consume(env);
              }
            }, cancelToken, listener);
  }

  public synchronized int execute(@NotNull String command,
                                  @NotNull File directory,
                                  @NotNull OutputStream standardOutput,
                                  @NotNull OutputStream standardError,
                                  @NotNull InputStream standardInput,
                                  boolean interactive,
                                  @Nullable String logDir,
                                  @Nullable CancelToken cancelToken,
                                  @NotNull ExecutedCommandListener listener,
                                  String... arguments)
  {
    return execute(command, directory, null, standardOutput, standardError, standardInput, interactive,
      logDir, cancelToken, listener, arguments);
  }

  public synchronized int execute(@NotNull List<String> arguments,
                                  @NotNull File workingDir,
                                  @NotNull CancellableStreamConsumer standardErrorConsumer,
                                  @NotNull OutputStream standardOutput,
                                  @NotNull InputStream standardInput,
                                  @Nullable CancelToken cancelToken,
                                  @NotNull ExecutedCommandListener listener)
  {
    return execute(arguments, workingDir, standardErrorConsumer,
      standardOutput, standardInput, false, cancelToken, listener);
  }

  public synchronized int execute(@NotNull final List<String> arguments,
                                  @NotNull File workingDir,
                                  @NotNull final CancellableStreamConsumer error,
                                  @NotNull OutputStream output,
                                  @NotNull InputStream input,
                                  boolean interactive,
                                  @Nullable CancelToken cancelToken,
                                  @NotNull ExecutedCommandListener listener)
  {
    ScriptRunner processRunner = processConfig.create(workingDir, interactive, null);
    // This overload passes the arguments unchanged, so they must already include the executable.
    // It also prepends the Git directories to PATH.
    String pathPrefix = buildPathPrefix(getDirectory());

    return runCommand(arguments, workingDir, error, output, input, processRunner,
            given -> {
              //noinspection unchecked
              Map only = (Map) given;
              configureEnvironment(processRunner, only);
              if (pathPrefix != null) {
                BlockSplit entry = FileUtils2.buildPathEntry(pathPrefix, only);
                only.put(entry.getFirst(), entry.getSecond());
              }
            },
            cancelToken, listener);
  }

  @NotNull
  public org.eclipse.jgit.util.FS getFs() {
    return fs;
  }

  public boolean isCygwin() {
    return hasCygpath(getDirectory());
  }

  /**
   * True when an executable is configured and its file exists.
   */
  public boolean isAvailable() {
    File executable = getDirectory();
    return executable != null && executable.isFile();
  }

  /**
   * True when the version of the configured executable could be determined; false when no
   * executable is configured or its output names no version.
   */
  public boolean isVersionKnown() {
    return hasDirectory() && getCachedValue() != null;
  }

  public void logConfigs() {
    synchronized (this) {
      LOG.info("Git version is '" + getVersionString() + "' (" + getCachedValue() + ").");
    }

    // Each configuration level is opened with the previous one as its base, going super, then
    // system, then user. A missing or unreadable file is only logged. The keys listed are those of
    // the user configuration.
    FileBasedConfig superConfig = SystemReader.getInstance().openJGitConfig(null, fs);
    File superFile = superConfig.getFile();
    LOG.info("  Super config: " + superFile + " (" + (superFile != null && superFile.isFile() ? "exists" : "does not exist") + ")");
    try {
      if (superFile != null && superFile.isFile()) {
        superConfig.load();
      }
    } catch (IOException | ConfigInvalidException ex) {
      LOG.warn(ex.getMessage());
    }

    FileBasedConfig systemConfig = SystemReader.getInstance().openSystemConfig(superConfig, fs);
    File systemFile = systemConfig.getFile();
    LOG.info("  System config: " + systemFile + " (" + (systemFile != null && systemFile.isFile() ? "exists" : "does not exist") + ")");
    try {
      if (systemFile != null && systemFile.isFile()) {
        systemConfig.load();
      }
    } catch (IOException | ConfigInvalidException ex) {
      LOG.warn(ex.getMessage());
    }

    FileBasedConfig userProfileConfig = SystemReader.getInstance().openUserConfig(systemConfig, fs);
    File userProfileFile = userProfileConfig.getFile();
    LOG.info("  User config: " + userProfileFile + " (" + (userProfileFile != null && userProfileFile.isFile() ? "exists" : "does not exist") + ")");
    try {
      if (userProfileFile != null && userProfileFile.isFile()) {
        userProfileConfig.load();
      }
    } catch (IOException | ConfigInvalidException ex) {
      LOG.warn(ex.getMessage());
    }

    for (String section : userProfileConfig.getSections()) {
      for (String key : userProfileConfig.getNames(section)) {
        LOG.info("    " + section + "." + key + "=" + userProfileConfig.getString(section, null, key));
      }

      for (String subsection : userProfileConfig.getSubsections(section)) {
        for (String key : userProfileConfig.getNames(section, subsection)) {
          LOG.info("    " + section + "." + subsection + "." + key + "=" + userProfileConfig.getString(section, subsection, key));
        }
      }
    }
  }

  @SneakyThrows
  private int runCommand(@NotNull List<String> arguments,
                         @NotNull File workingDir,
                         @NotNull CancellableStreamConsumer standardErrorConsumer,
                         @NotNull OutputStream standardOutput,
                         @NotNull InputStream standardInput,
                         @NotNull ScriptRunner processRunner,
                         @NotNull final ObjectConsumer environmentConsumer,
                         @Nullable CancelToken cancelToken,
                         @NotNull ExecutedCommandListener listener)
  {
    listener.showExecutedCommand(workingDir, arguments);

    // The token is adapted through the runner, so cancellation reaches the process that the runner
    // actually starts.
    if (cancelToken != null) cancelToken = processRunner.transform(cancelToken);

    // The instance environment is applied first, so the caller's consumer (and
    // configureEnvironment) can override any of its entries.
    ObjectConsumer envConsumer = given -> {
      Map map = (Map) given;
      map.putAll(environment);
      environmentConsumer.consume(map);
    };

    // Checking the index lock before the run lets the finally block tell a lock this command left
    // behind from one that was already there.
    File lockFile = new File(workingDir, ".git/index.lock");
    boolean lockExists = lockFile.isFile();

    // The status starts as failure_other, so an exception or early exit passes a failure to
    // finish(). It changes only on the success path or when authentication text is matched.
    ScriptStatus status = ScriptStatus.failure_other;
    try {
      ByteArrayOutputStream buffer = new ByteArrayOutputStream();
      if (lockExists) {
        String msg = lockFile.getAbsolutePath() + " already exists";
        LOG.warn(msg);
        if (Debug.isDebugMenuEnabled()) {
          standardOutput.write(("error: norterex: " + msg + "\n").getBytes());
          standardOutput.flush();
        }
      }

      int exitCode = ProcessRunner.run(arguments, envConsumer, workingDir, standardErrorConsumer,
              new CancellableOutputConsumer(new DuplicatingOutputStream(standardOutput, buffer)),
              standardInput, false, processRunner, wrap(cancelToken), getRepository());
      // A dry run never counts as success, even with exit code 0. It is reported as a
      // cancellation.
      if (processRunner.isDryRun()) throw new OperationCancelledException();

      if (exitCode != 0) {
        // Only standard output is buffered, via the DuplicatingOutputStream, so error text must
        // appear there to be classified. It is decoded as UTF-8 and lowercased before matching.
        String out = new String(buffer.toByteArray(), StandardCharsets.UTF_8).toLowerCase();

        // Matching is serialized on the shared lock, so concurrent commands on different instances
        // never evaluate the static patterns at the same time.
        synchronized (lock) {
          int lineNumber = 0;
          for (String line : TextUtils.splitWithDelimiters(out, "\n", false)) {
            if (authFailurePattern.matcher(line).matches()) {
              status = ScriptStatus.failure_authentication;
              break;
            }
            // only the first two lines are checked for the other authentication errors
            if (lineNumber <= 1 && !serverErrorPattern.matcher(line).matches()
                    && (unableToAccessPattern.matcher(line).matches()
                    || repoNotFoundPattern.matcher(line).matches()
                    || invalidCredentialsPattern.matcher(line).matches()
                    || badCredentialsPattern.matcher(line).matches())) {
              status = ScriptStatus.failure_authentication;
              break;
            }
            // Scanning stops after about eleven lines. The output is matched in lowercase, so
            // every pattern must be lowercase as well, which compilePattern asserts.
            if (++lineNumber > 10) break;
          }
        }

        return exitCode;
      }

      status = ScriptStatus.success;
      return exitCode;
    } catch (ExecException ex) {
      throw ex instanceof CancelledException ? new OperationCancelledException(ex) : ExecutableException.describe(ex);
    } catch (IOException ex) {
      throw new NorteRexException(ex);
    } finally {
      // finish() runs on every path, including exceptions, with the last status that was
      // determined.
      processRunner.finish(status);
      if (lockFile.isFile()) {
        String msg = lockFile.getAbsolutePath() + " is still present after invoking command";
        LOG.warn(msg + " " + arguments, new Exception());
        if (Debug.isDebugMenuEnabled()) {
          // In debug mode, a lock that did not exist before the command becomes a hard failure. A
          // lock that was already present is only reported to the output.
          if (!lockExists) throw new NorteRexException(msg);

          try {
            standardOutput.write(("error: norterex: " + msg + "\n").getBytes());
            standardOutput.flush();
          } catch (IOException ex) {
            LOG.error(ex);
          }
        }
      }
    }
  }

  @SneakyThrows
  private File getGitExecutable() {
    File directory = getDirectory();
    // Despite the getter name, the configured directory value is used directly as the executable
    // file.
    if (directory == null) {
      throw ExecutableException.notConfigured("git");
    }

    return directory;
  }

  @SneakyThrows
  private String getVersionString() {
    File git = getGitExecutable();
    // The version is queried by running "git --version" in the executable's own directory, with
    // only the base environment and no runner-specific variables.
    if (!git.isFile()) {
      throw ExecutableException.notFound("git");
    }

    ByteArrayOutputStream standardOutput = new ByteArrayOutputStream();
    try {
      ProcessRunner.run(Arrays.asList(git.getAbsolutePath(), "--version"),
              given -> configureEnvironment(null, (Map) given), git.getParentFile(),
              standardOutput, NullOutputStream.INSTANCE, EmptyInputStream.INSTANCE, false, null, null, getRepository());
    } catch (ExecException ex) {
      throw ex instanceof CancelledException ? new OperationCancelledException(ex) : ExecutableException.describe(ex);
    }

    return standardOutput.toString().trim();
  }

  private void configureEnvironment(@Nullable ScriptRunner stateProvider, Map environment) {
    if (stateProvider != null) {
      stateProvider.addVariables(environment);
    }

    File directory = getDirectory();
    if (directory != null) {
      applyEnvironment(directory, environment);
    }

    // Using "cat" as the editor and disabling terminal prompts keeps Git from blocking on
    // interactive input.
    environment.put("GIT_EDITOR", "cat");
    environment.put("GIT_TERMINAL_PROMPT", "0");

    if (traceSetting.getValue()) {
      environment.put("GIT_TRACE", "1");
    }

    String lang = localeSetting.getValue();
    String lcMessages = "C";
    if (lang != null) {
      // A language value of "-" sets LC_MESSAGES to an empty string. With no language set,
      // messages default to "C", or to "en_US.UTF-8" when the inherited LC_MESSAGES already ends
      // in ".UTF-8". The error patterns match English text.
      lcMessages = lang.equals("-") ? "" : lang;
    } else {
      String current = (String) environment.get("LC_MESSAGES");
      if (current != null && current.endsWith(".UTF-8"))
        lcMessages = "en_US.UTF-8";
    }
    environment.put("LC_MESSAGES", lcMessages);
  }

  public static void applyEnvironment(@NotNull File git, @NotNull Map environment) {
    // set HOME from the configured home directory
    if (userHome != null) {
      environment.put("HOME", userHome);
    } else if (Platform2.isWindows() && environment.get("HOME") == null) {
      // Windows: derive HOME from HOMEDRIVE and HOMEPATH if it is missing
      String homeDrive = (String) environment.get("HOMEDRIVE");
      String homePath = (String) environment.get("HOMEPATH");

      if (homeDrive != null && homePath != null) {
        // For example, HOMEDRIVE "C:" and HOMEPATH "\Users\a" give "C:\Users\a".
        environment.put("HOME", homeDrive + homePath);
      } else {
        environment.put("HOME", SystemProps.userHome);
      }
    }

    // set GIT_EXEC_PATH for a bundled Git if possible
    if (SystemProps.getBooleanProperty("executable.setGitExecPath", environment.get("GIT_EXEC_PATH") == null)) {
      String exe = git.getAbsolutePath();
      if ((Platform2.isMac() && exe.toLowerCase().endsWith(".app/contents/resources/git/bin/git"))
              || (Platform2.isLinux() && exe.toLowerCase().endsWith("/git/bin/git"))) {
        File bin = new File(exe).getParentFile();
        // For example, /x/git/bin/git gives /x/git/libexec/git-core.
        File execFolder = new File(bin.getParentFile(), "libexec/git-core");
        if (execFolder.isDirectory()) {
          environment.put("GIT_EXEC_PATH", execFolder.getAbsolutePath());
          LOG.info("GIT_EXEC_PATH=" + execFolder.getAbsolutePath());
        } else {
          LOG.error("Not setting GIT_EXEC_PATH because '" + execFolder.getAbsolutePath() + "' is no directory.");
        }
      }
    }

    // set GIT_TEMPLATE_DIR
    String templDir = (String) environment.get("GIT_TEMPLATE_DIR");
    if (templDir != null) {
      LOG.info("don't changing GIT_TEMPLATE_DIR - already contains " + templDir);
    } else {
      File bin = git.getParentFile();
      File executableDir = bin != null ? bin.getParentFile() : null;
      // The template directory is derived only when the executable lives in a directory named
      // "bin" (case-insensitive). For example, /opt/git/bin/git gives
      // /opt/git/share/git-core/templates.
      if (executableDir != null && !bin.getName().equalsIgnoreCase("bin")) {
        LOG.warn("don't set GIT_TEMPLATE_DIR - executable '" + git + "' not within bin/");
      } else if (executableDir != null) {
        File templatesDir = new File(executableDir, "share/git-core/templates");
        if (Platform2.isWindows()) {
          // Windows: MinGW Git keeps the templates in <git>/mingw32 or <git>/mingw64
          if (!templatesDir.isDirectory()) templatesDir = new File(executableDir, "mingw32/share/git-core/templates");
          if (!templatesDir.isDirectory()) templatesDir = new File(executableDir, "mingw64/share/git-core/templates");
        }
        if (templatesDir.isDirectory()) {
          environment.put("GIT_TEMPLATE_DIR", templatesDir.getAbsolutePath());
        } else {
          LOG.warn("don't set GIT_TEMPLATE_DIR - template dir '" + templatesDir + "' does not exist");
        }
      } else {
        LOG.warn("don't set GIT_TEMPLATE_DIR - executable '" + git + "' has no parent");
      }
    }
  }

  @NotNull
  private static Pattern compilePattern(String input) {
    Assertions.check(input.equals(input.toLowerCase()));
    return Pattern.compile(input);
  }

  private static void appendConfigArgs(List<String> arguments, ScriptRunner processRunner) {
    Map<String, String> config = new HashMap<>();
    processRunner.addDefaults(config);

    List<String> keys = new ArrayList<>(config.keySet());
    // Keys are sorted so the -c arguments come out in a stable order, independent of HashMap
    // iteration.
    Collections.sort(keys);

    for (String key : keys) {
      arguments.add("-c");
      arguments.add(key + '=' + config.get(key));
    }
  }

  private static boolean hasCygpath(@Nullable File executable) {
    if (executable == null) return false;
    File binDir = executable.getParentFile();
    if (binDir == null) return false;
    File cygPathFile = new File(binDir, "cygpath.exe");
    return cygPathFile.isFile();
  }

  @Nullable
  private static File findSystemGitConfig(@Nullable File git) {
    if (git == null) {
      return null;
    }

    if (Platform2.isWindows()) {
      // Windows: search <basedir>/mingw32/etc/gitconfig, <basedir>/mingw64/etc/gitconfig or <basedir>/etc/gitconfig
      File basedir = parentOf(parentOf(git));
      File etc = gitConfigOf(new File(basedir, "mingw32"));
      if (etc == null || !etc.isFile()) {
        etc = gitConfigOf(new File(basedir, "mingw64"));
        if (etc == null || !etc.isFile()) {
          File baseEtc = gitConfigOf(basedir);
          if (baseEtc != null && baseEtc.isFile()) {
            return baseEtc;
          }
        }
      }
      return etc;
    } else if (Platform2.isMac()) {
      // Mac OS: use <basedir>/etc/gitconfig
      return gitConfigOf(parentOf(parentOf(git)));
    } else {
      // Unix: Search <basedir>/etc/gitconfig or <basedir>../etc/gitconfig
      File basedir = parentOf(parentOf(git));
      File etc = gitConfigOf(basedir);
      if (etc == null || !etc.isFile()) {
        etc = gitConfigOf(parentOf(basedir));
        if (etc == null || !etc.isFile()) {
          // fallback
          etc = gitConfigOf(new File("/"));
        }
      }
      return etc;
    }
  }

  @Nullable
  private static File parentOf(@Nullable File file) {
    return file == null ? null : file.getParentFile();
  }

  @Nullable
  private static File gitConfigOf(@Nullable File dir) {
    return dir == null ? null : new File(dir, "etc/gitconfig");
  }
}

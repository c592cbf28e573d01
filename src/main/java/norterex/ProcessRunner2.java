/*
 * Starts external commands and drains their output. run starts the process through startProcess
 * and hands stdout and stderr to two StreamPumper tasks on a shared cached thread pool. It then
 * feeds optional stdin and waits for both pumpers through a shared semaphore before it reads the
 * exit code; pumper errors are raised only after the process is destroyed. startStream instead
 * returns a ProcessInputStream over stdout and drains stderr into a discard stream in the
 * background.
 */
package norterex;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Semaphore;

import org.jetbrains.annotations.NotNull;
import org.tmatesoft.svn.core.internal.wc.SVNFileUtil;

/**
 * Helper for executing commands.
 */
public class ProcessRunner2 {
  /**
   * Shared by every call, with threads created by ProcessThreadFactory.
   */
  private static final ExecutorService executor = Executors.newCachedThreadPool(new ProcessThreadFactory());

  public static int run(List args, File workingDirectory) throws GitException {
    return run(args, null, null, workingDirectory, null, null);
  }

  public static int run(List args, File workingDirectory, OutputStream stdout, OutputStream stderr) throws GitException {
    return run(args, null, null, workingDirectory, stdout, stderr);
  }

  public static int run(List args, Map environmentVariables, String type, File workingDirectory, OutputStream stdout, OutputStream stderr) throws GitException {
    return run(args, environmentVariables, type, workingDirectory, null, stdout, stderr);
  }

  public static int run(List args, Map environmentVariables, String type, File workingDirectory, InputStream stdin, OutputStream stdout, OutputStream stderr) throws GitException {
    // Suffix for the pumper names; for example, type "fetch" names them Command-stdout-fetch and
    // Command-stderr-fetch.
    String typeName = "";
    if (type != null) {
      typeName = "-" + type;
    }

    // Null sinks are replaced by a discard stream so the pumpers still drain the pipes; a pipe
    // nobody reads could fill up and block the child.
    if (stdout == null) {
      stdout = SVNFileUtil.DUMMY_OUT;
    }

    if (stderr == null) {
      stderr = SVNFileUtil.DUMMY_OUT;
    }

    if (environmentVariables == null) {
      environmentVariables = Collections.emptyMap();
    }

    // A null directory means the JVM's current directory, made absolute.
    if (workingDirectory == null) {
      workingDirectory = new File("").getAbsoluteFile();
    }

    Diagnostics.getLogger().debug("Executing " + args + "; environmentVariables=" + environmentVariables + ";workingDirectory=" + workingDirectory);
    Process process = startProcess(args, environmentVariables, workingDirectory);
    // Starts with no permits; each pumper releases one when its copy ends, so acquire(2) below
    // returns only after both streams have ended or failed.
    Semaphore semaphore = new Semaphore(0);
    StreamPumper stdoutPumper = new StreamPumper("Command-stdout" + typeName, process.getInputStream(), stdout, semaphore);
    StreamPumper stderrPumper = new StreamPumper("Command-stderr" + typeName, process.getErrorStream(), stderr, semaphore);
    executor.execute(stdoutPumper);
    executor.execute(stderrPumper);
    // Stdin is copied on the calling thread after both pumpers are running, so output keeps
    // flowing while input is written; closing the process's input tells the child that input has
    // ended.
    if (stdin != null) {
      OutputStream toStream = process.getOutputStream();
      FileUtils3.copyStream(stdin, toStream);
      FileUtils3.closeQuietly(stdin);
      FileUtils3.closeQuietly(toStream);
    }

    int exitCode;
    try {
      // Waiting on the semaphore first makes sure all output has been copied before the exit code
      // is read.
      semaphore.acquire(2);
      exitCode = process.waitFor();
    } catch (InterruptedException e) {
      throw GitException.wrap(e);
    } finally {
      // Runs even when the wait is interrupted, closing the pipes and destroying the process so an
      // abandoned child does not linger.
      stderrPumper.closeInput();
      stdoutPumper.closeInput();
      process.destroy();
    }

    // A stdout failure is reported ahead of a stderr failure, and either surfaces only once the
    // exit code has been obtained.
    stdoutPumper.checkError();
    stderrPumper.checkError();
    return exitCode;
  }

  public static ProcessInputStream startStream(List args, Map environmentVariables, File workingDirectory) throws GitException {
    Process process = startProcess(args, environmentVariables, workingDirectory);
    // This semaphore is never awaited; it only fills the pumper's constructor argument.
    executor.execute(new StreamPumper("Command-stderr-stream", process.getErrorStream(), SVNFileUtil.DUMMY_OUT, new Semaphore(0)));
    return new ProcessInputStream(process.getInputStream(), process);
  }

  private static Process startProcess(@NotNull List args, @NotNull Map environmentVariables, @NotNull File workingDirectory) throws GitException {
    if (args == null) {
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", 0));
    } else if (environmentVariables == null) {
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", 1));
    } else if (workingDirectory == null) {
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", 2));
    } else {
      File executable = new File((String)args.get(0));
      // Only absolute paths are checked for existence; a bare command name is left for process
      // start to resolve.
      if (executable.isAbsolute() && !executable.isFile()) {
        throw new GitException("The executable '" + executable.getAbsolutePath() + "' does not exist.");
      } else if (workingDirectory != null && !workingDirectory.isDirectory()) {
        throw new GitException("The working directory '" + workingDirectory.getAbsolutePath() + "' does not exist.");
      } else {
        ProcessBuilder pb = new ProcessBuilder(args);
        pb.directory(workingDirectory);
        if (environmentVariables != null) {
          // Entries are added to the inherited environment, overriding variables of the same name
          // and keeping the rest.
          for (String key : (Set<String>) environmentVariables.keySet()) {
            ((Map) pb.environment()).put(key, environmentVariables.get(key));
          }
        }

        try {
          return pb.start();
        } catch (IOException e) {
          // A start failure, such as a relative executable that cannot be found, becomes a
          // GitException through wrap.
          throw GitException.wrap(e);
        }
      }
    }
  }
}

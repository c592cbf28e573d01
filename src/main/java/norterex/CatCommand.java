package norterex;

import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * The Mercurial "cat" command, which reads file contents of a revision, run through a command
 * runner.
 */
public final class CatCommand extends CommandBase {

  public CatCommand(@NotNull CommandRunner runner)
  {
    super(runner);
  }

  /**
   * Writes the content of the file at the revision to out. Returns false when the revision has no
   * such file: hg cat then exits with 1 and writes nothing.
   */
  public boolean cat(@NotNull UnixPath file, @NotNull TextSource2 revision, @NotNull OutputStream out,
                     @NotNull CommandListener listener, @NotNull CancelToken cancelToken) throws NorteRexException
  {
    final List<String> arguments = new ArrayList<>();
    arguments.add("-r");
    arguments.add(revision.getValue());
    arguments.add("path:" + file.withoutLeadingSlash());
    final ForwardingOutputHandler output = new ForwardingOutputHandler(this, listener);
    final CommandListener processHandler = ProcessHandler.wrap(output);
    // Stdout carries the raw file content, so it goes to out unbuffered by lines; stderr and stdin
    // are the usual ones.
    final CommandProcessStreams lineStreams = new CommandProcessStreams(processHandler);
    final ProcessStreamProvider streams = new ProcessStreamProvider() {
      public OutputStream getStdout() {
        return out;
      }

      public OutputStream getStderr() {
        return lineStreams.getStderr();
      }

      public java.io.InputStream getStdin() {
        return lineStreams.getStdin();
      }
    };
    final int exitCode = executeOn("cat", arguments, streams, cancelToken, processHandler);
    processHandler.flush();
    if (exitCode == 1) {
      return false;
    }
    if (exitCode != 0) {
      throw output.toFailure("cat", exitCode);
    }
    return true;
  }
}

/*
 * Builds and runs commit command lines for a repository, passing the message through a temporary
 * file instead of on the command line. Each public method collects option strings and calls
 * writeMessageFile, which creates the file and appends the matching --logfile option to that same
 * list. The method then runs the command through the inherited execute methods and deletes the
 * file afterwards. The patch queue command reuses both static helpers for its own message files.
 */
package norterex;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Commit command.
 *
 */
public final class CommitCommand extends RepositoryCommand {

  // static helpers

  static void deleteFile(File file) throws NorteRexException
  {
    try {
      FileUtils2.deleteFile(file);
    } catch (IOException error) {
      throw new NorteRexException(error);
    }
  }

  static File writeMessageFile(String message, File tempDirectory,
    List arguments)
    throws NorteRexException
  {
    try {
      // A null suffix leaves the file name ending to the helper, and the file is created in the
      // caller's temporary directory.
      File file = FileUtils2.createTempFile("commit-message", null,
        tempDirectory);
      try (FileOutputStream output = new FileOutputStream(file)) {
        OutputStreamWriter writer = new OutputStreamWriter(output, "UTF-8");
        writer.write(message);
        writer.close();
      }
      // This changes the caller's list: [--verbose] becomes [--verbose, --logfile, <absolute
      // path>], so options added later follow the file option.
      arguments.add("--logfile");
      arguments.add(file.getAbsolutePath());
      return file;
    } catch (IOException error) {
      throw new NorteRexException(error);
    }
  }

  public CommitCommand(RepositoryRoot repo, CommandRunner runner,
    File tempDirectory)
  {
    super(repo, runner, tempDirectory);
  }

  public void commit(@NotNull List files, @NotNull String commitMessage,
    boolean amend,
    @NotNull CommandListener listener, @NotNull ProgressMonitor monitor)
    throws NorteRexException
  {
    List arguments = new ArrayList<>();
    arguments.add("--verbose");
    if (amend) {
      arguments.add("--amend");
    }
    // The file has to exist until the command has read it, which is why deletion comes only after
    // the call returns.
    File messageFile = writeMessageFile(commitMessage, getTempDir(), arguments);
    executeWithListFile("commit",
      resolvePaths(files), arguments,
      listener, monitor, 1);
    deleteFile(messageFile);
  }

  public boolean commitAddRemove(@NotNull String commitMessage,
    @NotNull CommandListener listener, @NotNull ProgressMonitor monitor,
    CancelToken cancel)
    throws NorteRexException
  {
    List arguments = new ArrayList<>();
    arguments.add("--verbose");
    arguments.add("--addremove");
    File messageFile = writeMessageFile(commitMessage, getTempDir(), arguments);
    int exitCode = executeWithExitCodes("commit", arguments, listener, new int[] { 1 },
      cancel);
    deleteFile(messageFile);
    // Exit code 1 is passed as accepted, so it comes back here instead of failing and is reported
    // as false; any other returned code gives true.
    return exitCode != 1;
  }

  public void commitCloseBranch(@NotNull String commitMessage,
    @NotNull CommandListener listener, @NotNull ProgressMonitor monitor,
    CancelToken cancel)
    throws NorteRexException
  {
    List arguments = new ArrayList<>();
    // Closes the branch with this commit; unlike the other two commits, no --verbose is given.
    arguments.add("--close-branch");
    File messageFile = writeMessageFile(commitMessage, getTempDir(), arguments);
    execute("commit", arguments, listener, cancel);
    deleteFile(messageFile);
  }

}

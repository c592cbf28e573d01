/*
 * Runs git mv for two repository paths, resolving both through resolveFile and handing an argument
 * list to the inherited run. File.equals compares paths by the platform's rules, so on Windows a
 * rename that changes only letter case counts as equal. In that case a directory is moved in two
 * mv runs through a temporary name in the same parent, and a file gets --force. One list object is
 * reused across the runMove calls.
 */
package norterex;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public final class GitMoveCommand extends FileCommand {
  public GitMoveCommand(@NotNull RepositoryRoot repository, @NotNull GitRunner runner) {
    super(repository, runner);
    if (repository == null) {
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
    }
    if (runner == null) {
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "1"));
    }
  }

  public void move(UnixPath from, UnixPath to, @NotNull CommandListener listener) throws NorteRexException {
    if (listener == null) {
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "2"));
    }
    File source = resolveFile(from);
    File target = resolveFile(to);
    List<String> list = new ArrayList<>();
    if (source.equals(target)) {
      if (source.isDirectory()) {
        // source and target resolve to the same file: move the directory via a temporary name
        File tempFile;
        try {
          // createTempFile only serves to pick a unique name; the file is deleted at once so that
          // mv can create it. If the delete fails, the name is still taken and the exception stops
          // the move.
          tempFile = FileUtils2.createTempFile("rename", null, source.getParentFile());
        } catch (IOException e) {
          throw new NorteRexException("Failed to create temp file.");
        }
        if (!tempFile.delete()) {
          throw new NorteRexException("Failed to delete temp file '" + tempFile.getAbsolutePath() + "'.");
        }
        runMove(source, tempFile, listener, list);
        // runMove appended source and temp to the list, so without clearing it the second mv would
        // receive four paths.
        list.clear();
        runMove(tempFile, target, listener, list);
        return;
      }
      // Reached only for a non-directory whose source equals its target; --force lets git mv go on
      // although the target exists.
      list.add("--force");
    }
    runMove(source, target, listener, list);
  }

  private void runMove(File source, File target, @NotNull CommandListener listener, List args) {
    if (listener == null) {
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "2"));
    }
    // Paths are appended after whatever options are already in args, so options must be added
    // before this call.
    args.add(source.getAbsolutePath());
    args.add(target.getAbsolutePath());
    run("mv", args, listener);
  }
}

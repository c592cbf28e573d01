/*
 * Drives the patch queue extension for a repository. It imports a revision as a patch, refreshes,
 * folds and finishes patches, pushes and pops them, and creates, selects or purges named queues.
 * None of these calls can be cancelled. Refresh and fold use the commit command's helpers: the
 * message is written to a temporary file, named through a --logfile option, and deleted after the
 * command returns.
 */
package norterex;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * PatchQueue (MQ extension) command.
 */
public final class PatchQueueCommand extends RepositoryCommand {

  public PatchQueueCommand(RepositoryRoot repo, CommandRunner runner,
    File tempDirectory)
  {
    super(repo, runner, tempDirectory);
  }

  public void importPatch(@Nullable Integer revision, @NotNull String patchName,
    @NotNull CommandListener listener)
    throws NorteRexException
  {
    List arguments = new ArrayList<>();
    arguments.add("--verbose");
    // Writes the patch in the extended git diff format.
    arguments.add("--git");
    arguments.add("-r");
    // A null revision falls back to tip, so importPatch(null, "fix", l) builds [--verbose, --git,
    // -r, tip, -n, fix].
    if (revision != null) {
      arguments.add(String.valueOf(revision));
    } else {
      arguments.add("tip");
    }
    arguments.add("-n");
    arguments.add(patchName);
    execute("qimport",
      arguments, listener, CancelToken.NEVER);
  }

  public void refresh(boolean currentUser, boolean currentDate,
    @Nullable String message,
    @NotNull CommandListener listener)
    throws NorteRexException
  {
    List arguments = new ArrayList<>();
    arguments.add("--verbose");
    if (currentDate) {
      arguments.add("--currentdate");
    }
    if (currentUser) {
      arguments.add("--currentuser");
    }
    File messageFile = null;
    // Without a message, no --logfile is added and qrefresh keeps its default handling of the
    // patch message.
    if (message != null) {
      messageFile = CommitCommand.writeMessageFile(message, getTempDir(), arguments);
    }
    execute("qrefresh",
      arguments, listener, CancelToken.NEVER);
    // The file is deleted only when one was written, and only after the command has run.
    if (messageFile != null) {
      deleteMessageFile(messageFile);
    }
  }

  public void finish(@NotNull CommandListener listener)
    throws NorteRexException
  {
    List arguments = new ArrayList<>();
    arguments.add("--verbose");
    // Finishes every applied patch, turning each one into a regular changeset.
    arguments.add("--applied");
    execute("qfinish",
      arguments, listener, CancelToken.NEVER);
  }

  public void createQueue(@NotNull String queueName, @NotNull CommandListener listener)
    throws NorteRexException
  {
    List arguments = new ArrayList<>();
    arguments.add("--create");
    arguments.add(queueName);
    execute("qqueue",
      arguments, listener, CancelToken.NEVER);
  }

  public void selectQueue(@NotNull String queueName, @NotNull CommandListener listener)
    throws NorteRexException
  {
    List arguments = new ArrayList<>();
    arguments.add(queueName);
    execute("qqueue",
      arguments, listener, CancelToken.NEVER);
  }

  public void purgeQueue(@NotNull String queueName, @NotNull CommandListener listener)
    throws NorteRexException
  {
    List arguments = new ArrayList<>();
    arguments.add("--purge");
    arguments.add(queueName);
    execute("qqueue",
      arguments, listener, CancelToken.NEVER);
  }

  public void pop(@NotNull CommandListener listener)
    throws NorteRexException
  {
    List arguments = new ArrayList<>();
    // Pops all applied patches, not just the top one.
    arguments.add("--all");
    execute("qpop",
      arguments, listener, CancelToken.NEVER);
  }

  public void push(String patch, boolean move, CommandListener listener)
    throws NorteRexException
  {
    List arguments = new ArrayList<>();
    if (move) {
      // Reorders the series so that the named patch is applied next, instead of pushing every
      // patch up to it.
      arguments.add("--move");
    }
    arguments.add(patch);
    execute("qpush",
      arguments, listener, CancelToken.NEVER);
  }

  public void fold(@NotNull String patchName, @NotNull String message,
    @NotNull CommandListener listener)
    throws NorteRexException
  {
    List arguments = new ArrayList<>();
    arguments.add(patchName);
    // The patch name comes before the file option that writeMessageFile appends, and that file's
    // text becomes the message of the folded patch.
    File messageFile = CommitCommand.writeMessageFile(message, getTempDir(), arguments);
    execute("qfold",
      arguments, listener, CancelToken.NEVER);
    deleteMessageFile(messageFile);
  }

  private void deleteMessageFile(File messageFile)
    throws NorteRexException
  {
    CommitCommand.deleteFile(messageFile);
  }

}

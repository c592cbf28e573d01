/*
 * Wraps git commit for plain, amended and author-only commits, and for commits of selected paths
 * split into batches. Each message goes through a temporary file that createMessageFile writes and
 * that is passed with --file. The file is removed in a finally block after the run. Three of the
 * four methods that write a message file remove it through deleteMessageFile, which keeps the file
 * when a setting asks for that. All commands run via the inherited run method in the repository
 * given to the constructor.
 */
package norterex;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import com.miratra.q.core.prop.BooleanProperty;
import lombok.SneakyThrows;
import org.eclipse.jgit.util.GitDateFormatter;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Runs "git commit" to commit the selected files.
 */
public class GitCommitCommand extends FileCommand
{
  private static final BooleanProperty useSystemEncodingProperty = new UseSystemEncodingProperty();
  private static final BooleanProperty keepCommitFileProperty = new KeepCommitFileProperty();

  public static File createMessageFile(
      @Nullable final String message,
      @NotNull final File tempDirectory) throws NorteRexException
  {
    // The charset is SystemProps.fileEncoding when the system-encoding setting is on and that
    // value is non-null; otherwise it is UTF-8.
    String charsetName = null;
    if (useSystemEncodingProperty.getValue())
    {
      charsetName = SystemProps.fileEncoding;
    }
    if (charsetName == null)
    {
      charsetName = "UTF-8";
    }

    try
    {
      final File file = FileUtils2.createTempFile("commit", null, tempDirectory);

      try (Writer writer = new OutputStreamWriter(new FileOutputStream(file), charsetName))
      {
        // A null message yields an empty file rather than an error.
        writer.write(message != null ? message : "");
      }

      return file;
    }
    catch (final IOException e)
    {
      throw new NorteRexException("Could not create temporary file in the directory '" + tempDirectory + "'.", e);
    }
  }

  public static void deleteMessageFile(final File messageFile) throws NorteRexException
  {
    try
    {
      // When the keep setting is true the file is left on disk; otherwise a delete failure
      // surfaces as NorteRexException.
      if (!keepCommitFileProperty.getValue())
      {
        FileUtils2.deleteFile(messageFile);
      }
    }
    catch (final IOException e)
    {
      throw new NorteRexException(e);
    }
  }

  /**
   * The commit command executed in the given repository.
   *
   * @param repository      The repository in which the command is executed.
   * @param runner          The runner next layer down, to which the constructed
   *                        command will be passed to execute the actual work.
   * @param tempDirectory   The directory to which any temporary files should be written.
   */
  public GitCommitCommand(@NotNull final RepositoryRoot repository, @NotNull final GitRunner runner, @NotNull final File tempDirectory)
  {
    super(repository, runner);
    m_tempDirectory = tempDirectory;
  }

  /**
   * Rewrites only the message of the last commit; --allow-empty lets the amend succeed even when
   * the commit changes nothing relative to its parent.
   */
  public void amendWithMessage(@NotNull final String message, @NotNull final CommandListener listener) throws NorteRexException
  {
    final List arguments = new ArrayList();
    arguments.add("--allow-empty");
    arguments.add("--amend");
    final File messageFile = createMessageFile(message, m_tempDirectory);
    arguments.add("--file=" + messageFile.getAbsolutePath().replace(File.separatorChar, '/'));
    // -o followed by -- and no paths amends without taking in changes already staged in the index;
    // the message path is given with forward slashes.
    arguments.add("-o");
    arguments.add("--");

    try
    {
      run("commit", arguments, listener);
    }
    finally
    {
      deleteMessageFile(messageFile);
    }
  }

  /**
   * Commits exactly the given paths, in batches from splitIntoBatches, and all batches share one
   * options list and one message file. A failure part-way leaves the earlier batches committed.
   */
  public void commitPaths(final List paths, final String message, final boolean amend, final boolean signoff, final boolean noVerify, @NotNull final CommandListener listener, final ProgressMonitor progress) throws NorteRexException
  {
    final List options = new ArrayList();
    // An empty path list still records a commit, through --allow-empty.
    if (paths.isEmpty())
    {
      Checks.unexpected();
      options.add("--allow-empty");
    }
    if (amend)
    {
      options.add("--amend");
    }
    if (signoff)
    {
      options.add("--signoff");
    }
    if (noVerify)
    {
      options.add("--no-verify");
    }


    final File messageFile = createMessageFile(message, m_tempDirectory);
    options.add("--file=" + messageFile.getAbsolutePath().replace(File.separatorChar, '/'));
    options.add("-o");
    options.add("--");

    final List files = toRepoFiles(paths);
    boolean success = false;
    try
    {
      if (false) throw (NorteRexException) null;
      final Iterator iterator = new ProgressIterator(splitIntoBatches(files), progress);
      while (iterator.hasNext())
      {
        final List relativePaths = (List) iterator.next();
        final List arguments = new ArrayList();
        // With amend true the shared options already hold --amend, so it is added here only for a
        // new commit after a batch has succeeded. For example, with three batches and amend false,
        // the first batch creates the commit and the second and third amend it.
        if (success && !amend)
        {
          // later batches amend the commit created by the first batch
          arguments.add("--amend");
        }
        arguments.addAll(options);
        arguments.addAll(toRelativePaths(relativePaths));

        run("commit", arguments, listener);

        success = true;
      }
    }
    catch (final NorteRexException e)
    {
      // When an earlier batch has already been committed, the error explains the partial commit.
      if (success && files.size() > 0)
      {
        throw new NorteRexException(
          "One of multiple commits has failed, so only a part of all selected files have been committed. You may undo the commit or fix the problem and continue to commit " +
          "the remaining files with having 'amend' option set.", e);
      }
      // A failure in the first batch means nothing was committed, so the exception is rethrown
      // unchanged.
      throw e;
    }
    finally
    {
      deleteMessageFile(messageFile);
    }
  }

  /**
   * Lombok's SneakyThrows lets the checked NorteRexException thrown below escape without a throws
   * clause.
   */
  @SneakyThrows
  public void commit(@Nullable final String message, final boolean amend, final boolean enforceSimple, final boolean allowEmpty, final boolean allowSignoff, final boolean noVerify, @Nullable final PersonInfo author, @NotNull final CommandListener listener, final ProgressMonitor progress)
  {
    if (enforceSimple)
    {
      // Deleting MERGE_HEAD from the admin directory makes git record a single-parent commit
      // instead of concluding a merge.
      final File gitDir = GitRepositoryHandle.getAdminDir(getRepository().getDirectory());

      final File mergeHeadFile = new File(gitDir, "MERGE_HEAD");
      if (mergeHeadFile.isFile())
      {
        if (!mergeHeadFile.delete())
        {
          listener.printStderr("Could not delete file " + mergeHeadFile.getAbsolutePath() + ".");
          throw new NorteRexException("Could not enforce simple (not merge) commit.");
        }
      }
      else
      {
        LOG.debug("enforceSimpleCommit, but " + mergeHeadFile + " not found.");
      }
    }

    final List arguments = new ArrayList();
    // Whitespace cleanup strips leading and trailing blank lines and trailing spaces, but keeps
    // lines starting with #.
    arguments.add("--cleanup=whitespace");

    if (amend)
    {
      arguments.add("--amend");
    }
    if (allowEmpty)
    {
      arguments.add("--allow-empty");
    }
    if (allowSignoff)
    {
      arguments.add("--signoff");
    }
    if (noVerify)
    {
      arguments.add("--no-verify");
    }
    if (author != null)
    {
      final StringBuilder authorParameter = new StringBuilder();
      authorParameter.append(author.getName());
      authorParameter.append(" <");
      authorParameter.append(author.getEmail());
      authorParameter.append("> ");
      arguments.add("--author='" + authorParameter.toString() + "'");
      // The author date comes from the PersonInfo in JGit's raw form, seconds plus zone offset, so
      // the commit carries that time instead of the current one.
      arguments.add("--date='" + new GitDateFormatter(GitDateFormatter.Format.RAW).formatDate(author.toPersonIdent()) + "'");
    }

    final File messageFile;
    // A null message is allowed only when amending; --no-edit then keeps the existing commit
    // message.
    if (message != null)
    {
      messageFile = createMessageFile(message, m_tempDirectory);
      arguments.add("--file=" + messageFile.getAbsolutePath());
    }
    else
    {
      messageFile = null;
      Assertions.check(amend);
      arguments.add("--no-edit");
    }

    try
    {
    run("commit", arguments, listener);

    progress.setProgress(1L, 1L);
    }
    finally
    {
      try
      {
        // The file is deleted directly here, so the keep setting does not apply; a delete failure
        // becomes NorteRexException.
        if (messageFile != null)
        {
          FileUtils2.deleteFile(messageFile);
        }
      }
      catch (final IOException e)
      {
        throw new NorteRexException(e);
      }
    }
  }

  /**
   * Replaces the author of the last commit and keeps its message through --no-edit; --allow-empty
   * lets the amend pass when the commit changes nothing relative to its parent.
   */
  public void amendAuthor(@NotNull final String authorName, @NotNull final String authorEmail, @NotNull final CommandListener listener, final ProgressMonitor progress)
  {
    final List arguments = new ArrayList();
    arguments.add("--amend");
    arguments.add("--allow-empty");
    arguments.add("--no-edit");

    final String authorParameter = authorName + " <" + authorEmail + ">";
    arguments.add("--author='" + authorParameter + "'");

    run("commit", arguments, listener);

    progress.setProgress(1L, 1L);
  }

  /**
   * Creates a new commit from whatever is staged, with the given message; --allow-empty lets it
   * succeed with nothing staged.
   */
  public void commitWithMessage(@NotNull final String message, @NotNull final CommandListener listener) throws NorteRexException
  {
    final List arguments = new ArrayList();
    arguments.add("--allow-empty");
    final File messageFile = createMessageFile(message, m_tempDirectory);
    arguments.add("--file=" + messageFile.getAbsolutePath());
    try
    {
      run("commit", arguments, listener);
    }
    finally
    {
      deleteMessageFile(messageFile);
    }
  }

  /**
   * Directory for message files, fixed at construction and used by every commit method that writes
   * one.
   */
  private final File m_tempDirectory;
}

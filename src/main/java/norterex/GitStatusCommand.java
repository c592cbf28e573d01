/*
 * Answers status questions about a repository by running git diff, diff-index, update-index and
 * status through the inherited run helpers. Path queries collect one stdout line per path into a
 * list through small listener classes. isWorkingTreeClean looks only at the exit code of diff
 * --quiet --exit-code. Submodule flags are passed only when getGitVersion reports 1.7.2 or later.
 */
package norterex;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Calls some status (Git command "status") of Git.
 */
public class GitStatusCommand extends FileCommand
{
  public GitStatusCommand(@NotNull final RepositoryRoot repository, @NotNull final GitRunner runner)
  {
    super(repository, runner);
  }

  /**
   * Compares the working tree with the index, not with HEAD, so staged changes still count as
   * clean. observeSubmoduleCommits true with observeModifiedContent false passes
   * --ignore-submodules=dirty, and both true pass none.
   */
  public boolean isWorkingTreeClean(
    final boolean observeSubmoduleCommits,
    final boolean observeModifiedContent
  )
  {
    // Refreshing cached stat data first stops files whose timestamps changed but whose content did
    // not from being reported as differences.
    runWithCallback("update-index", Collections.singletonList("--refresh"), CommandListener.silent, CancelToken.NEVER);

    final boolean result = hasNoDifferences(observeSubmoduleCommits, observeModifiedContent);
    if (LOG.isDebugEnabled() && !result)
    {
      printDiff(observeSubmoduleCommits, observeModifiedContent);
    }

    return result;
  }

  public boolean isIndexClean(@NotNull final SubmoduleIgnoreMode submoduleIgnoreMode)
  {
    // --cached makes diff-index compare the index with HEAD.
    return getModifiedPaths(true, submoduleIgnoreMode).isEmpty();
  }

  public boolean isWorkTreeClean(@NotNull final SubmoduleIgnoreMode submoduleIgnoreMode)
  {
    // Without --cached, diff-index compares working-tree files with HEAD, whether they are staged
    // or not.
    return getModifiedPaths(false, submoduleIgnoreMode).isEmpty();
  }

  public boolean hasUnmergedFiles()
  {
    final List arguments = new ArrayList();
    arguments.add("--name-only");
    // The U filter keeps only unmerged paths, so any output line means a conflict is still
    // unresolved.
    arguments.add("--diff-filter=U");

    final List paths = new ArrayList();
    final CommandListener listener = new UnmergedFilesCollector(this, paths);

    run("diff", arguments, listener);

    return paths.size() > 0;
  }

  /**
   * Collects the paths reported by "git status --porcelain".
   */
  @NotNull
  public List getStatusPaths(final boolean ignoreSubmodules, final boolean ignoreUntracked, final CancelToken cancelToken)
  {
    final List arguments = new ArrayList();
    if (ignoreSubmodules)
    {
      arguments.add("--ignore-submodules=all");
    }
    if (ignoreUntracked)
    {
      arguments.add("--untracked-files=no");
    }
    // Porcelain output puts a two-letter status and a space before each path, which
    // StatusLineParser relies on.
    arguments.add("--porcelain");

    final ArrayList paths = new ArrayList();
    runWithCallback("status", arguments, new StatusLineParser(this, paths), cancelToken);
    return paths;
  }

  /**
   * Lists the paths that differ from "HEAD", either in the index or in the working tree.
   */
  public List getModifiedPaths(final boolean compareWithIndex, @NotNull final SubmoduleIgnoreMode submoduleIgnoreMode)
  {
    final List arguments = new ArrayList();

    if (compareWithIndex)
    {
      arguments.add("--cached");
    }

    // Below git 1.7.2 no --ignore-submodules flag is added and the mode is not checked.
    if (StringUtil.isVersionAtLeast(getGitVersion(), "1.7.2"))
    {
      if (submoduleIgnoreMode == SubmoduleIgnoreMode.NONE)
      {
        arguments.add("--ignore-submodules=none");
      }
      else if (submoduleIgnoreMode == SubmoduleIgnoreMode.DIRTY)
      {
        arguments.add("--ignore-submodules=dirty");
      }
      else if (submoduleIgnoreMode == SubmoduleIgnoreMode.ALL)
      {
        arguments.add("--ignore-submodules=all");
      }
      else
      {
        // Reached only for a mode other than the three constants, such as null.
        throw new RegistrationException(String.valueOf(submoduleIgnoreMode));
      }
    }

    arguments.add("--name-only");
    arguments.add("HEAD");
    // The -- separator keeps HEAD from being taken as a path.
    arguments.add("--");

    final List paths = new ArrayList();
    final CommandListener outputCollector = new ModifiedPathsCollector(this, paths);
    final String action = "diff-index";
    run(action, arguments, outputCollector);

    // Logs at most ten paths; with 12 paths it prints the first ten followed by "...".
    LOG.debug(paths.size() + " modified paths: " + ((paths.size() < 10) ? paths.toString() : (paths.subList(0, 10).toString() + "...")));
    return paths;
  }

  /**
   * Runs "git diff" for the given target, optionally starting from the given source.
   *
   * @param target The right side the diff is compared to (".." operation).
   * @param source The left side the diff is compared from (".." operation).
   * @return The diff result.
   *
   * @throws CommandException Thrown if the diff command exits with a non-zero code.
   */
  public byte[] getDiff(@NotNull final TextSource2 target, @Nullable final TextSource2 source) throws CommandException
  {
    final List arguments = new ArrayList();
    if (source != null)
    {
      arguments.add(source.getValue());
    }
    arguments.add(target.getValue());

    final ByteArrayOutputStream stdout = new ByteArrayOutputStream();
    final ByteArrayOutputStream stderr = new ByteArrayOutputStream();

    // Output is buffered in memory with empty stdin; the arguments give git diff source target, or
    // git diff target alone.
    final int exitCode = runWithHandler("diff", arguments, new OutputCaptureStreams(this, stdout, stderr), null, ExecutedCommandListener.DUMMY);
    if (exitCode != 0)
    {
      // The stderr bytes are decoded with the platform default charset.
      throw new CommandException("diff failed", new String(stderr.toByteArray()));
    }

    return stdout.toByteArray();
  }

  private boolean hasNoDifferences(final boolean observeSubmoduleCommits, final boolean considerAllChangedFiles)
  {
    final List arguments = new ArrayList();
    if (observeSubmoduleCommits && StringUtil.isVersionAtLeast(getGitVersion(), "1.7.2"))
    {
      if (considerAllChangedFiles)
      {
        arguments.add("--ignore-submodules=none");
      }
      else
      {
        arguments.add("--ignore-submodules=dirty");
      }
    }
    // --no-ext-diff keeps configured external diff tools out, and --quiet suppresses output so
    // only the exit code is left.
    arguments.add("--no-ext-diff");
    arguments.add("--quiet");
    arguments.add("--exit-code"); // exitCode != 0 if there are changes

    final int exitCode = runWithCallback("diff", arguments, CommandListener.logging, CancelToken.NEVER);

    return (exitCode == 0);
  }

  private void printDiff(final boolean observeSubmoduleCommits, final boolean considerAllChangedFiles)
  {
    final List arguments = new ArrayList();
    if (observeSubmoduleCommits && StringUtil.isVersionAtLeast(getGitVersion(), "1.7.2"))
    {
      if (considerAllChangedFiles)
      {
        arguments.add("--ignore-submodules=none");
      }
      else
      {
        arguments.add("--ignore-submodules=dirty");
      }
    }
    // Uses the same submodule flags as hasNoDifferences but without --quiet, so the full diff
    // reaches the logging listener.
    arguments.add("--no-ext-diff");
    final CommandListener commandHandler = ProcessHandler.wrap(CommandListener.logging);

    runWithCallback("diff", arguments, commandHandler, CancelToken.NEVER);
  }
}

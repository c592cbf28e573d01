/*
 * Runs git merge for a target branch or path, then applies line-ending fixes through a
 * LineEndingFixer created before the merge. merge turns the commit, fast-forward, merge-commit and
 * squash flags into git options, adds a message, and puts the target name last. mergeFastForward
 * permits only fast-forward, and abortMerge runs merge --abort. Both merging methods wrap the
 * listener in a MergeConflictListener, which reports text for exit code 1 when git gives none.
 */
package norterex;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class MergeCommand3 extends FileCommand {
  /**
   * A static initializer, so the property is read once when the class loads; later changes do not
   * reach this class.
   */
  private static final boolean useShortCommitMessage = new ShortMergeMessageProperty().getValue();
  private final GitRepositoryHandle repo;
  private final SvnRepositoryProvider svnRepo;

  public MergeCommand3(@NotNull RepositoryRoot repository, @NotNull GitRunner runner, @NotNull GitRepositoryHandle repo, @NotNull SvnRepositoryProvider svnRepo) {
    super(repository, runner);
    if (repository == null) {
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
    }
    if (runner == null) {
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "1"));
    }
    if (repo == null) {
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "2"));
    }
    if (svnRepo == null) {
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "3"));
    }
    this.repo = repo;
    this.svnRepo = svnRepo;
  }

  public void merge(@NotNull Pathed target, boolean commit, boolean fastForward, boolean allowMergeCommit, boolean squash, @Nullable String message, @NotNull CommandListener listener) throws NorteRexException {
    if (target == null) {
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
    }
    if (listener == null) {
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "6"));
    }
    // At least one way to integrate must be allowed, and a squash that also commits needs an
    // explicit message.
    Assert.check(allowMergeCommit || fastForward || squash);
    Assert.check(!squash || !commit || message != null);
    List<String> args = new ArrayList<>();
    // A squash always adds --ff, and --commit only when commit is set; e.g. squash with commit
    // false gives "--squash --ff".
    if (squash) {
      args.add("--squash");
      args.add("--ff");
      if (commit) {
        args.add("--commit");
      }
    } else {
      // E.g. commit false, fastForward true and allowMergeCommit false give "--no-commit --ff
      // --ff-only"; commit true, fastForward false and allowMergeCommit true give only "--no-ff".
      if (!commit) {
        args.add("--no-commit");
      }
      if (!fastForward) {
        args.add("--no-ff");
      } else {
        args.add("--ff");
      }
      if (!allowMergeCommit) {
        args.add("--ff-only");
      }
    }
    if (message != null) {
      args.add("-m");
      // On Windows, double quotes in the message are backslash-escaped before being passed as an
      // argument, e.g. say "hi" becomes say \"hi\".
      if (Platform2.isWindows()) {
        message = message.replace("\"", "\\\"");
      }
      args.add(message);
    } else {
      // Without an explicit message, the short "Merge branch '<title>'" form is used only when a
      // merge commit is allowed, the target is a BranchName and the property is on; otherwise
      // git's default message applies.
      if (allowMergeCommit && (target instanceof BranchName) && useShortCommitMessage) {
        args.add("-m");
        args.add("Merge branch '" + ((BranchName) target).getTitle() + "'");
      }
    }
    // The target argument comes last, after all options and any -m pair.
    args.add(buildCommitMessage(target));
    // Created before the merge runs and applied only after it, whatever exit code the merge
    // returned.
    LineEndingFixer lineEndingFixer = LineEndingFixer.createOptional(getRepository(), this.repo, this.svnRepo.getSvnRepository(), getContext());
    CallbackAdapter mergeListener = createMergeListener(listener);
    CallbackAdapter callbackAdapter = new CallbackAdapter(mergeListener, null, true);
    // Exit code 1 is passed in the int array, and the code below treats 1 as a possible result
    // rather than a thrown failure.
    int exitCode = runCode("merge", args, callbackAdapter, true, null, new int[]{1}, null);
    // A nonzero exit becomes an exception only when the error text ends with "aborting", compared
    // case-insensitively; e.g. an error ending in "Aborting" throws, while a conflict report
    // without it goes on.
    if (exitCode != 0) {
      String error = mergeListener.getError();
      if (error != null && error.toLowerCase().endsWith("aborting")) {
        throw callbackAdapter.toFailure("Merge", exitCode);
      }
    }
    // On exit code 1 the caller's listener is flushed before the line endings are fixed.
    if (exitCode == 1) {
      listener.flush();
    }
    lineEndingFixer.fixLineEndings(listener, ProgressMonitor.NO_OP);
  }

  public void mergeFastForward(@NotNull Pathed target, @NotNull CommandListener listener) throws NorteRexException {
    if (target == null) {
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
    }
    if (listener == null) {
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "1"));
    }
    List<String> args = new ArrayList<>();
    args.add("--ff");
    args.add("--ff-only");
    args.add(target.getPath());
    LineEndingFixer lineEndingFixer = LineEndingFixer.createOptional(getRepository(), this.repo, this.svnRepo.getSvnRepository(), getContext());
    // 128 is passed here where merge passes 1, and the exit code is not examined afterwards.
    runCode("merge", args, createMergeListener(listener), true, null, new int[]{128}, null);
    lineEndingFixer.fixLineEndings(listener, ProgressMonitor.NO_OP);
  }

  public void abortMerge(CommandListener listener) {
    List<String> args = new ArrayList<>();
    args.add("--abort");
    run("merge", args, listener);
  }

  /**
   * Returns the short branch title only when exactly one ref in the three lists from BranchRefs2
   * has that title. A title found in two lists counts 2, so the full path is used. Non-branch
   * targets, and any ref listing that fails, also fall back to getPath.
   */
  private String buildCommitMessage(Pathed pathed) {
    if (pathed instanceof BranchName) {
      String shortName = ((BranchName) pathed).getTitle();
      ArrayList firstRefs = new ArrayList();
      ArrayList secondRefs = new ArrayList();
      ArrayList thirdRefs = new ArrayList();
      try {
        // collectRefs may throw NorteRexException without declaring it
        if (false) {
          throw (NorteRexException) null;
        }
        BranchRefs2.collectRefs(firstRefs, secondRefs, thirdRefs, this.repo.getRepository());
        int countMatchingRefs = countMatchingRefs(shortName, firstRefs) + countMatchingRefs(shortName, secondRefs) + countMatchingRefs(shortName, thirdRefs);
        if (countMatchingRefs == 1) {
          return shortName;
        }
      } catch (NorteRexException e) {
        LOG.debug("Could not list refs", e);
      }
    }
    return pathed.getPath();
  }

  private int countMatchingRefs(String shortName, List list) {
    int i = 0;
    for (Object obj : list) {
      // Each element is cast to CommitRefProvider, so the lists must hold only that type.
      if (Objects.equals(((CommitRefProvider) obj).getRef().getTitle(), shortName)) {
        i++;
      }
    }
    return i;
  }

  private CallbackAdapter createMergeListener(CommandListener listener) {
    return new MergeConflictListener(this, listener, null);
  }
}

/*
 * Runs git checkout in three forms: switching to a target with optional branch creation, restoring
 * paths from the index or HEAD, and taking the ours or theirs side for conflicted paths. The path
 * forms go through FileCommand batching. The switch form is followed by a LineEndingFixer pass.
 */
package norterex;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class GitCheckoutCommand extends FileCommand {

    private final GitRepositoryHandle repositoryProvider;
    private final SvnRepositoryProvider svnRepository;

    public GitCheckoutCommand(@NotNull RepositoryRoot repository, @NotNull GitRunner context, @NotNull GitRepositoryHandle repositoryProvider, @NotNull SvnRepositoryProvider svnRepo) {
        super(repository, context);
        this.repositoryProvider = repositoryProvider;
        this.svnRepository = svnRepo;
    }

    public void checkout(Pathed target, @Nullable String branchName, boolean createBranch, boolean quiet, boolean ignoreOtherWorktrees, @NotNull CommandListener listener, ProgressMonitor mon) throws NorteRexException {
        List args = new ArrayList<>();
        // quiet serves only as the fallback for the core.checkout.quiet system property lookup.
        if (SystemProps.getBooleanProperty("core.checkout.quiet", quiet)) {
            args.add("--quiet");
        }

        if (branchName != null) {
            args.add("-b");
            args.add(branchName);
        }

        if (createBranch) {
            args.add("-f");
        }

        if (!ignoreOtherWorktrees && StringUtil.isVersionAtLeast(this.getGitVersion(), "2.5")) {
            args.add("--ignore-other-worktrees");
        }

        // The target goes last, after all options.
        args.add(BranchName.displayNameOf(target));
        // The fixer is set up before checkout runs. Because run throws on any non-zero exit,
        // fixLineEndings runs only after a successful checkout.
        LineEndingFixer lfix = LineEndingFixer.createOptional(this.getRepository(), this.repositoryProvider, this.svnRepository.getSvnRepository(), this.getContext());
        this.run("checkout", args, listener, true, null, null, new ProgressTracker(mon, "Checking out files: "));
        lfix.fixLineEndings(listener, mon);
    }

    public void checkoutPaths(List<UnixPath> files, boolean checkoutFromHead, @NotNull CommandListener listener, ProgressMonitor mon) {
        List args = new ArrayList<>();
        // With HEAD the paths are restored from the last commit; without it, Git takes them from
        // the index.
        if (checkoutFromHead) {
            args.add("HEAD");
        }

        this.runInBatches("checkout", this.toRepoFiles(files), args, listener, mon);
    }

    public void checkoutConflictSide(List<UnixPath> files, @NotNull ConflictSide side, @NotNull CommandListener handler, ProgressMonitor mon) {
        List args = new ArrayList<>();
        if (side == ConflictSide.ours) {
            args.add("--ours");
        } else {
            // Reached only for a null side, which is rejected with an exception carrying the text
            // null.
            if (side != ConflictSide.theirs) {
                throw new RegistrationException(String.valueOf(side));
            }

            args.add("--theirs");
        }

        this.runInBatches("checkout", this.toRepoFiles(files), args, handler, mon);
    }
}

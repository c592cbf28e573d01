/*
 * Re-checks out working-tree files whose line endings disagree with the repository's attribute
 * rules. A factory builds the fixer around an AttributesSnapshot: create builds it from the
 * working tree, while createOptional builds it from the index only when an attributes file exists
 * and checkout.fixEols is on, and otherwise builds none. fixLineEndings then asks the snapshot for
 * changed files, deletes them, and restores them with GitCheckoutCommand.checkoutPaths. Both
 * factories reject bare repositories and map GitException to a user error.
 */
package norterex;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import com.miratra.q.core.prop.BooleanProperty;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class LineEndingFixer {

    /**
     * One instance shared by all fixers, read by createOptional at each call.
     */
    @NotNull
    private static final BooleanProperty fixEolsProperty = new FixEolsProperty();

    /**
     * Null when fixing is off, in which case fixLineEndings returns at once.
     */
    @Nullable
    private final AttributesSnapshot checker;

    @NotNull
    private final RepositoryRoot context;

    @NotNull
    private final GitRepositoryHandle repository;

    @NotNull
    private final GitSvnRepository options;

    @NotNull
    private final GitRunner runner;

    /**
     * Always builds a snapshot from the working tree, whatever the fix-EOLs property says. Throws
     * NorteRexException for a bare repository or when the snapshot cannot be read.
     */
    public static LineEndingFixer create(@NotNull final RepositoryRoot context,
            @NotNull final GitRepositoryHandle repository,
            @NotNull final GitSvnRepository options,
            @NotNull final GitRunner runner) throws NorteRexException {
        checkNotBare(repository);
        try {
            if (false) throw (GitException) null;
            final AttributesSnapshot checker =
                    AttributesSnapshot.ofWorkingTree(repository.getRepository(),
                            options.getEolPolicy(),
                            options.getOptions());
            return new LineEndingFixer(checker, context, runner, repository, options);
        } catch (GitException e) {
            throw ExceptionMapper.toUserError(e);
        }
    }

    public static LineEndingFixer createOptional(@NotNull final RepositoryRoot context,
            @NotNull final GitRepositoryHandle repository,
            @NotNull final GitSvnRepository options,
            @NotNull final GitRunner runner) throws NorteRexException {
        checkNotBare(repository);
        try {
            // Both conditions must hold. Unlike create, the snapshot here is taken from the index.
            if (repository.getAttributesFile() != null && fixEolsProperty.getValue()) {
                final AttributesSnapshot checker =
                        AttributesSnapshot.ofIndex(repository.getRepository(),
                                options.getEolPolicy(),
                                options.getOptions());
                return new LineEndingFixer(checker, context, runner, repository, options);
            } else {
                return new LineEndingFixer(null, context, runner, repository, options);
            }
        } catch (GitException e) {
            throw ExceptionMapper.toUserError(e);
        }
    }

    private LineEndingFixer(@Nullable final AttributesSnapshot checker,
            @NotNull final RepositoryRoot context,
            @NotNull final GitRunner runner,
            @NotNull final GitRepositoryHandle repository,
            @NotNull final GitSvnRepository options) {
        this.checker = checker;
        this.context = context;
        this.repository = repository;
        this.options = options;
        this.runner = runner;
    }

    public void fixLineEndings(final CommandListener listener, final ProgressMonitor monitor)
            throws NorteRexException {
        if (checker == null) {
            return;
        }

        final Collection<File> changedFiles;
        try {
            // An up-to-date snapshot ends the work before the monitor text is set or any files are
            // listed.
            if (checker.isUpToDate()) {
                return;
            }

            monitor.setText("Checking and correcting line endings...");

            changedFiles = checker.listChangedFiles();
        } catch (GitException e) {
            throw ExceptionMapper.toUserError(e);
        }
        // With no changed files, no checkout is run.
        if (changedFiles.isEmpty()) {
            return;
        }

        final List<UnixPath> fileList = new ArrayList<UnixPath>();
        for (File changed : changedFiles) {
            // Deleting each file makes the following checkout write it anew, applying the line
            // ending conversion; its repository-relative path is collected for that checkout.
            changed.delete();
            fileList.add(context.toRepoPath(changed));
        }
        // One checkout call restores all collected paths, and the supplier hands it this fixer's
        // options.
        new GitCheckoutCommand(context, runner, repository, () -> options).checkoutPaths(fileList, false, listener, monitor);
    }

    /**
     * A bare repository has no working tree to fix, so both factories fail early with the
     * repository directory in the message.
     */
    private static void checkNotBare(GitRepositoryHandle repo) throws NorteRexException {
        if (repo.isBare()) {
            throw new NorteRexException("Repository " + repo.getDirectory() + " is bare.");
        }
    }
}

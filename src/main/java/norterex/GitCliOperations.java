/*
 * Carries out work-tree operations by building and executing command objects from a
 * FileOperationFactory. These cover checkout, rebase, merge, reset, fetch, gc and clean-tree
 * checks. Filesystem queries and override decisions go to an optional RepoPolicy when one is set,
 * and otherwise to RepoPolicy.DEFAULT or a config command. Failures reported as
 * ProcessExitException are rethrown as ProcessFailedException or CausedException with a message.
 * Several operations first assert that the directory contains a .git directory.
 */
package norterex;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import lombok.SneakyThrows;
import org.eclipse.jgit.util.FS;
import org.jetbrains.annotations.NotNull;

public class GitCliOperations implements WorkTreeOperations {
    /**
     * Optional policy. When it is set, getFS, isTrackable, isVisible and isOverrideAllowed all
     * delegate to it.
     */
    private RepoPolicy     fsOverride;
    private FileOperationFactory commandFactory;

    public GitCliOperations(FileOperationFactory commandFactory) {
        this.commandFactory = commandFactory;
    }

    @Override
    public boolean isSupported() {
        return true;
    }

    @Override
    public boolean isOverrideAllowed(GitSvnRepository repo, String overridden, String originalValue, boolean defaultValue) {
        if (this.getFsOverride() != null) {
            return this.getFsOverride().isOverrideAllowed(repo, overridden, originalValue, defaultValue);
        } else if (!repo.exists()) {
            return false;
        } else {
            File repositoryRoot = repo.getLayout().getWorkDir();
            ConfigCommand diffView = this.getCommandFactory().createConfigCommand(repositoryRoot).setKey(overridden).setValue(originalValue);
            diffView.execute();
            return "true".equalsIgnoreCase(diffView.getOutput());
        }
    }

    @Override
    public FS getFS() {
        final RepoPolicy fsOverride = this.getFsOverride();
        return fsOverride != null ? fsOverride.getFS() : RepoPolicy.DEFAULT.getFS();
    }

    @Override
    public boolean isTrackable(File path) {
        final RepoPolicy fsOverride = this.getFsOverride();
        return fsOverride != null ? fsOverride.isTrackable(path) : RepoPolicy.DEFAULT.isTrackable(path);
    }

    @Override
    public boolean isVisible(File path) {
        final RepoPolicy fsOverride = this.getFsOverride();
        return fsOverride != null ? fsOverride.isVisible(path) : RepoPolicy.DEFAULT.isVisible(path);
    }

    @Override
    public void abortRebase(File root) {
        final CliRebaseCommand cmd = this.getCommandFactory().createRebaseCommand(root);
        cmd.setCleanup(true).execute();
    }

    @Override
    public void rebase(File dir, RefOrCommitId from, CommitHash startPoint, CommitHash oldCommit) throws ProcessFailedException {
        final GitSvnRepository repository = GitSvnRepository.open(dir, RemoteSessionHandler.DEFAULT, this);

        try {
            final CommitHash headCommitHash = repository.findRefCommit(GitRef.HEAD);
            final RefOrCommitId headRefTarget = repository.findRef(GitRef.HEAD);
            // When HEAD already sits on startPoint, no rebase runs. The work tree is force-checked
            // out to oldCommit. If HEAD was symbolic, its branch is forced to oldCommit and HEAD
            // is set back to that branch.
            if (headCommitHash.equals(startPoint)) {
                this.checkoutRef(dir, new RefOrCommitId(oldCommit), true);
                if (headRefTarget.isRef()) {
                    RefUpdater.updateRef(repository, headRefTarget.getRef(), oldCommit, true);
                    RefUpdater.applyChange(repository, GitRef.HEAD, headRefTarget);
                }
            } else {
                try {
                    // A from that is the HEAD ref is replaced by null before setFrom.
                    if (from != null && from.isRef() && from.getRef() == GitRef.HEAD) {
                        from = null;
                    }

                    final CliRebaseCommand args = this.getCommandFactory().createRebaseCommand(dir).setForce(false).setStart(new RefOrCommitId(oldCommit)).setFrom(from);
                    // Without a startPoint the rebase runs detached; otherwise it gets startPoint
                    // as its target.
                    if (startPoint == null) {
                        args.setDetached(true);
                    } else {
                        args.setTarget(new RefOrCommitId(startPoint));
                    }

                    if (false) throw (ProcessExitException) null;
                    args.execute();
                } catch (final ProcessExitException ex) {
                    throw new ProcessFailedException(ex);
                }
            }
        } finally {
            repository.close();
        }
    }

    @Override
    public void checkoutRef(File rootPath, @NotNull RefOrCommitId filePath, boolean b) {
        if (filePath == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "1"));
        } else {
            this.requireGitDirectory(rootPath);
            final CliCheckoutCommand cmd = this.getCommandFactory().createCheckoutCommand(rootPath, filePath);
            cmd.setForce(b).execute();
        }
    }

    @Override
    public void requireCleanWorkTree(File file) {
        this.cleanUntrackedFiles(file);
        this.ensureWorkingTreeClean(file);
        this.ensureIndexClean(file);
    }

    @Override
    public void mergeCommits(File dir, List commits) throws ProcessFailedException {
        this.requireGitDirectory(dir);

        try {
            if (false) throw (ProcessExitException) null;
            this.getCommandFactory().createCheckoutCommand(dir, new RefOrCommitId((CommitHash) commits.get(0))).execute();
        } catch (final ProcessExitException e) {
            throw new ProcessFailedException("An error occurred while merge: " + e.getMessage());
        }

        final MergeCommand2 commands = this.getCommandFactory().createMergeCommand(dir);
        commands.setNoCommit(true);
        final Iterator ref = commits.iterator();

        // Every commit, the first included, becomes a merge head. Because of no-commit, the merge
        // result is committed separately below with the fixed message "Message", and empty commits
        // are allowed.
        while (ref.hasNext()) {
            final CommitHash next = (CommitHash) ref.next();
            commands.addHead(new RefOrCommitId(next));
        }

        try {
            if (false) throw (ProcessExitException) null;
            commands.execute();
            final CliCommitCommand cmd = this.getCommandFactory().createCommitCommand(dir);
            cmd.setMessage("Message").setAllowEmpty(true).execute();
        } catch (final ProcessExitException e) {
            throw new ProcessFailedException("An error occurred while merge: " + e.getMessage());
        }
    }

    @Override
    public void resetHard(File dir, RefOrCommitId path, boolean b) {
        this.requireGitDirectory(dir);
        this.getCommandFactory().createResetCommand(dir, path).setForce(true).execute();
    }

    @Override
    public void fetchRefs(@NotNull File source, @NotNull File destination, @NotNull Collection collection) {
        if (source == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", 0));
        } else if (destination == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", 1));
        } else if (collection == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", 2));
        } else {
            final Collection refsValues = new ArrayList();
            refsValues.addAll(this.collectSparsePatterns(collection));
            final Iterator it = refsValues.iterator();

            while (it.hasNext()) {
                final String pattern = (String) it.next();
                final CliFetchCommand commands = this.getCommandFactory().createFetchCommand(destination);
                commands.setPath(source.getAbsolutePath()).setPatterns(Collections.singleton(pattern)).setSparse(true).execute();
            }

        }
    }

    @NotNull
    private String toSparsePattern(@NotNull String path) {
        if (path == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", 0));
        } else {
            final String pattern = "+" + path + ":" + path;
            if (pattern == null) {
                throw new IllegalStateException(String.format("@NotNull method must not return null"));
            } else {
                return pattern;
            }
        }
    }

    @NotNull
    private Collection collectSparsePatterns(@NotNull Collection patterns) {
        if (patterns == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", 0));
        } else {
            Set values = new HashSet();
            Iterator it = patterns.iterator();

            while (it.hasNext()) {
                GitRef ref = (GitRef) it.next();
                String refName = ref.getRefType().getName();
                // Names already accepted by a stored pattern add nothing new.
                if (!this.isCoveredByPattern(values, refName)) {
                    int segmentCount = PathUtils3.countSegments(refName);
                    Iterator segmentIterator = PathUtils3.getSegments(refName).iterator();
                    StringBuilder builder = new StringBuilder();

                    // keep all but the last segment and match everything below it
                    for (int i = 0; i < segmentCount - 1; ++i) {
                        String segment = (String) segmentIterator.next();
                        builder.append(segment).append('/');
                    }

                    builder.append('*');
                    values.add(this.toSparsePattern(builder.toString()));
                }
            }

            if (values == null) {
                throw new IllegalStateException(String.format("@NotNull method must not return null"));
            } else {
                return values;
            }
        }
    }

    private boolean isCoveredByPattern(@NotNull Set patterns, @NotNull String ref) {
        if (patterns == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", 0));
        } else if (ref == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", 1));
        } else {
            // Linear scan. It returns true at the first stored pattern that isAncestor(ref,
            // pattern, false) accepts, and false when none does or the set is empty.
            Iterator it = patterns.iterator();

            String pattern;
            do {
                if (!it.hasNext()) {
                    return false;
                }

                pattern = (String) it.next();
            } while (!PathUtils3.isAncestor(ref, pattern, false));

            return true;
        }
    }

    @Override
    public void runGc(File path, boolean b, boolean b1) {
        final CliGcCommand refView = this.getCommandFactory().createGcCommand(path);
        refView.setEnabled(b).setRecursive(b1).execute();
    }

    public void setFsOverride(RepoPolicy fsOverride) {
        this.fsOverride = fsOverride;
    }

    public RepoPolicy getFsOverride() {
        return fsOverride;
    }

    private void cleanUntrackedFiles(File directory) {
        this.getCommandFactory().createUpdateIndexCommand(directory).setCached(true).setRecursive(false);
    }

    @SneakyThrows
    private void ensureWorkingTreeClean(File directory) {
        DiffFilesCommand command = this.getCommandFactory().createDiffFilesCommand(directory).setIgnoreSubmodules(true).setQuiet(true);

        try {
            if (false) throw (ProcessExitException) null;
            command.execute();
        } catch (final ProcessExitException e) {
            throw new CausedException("The working tree has unstaged changes", e);
        }
    }

    @SneakyThrows
    private void ensureIndexClean(File directory) {
        CliDiffIndexCommand command = this.getCommandFactory().createDiffIndexCommand(directory, new RefOrCommitId(GitRef.HEAD)).setCached(true).setQuiet(true).setAll(true);

        try {
            if (false) throw (ProcessExitException) null;
            command.execute();
        } catch (final ProcessExitException e) {
            throw new CausedException("The repository index has unstashed changes", e);
        }
    }

    private void requireGitDirectory(File file) {
        // Only asserts that file contains a .git directory; a .git that is a plain file does not
        // satisfy it.
        final File gitDirectory = new File(file, ".git");
        Diagnostics.assertTrue(gitDirectory.isDirectory());
    }

    private FileOperationFactory getCommandFactory() {
        return commandFactory;
    }

}

/*
 * Opens a Git repository from a directory and hands out commands that all share that repository
 * and one MergeHandler. open picks the handler: DelegatingRepositoryOps over RepoPolicy.DEFAULT
 * when no WorkTreeOperations are given, otherwise SvnOperationRunner wrapping them. The file-based
 * constructor builds a JGit FileRepository through createRepository, which decides between bare
 * and work-tree layout and adds alternate object directories, then wraps it as a GitSvnRepository.
 * close releases that shared repository for every command made here.
 */
package norterex;

import java.io.File;
import java.io.IOException;
import java.util.Collections;
import java.util.List;

import org.eclipse.jgit.internal.storage.file.FileRepository;
import org.eclipse.jgit.lib.BaseRepositoryBuilder;
import org.eclipse.jgit.lib.Repository;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class RepositoryAccess2 implements EditorFactory {

    private final GitSvnRepository repository;
    private final MergeHandler handler;
    private final RemoteSessionHandler listener;
    private List alternates;

    public static RepositoryAccess2 open(@NotNull File file, @Nullable RemoteSessionHandler listener,
                                         @Nullable WorkTreeOperations ops) throws GitException {
        if (file == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", 0));
        } else {
            // Delegates with an empty list, so no caller-supplied alternate object directories are
            // added.
            return open(file, listener, ops, Collections.emptyList());
        }
    }

    public static RepositoryAccess2 open(@NotNull File file, @Nullable RemoteSessionHandler listener,
                                         @Nullable WorkTreeOperations ops, List alternates) throws GitException {
        if (file == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", 0));
        } else {
            MergeHandler policy;
            // The handler chosen here also supplies the FS that createRepository builds the
            // repository with.
            if (ops == null) {
                policy = new DelegatingRepositoryOps(RepoPolicy.DEFAULT);
            } else {
                policy = new SvnOperationRunner(ops);
            }

            return new RepositoryAccess2(file, listener, policy, alternates);
        }
    }

    private RepositoryAccess2(@NotNull GitSvnRepository repository, @Nullable RemoteSessionHandler listener,
                              @NotNull MergeHandler policy, List alternates) {
        if (repository == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", 0));
        } else if (policy == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", 2));
        } else {
            this.listener = listener;
            this.handler = policy;
            this.alternates = alternates;
            this.repository = repository;
        }
    }

    private RepositoryAccess2(@NotNull File repositoryFile, @Nullable RemoteSessionHandler listener,
                              @NotNull MergeHandler policy, List alternates) {
        // createRepository runs before the other constructor, so a failure to open throws before
        // any instance exists.
        this(createRepository(repositoryFile, listener, policy, alternates), listener, policy, alternates);
    }

    @Override
    public Editor create(GitRef ref) {
        // Each call returns a new Editor with the given ref already set.
        Editor command = this.newCommitCommand();
        command.setRef(ref);
        return command;
    }

    public GitSvnRepository getRepository() {
        return this.repository;
    }

    public Editor newCommitCommand() {
        return new Editor(this.repository, this.handler);
    }

    public BranchDeleteTask newBranchDeleteCommand(GitRef ref) {
        return new BranchDeleteTask(this.repository, ref);
    }

    public CreateRepository newCreateRepository(SvnUrl remote, BaseTree url, VcsType vcs, InitParameters initParameters) {
        return new CreateRepository(this.repository, remote, url, vcs, initParameters);
    }

    public GluedRevisionFetcher newImportCommand(VcsType type) {
        return new GluedRevisionFetcher(this.repository, type, this.handler);
    }

    public PushOperation2 newStatusCommand() {
        return new PushOperation2(this.repository, this.handler);
    }

    public SvnSubmoduleInitCommand newSubmoduleInitCommand(@Nullable InitParameters init, @NotNull Transformer transformer) {
        if (transformer == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", 1));
        } else {
            // A null init falls back to the core settings stored in the repository config, and to
            // DEFAULT when that is null too.
            if (init == null) {
                init = this.repository.getMetadata().getCoreSettings();
            }

            return new SvnSubmoduleInitCommand(this.repository, init == null ? InitParameters.DEFAULT : init, transformer);
        }
    }

    public void close() {
        this.repository.releaseRepository();
    }

    public SvnSubmoduleUpdater newSubmoduleUpdater(@NotNull Transformer transformer, boolean includeNew, boolean b) {
        if (transformer == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", 0));
        } else {
            return new SvnSubmoduleUpdater(this.repository, this.handler, transformer, includeNew, b);
        }
    }

    public SvnSubmoduleReconfigurer newSubmoduleReconfigurer() {
        return new SvnSubmoduleReconfigurer(this.repository);
    }

    public SvnSubmoduleUpdateCommand newSubmoduleUpdateCommand() {
        return new SvnSubmoduleUpdateCommand(this.repository);
    }

    public @NotNull DetachedFetchTask newFetchCommand(BranchBinding branchBinding, long revision, VcsType type, boolean flag,
                                                      boolean flag2, boolean flag3) {
        DetachedFetchTask cmd =
                new DetachedFetchTask(this.repository, type, branchBinding, revision, flag, flag2, flag3, this.handler);
        if (cmd == null) {
            throw new IllegalStateException(String.format("@NotNull method must not return null"));
        } else {
            return cmd;
        }
    }

    public @NotNull DetachedFetchTask newPushCommand(boolean includeNew, boolean b, boolean flush) {
        DetachedFetchTask cmd = new DetachedFetchTask(this.repository, includeNew, b, flush, this.handler);
        if (cmd == null) {
            throw new IllegalStateException(String.format("@NotNull method must not return null"));
        } else {
            return cmd;
        }
    }

    public @NotNull DetachedFetchTask newIndexCommand() {
        // Builds the same task as newPushCommand, with includeNew and b off and flush on.
        DetachedFetchTask cmd = this.newPushCommand(false, false, true);
        if (cmd == null) {
            throw new IllegalStateException(String.format("@NotNull method must not return null"));
        } else {
            return cmd;
        }
    }

    public @NotNull DetachedFetchTask newResetCommand() {
        // Builds the same task as newPushCommand, with includeNew and b on and flush off.
        DetachedFetchTask cmd = this.newPushCommand(true, true, false);
        if (cmd == null) {
            throw new IllegalStateException(String.format("@NotNull method must not return null"));
        } else {
            return cmd;
        }
    }

    private static GitSvnRepository createRepository(File repositoryFile, RemoteSessionHandler listener, MergeHandler handler, List alternates) {
        if (repositoryFile == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", 0));
        } else if (handler == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", 2));
        } else {
            try {
                // The layout is decided before building. A bare repository is opened by its git
                // dir; otherwise the file is taken as the work tree and JGit finds the git dir
                // beneath it.
                boolean bare = isBareRepository(repositoryFile);

                try {
                    BaseRepositoryBuilder builder = new BaseRepositoryBuilder();
                    if (bare) {
                        builder.setBare();
                        builder.setGitDir(repositoryFile);
                    } else {
                        builder.setWorkTree(repositoryFile);
                    }

                    // The repository uses the FS supplied by the handler rather than one JGit
                    // detects itself.
                    builder.setFS(handler.getFS());
                    builder.addAlternateObjectDirectories(alternates);
                    GitUtils.addAlternates(builder);
                    // setup fills in the directories not given explicitly, so it must run after
                    // the git dir, work tree, FS and alternates are set.
                    builder.setup();
                    Repository r = new FileRepository(builder);
                    // The two flags passed here are the same for every repository opened through
                    // this class.
                    return GitSvnRepository.wrapWithFlags(r, listener, handler, true, false);
                } catch (IOException e) {
                    // IOExceptions from building or opening the repository become GitException.
                    // Any other Throwable passes unchanged through rethrow.
                    throw GitException.wrap(e);
                }
            } catch (Throwable t) {
                throw rethrow(t);
            }
        }
    }

    /**
     * Tries the work-tree layout first: if it is svn-only, the file is not bare. Otherwise the
     * file is bare only if the bare layout is svn-only, so when both checks fail it is still
     * opened as a work tree.
     */
    private static boolean isBareRepository(File repositoryFile) {
        RepoPaths paths = RepoPaths.forWorkTree(repositoryFile);
        boolean bare = false;
        if (!paths.isSvnOnly()) {
            paths = RepoPaths.forBare(repositoryFile);
            bare = paths.isSvnOnly();
        }

        return bare;
    }

    /**
     * Rethrows any Throwable unchanged without a throws clause, so checked exceptions pass through
     * the signatures of the methods above.
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}

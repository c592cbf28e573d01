/*
 * Holds a Git repository snapshot together with a weak link to the model it belongs to and the key
 * under which it sits in that model. The static factories build either placeholders with no
 * repository data, or instances read from a live repository through openWithFactory, whose
 * callback hands the parsed fields to the constructor here. reopen rebuilds a scanner from an
 * older one, keeping its key and model, and closes the client environment it opens.
 */
package norterex;

import java.io.File;
import java.lang.ref.WeakReference;

import org.eclipse.jgit.lib.Config;
import org.eclipse.jgit.util.FS;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class RepoScanner2 extends GitRepoSnapshot implements ActionTarget {
    /**
     * Weak so the scanner does not keep its model alive; getCache and getParentKind return null
     * once the model has been collected.
     */
    private final WeakReference cacheRef;
    /**
     * Model path of the repository, which resolveNode and reopen build on.
     */
    private final UnixPath key;

    public static RepoScanner2 openFromEnvironment(File dir, UnixPath id, FileModel parentCache, @NotNull FS fs) {
        if (fs == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", 3));
        } else {
            // Placeholder with no branch, commit or remote data; validity is left null, unlike
            // create, and parentCache must be a RepoModel or the cast throws ClassCastException.
            return new RepoScanner2(dir, (ValidityStatus)null, GitRepositoryState.NORMAL, false, (BranchName)null, (GitCommitInfo)null, false, (BranchName)null, (BranchTrackingInfo)null, ItemGroup2.EMPTY, (RebaseState)null, (BisectState)null, (WorktreeList)null, (RepoModel)parentCache, id, SubmoduleList.empty(), RemoteInfo.empty(), true, (GitFlowConfig)null, (AppRegistry)null, (GerritRemoteResolver)null, fs, (LastReviewDate)null, false, (org.eclipse.jgit.lib.Config)null);
        }
    }

    public static RepoScanner2 create(File dir, @Nullable RepoModel parentCache, @NotNull FS fs) {
        if (fs == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", 2));
        } else {
            // Placeholder marked MISSING at the root key, with no branch, commit or remote data.
            return new RepoScanner2(dir, ValidityStatus.MISSING, GitRepositoryState.NORMAL, false, (BranchName)null, (GitCommitInfo)null, false, (BranchName)null, (BranchTrackingInfo)null, ItemGroup2.EMPTY, (RebaseState)null, (BisectState)null, (WorktreeList)null, parentCache, UnixPath.ROOT, SubmoduleList.empty(), RemoteInfo.empty(), true, (GitFlowConfig)null, (AppRegistry)null, (GerritRemoteResolver)null, fs, (LastReviewDate)null, false, (org.eclipse.jgit.lib.Config)null);
        }
    }

    public static RepoScanner2 reopen(RepoScanner2 old, EnvironmentFactory envFactory) {
        ClientEnvironment env = envFactory.createClientEnvironment(old);
        Throwable throwable = null;

        RepoScanner2 scanner;
        try {
            // An invalid repository falls back to a MISSING placeholder that keeps the old model
            // but not the old key.
            if (env.isValidRepository()) {
                GitRepositoryHandle repo = env.getGitRepo();
                IndexCache ic = repo.getIndex(true);
                DirCacheIndex index = ic != null ? ic.getIndex() : null;
                // old.key.isRoot() is passed on, and the rebuilt scanner keeps old.key and the old
                // model; the model is read from the weak reference and checked with
                // Assertions.checkNotNull, since the reference may already have been cleared.
                scanner = (RepoScanner2)openWithFactory(old.getDirectory(), old.key.isRoot(), repo, index, env.getCredentialsProvider(), (dir, validity, state, metadataOnly, headRef, headCommit, detached, branchUpstream, upstreamInfo, remotes, trackingInfo, bisectState, worktrees, subModules, remoteInfo, syncViaSshConfig, gitFlowInfo, lastReviewTime, appInstructions, gerritResolver, fs, containsGerritChanges, gitConfig) -> {
                    return new RepoScanner2(dir, validity, state, metadataOnly, headRef, headCommit, detached, branchUpstream, upstreamInfo, remotes, trackingInfo, bisectState, worktrees, (RepoModel)Assertions.checkNotNull(old.cacheRef.get()), old.key, subModules, remoteInfo, syncViaSshConfig, gitFlowInfo, appInstructions, gerritResolver, fs, lastReviewTime, containsGerritChanges, gitConfig);
                });
            } else {
                scanner = create(old.getDirectory(), old.getCache(), env.getGitCommand().getFs());
            }
        } catch (Throwable throwable1) {
            // The first failure is kept so that a failure from close below is attached to it as
            // suppressed instead of replacing it; without a failure, close runs normally and any
            // exception it raises propagates.
            throwable = throwable1;
            throw throwable1;
        } finally {
            if (env != null) {
                if (throwable != null) {
                    try {
                        env.close();
                    } catch (Throwable throwable2) {
                        throwable.addSuppressed(throwable2);
                    }
                } else {
                    env.close();
                }
            }

        }

        return scanner;
    }

    public static RepoScanner2 createWithIndex(File dir, UnixPath key, RepoModel parentCache, GitRepositoryHandle repo, @Nullable DirCacheIndex index, GitConfigReader config) {
        // Same construction as the valid branch of reopen, but the key and model come from the
        // caller and are held as given.
        return (RepoScanner2)openWithFactory(dir, key.isRoot(), repo, index, config, (dir2, validity, state, metadataOnly, headRef, headCommit, detached, branchUpstream, upstreamInfo, remotes, trackingInfo, bisectState, worktrees, subModules, remoteInfo, syncViaSshConfig, gitFlowInfo, lastReviewTime, appInstructions, gerritResolver, fs, containsGerritChanges, gitConfig) -> {
            return new RepoScanner2(dir2, validity, state, metadataOnly, headRef, headCommit, detached, branchUpstream, upstreamInfo, remotes, trackingInfo, bisectState, worktrees, parentCache, key, subModules, remoteInfo, syncViaSshConfig, gitFlowInfo, appInstructions, gerritResolver, fs, lastReviewTime, containsGerritChanges, gitConfig);
        });
    }

    public RepoScanner2(File dir, @Nullable ValidityStatus validity, @NotNull GitRepositoryState state, boolean metadataOnly, @Nullable BranchName headRef, @Nullable GitCommitInfo headCommit, boolean detached, @Nullable BranchName branchUpstream, @Nullable BranchTrackingInfo upstreamInfo, @NotNull ItemGroup2 remotes, @Nullable RebaseState trackingInfo, @Nullable BisectState bisectState, @Nullable WorktreeList worktrees, @Nullable RepoModel cache, UnixPath key, @NotNull SubmoduleList subModules, RemoteInfo remoteInfo, boolean syncViaSshConfig, @Nullable GitFlowConfig gitFlowInfo, @Nullable AppRegistry appInstructions, @Nullable GerritRemoteResolver gerritResolver, @NotNull FS fs, @Nullable LastReviewDate lastReviewTime, boolean containsGerritChanges, @Nullable Config gitConfig) {
        super(dir, validity, state, metadataOnly, headRef, headCommit, detached, branchUpstream, upstreamInfo, remotes, trackingInfo, bisectState, worktrees, subModules, remoteInfo, syncViaSshConfig, gitFlowInfo, appInstructions, gerritResolver, fs, lastReviewTime, containsGerritChanges, gitConfig);
        this.cacheRef = new WeakReference(cache);
        this.key = key;
    }

    @Nullable
    public RepoModel getCache() {
        return (RepoModel)this.cacheRef.get();
    }

    @Override
    public UnixPath resolveNode(UnixPath id) {
        // Places id under this scanner's key by way of UnixPath.join.
        return UnixPath.join(this.key, id);
    }

    @NotNull
    public UnixPath getKey() {
        UnixPath key = this.key;
        if (key == null) {
            throw new IllegalStateException(String.format("@NotNull method must not return null"));
        } else {
            return key;
        }
    }

    @NotNull
    public NodeViewRef createHandle() {
        // The handle points at the root of this scanner, not at its key in the model.
        NodeViewRef handle = new NodeViewRef(this, UnixPath.ROOT);
        if (handle == null) {
            throw new IllegalStateException(String.format("@NotNull method must not return null"));
        } else {
            return handle;
        }
    }

    @Override
    @Nullable
    public FileModel getParentKind() {
        // The parent is the weakly held model, so this can be null.
        return this.getCache();
    }
}

/*
 * Builds an immutable snapshot of one Git repository's state. The snapshot covers validity, any
 * operation in progress, the head branch and commit, upstream tracking, submodules, remotes and
 * other per-repository metadata. openWithFactory reads all of it from a GitRepositoryHandle and
 * passes it to a RepoRootFactory; open supplies the index and a factory lambda that rearranges the
 * arguments for this constructor. A broken handle, a detached checkout, or an isEmpty repository
 * opened without a work tree short-circuits into a minimal snapshot with empty lists and null
 * details. copyWith rebuilds a snapshot with only the conflict flag recomputed, and isSnapshot and
 * supportsAutoInit read from disk on each call.
 */
package norterex;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import lombok.SneakyThrows;
import org.eclipse.jgit.errors.ConfigInvalidException;
import org.eclipse.jgit.lib.Config;
import org.eclipse.jgit.lib.StoredConfig;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class GitRepoSnapshot implements RepositoryRoot {
    private final File root;
    /**
     * Nullable in the type, but every construction path in this class passes a status: VALID,
     * BARE, INCOMPLETE, MISSING or PRESENT_BUT_DEFECTIVE.
     */
    @Nullable
    private final ValidityStatus mode;
    @NotNull
    private final GitRepositoryState layout;
    /**
     * Holds the index's conflict flag; it is false whenever no index was available.
     */
    private final boolean fresh;
    @Nullable
    private final BranchName link;
    @Nullable
    private final GitCommitInfo source;
    /**
     * True only when tracking info exists and the upstream is either absent or a local branch.
     */
    private final boolean linked;
    @Nullable
    private final BisectState extras;
    @Nullable
    private final WorktreeList sections;
    /**
     * Set from the handle's isEmpty result in openWithFactory, and true in all minimal snapshots.
     */
    private final boolean dirty;
    @Nullable
    private final BranchTrackingInfo store;
    @NotNull
    private final ItemGroup2 refSet;
    @Nullable
    private final RebaseState hooks;
    @Nullable
    private final BranchName upstream;
    @NotNull
    private final SubmoduleList ignores;
    private final RemoteInfo state;
    @Nullable
    private final GitFlowConfig submodules;
    @Nullable
    private final AppRegistry attributes;
    @Nullable
    private final GerritRemoteResolver notes;
    /**
     * Every construction path passes the FS, including the minimal snapshots.
     */
    @NotNull
    private final org.eclipse.jgit.util.FS fs;
    @Nullable
    private final LastReviewDate sparse;
    private final boolean nested;
    @Nullable
    private final Config config;

    private static final Logger2 log = LoggerFactory.getLogger("norterex.root");

    public static GitRepoSnapshot open(File root, GitRepositoryHandle gitRepo, GitConfigReader configReader) {
        // The index comes from the handle's cache when there is one; with no cache it stays null,
        // which later skips the submodule scan.
        IndexCache indexCache = gitRepo.getIndex(true);
        DirCacheIndex index = indexCache != null ? indexCache.getIndex() : null;
        // worktree is passed as true, so the MISSING short-circuit in openWithFactory is never
        // taken from here. The lambda moves sparseSpec from its factory slot into the constructor
        // slot after fs, so both signatures must change together.
        return openWithFactory(root, true, gitRepo, index, configReader, (directory, mode, layout, fresh, link, commitInfo, linked, upstreamRef, tracking, refSet, hooks, extras, worktreeList, ignores, state, dirty, submoduleConfig, sparseSpec, attributes, notes, fs, nested, repoConfig) -> new GitRepoSnapshot(directory, mode, layout, fresh, link, commitInfo, linked, upstreamRef, tracking, refSet, hooks, extras, worktreeList, ignores, state, dirty, submoduleConfig, attributes, notes, fs, sparseSpec, nested, repoConfig));
    }

    public static GitRepoSnapshot createEmpty(File root, @NotNull org.eclipse.jgit.util.FS fs) {
        // A MISSING snapshot with no head, the normal state, an empty ref set, no submodules or
        // remotes, and the dirty flag set; only root and fs carry information.
        return new GitRepoSnapshot(root, ValidityStatus.MISSING, GitRepositoryState.NORMAL, false, null, null, false, null, null, ItemGroup2.EMPTY, null, null, null, SubmoduleList.empty(), RemoteInfo.empty(), true, null, null, null, fs, null, false, null);
    }

    @NotNull
    public static Set<GitRepoSnapshot> collectClients(@NotNull Collection<? extends RepositoryRoot> parentRepos, @NotNull EnvironmentFactory environmentFactory) {
        Set<GitRepoSnapshot> result = new HashSet<>();
        for (RepositoryRoot parent : parentRepos) {
            // Each parent gets its own client environment, which is closed once its snapshot is
            // opened, whether or not opening throws.
            ClientEnvironment env = environmentFactory.createClientEnvironment(parent);
            Throwable first = null;
            try {
                try {
                    result.add(GitRepoSnapshot.open(parent.getDirectory(), env.getGitRepo(), env.getCredentialsProvider()));
                } catch (Throwable th) {
                    // first records the opening failure, so an exception thrown by close is
                    // attached to it as suppressed instead of replacing it.
                    first = th;
                    throw th;
                }
            } catch (Throwable th2) {
                if (env != null) {
                    if (first != null) {
                        try {
                            env.close();
                        } catch (Throwable th3) {
                            first.addSuppressed(th3);
                        }
                    } else {
                        env.close();
                    }
                }
                // The original exception from opening (or from close, when opening succeeded)
                // propagates, so later parents are not visited.
                throw th2;
            }
            // Reached only after opening succeeded, so first is null here and any exception from
            // close propagates unchanged.
            if (env != null) {
                if (first != null) {
                    try {
                        env.close();
                    } catch (Throwable th4) {
                        first.addSuppressed(th4);
                    }
                } else {
                    env.close();
                }
            }
        }
        return result;
    }

    @NotNull
    public static GitRepoSnapshot copyWith(@NotNull GitRepoSnapshot source, @Nullable DirCacheIndex newDirCache) {
        // Everything is copied from source except the conflict flag, which becomes
        // newDirCache.hasConflicts(); passing null gives false.
        return new GitRepoSnapshot(source.root, source.mode, source.layout, newDirCache != null && newDirCache.hasConflicts(), source.link, source.source, source.linked, source.upstream, source.store, source.refSet, source.hooks, source.extras, source.sections, source.ignores, source.state, source.dirty, source.submodules, source.attributes, source.notes, source.fs, source.sparse, source.nested, source.config);
    }

    /**
     * The checks run in order: an invalid handle, then a detached checkout, then an empty non-bare
     * repository when worktree is false. The full state is read only past all three, and a
     * supplied index decides both the conflict flag and whether submodules are scanned.
     */
    public static GitRepoSnapshot openWithFactory(File directory, boolean worktree, GitRepositoryHandle gitRepo, @Nullable DirCacheIndex dirCacheIndex, GitConfigReader configReader, RepoRootFactory factory) {
        org.eclipse.jgit.util.FS fs = configReader.getFS();
        // An invalid handle gives PRESENT_BUT_DEFECTIVE with no remotes and no config.
        if (!gitRepo.isValid()) {
            SubmoduleList submodules = SubmoduleList.empty();
            RemoteInfo remotes2 = RemoteInfo.empty();
            return factory.createRoot(directory, ValidityStatus.PRESENT_BUT_DEFECTIVE, GitRepositoryState.NORMAL, false, null, null, false, null, null, ItemGroup2.EMPTY, null, null, null, submodules, remotes2, true, null, null, null, null, fs, false, null);
        }
        StoredConfig config = gitRepo.getConfig();
        boolean bare = gitRepo.isBare();
        boolean dirty = gitRepo.isEmpty();
        ValidityStatus mode = bare ? ValidityStatus.BARE : ValidityStatus.VALID;
        // Bare repositories skip the detached-checkout test, which casts the handle and opens it
        // as an SVN repository.
        if (!bare && isDetachedCheckout(gitRepo, configReader)) {
            RemoteInfo remotes3 = RemoteInfo.fromHandle(gitRepo, configReader);
            // INCOMPLETE keeps the remotes and the config; all other details are empty or null.
            return factory.createRoot(directory, ValidityStatus.INCOMPLETE, GitRepositoryState.NORMAL, false, null, null, false, null, null, ItemGroup2.EMPTY, null, null, null, SubmoduleList.empty(), remotes3, true, null, null, null, null, fs, false, config);
        }
        // Example: an isEmpty, non-bare handle opened with worktree false becomes MISSING, while
        // the same handle opened with worktree true goes on to the full read.
        if (dirty && !bare && !worktree) {
            RemoteInfo remotes4 = RemoteInfo.empty();
            return factory.createRoot(directory, ValidityStatus.MISSING, GitRepositoryState.NORMAL, false, null, null, false, null, null, ItemGroup2.EMPTY, null, null, null, SubmoduleList.empty(), remotes4, true, null, null, null, null, fs, false, config);
        }
        // Past the short-circuits the handle must have an admin directory, and this is asserted
        // before any state is read.
        Assert.check(gitRepo.hasGitDir());
        List<TextSource2> mergeHeads = gitRepo.getMergeHeads(true);
        GitRepositoryState layout = detectLayout(gitRepo);
        BranchName headRef = gitRepo.getHeadRef();
        RemoteInfo state = RemoteInfo.fromHandle(gitRepo, configReader);
        BranchName link = null;
        BranchName upstreamRef = null;
        // Without a head ref, link and upstreamRef both stay null. With one, upstreamRef is the
        // tracking target from the remotes, or null when the branch tracks nothing.
        if (headRef != null) {
            TrackingConfig fullRef = state.findTrackingTarget(headRef);
            link = headRef;
            upstreamRef = fullRef != null ? fullRef.getTargetRef() : null;
        }
        String message = gitRepo.readMergeMsg();
        TextSource2 sourceId = gitRepo.resolveHead();
        GitCommitInfo source = sourceId != null ? gitRepo.getCommitInfo(sourceId) : null;
        // The ref set combines the merge heads with the merge message; either may be empty or null
        // when no merge is in progress.
        ItemGroup2 refSet = new ItemGroup2(mergeHeads, message);
        RebaseState hooks = RebaseState.forRepository(gitRepo);
        BisectState extras = BisectState.load(gitRepo);
        WorktreeList sections = WorktreeList.fromRepository(gitRepo);
        GitFlowConfig submodules2 = GitFlowConfig.load(gitRepo, configReader);
        // attributes stays null when the registry can't be read; the error message is logged and
        // opening continues.
        AppRegistry attributes = null;
        try {
            attributes = AppRegistry.load(gitRepo.getRepository());
        } catch (IOException | ConfigInvalidException e) {
            log.error(e.getMessage());
        }
        LastReviewDate sparseSpec = null;
        // Same for the last review: a NorteRexException is logged and the value stays null.
        try {
            sparseSpec = LastReviewDate.fetchLastReview(gitRepo, configReader);
        } catch (NorteRexException e2) {
            log.error(e2.getMessage());
        }
        boolean nested = gitRepo.hasLfsObjects();
        GerritRemoteResolver notes = GerritRemoteResolver.create(gitRepo, state);
        // Submodules and tracking are read only for a non-bare repository with a work tree and a
        // supplied index.
        if (!bare && dirCacheIndex != null && gitRepo.hasWorkTree()) {
            SubmoduleScanContext context = new SubmoduleScanContext(gitRepo.getWorkTree(), fs, config, dirCacheIndex);
            SubmoduleConfig config2;
            try {
                config2 = SubmoduleConfig.load(context, null);
            } catch (NorteRexException e3) {
                log.error(e3);
                // A failing submodule config load is logged and replaced by an empty config, so
                // the merge below always has both inputs.
                config2 = SubmoduleConfig.empty();
            }
            SubmoduleStates ignoreConfig = null;
            try {
                ignoreConfig = SubmoduleStates.scan(context, false, configReader);
            } catch (NorteRexException e4) {
                log.error(e4.getMessage());
                // A failed state scan falls back to the states for the directory alone.
                ignoreConfig = SubmoduleStates.forDirectory(directory);
            }
            SubmoduleList ignores = mergeIgnores(config2, ignoreConfig);
            BranchTrackingInfo tracking = TrackingInfoFactory.forHead(state.getRefStore());
            // Example: with tracking present and no upstreamRef the flag is true; with tracking
            // present, an upstreamRef and no local branch of that name it is false; with tracking
            // null it is false.
            boolean branchLinked = tracking != null && (upstreamRef == null || state.hasLocalBranch(upstreamRef));
            return factory.createRoot(directory, mode, layout, dirCacheIndex.hasConflicts(), link, source, branchLinked, upstreamRef, tracking, refSet, hooks, extras, sections, ignores, state, dirty, submodules2, sparseSpec, attributes, notes, fs, nested, config);
        }
        BranchTrackingInfo tracking2 = null;
        SubmoduleList submodules3 = SubmoduleList.empty();
        // Without an index or a work tree: no conflicts, not linked, no tracking, null bisect
        // state and worktree list, and an empty submodule list. Head, remotes and the other
        // metadata are still kept.
        return factory.createRoot(directory, mode, layout, false, link, source, false, upstreamRef, tracking2, refSet, hooks, null, null, submodules3, state, dirty, submodules2, sparseSpec, attributes, notes, fs, nested, config);
    }

    @Nullable
    public GerritRemoteResolver getNotes() {
        return this.notes;
    }

    /**
     * Parameters are stored under other field names: fresh holds hasConflicts, link headRef,
     * source headCommit, linked isLinked, store tracking, hooks rebaseState, extras bisectState,
     * sections worktreeList, dirty hasChanges, submodules submoduleConfig, and sparse sparseSpec.
     */
    public GitRepoSnapshot(File file, @Nullable ValidityStatus validityStatus, @NotNull GitRepositoryState repositoryState, boolean hasConflicts, @Nullable BranchName headRef, @Nullable GitCommitInfo headCommit, boolean isLinked, @Nullable BranchName upstreamRef, @Nullable BranchTrackingInfo tracking, @NotNull ItemGroup2 refSet, @Nullable RebaseState rebaseState, @Nullable BisectState bisectState, @Nullable WorktreeList worktreeList, @NotNull SubmoduleList ignores, @NotNull RemoteInfo state, boolean hasChanges, @Nullable GitFlowConfig submoduleConfig, @Nullable AppRegistry attributes, @Nullable GerritRemoteResolver notes, @NotNull org.eclipse.jgit.util.FS fs, @Nullable LastReviewDate sparseSpec, boolean nested, @Nullable Config config) {
        this.root = file;
        this.mode = validityStatus;
        this.layout = repositoryState;
        this.fresh = hasConflicts;
        this.link = headRef;
        this.linked = isLinked;
        this.store = tracking;
        this.refSet = refSet;
        this.hooks = rebaseState;
        this.upstream = upstreamRef;
        this.source = headCommit;
        this.extras = bisectState;
        this.sections = worktreeList;
        this.dirty = hasChanges;
        this.ignores = ignores;
        this.state = state;
        this.submodules = submoduleConfig;
        this.attributes = attributes;
        this.notes = notes;
        this.sparse = sparseSpec;
        this.fs = fs;
        this.nested = nested;
        this.config = config;
    }

    @Override // norterex.RepositoryRoot
    @NotNull
    public final File resolve(@NotNull UnixPath path) {
        // The root path maps to the root directory itself rather than to a child File.
        if (UnixPath.ROOT.equals(path)) {
            return this.root;
        }
        return new File(this.root, path.getPath());
    }

    @Override // norterex.RepositoryRoot
    @NotNull
    public final UnixPath toRepoPath(@NotNull File file) {
        // A file that relativize can't place under root gives null, which the not-null check
        // rejects.
        return Assertions.checkNotNull(PathUtils2.relativize(this.root, file));
    }

    @Override // norterex.RepositoryRoot
    @NotNull
    public final File getDirectory() {
        return this.root;
    }

    /**
     * The repository's admin (.git) directory, looked up below the root each time.
     */
    @NotNull
    @SneakyThrows
    public final File getGitDir() {
        return GitRepositoryHandle.getAdminDir(this.root);
    }

    @Override
    public final String toString() {
        return this.root.getAbsolutePath();
    }

    @Nullable
    public final ValidityStatus getMode() {
        return this.mode;
    }

    @NotNull
    public final GitRepositoryState getLayout() {
        return this.layout;
    }

    @Nullable
    public final BranchName getLink() {
        return this.link;
    }

    public final boolean isLinked() {
        return this.linked;
    }

    public final boolean hasOrigin() {
        // True when the remote info reports work-tree info.
        return this.state.getWorkTreeInfo() != null;
    }

    @Nullable
    public final BranchTrackingInfo getStore() {
        return this.store;
    }

    @NotNull
    public ItemGroup2 getRefSet() {
        return this.refSet;
    }

    @Nullable
    public RebaseState getHooks() {
        return this.hooks;
    }

    @Nullable
    public BisectState getExtras() {
        return this.extras;
    }

    @Nullable
    public WorktreeList getSections() {
        return this.sections;
    }

    @Nullable
    public final BranchName getUpstream() {
        return this.upstream;
    }

    @Nullable
    public final TextSource2 getSourceInfo() {
        if (this.source != null) {
            return this.source.getCommitId();
        }
        return null;
    }

    @Nullable
    public final GitCommitInfo getSource() {
        return this.source;
    }

    public final boolean isFresh() {
        return this.fresh;
    }

    @NotNull
    public final SubmoduleList getIgnores() {
        return this.ignores;
    }

    public final RemoteInfo getState() {
        return this.state;
    }

    public final boolean hasDirtyEntry() {
        // True if any of the remote info's work-tree entries is primary; an empty list gives
        // false.
        for (SvnRemoteEntry branchEntry : this.state.getWorkTrees()) {
            if (branchEntry.isPrimary()) {
                return true;
            }
        }
        return false;
    }

    public final boolean isDirty() {
        return this.dirty;
    }

    /**
     * True for an SVN-backed repository that was cloned as a snapshot of one of its SVN remotes;
     * such a repository is updated together with its parent and can't be pulled on its own.
     */
    public final boolean isSnapshot() {
        // Without SVN remote entries the result is false and no repository is opened.
        if (this.state.getWorkTrees().isEmpty()) {
            return false;
        }
        // The repository is opened with a FalseGitConfigReader over this snapshot's FS, and it is
        // closed in finally whether or not a match is found.
        GitSvnRepository svnRepo = GitSvnRepository.open(this.root, null, new FileSystemProbe(new FalseGitConfigReader(this.fs)));
        try {
            for (SvnRemoteEntry remote : this.state.getWorkTrees()) {
                if (svnRepo.hasPropertyValue(remote.getRepository())) {
                    return true;
                }
            }
            return false;
        } finally {
            svnRepo.close();
        }
    }

    /**
     * True when the repository does not initialize new nested submodules by itself
     * (norterex.submodule.initializenew is off), so that a submodule update can be asked to.
     */
    @SneakyThrows
    public final boolean supportsAutoInit() {
        // A NorteRexConfig is opened on every call; the value is not stored in the snapshot.
        return !NorteRexConfig.open(this.root, this.fs).getBoolean(ConfigKey.norterexSubmoduleInitializeNew);
    }

    @Nullable
    public GitFlowConfig getSubmodules() {
        return this.submodules;
    }

    @Nullable
    public AppRegistry getAttributes() {
        return this.attributes;
    }

    @NotNull
    public org.eclipse.jgit.util.FS getFs() {
        return this.fs;
    }

    @Nullable
    public LastReviewDate getSparseSpec() {
        return this.sparse;
    }

    public boolean isNested() {
        return this.nested;
    }

    @Nullable
    public Config getConfig() {
        return this.config;
    }

    /**
     * The name of the repository's root directory, as shown to the user.
     */
    @NotNull
    public final String getName() {
        return this.root.getName();
    }

    public final boolean isBare() {
        // Only the BARE status counts, so INCOMPLETE, MISSING and defective snapshots report
        // false.
        return this.mode == ValidityStatus.BARE;
    }

    /**
     * True for a repository without a head commit, where nothing has been committed yet.
     */
    public final boolean isEmpty() {
        return this.source == null;
    }

    @NotNull
    private static GitRepositoryState detectLayout(GitRepositoryHandle gitRepo) {
        // The first matching test wins. A repository that is both rebasing and merging reports
        // REBASING, and merging outranks cherry-picking, reverting and bisecting.
        if (gitRepo.isRebasing()) {
            return GitRepositoryState.REBASING;
        }
        if (gitRepo.isMerging()) {
            return GitRepositoryState.MERGING;
        }
        if (gitRepo.isCherryPicking()) {
            return GitRepositoryState.CHERRY_PICKING;
        }
        if (gitRepo.isReverting()) {
            return GitRepositoryState.REVERTING;
        }
        if (gitRepo.isBisecting()) {
            return GitRepositoryState.BISECTING;
        }
        // A cherry-pick recorded as pending in the work tree still counts as CHERRY_PICKING when
        // the handle reports no operation.
        if (gitRepo.hasWorkTree() && PendingCherryPickState.forRepository(new DirectoryRepository(gitRepo.getWorkTree())).readPending() != null) {
            return GitRepositoryState.CHERRY_PICKING;
        }
        return GitRepositoryState.NORMAL;
    }

    @NotNull
    private static SubmoduleList mergeIgnores(SubmoduleConfig ignoreConfig, SubmoduleStates ignoreSet) {
        // Configured submodules come first, then the scanned entries; no de-duplication is done.
        List entries = new ArrayList<>();
        entries.addAll(ignoreConfig.getSubmodules());
        entries.addAll(ignoreSet.getEntries());
        return new SubmoduleList(entries);
    }

    @SneakyThrows
    private static boolean isDetachedCheckout(@NotNull GitRepositoryHandle gitDir, @NotNull GitConfigReader configReader) {
        try {
            if (false) throw (GitException) null;
            // The cast requires a FileRepository2. Any other GitRepositoryHandle throws
            // ClassCastException.
            GitSvnRepository handler = GitSvnRepository.open(((FileRepository2) gitDir).getDirectory(), null, new FileSystemProbe(configReader));
            try {
                // True only for the DETACHED_CHECKOUT state; the SVN handle is closed in finally
                // either way.
                return handler.getMetadata().getDetachedState() == DetachedCheckoutState.DETACHED_CHECKOUT;
            } finally {
                handler.close();
            }
        } catch (GitException e) {
            // A GitException from opening or reading metadata is converted by
            // ExceptionMapper.toUserError and thrown.
            throw ExceptionMapper.toUserError(e);
        }
    }
}

package norterex;

import java.io.File;
import java.util.List;

import lombok.SneakyThrows;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Updates svn submodule to configured revision and branch.
 */
public class SvnSubmoduleUpdater extends AbstractCommand {
    /** The merge handler. */
    private final MergeHandler mergeHandler;

    /** The repository cache. */
    private final Transformer repositoryCache;

    /** The recursive. */
    private final boolean recursive;

    /** The use head. */
    private final boolean useHead;

    /** The parent. */
    private InitParameters parent;

    /** The notifier. */
    private BranchSettingsHolder notifier;

    /** The recurse. */
    private boolean recurse;

    /** The submodule path. */
    private String submodulePath;

    /** The submodule name. */
    private String submoduleName;

    /** The allow relocate. */
    private boolean allowRelocate;

    /** The updated. */
    private boolean updated;

    /** The allow switched update. */
    private boolean allowSwitchedUpdate;

    /** The cached context. */
    private RemoteUrlResolver cachedContext;

    /**
     * Instantiates a new svn submodule updater.
     *
     * @param repository      the submodule repository
     * @param mergeHandler    the merge handler
     * @param repositoryCache the repository cache
     * @param recursive       the recursive
     * @param useHead         use head
     */
    public SvnSubmoduleUpdater(
            @NotNull GitSvnRepository repository,
            @NotNull MergeHandler mergeHandler,
            @NotNull Transformer repositoryCache,
            boolean recursive,
            boolean useHead) {
        super(repository);

        this.mergeHandler = mergeHandler;
        this.repositoryCache = repositoryCache;
        this.recursive = recursive;
        this.useHead = useHead;
    }

    /** {@inheritDoc} */
    @Override
    protected void execute(@NotNull ProgressListener2 pi) {
        // Initialization runs only when a parent is set, so that freshly initialized submodules
        // are already in the status list that the update loop reads afterwards.
        if (hasParent()) {
            initializeSubmodules(pi);
        }
        updateSubmodules(pi);
    }

    /** {@inheritDoc} */
    @Override
    protected void prepare() {
        Diagnostics.requireNotNull(mergeHandler);
        // A name and a path filter are exclusive: setSubmodulePath clears the name, and at most
        // one of the two may be non-null when the command runs.
        Diagnostics.assertTrue(submoduleName == null || submodulePath == null);
    }

    /** {@inheritDoc} */
    @Override
    protected void setup() {
        // These defaults make a plain run initialize with InitParameters.DEFAULT, touch every
        // submodule without recursion, never relocate, and still update switched submodules.
        setParent(InitParameters.DEFAULT);
        setRecurse(false);
        setSubmodulePath((String) null);
        setAllowRelocate(false);

        notifier = BranchSettingsHolder.createDefault();

        setAllowSwitchedUpdate(true);
    }

    /**
     * Sets the recurse.
     *
     * @param recurse the new recurse
     */
    public void setRecurse(boolean recurse) {
        this.recurse = recurse;
    }

    /**
     * Sets the submodule path.
     *
     * @param submodulePath the new submodule path
     */
    public void setSubmodulePath(String submodulePath) {
        this.submodulePath = submodulePath;
        // Setting a path drops any name filter, which keeps the exclusivity checked in prepare().
        this.submoduleName = null;
    }

    /**
     * Sets the allow relocate.
     *
     * @param allowRelocate the allow relocate
     */
    public void setAllowRelocate(boolean allowRelocate) {
        this.allowRelocate = allowRelocate;
    }

    /**
     * Sets the parent.
     *
     * @param parent the new parent
     */
    public void setParent(InitParameters parent) {
        this.parent = parent;
    }

    /**
     * Sets the notifier.
     *
     * @param notifier the new notifier
     */
    public void setNotifier(BranchSettingsHolder notifier) {
        this.notifier = notifier;
    }

    /**
     * Whether submodule was updated.
     *
     * @return whether submodule was updated
     */
    public boolean isUpdated() {
        return updated;
    }

    /**
     * Sets whether allow update of switched submodules.
     *
     * @param allowSwitchedUpdate the new allow switched update
     */
    public void setAllowSwitchedUpdate(boolean allowSwitchedUpdate) {
        this.allowSwitchedUpdate = allowSwitchedUpdate;
    }

    /**
     * Whether allow update of switched submodules.
     *
     * @return true, if is allow switched update
     */
    private boolean isAllowSwitchedUpdate() {
        return allowSwitchedUpdate;
    }

    /**
     * Creates the status command.
     *
     * @param pi the progress listener
     * @return the status command
     */
    @NotNull
    private SvnSubmoduleStatusCommand createStatusCommand(@NotNull ProgressListener2 pi) {
        SvnSubmoduleStatusCommand cmd = new SvnSubmoduleStatusCommand(repository);
        // Remote checking is turned on so the status can tell OK, SWITCHED and NO_HEAD apart,
        // which decides whether and how each submodule is updated.
        cmd.setCheckRemote(true);
        cmd.run(pi);
        return cmd;
    }

    /**
     * Gets the submodules.
     *
     * @param pi the progress listener
     * @return the submodules
     */
    @NotNull
    private List getSubmodules(@NotNull ProgressListener2 pi) {
        return createStatusCommand(pi).getStatus().getEffective();
    }

    /**
     * Updates submodules.
     *
     * @param pi the progress listener
     */
    @SneakyThrows
    private void updateSubmodules(@NotNull ProgressListener2 pi) {
        // One failing submodule does not stop the rest; every failure is logged, and only the
        // first is rethrown after the loop ends.
        GitException error = null;

        for (RepoStatus status : (List<RepoStatus>) getSubmodules(pi)) {
            if (!matchesFilter(status)) {
                continue;
            }

            try {
                updateSubmodule(status, pi);
            } catch (GitException e) {
                ExternalEntry entry = status.getIndexState();
                Diagnostics.getLogger().error(
                        "Error while updating submodule at path \"" + entry.getPath() + "\"", e);

                if (error == null) {
                    error = e;
                }
            }
        }

        if (error != null) {
            throw error;
        }
    }

    /**
     * Update a single submodule.
     *
     * @param status the status
     * @param pi     the progress listener
     */
    private void updateSubmodule(@NotNull RepoStatus status, @NotNull ProgressListener2 pi) throws GitException {
        ExternalEntry entry = status.getIndexState();
        String name = entry.getName();

        // Only OK, SWITCHED and NO_HEAD are updated; every other state just logs a warning, so the
        // command can finish without updating anything.
        switch (status.getState()) {
            case NOT_INITIALIZED:
                Diagnostics.getLogger().warn("Cannot update uninitialized svn submodule \"" + entry.getName() + "\"");
                break;
            case UNKNOWN:
                Diagnostics.getLogger().warn(
                        "Cannot update svn submodule \"" + entry.getName() + "\": cannot determine its status");

                break;
            case URL_MISMATCH:
                Diagnostics.getLogger().warn(
                        "Cannot update svn submodule \"" + entry.getName() + "\": " + "it is initialized with wrong URL");

                break;
            case OK:
            case SWITCHED:
            case NO_HEAD:
                performUpdate(status, entry, pi);
                break;
            default:
                Diagnostics.getLogger().warn("Cannot update svn submodule \"" + name + "\": unsupported status " + status.getState());
                break;
        }
    }

    /**
     * Do actual update of the submodule to the specified revision.
     *
     * @param status the status
     * @param entry  the submodule entry
     * @param pi     the progress listener
     */
    private void performUpdate(RepoStatus status, ExternalEntry entry, ProgressListener2 pi) throws GitException {
        GitSvnRepository repo = openSubmoduleRepository(entry);

        // The submodule repository is released even when the update throws.
        try {
            doUpdate(status, entry, repo, pi);
        } finally {
            repo.close();
        }
    }

    /**
     * Opens submodule repository.
     *
     * @param entry the entry
     * @return the repository
     */
    @NotNull
    private GitSvnRepository openSubmoduleRepository(@NotNull ExternalEntry entry) throws GitException {
        RepoPaths paths = repository.getLayout();

        String path = entry.getPath();
        File file = paths.resolveInWorkDir(repository.getEolPolicy().normalize(path));

        // A null result from resolving the path in the work dir aborts this submodule with a
        // GitException instead of opening a repository outside it.
        if (file == null) {
            throw new GitException("Attempting to access to " + path + ", not updating such sumodule");
        }

        return repository.reopen(file);
    }

    /**
     * Do update.
     *
     * @param status the status
     * @param entry  the entry
     * @param repo   the repository
     * @param pi     the progress listener
     */
    private void doUpdate(
            @NotNull RepoStatus status,
            @NotNull ExternalEntry entry,
            @NotNull GitSvnRepository repo,
            @NotNull ProgressListener2 pi) {
        // A switched submodule is skipped without any log entry when switched updates are turned
        // off.
        if (status.getState() == SubmoduleStatus.SWITCHED) {
            if (!isAllowSwitchedUpdate()) {
                return;
            }
        }

        RefStore refStore = repo.getRemotes();
        VcsType vcsType = entry.getPegRevision();

        SvnRemoteConfig config = refStore.getRemote(vcsType);

        BranchBinding url;

        url = resolveTargetUrl(entry, config);

        // Null means the target URL could not be parsed, or it shares no common base with the
        // configured remote root; either way the checkout cannot be moved in place.
        if (url == null) {
            Diagnostics.getLogger().warn(
                    "Cannot update svn submodule \"" + entry.getName() + "\": " +
                            "it is initialized for another url (you should delete it and init/update svn submodule again)");

            return;
        }

        SvnRemote remote = repo.createRemoteSession(config);
        // The revision is resolved once and passed to both steps, so a HEAD entry (-1) is pinned
        // to a single latest revision even if the remote changes in between.
        long revision = resolveRevision(entry, remote);
        updateToRevision(status.getState(), entry, repo, pi, vcsType, url, revision);
        updateRevision(repo, remote, entry, url, revision);

        Diagnostics.getLogger().info("Successfully updated svn submodule \"" + entry.getName() + "\" to " + entry.getUrl() + " " +
                ((entry.getRevision() == -1) ? "HEAD" : "r" + entry.getRevision()));

        // Nested updates start only after this submodule is on its target revision, so they read
        // its updated externals.
        if (recurse) {
            updateNestedSubmodules(repo, pi);
        }
    }

    /**
     * Update nested submodules.
     *
     * @param repo the repository
     * @param pi   the progress listener
     */
    private void updateNestedSubmodules(@NotNull GitSvnRepository repo, @NotNull ProgressListener2 pi) {
        SvnSubmoduleUpdater sub = new SvnSubmoduleUpdater(repo, mergeHandler, repositoryCache, recursive, useHead);
        // The nested updater gets the parent and forces recurse, so initialization and recursion
        // carry on at every depth; its updated flag is OR-ed into this one.
        sub.setParent(parent);
        sub.setRecurse(true);
        sub.run(pi);

        updated |= sub.updated;
    }

    /**
     * Resolve target revision.
     *
     * @param entry  the entry
     * @param remote the remote
     * @return the revision
     */
    private long resolveRevision(@NotNull ExternalEntry entry, @NotNull SvnRemote remote) {
        long revision = entry.getRevision();

        // -1 in the entry means HEAD and is replaced by the remote's latest revision.
        if (revision == -1) {
            revision = remote.getLatestRevision();
        }

        return revision;
    }

    /**
     * Update current revision.
     *
     * @param repo     the repository
     * @param remote   the remote
     * @param entry    the entry
     * @param url      the url
     * @param revision the revision
     */
    private void updateRevision(
            @NotNull GitSvnRepository repo,
            @NotNull SvnRemote remote,
            @NotNull ExternalEntry entry,
            @NotNull BranchBinding url,
            long revision) {
        RevisionHistory revisionHistory = remote.getBranch(url.getRemoteRef());
        // A negative revision gives a null target, so any existing HEAD counts as differing and
        // triggers the switch.
        CommitHash targetCommit = (revision >= 0) ? revisionHistory.getAt(revision) : null;

        CommitHash headCommit = repo.findRefCommit(GitRef.HEAD);
        // A missing HEAD always counts as needing an update.
        boolean update = headCommit == null || !headCommit.equals(targetCommit);

        // The branch switch happens only in recursive mode, and it is the only place that sets
        // updated directly.
        if (recursive && update) {
            switchToUrl(repo, entry, url);
        }
    }

    /**
     * Update current url.
     *
     * @param repo  the repository
     * @param entry the entry
     * @param url   the url
     */
    private void switchToUrl(@NotNull GitSvnRepository repo, @NotNull ExternalEntry entry, @NotNull BranchBinding url) {
        BranchUpdater updater = new BranchUpdater(repo, mergeHandler);
        updater.setCheckRemote(true);
        // The entry's own revision is passed here, so -1 still means HEAD for the branch updater,
        // not the number resolved earlier.
        updater.setTarget(url, entry.getRevision());
        updater.run(ProgressListener2.NONE);

        updated = true;
    }

    /**
     * Update to configured revision.
     *
     * @param status     the status
     * @param entry      the entry
     * @param repo       the repository
     * @param pi         the progress listener
     * @param vcsType    the vcs type
     * @param url        the url
     * @param revision   the revision
     */
    private void updateToRevision(
            @NotNull SubmoduleStatus status,
            @NotNull ExternalEntry entry,
            @NotNull GitSvnRepository repo,
            @NotNull ProgressListener2 pi,
            @NotNull VcsType vcsType,
            @NotNull BranchBinding url,
            long revision) {
        // An OK submodule pinned to a fixed revision (>= 0) is left alone unless useHead is set; a
        // svn-only layout is never updated here.
        boolean noFastForward = (!useHead && status == SubmoduleStatus.OK && entry.getRevision() >= 0);
        boolean update = !noFastForward && !repo.isLayoutValid();

        if (!update) {
            return;
        }

        boolean noHead = (status == SubmoduleStatus.NO_HEAD);
        // Relocation only happens for a submodule with no HEAD that lacks this VCS type, and only
        // when allowRelocate is set.
        boolean switchSvn = allowRelocate && noHead && !repo.hasRemote(vcsType);

        if (switchSvn) {
            switchAndCheckout(repo, vcsType, url, entry.getRevision(), revision, pi);
        } else {
            updateRevision(repo, vcsType, revision, pi);
        }
    }

    /**
     * Switch repository to svn mode and checkout configured revision.
     *
     * @param repo           the repository
     * @param vcsType        the vcs type
     * @param url            the url
     * @param submoduleRevision the submodule revision
     * @param revision       the target revision
     * @param pi             the progress listener
     */
    private void switchAndCheckout(@NotNull GitSvnRepository repo, @NotNull VcsType vcsType, @NotNull BranchBinding url, long submoduleRevision, long revision, @NotNull ProgressListener2 pi) {
        DetachedFetchTask task = new DetachedFetchTask(
                repo, vcsType, url, submoduleRevision, false, true, true, mergeHandler);

        task.setFetchOptions(notifier);

        // With useHead the pack interval is -1, meaning HEAD; otherwise it is the resolved
        // revision, e.g. 1234.
        notifier.getSettings().setTargetRevision(useHead ? -1 : revision);
        task.run(pi);
    }

    /**
     * Update current revision of submodule.
     *
     * @param repo     the repository
     * @param vcsType  the vcs type
     * @param revision the revision
     * @param pi       the progress listener
     */
    private void updateRevision(@NotNull GitSvnRepository repo, @NotNull VcsType vcsType, long revision, @NotNull ProgressListener2 pi) {
        GluedRevisionFetcher updater = new GluedRevisionFetcher(repo, vcsType, mergeHandler);
        updater.setState(notifier);

        // When the repository already has this VCS type, the resolved revision is used both as
        // target and as base; otherwise useHead asks for HEAD (-1).
        if (repo.hasRemote(vcsType)) {
            updater.setRevision(revision);
            updater.setBaseRevision(revision);
        } else {
            updater.setRevision(useHead ? -1 : revision);
        }

        updater.run(pi);
    }

    /**
     * Whether matches selection filter.
     *
     * @param status the status
     * @return true, if successful
     */
    private boolean matchesFilter(RepoStatus status) {
        ExternalEntry entry = status.getIndexState();

        // With no filter set every submodule matches; a name filter wins over a path filter.
        if (submoduleName == null && submodulePath == null) {
            return true;
        } else if (submoduleName != null) {
            return submoduleName.equals(entry.getName());
        } else if (submodulePath != null) {
            return submodulePath.equals(entry.getPath());
        }

        return false;
    }

    /**
     * Whether parent was specified.
     *
     * @return true, if successful
     */
    private boolean hasParent() {
        return parent != null;
    }

    /**
     * Initialize submodules.
     *
     * @param pi the progress listener
     */
    private void initializeSubmodules(@NotNull ProgressListener2 pi) {
        SvnSubmoduleInitCommand cmd = new SvnSubmoduleInitCommand(repository, parent, repositoryCache);

        if (submoduleName != null) {
            cmd.setName(submoduleName);
        }

        if (submodulePath != null) {
            cmd.setPath(submodulePath);
        }

        cmd.run(pi);
    }

    /**
     * Resolve target url of submodule.
     *
     * @param entry     the entry
     * @param svnConfig the remote config
     * @return the branch url
     */
    @Nullable
    private BranchBinding resolveTargetUrl(@NotNull ExternalEntry entry, @NotNull SvnRemoteConfig svnConfig) {
        SvnUrlResolver resolver = entry.getUrl();

        SvnUrl originalRoot = svnConfig.getUrl();
        SvnUrl targetRoot;

        try {
            // A URL that cannot be parsed ends in null, not an exception, and the submodule is
            // skipped with a warning.
            targetRoot = resolver.resolveUrl(getContext(), entry.getEffectiveOwner());
        } catch (CommitParseException ignored) {
            return null;
        }

        SvnUrl branchRoot = targetRoot.appendPath(entry.getRevisionSpec().getLocal(), false);

        Diagnostics.requireNotNull(originalRoot);
        Diagnostics.requireNotNull(branchRoot);

        // Without a common base the branch lies outside the configured remote, so no relative
        // branch path can be derived.
        if (!PathUtils3.isWithinSameBase(originalRoot, branchRoot)) {
            return null;
        }

        String relPath = PathUtils3.relativePathBetween(originalRoot, branchRoot);
        return svnConfig.getBranchSpec().findRemoteBinding(relPath);
    }

    /**
     * Gets the remote url resolve context.
     *
     * @return the context
     * @see RemoteUrlResolver
     */
    @NotNull
    private RemoteUrlResolver getContext() {
        // The resolver is built lazily once and reused for every submodule of this run.
        if (cachedContext == null) {
            cachedContext = new RemoteUrlResolver(repository, true);
        }

        return cachedContext;
    }
}

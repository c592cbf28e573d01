/*
 * Runs git-flow operations on a repository. Public final entry points forward to abstract hooks
 * that a subclass implements, then refresh pull requests through PullRequestService. When
 * deleteBranch is set, they also update the remote for the develop ref or for the master and
 * develop refs. Protected helpers shared by those hooks find a branch's tracking ref, pick one
 * remote for a set of branches, fast-forward tracking refs and react to diverged branches. Static
 * helpers move branch titles between the feature, hotfix, release and version tag prefixes of
 * GitFlowConfig, and the next*Name methods propose new names from existing refs and the highest
 * version found there. The config and callbacks given at construction are shared by every call.
 */
package norterex;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class GitFlowOperations {
    /**
     * Shared logger; resolveRemote writes a debug line here when the given branches track
     * different remotes.
     */
    public static final Logger2 LOG = LoggerFactory.getLogger("norterex.flow.operations");

    /**
     * Source of the branch prefixes, the master and develop refs and the origin remote used
     * throughout.
     */
    private final GitFlowConfig config;
    /**
     * Gives the repository context and settings, and performs the git actions called here
     * (execute, updateBranch, tagBranch, finishFeatureBranch).
     */
    private final GitFlowCallbacks callbacks;

    protected GitFlowOperations(@NotNull GitFlowConfig config, @NotNull GitFlowCallbacks callbacks) {
        this.config = config;
        this.callbacks = callbacks;
    }

    public abstract void validateRepository(@NotNull CommandListener listener) throws NorteRexException;

    protected abstract BranchName createBranch(@NotNull String name, @NotNull PathChangeListener changeListener, @NotNull CommandListener listener) throws NorteRexException;

    protected abstract void performFinish(
            @NotNull BranchName branch,
            @Nullable String message,
            @NotNull MergeMode mergeMode,
            boolean deleteBranch,
            boolean bringHotfix,
            @NotNull DivergedBranchHandler divergedBranchHandler,
            @NotNull PathChangeListener changeListener,
            @NotNull CommandListener listener) throws NorteRexException;

    protected abstract void performMerge(
            @NotNull BranchName branch,
            boolean commitMerge,
            boolean ffOnly,
            @NotNull DivergedBranchHandler divergedBranchHandler,
            @Nullable StashSettingsProvider stashSettingsProvider,
            @NotNull PathChangeListener changeListener,
            @NotNull CommandListener listener,
            @Nullable DialogParent localChangeParent) throws NorteRexException;

    protected abstract BranchName startBranch(@NotNull String name, boolean deleteBranch, @NotNull DivergedBranchHandler divergedBranchHandler, @NotNull PathChangeListener changeListener, @NotNull CommandListener listener) throws NorteRexException;

    protected abstract void mergeBranchesWithHooks(
            @NotNull BranchName branch,
            boolean makeTag,
            boolean createTagMessage,
            @Nullable BranchName branchToPush,
            boolean pushTags,
            boolean deleteBranch,
            boolean bringHotfix,
            @Nullable String mergeMessage,
            @NotNull DivergedBranchHandler divergedBranchHandler,
            @NotNull TagOverwritePolicy tagOverwritePolicy,
            @NotNull PathChangeListener changeListener,
            @NotNull CommandListener listener) throws NorteRexException;

    protected abstract BranchName startOrResumeBranch(@NotNull String name, boolean deleteBranch, @NotNull DivergedBranchHandler divergedBranchHandler, @NotNull PathChangeListener changeListener, @NotNull CommandListener listener) throws NorteRexException;

    protected abstract void mergeIntoTarget(
            @NotNull BranchName branch,
            boolean makeTag,
            boolean createTagMessage,
            @Nullable BranchName branchToPush,
            boolean pushTags,
            boolean deleteBranch,
            @Nullable String mergeMessage,
            @NotNull DivergedBranchHandler divergedBranchHandler,
            @NotNull TagOverwritePolicy tagOverwritePolicy,
            @NotNull PathChangeListener changeListener,
            @NotNull CommandListener listener) throws NorteRexException;

    protected abstract BranchName checkoutBranch(@NotNull String name, boolean deleteBranch, @NotNull PathChangeListener changeListener, @NotNull CommandListener listener) throws NorteRexException;

    /**
     * Returns the branch title with the feature prefix cut off, or the title unchanged when it
     * lacks that prefix; with prefix "feature/", "feature/login" gives "login".
     */
    public static String stripPrefix(@NotNull BranchName branch, @NotNull GitFlowConfig config) {
        String name = branch.getTitle();
        String prefix = config.getFeaturePrefix();
        if (!name.startsWith(prefix)) {
            return name;
        }
        return name.substring(prefix.length());
    }

    /**
     * Turns a hotfix branch into the name under the version tag prefix, keeping the suffix: with
     * "hotfix/" and "v", "hotfix/1.2.3" gives "v1.2.3". Titles without the hotfix prefix yield
     * null.
     */
    @Nullable
    public static BranchName swapPrefix(BranchName branchName, GitFlowConfig config) {
        String fromPrefix = config.getHotfixPrefix();
        String shortName = branchName.getTitle();
        if (!shortName.startsWith(fromPrefix)) {
            return null;
        }
        String toPrefix = config.getVersionTagPrefix();
        String suffix = shortName.substring(fromPrefix.length());
        return BranchName.of(toPrefix + suffix);
    }

    /**
     * Unlike swapPrefix, this does not check the release prefix. It drops as many leading
     * characters as the release prefix has, whatever they are, so the title must be at least that
     * long or substring throws.
     */
    public static BranchName renamePrefix(BranchName branchName, GitFlowConfig config) {
        String toPrefix = config.getVersionTagPrefix();
        int oldPrefixLength = config.getReleasePrefix().length();
        String shortName = branchName.getTitle();
        return BranchName.of(toPrefix + shortName.substring(oldPrefixLength));
    }

    /**
     * Tries prefix-1, prefix-2 and so on, returning the first name not in allNames. With
     * {"Feature-1","Feature-2"} and prefix "Feature" it returns "Feature-3". It ends because the
     * set is finite.
     */
    public static String uniqueName(String prefix, Set allNames) {
        int index = 1;
        do {
            String name = prefix + "-" + index++;
            if (!allNames.contains(name)) {
                return name;
            }
        } while (true);
    }

    /**
     * Does nothing when doIt is false or no remote can be chosen for the branches; otherwise asks
     * PullRequestService to update for a push to that remote.
     */
    private void updateRemote(@NotNull CommandListener listener, boolean doIt, BranchName... branches) throws NorteRexException {
        if (!doIt) {
            return;
        }
        // Branches that track one shared remote select it; otherwise the configured origin is
        // used, null means the repository has no remotes, and an unknown origin throws from here.
        Describable2 remote = resolveRemote(branches);
        if (remote == null) {
            return;
        }
        PullRequestService prs = new PullRequestService(callbacks);
        prs.updateForPush(remote, listener);
    }

    /**
     * Deletes the stored git-flow configuration for this repository context and settings.
     */
    public final void resetConfig() {
        GitFlowConfig.removeConfig(callbacks.getContext(), callbacks.getSettings());
    }

    /**
     * Local names under the feature prefix, with the prefix stripped.
     */
    public final Set listBranchNames() {
        return listBranches(config.getFeaturePrefix(), false);
    }

    /**
     * Union of hotfix names and names under the version tag prefix, each with its own prefix
     * stripped; equal suffixes collapse into one entry.
     */
    public final Set listBranchNamesAll() {
        Set names = new HashSet();
        names.addAll(listBranches(config.getHotfixPrefix(), false));
        names.addAll(listBranches(config.getVersionTagPrefix(), true));
        return names;
    }

    public final Set releaseNames() {
        return listBranches(config.getReleasePrefix(), false);
    }

    public final Set supportNames() {
        return listBranches(config.getSupportPrefix(), false);
    }

    /**
     * Proposes the next hotfix name from the highest version among hotfix and version tag names,
     * for example "1.2.3" gives "1.2.4". When there is no usable version it falls back to
     * "Hotfix-n".
     */
    public final String nextHotfixName() {
        Set allNames = new HashSet();
        allNames.addAll(listBranches(config.getHotfixPrefix(), false));
        allNames.addAll(listBranches(config.getVersionTagPrefix(), true));
        // Length 10 admits names of up to 10 numbers, that is at most 19 parts counting the '.'
        // separators.
        List version = VersionNumbers.maxVersionWithin(allNames, 10);
        if (version == null) {
            return uniqueName("Hotfix", listBranchNamesAll());
        }
        // The checks below treat the list as numbers alternating with '.' entries, so index 0
        // means a single number and index 2 means two numbers.
        int index = version.size() - 1;
        Object tail = version.get(index);
        if (!(tail instanceof Integer)) {
            return uniqueName("Hotfix", listBranchNamesAll());
        }
        // "x" becomes "x.0.1", "x.y" becomes "x.y.1", otherwise the last number is incremented
        if (index == 0) {
            // Mutating the list is fine because parseVersion built it fresh for this call.
            version.add(".");
            version.add(0);
            version.add(".");
            version.add(1);
        } else if (index == 2) {
            version.add(".");
            version.add(1);
        } else {
            version.set(index, ((Integer) tail).intValue() + 1);
        }
        return VersionNumbers.joinVersion(version);
    }

    /**
     * Collects ref titles that start with prefix and returns them with the prefix removed. An
     * empty prefix keeps every title, and duplicates collapse in the set.
     */
    protected final Set listBranches(String prefix, boolean remote) {
        List list = new ArrayList();
        // Remote mode passes the list only in the first slot of collectRefs, local mode only in
        // the second and third.
        BranchRefs2.collectRefs(remote ? list : null, remote ? null : list, remote ? null : list, callbacks.getContext().getRepository());
        Set names = new HashSet();
        for (CommitRefProvider provider : (List<CommitRefProvider>)list) {
            BranchName branch = provider.getRef();
            // In local mode, refs that are neither branches nor git-flow branches of this config
            // are skipped.
            if (!remote && !branch.isBranch() && !GitFlowConfig.isBranchOf(branch, config)) {
                continue;
            }
            String shortName = branch.getTitle();
            if (shortName.startsWith(prefix)) {
                names.add(shortName.substring(prefix.length()));
            }
        }
        return names;
    }

    /**
     * Returns the tracking target of branch, but only when one is configured, has a ref and that
     * ref names a remote; every other case gives null.
     */
    @Nullable
    protected final BranchName resolveRemoteBranch(@NotNull BranchName branch) throws NorteRexException {
        TrackingConfig remoteBranch = RemoteInfo.fromHandle(callbacks.getContext(), callbacks.getSettings()).findTrackingTarget(branch);
        if (remoteBranch == null) {
            return null;
        }
        BranchName ref = remoteBranch.getTargetRef();
        if (ref == null) {
            return null;
        }
        if (ref.remote() == null) {
            return null;
        }
        return ref;
    }

    /**
     * Picks one remote for all given branches. Branches without a tracking remote are ignored; if
     * two tracked remotes differ by name, the tracked choice is dropped and the configured origin
     * is used instead.
     */
    @Nullable
    protected final Describable2 resolveRemote(BranchName... branches) throws NorteRexException {
        NamedItem remote = null;
        for (BranchName branch : branches) {
            BranchName remoteBranch = resolveRemoteBranch(branch);
            if (remoteBranch != null) {
                NamedItem remote2 = remoteBranch.remote();
                // The first tracked remote found becomes the candidate that later ones are
                // compared with.
                if (remote == null) {
                    remote = remote2;
                } else if (!NamedItem.sameName(remote, remote2)) {
                    LOG.debug("Different tracked remotes are found for branches " + Arrays.asList(branches));
                    remote = null;
                    break;
                }
            }
        }
        if (remote != null) {
            return remote;
        }
        RemoteInfo remoteInfo = RemoteInfo.fromHandle(callbacks.getContext(), callbacks.getSettings());
        // A repository with no remotes yields null rather than an error, so callers such as
        // updateRemote simply skip.
        if (remoteInfo.getRemotes().isEmpty()) {
            return null;
        }
        Describable2 origin = config.getOriginRemote();
        if (remoteInfo.findRemote(origin) != null) {
            return origin;
        }
        // The configured origin is not among the repository's remotes, so the message and hint ask
        // for reconfiguration.
        throw new NorteRexException("Remote '" + origin.getDescription() + "' does not exist.", "The Git-Flow configuration of your repository contains an unknown remote. Reconfigure git-flow to fix this problem.");
    }

    /**
     * Only acts when remote is given and branch tracks a ref on that same remote; otherwise it
     * returns without running anything.
     */
    protected final void fastForwardIfTracking(@NotNull BranchName branch, @Nullable Describable2 remote, @NotNull CommandListener listener) throws NorteRexException {
        if (remote == null) {
            return;
        }
        BranchName remoteBranch = resolveRemoteBranch(branch);
        if (remoteBranch == null) {
            return;
        }
        // This uses Objects.equals on the remote, while resolveRemote compares remotes with
        // NamedItem.sameName.
        if (!Objects.equals(remoteBranch.remote(), remote)) {
            return;
        }
        NamedItem remoteName = remoteBranch.remote();
        // Maps the branch's name on the remote, as a local branch ref name, onto the tracking ref
        // name, and passes that single refspec to callbacks.execute with no progress reporting.
        CgRefSpec ref = CgRefSpec.of(BranchName.branch(remoteBranch.bareNameInRemote()).refName(), remoteBranch.refName(), false);
        callbacks.execute(remoteName, Collections.singletonList(ref), true, false, listener, ProgressMonitor.NO_OP);
    }

    /**
     * Returns quietly when branch has no tracking ref or both resolve to the same commit.
     * Otherwise it logs the divergence and either continues, updates through the handler or
     * throws, depending on how the two commits relate.
     */
    protected final void checkDivergence(@NotNull BranchName branch, boolean bringHotfix, @NotNull DivergedBranchHandler divergedBranchHandler, @NotNull CommandListener listener) throws NorteRexException {
        BranchName tracking = resolveRemoteBranch(branch);
        if (tracking == null) {
            return;
        }
        GitRepositoryHandle repo = callbacks.getContext();
        TextSource2 localSource = repo.resolve(branch);
        TextSource2 trackingSource = repo.resolve(tracking);
        // HEAD is read here so the handler branch below can tell whether branch is the checked-out
        // one.
        BranchName currentBranch = repo.getHeadRef();
        if (localSource.equals(trackingSource)) {
            return;
        }
        listener.logInfo("Branches '" + branch.getTitle() + "' and '" + tracking.getTitle() + "' have diverged.");
        // This case is only logged as the local branch being ahead, and the method returns
        // normally.
        if (CommitReachability2.isAncestor(new LabeledValue(localSource), new LabeledValue(trackingSource), repo, CancelToken.NEVER)) {
            listener.logInfo("And local branch '" + branch.getTitle() + "' is ahead of '" + tracking.getTitle() + "'.");
        } else if (CommitReachability2.isAncestor(new LabeledValue(trackingSource), new LabeledValue(localSource), repo, CancelToken.NEVER)) {
            // With bringHotfix the behind state is logged and accepted without touching either
            // ref.
            if (bringHotfix) {
                listener.logInfo("And local branch '" + branch.getTitle() + "' is behind of '" + tracking.getTitle() + "'.");
                return;
            }
            // If the handler accepts, a checked-out branch is updated from tracking, while one
            // that is not checked out goes to callbacks.tagBranch with the tracking commit. If the
            // handler declines, the call throws.
            if (divergedBranchHandler.handleDivergedBranch(branch, tracking)) {
                if (Objects.equals(currentBranch, branch)) {
                    callbacks.updateBranch(tracking, listener);
                } else {
                    callbacks.tagBranch(branch, trackingSource, null, listener);
                }
            } else {
                listener.logInfo("And branch '" + branch.getTitle() + "' may be fast-forwarded.");
                throw new NorteRexException("Branches have diverged.", "Branch '" + branch.getTitle() + "' may be fast-forwarded.");
            }
        } else {
            // Neither commit was found to be an ancestor of the other, so no fast-forward is
            // possible and the caller must merge first.
            throw new NorteRexException("Branches have diverged.", "Branches need merging first.");
        }
    }
    /**
     * Does nothing when branch is already HEAD; otherwise hands branch and bringHotfix to
     * callbacks.finishFeatureBranch with no progress reporting.
     */
    protected final void switchTo(@NotNull BranchName branch, boolean bringHotfix, @NotNull PathChangeListener changeListener, @NotNull CommandListener listener) throws NorteRexException {
        BranchName current = callbacks.getContext().getHeadRef();
        if (Objects.equals(branch, current)) {
            return;
        }
        callbacks.finishFeatureBranch(branch, null, false, bringHotfix, changeListener, listener, ProgressMonitor.NO_OP);
    }

    /**
     * These public final wrappers only forward to the abstract hooks, so a subclass controls the
     * git steps while callers keep one stable API.
     */
    public final BranchName createNewBranch(@NotNull String name, @NotNull PathChangeListener changeListener, @NotNull CommandListener listener) throws NorteRexException {
        return createBranch(name, changeListener, listener);
    }

    public final BranchName startNewBranch(@NotNull String name, boolean deleteBranch, @NotNull DivergedBranchHandler divergedBranchHandler, @NotNull PathChangeListener changeListener, @NotNull CommandListener listener) throws NorteRexException {
        return startBranch(name, deleteBranch, divergedBranchHandler, changeListener, listener);
    }

    public final BranchName resumeBranch(@NotNull String name, boolean deleteBranch, @NotNull DivergedBranchHandler divergedBranchHandler, @NotNull PathChangeListener changeListener, @NotNull CommandListener listener) throws NorteRexException {
        return startOrResumeBranch(name, deleteBranch, divergedBranchHandler, changeListener, listener);
    }

    public final BranchName checkoutNamedBranch(@NotNull String name, boolean bringHotfix, @NotNull PathChangeListener changeListener, @NotNull CommandListener listener) throws NorteRexException {
        return checkoutBranch(name, bringHotfix, changeListener, listener);
    }

    /**
     * Runs the subclass finish, then refreshes pull requests, then, if deleteBranch is set,
     * updates the remote chosen for the develop ref. An exception from performFinish skips both
     * later steps.
     */
    public final void finishBranch(
            @NotNull BranchName branch,
            @Nullable String message,
            @NotNull MergeMode mergeMode,
            boolean bringHotfix,
            boolean deleteBranch,
            @NotNull DivergedBranchHandler divergedBranchHandler,
            @NotNull PathChangeListener changeListener,
            @NotNull CommandListener listener) throws NorteRexException {
        // The two booleans arrive as bringHotfix, deleteBranch, but performFinish takes
        // deleteBranch first; they are passed by name, so keep that mapping when editing either
        // signature.
        performFinish(branch, message, mergeMode, deleteBranch, bringHotfix, divergedBranchHandler, changeListener, listener);
        PullRequestService prs = new PullRequestService(callbacks);
        prs.updatePullRequests();
        updateRemote(listener, deleteBranch, config.getDevelopRef());
    }

    /**
     * Runs the subclass merge and then refreshes pull requests; unlike finishBranch it never
     * updates the remote.
     */
    public final void mergeBranch(
            @NotNull BranchName branch,
            boolean commitMerge,
            boolean ffOnly,
            @NotNull DivergedBranchHandler divergedBranchHandler,
            @Nullable StashSettingsProvider stashSettingsProvider,
            @NotNull PathChangeListener changeListener,
            @NotNull CommandListener listener,
            @Nullable DialogParent localChangeParent) throws NorteRexException {
        performMerge(branch, commitMerge, ffOnly, divergedBranchHandler, stashSettingsProvider, changeListener, listener, localChangeParent);
        PullRequestService prs = new PullRequestService(callbacks);
        prs.updatePullRequests();
    }

    /**
     * First free "Feature-n" among local feature names, for example "Feature-1" when there are
     * none.
     */
    public final String nextFeatureName() {
        return uniqueName("Feature", listBranchNames());
    }

    /**
     * Bumps the highest version tag of at most two numbers: "1.4" gives "1.5" and "2" gives "3".
     * Without one it falls back to the first free "Release-n" among release names.
     */
    public final String nextReleaseName() {
        List version = VersionNumbers.maxVersionWithin(listBranches(config.getVersionTagPrefix(), true), 2);
        if (version == null) {
            return uniqueName("Release", releaseNames());
        }
        // The index is capped at 2, the second number; with length 2, maxVersionWithin never
        // returns more than three parts.
        int index = Math.min(2, version.size() - 1);
        Object tail = version.get(index);
        if (!(tail instanceof Integer)) {
            return uniqueName("Release", releaseNames());
        }
        version.set(index, ((Integer) tail).intValue() + 1);
        return VersionNumbers.joinVersion(version);
    }

    /**
     * First free "Support-n" among support branch names.
     */
    public final String nextSupportName() {
        return uniqueName("Support", supportNames());
    }

    /**
     * Runs the subclass merge with hooks, then, when deleteBranch is set, updates the remote
     * chosen for the master and develop refs together.
     */
    public final void mergeBranchesAndUpdate(
            @NotNull BranchName branch,
            boolean makeTag,
            boolean createTagMessage,
            @Nullable BranchName branchToPush,
            boolean pushTags,
            boolean deleteBranch,
            boolean bringHotfix,
            @Nullable String mergeMessage,
            @NotNull DivergedBranchHandler divergedBranchHandler,
            @NotNull TagOverwritePolicy tagOverwritePolicy,
            @NotNull PathChangeListener changeListener,
            @NotNull CommandListener listener) throws NorteRexException {
        mergeBranchesWithHooks(branch, makeTag, createTagMessage, branchToPush, pushTags, deleteBranch, bringHotfix, mergeMessage, divergedBranchHandler, tagOverwritePolicy, changeListener, listener);
        updateRemote(listener, deleteBranch, config.getMasterRef(), config.getDevelopRef());
    }

    /**
     * Same order as mergeBranchesAndUpdate, but through mergeIntoTarget, which has no bringHotfix
     * flag.
     */
    public final void mergeIntoTargetAndUpdate(
            @NotNull BranchName branch,
            boolean makeTag,
            boolean createTagMessage,
            @Nullable BranchName branchToPush,
            boolean pushTags,
            boolean deleteBranch,
            @Nullable String mergeMessage,
            @NotNull DivergedBranchHandler divergedBranchHandler,
            @NotNull TagOverwritePolicy tagOverwritePolicy,
            @NotNull PathChangeListener changeListener,
            @NotNull CommandListener listener) throws NorteRexException {
        mergeIntoTarget(branch, makeTag, createTagMessage, branchToPush, pushTags, deleteBranch, mergeMessage, divergedBranchHandler, tagOverwritePolicy, changeListener, listener);
        updateRemote(listener, deleteBranch, config.getMasterRef(), config.getDevelopRef());
    }

}

/*
 * Base class for syncing pull requests between a repository branch and a target branch. sync
 * resolves the target's remote, normalizes the target name and installs a TargetCollector, which
 * receives this object, as the runner of the action context's task queue. It returns true
 * immediately, and the work runs inside that collector. Subclasses supply configuration lookup,
 * item fetching and item adding. The static helpers turn a branch list into sorted short names and
 * ask whether local commits should be pushed first.
 */
package norterex;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class PrSyncBase<R extends ServerSelection, I extends RepositoryIdentity> {
    final LabelSet labels;
    final ChangeListener8 listener;
    final ServiceContext serviceContext;
    final ViewActionContext actionContext;

    @Nullable
    protected abstract BitbucketConfigBase findConfiguration(@NotNull GitRepoSnapshot repo, @NotNull ServiceContext ctx);
    protected abstract Set fetchItems(@NotNull ServiceContext ctx, @NotNull GitRepoSnapshot repo, @NotNull I repoConfig, @NotNull DialogParent config) throws IOException, NorteRexException, JsonCancelledException;
    protected abstract void addItems(@NotNull Set<AttributeResult<I, RemoteLocation, R>> items, @NotNull BranchName branch, @NotNull I repoConfig, R serverSelection, @NotNull DialogParent repo, TargetCallback dialogParent);

    protected PrSyncBase(@NotNull
    LabelSet labels, ChangeListener8 listener, ServiceContext ctx, ViewActionContext actionContext) {
        if (labels == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
        }
        this.labels = labels;
        this.listener = listener;
        this.serviceContext = ctx;
        this.actionContext = actionContext;
    }

    public final boolean sync(@NotNull GitRepoSnapshot repo, @Nullable BranchName branch, @NotNull BranchName target) {
    	if (repo == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
        }
        if (target == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", 2));
        }
        RemoteInfo remoteInfo = repo.getState();
        // target must name a remote; a branch without one fails checkNotNull.
        NamedItem upRemoteName = Assertions.checkNotNull(target.remote());
        // Precondition: target must survive normalizeBranches. A remote head would be filtered
        // out, leaving an empty list for get(0).
        BranchName upRemote = (BranchName) normalizeBranches(Collections.singletonList(target), upRemoteName).get(0);
        // Only schedules the work, so the returned true says nothing about whether the sync
        // succeeds.
        this.actionContext.getTaskQueue().setRunner(new TargetCollector(this, repo, target, branch, upRemoteName, upRemote, remoteInfo));
        return true;
    }

    @NotNull
    static List normalizeBranches(@NotNull Collection branches, @NotNull Describable2 upstreamRemote) {
        if (branches == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
        }
        if (upstreamRemote == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "1"));
        }
        // Remote heads are dropped. Branches where isRemoteTracking(false) holds, and branches of
        // upstreamRemote, are rebuilt from refName() alone. Branches of any other remote are
        // skipped.
        ArrayList<BranchName> filtered = new ArrayList<BranchName>();
        Iterator iter = branches.iterator();
        while (iter.hasNext()) {
            BranchName single = (BranchName)iter.next();
            if (single.isRemoteHead()) {
                continue;
            }
            if (single.isRemoteTracking(false)) {
                filtered.add(BranchName.of(single.refName()));
                continue;
            }
            // Reaching this point requires a remote; a branch without one fails checkNotNull.
            Assertions.checkNotNull(single.remote());
            if (!NamedItem.sameName(single.remote(), upstreamRemote)) continue;
            filtered.add(BranchName.of(single.refName()));
        }
        // Nothing here removes duplicates, so two inputs with the same refName both reach the
        // sort.
        List ordered = BranchName.sortedByName(filtered);
        if (ordered == null) {
            throw new IllegalStateException(String.format("@NotNull method must not return null", new Object[0]));
        }
        return ordered;
    }

    @Nullable
    static BlockSplit confirmPush(@Nullable BranchName branch, @NotNull ClientEnvironment env, @NotNull LabelSet labels, @NotNull CancelToken cancelToken, @NotNull DialogParent dialogPar) {
        if (env == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "1"));
        }
        if (cancelToken == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", 3));
        }
        if (dialogPar == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", 4));
        }
        // Only a branch where isRemoteTracking(false) holds leads to a prompt; every other case
        // returns FALSE with no remote.
        if (branch == null || !branch.isRemoteTracking(false)) {
            return new BlockSplit(Boolean.FALSE, null);
        }
        BranchTrackingState trackingState = BranchTrackingState.forBranch(branch, env, false, true, cancelToken);
        // With no tracking state or nothing ahead of upstream, the user is never asked.
        if (trackingState == null || trackingState.getAheadCount() == 0) {
            return new BlockSplit(Boolean.FALSE, null);
        }
        BranchName upstream = trackingState.getUpstreamBranch();
        if (upstream == null) {
            return new BlockSplit(Boolean.FALSE, null);
        }
        // Blocks on a modal options dialog whose texts are built from the label set.
        int option = Dialogs.showOptions("Create " + labels.getThird(), "Do you want to push your local commits first?", "You have local commits which are not yet present in the server-side Provider repository. Unless you push them now, these local commits will not be included in the " + labels.getSecond() + ".", "Push", "Skip", true, false, dialogPar);
        // A result of -1 is returned as null, so callers can tell it from the FALSE results of the
        // early exits.
        if (option == -1) {
            return null;
        }
        // The first value is true only when the option equals 8. The second is the upstream's
        // remote whichever button was chosen.
        return new BlockSplit(option == 8, upstream.remote());
    }
}

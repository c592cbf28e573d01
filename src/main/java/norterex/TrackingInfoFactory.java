/*
 * Builds BranchTrackingInfo from an SvnRefMapping for HEAD, local branches and remote-tracking
 * refs. Each entry point first checks that RemoteInfo.visibleBranches lists the ref and returns
 * null otherwise, so a null result means the store does not cover that ref. forHead and forRef
 * share build, while fromRef handles remote-tracking refs and always records them with the remote
 * flag off.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class TrackingInfoFactory {

    @Nullable
    public static BranchTrackingInfo forHead(@NotNull SvnRefMapping store) {
        return build(GitRef.HEAD, store);
    }

    @Nullable
    public static BranchTrackingInfo forRef(@NotNull BranchName branchName, @NotNull SvnRefMapping store) {
        // Only local branches or HEAD are accepted here; remote-tracking refs go through fromRef
        // instead.
        Assertions.check(branchName.isBranch() || branchName.isHead());
        return build(BranchNameConverter.toRef(branchName), store);
    }

    @Nullable
    public static BranchTrackingInfo fromRef(BranchName branch, SvnRefMapping refs) {
        Assertions.check(branch.isRemoteTracking(true));
        GitRef ref = BranchNameConverter.toRef(branch);
        if (RemoteInfo.visibleBranches(refs).contains(ref)) {
            NamedItem forcedRemote = branch.remote();
            VcsType target = refs.vcsTypeOf(ref);
            // When both the branch's remote and the stored type are known, their names must agree.
            Assertions.check(forcedRemote == null || target == null || NamedItem.sameName(forcedRemote, new NamedItem(target.toString())));
            return new BranchTrackingInfo(target, false, refs.isCurrent(ref), refs.getUpstreamId(ref));
        }
        return null;
    }

    @Nullable
    private static BranchTrackingInfo build(GitRef ref, SvnRefMapping store) {
        if (!RemoteInfo.visibleBranches(store).contains(ref))
            return null;
        VcsType refTarget = store.vcsTypeOf(ref);
        // The remote flag is true only for a fully tracked ref that lacks either a tracking entry
        // or a tracking ref. For example, a fully tracked ref with no tracking entry gives true,
        // while a ref that is not fully tracked always gives false.
        boolean remote = (store.trackingOf(ref) == null
                          || !store.hasTrackingRef(ref)) && store.isFullyTracked(ref);
        return new BranchTrackingInfo(refTarget, remote, store.isCurrent(ref), store.getUpstreamId(ref));
    }

}

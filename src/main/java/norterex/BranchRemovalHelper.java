/*
 * Deletes a branch and then cleans up repository configuration that points at it. The static
 * factory scans each remote's related branch configs once and stores, in a FileSet keyed by target
 * branch, the refs whose configuration targets that branch. removeBranch deletes the branch and,
 * for remote-tracking branches only, clears the upstream of each ref stored under it and removes
 * any fetch spec whose destination is that branch. A helper reflects configuration as it stood
 * when forRepository ran.
 */
package norterex;

import java.util.Collections;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

public class BranchRemovalHelper {
    private final FileSet cache;
    private final DeleteBranchCommand config;
    private final RemoteInfo branchList;
    private final ClientEnvironment repository;

    public static BranchRemovalHelper forRepository(ClientEnvironment e) {
        final FileSet cache = FileSet.create();
        final RemoteInfo info = RemoteInfo.fromHandle(e.getGitRepo(), e.getCredentialsProvider());
        for (Object o : info.getRemotes()) {
            RemoteRef remote = (RemoteRef) o;
            for (Object configItem : info.relatedBranches(remote)) {
                RemoteEntryConfig branchConfig = (RemoteEntryConfig) configItem;
                BranchName branch = branchConfig.getTargetRef();
                // Configs without a target ref are skipped; removeBranch later iterates every ref
                // stored under a branch key.
                if (branch != null) cache.put(branch, branchConfig.getRef());
            }
        }
        return new BranchRemovalHelper(cache, e.getDeleteBranchCommand(), info, e);
    }

    /**
     * Private, so instances come only from forRepository; each argument is checked and a null
     * throws IllegalArgumentException naming its zero-based position.
     */
    private BranchRemovalHelper(@NotNull FileSet cache, @NotNull DeleteBranchCommand config, @NotNull RemoteInfo branchList, @NotNull ClientEnvironment repository) {
        if (cache == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
        }
        if (config == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "1"));
        }
        if (branchList == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "2"));
        }
        if (repository == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "3"));
        }
        this.cache = cache;
        this.config = config;
        this.branchList = branchList;
        this.repository = repository;
    }

    public void removeBranch(@NotNull BranchName branch, @NotNull CommandListener console) throws NorteRexException {
        if (branch == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
        }
        if (console == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "1"));
        }
        // The branch itself is deleted first whatever its kind; the cleanup below runs only when
        // isRemoteTracking(false) is true, otherwise the method returns right after the delete.
        config.deleteBranch(branch, console);
        if (!branch.isRemoteTracking(false)) return;
        // Each ref whose configuration targeted the deleted branch gets null passed as its new
        // upstream, with a silent listener so the console shows only the delete.
        for (Object o : cache.get(branch)) {
            BranchName upstream = (BranchName) o;
            RemoteInfo.setUpstream(upstream, null, CommandListener.silent, repository);
        }
        for (Object o : branchList.getRemotes()) {
            RemoteRef remote = (RemoteRef) o;
            for (Object specItem : remote.getParents()) {
                CgRefSpec spec = (CgRefSpec) specItem;
                // A matching spec is passed as the one to remove, with an empty list of specs to
                // add.
                if (branch.equals(spec.getDestinationRef()))
                    CgRefSpec.updateFetchSpecs(repository.getGitRepo(), remote, Collections.emptyList(), Collections.singletonList(spec));
            }
        }
    }
}

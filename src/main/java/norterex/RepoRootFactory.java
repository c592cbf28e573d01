package norterex;

import java.io.File;

import org.eclipse.jgit.lib.Config;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Parameter order differs from the GitRepoSnapshot constructor. lastReview comes before attributes,
 * notes and fs here, while the constructor takes it after fs.
 */
public interface RepoRootFactory {
    GitRepoSnapshot createRoot(File file, @Nullable ValidityStatus validityStatus, @NotNull GitRepositoryState repositoryState, boolean hasConflicts, @Nullable BranchName headRef, @Nullable GitCommitInfo headCommit, boolean hasUpstream, @Nullable BranchName upstreamRef, @Nullable BranchTrackingInfo trackingInfo, @NotNull ItemGroup2 refSet, @Nullable RebaseState rebaseState, @Nullable BisectState bisectState, @Nullable WorktreeList worktreeList, @NotNull SubmoduleList ignores, @NotNull RemoteInfo branchInfo, boolean hasChanges, @Nullable GitFlowConfig submoduleConfig, @Nullable LastReviewDate lastReview, @Nullable AppRegistry attributes, @Nullable GerritRemoteResolver notes, org.eclipse.jgit.util.FS fs, boolean hasLfsObjects, @Nullable Config config);
}

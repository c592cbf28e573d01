/*
 * Declares the callbacks a git-flow command implementation relies on. It extends RepoOperations
 * with branch start, finish, update, publish, tag, checkout, rebase, rename and delete operations,
 * plus working-tree and index checks and repository initialization. Most methods take a
 * CommandListener, and many declare NorteRexException for failures. GitFlowCommands keeps an
 * instance and calls deleteBranch, runOperationOnBranch, getContext and getSettings on it.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface GitFlowCallbacks extends RepoOperations {

    void startBranch(@NotNull String name, @Nullable PersonInfo personInfo, @NotNull CommandListener commandListener, ProgressMonitor progressMonitor);

    void executeOperation(@NotNull Describable2 op, @NotNull CommandListener commandListener, @NotNull ProgressMonitor progressMonitor);

    boolean isWorkingTreeClean();

    boolean isIndexClean();

    void finishBranch(@NotNull Pathed branch, boolean keepBranch, boolean push, boolean useRebase, @Nullable String newBranchName, @NotNull CommandListener listener) throws NorteRexException;

    void updateBranch(@NotNull BranchName branch, @NotNull CommandListener listener) throws NorteRexException;

    void publishBranch(@NotNull String branch, @NotNull Pathed base, boolean track, @Nullable String sha1, @NotNull CommandListener listener) throws NorteRexException;

    void tagBranch(@NotNull BranchName branch, @NotNull TextSource2 tag, @Nullable String sha1, @NotNull CommandListener listener);

    /**
     * GitFlowCommands hands its feature rebase to this method as a GitFlowOperation titled
     * "Rebase". It passes the flag as true, a no-op progress monitor, and the caller's stash
     * provider and dialog parent.
     */
    void runOperationOnBranch(@NotNull GitFlowOperation op, @NotNull String title, boolean flag, @NotNull CommandListener commandListener, @NotNull ProgressMonitor progressMonitor, @NotNull StashSettingsProvider provider, @NotNull DialogParent dialogParent) throws NorteRexException;

    boolean isKeepBranchEnabled();

    void mergeBranches(@Nullable Pathed branch, @NotNull Pathed branchToMerge, @NotNull CommandListener commandListener, @NotNull ProgressMonitor progressMonitor, @NotNull CancelToken cancelToken) throws NorteRexException;

    void finishFeatureBranch(@NotNull Pathed branch, @Nullable String sha1, boolean pushMaster, boolean pushDevelop, @NotNull PathChangeListener changeListener, @NotNull CommandListener listener, ProgressMonitor monitor) throws NorteRexException;

    /**
     * GitFlowCommands uses this method to delete the remote develop branch it resolved, after
     * switching to develop.
     */
    void deleteBranch(@NotNull Pathed branch, @NotNull CommandListener listener) throws NorteRexException;

    void checkoutBranch(@NotNull BranchName branch, @Nullable Pathed base, boolean track, @NotNull CommandListener commandListener);

    void rebaseBranch(@NotNull BranchName branch, @NotNull BranchName base, @Nullable String sha1, @NotNull CommandListener commandListener);

    void renameBranch(@NotNull BranchName from, @NotNull BranchName to, @NotNull CommandListener commandListener) throws NorteRexException;

    void initializeRepository(@NotNull PathChangeListener changeListener, @NotNull CommandListener commandListener) throws NorteRexException;

}

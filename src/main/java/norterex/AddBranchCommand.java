/*
 * Creates a local branch as a repository task and can also check it out. The constructor captures
 * the name, the optional start point and two flags. executeOn creates the branch through the
 * environment's create-branch command and links it to a remote-tracking start branch as its
 * upstream. For a checkout it runs an AddBranchAction built on this command through the submodule
 * updater, then reports the whole changeset as changed. The result is null on every path.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class AddBranchCommand extends SingleRepositoryTask {
    final String branchName;
    private final boolean checkoutBranch;
    private final boolean overwriteExisting;
    final StashSettingsProvider callback;
    @NotNull
    private final BranchCallback completion;
    final DialogParent dialogParent;
    private final Pathed startPoint;

    /**
     * Null checks run before any field is set. The index in each message is the parameter's
     * zero-based position, so 5 names callback. branchName and startPoint are not checked here,
     * and the annotation allows a null startPoint.
     */
    public AddBranchCommand(RepositoryRoot repository, String branchName, @Nullable Pathed startPoint, boolean checkoutBranch, boolean overwriteExisting, @NotNull StashSettingsProvider callback, @NotNull BranchCallback completion, @NotNull DialogParent dialogParent) {
        super(repository);
        if (callback == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", new Object[]{5}));
        } else if (completion == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", new Object[]{6}));
        } else if (dialogParent == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", new Object[]{7}));
        } else {
            this.branchName = branchName;
            this.startPoint = startPoint;
            this.checkoutBranch = checkoutBranch;
            this.overwriteExisting = overwriteExisting;
            this.callback = callback;
            this.completion = completion;
            this.dialogParent = dialogParent;
        }
    }

    @Override
    protected EdtResult executeOn(@NotNull Changeset changeset, @NotNull ClientEnvironment env, @NotNull OutputLineSink output, @NotNull PathChangeListener listener, @NotNull ProgressMonitor monitor, @NotNull CancelToken cancel) throws NorteRexException {
        if (changeset == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", new Object[]{0}));
        } else if (env == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", new Object[]{1}));
        } else if (output == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", new Object[]{2}));
        } else if (listener == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", new Object[]{3}));
        } else if (monitor == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", new Object[]{4}));
        } else if (cancel == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", new Object[]{5}));
        } else {
            // Logging runs before the name is converted or the branch is created, so the request
            // is recorded even when a later step throws.
            Log.info("Add branch " + changeset + " (branchName=" + this.branchName + ";startPoint=" + this.startPoint + ";checkoutBranch=" + this.checkoutBranch + ";overwriteExistingBranch=" + this.overwriteExisting + ")");
            BranchName branch = BranchName.of(this.branchName);
            // overwriteExisting is passed through unchanged, and the sink contributes only its
            // output mode here.
            env.getCreateBranchCommand().createBranch(branch, this.startPoint, this.overwriteExisting, output.getOutputMode());
            // Only a start point that is a BranchName for which isRemoteTracking(false) holds
            // becomes the new branch's upstream. Any other start point, or null, leaves no
            // upstream. This runs after createBranch, so the branch already exists when it is
            // configured.
            if (this.startPoint instanceof BranchName) {
                BranchName startBranch = (BranchName) this.startPoint;
                if (startBranch.isRemoteTracking(false)) {
                    RemoteInfo.setUpstream(branch, startBranch, output.getOutputMode(), env);
                }
            }

            // Without checkoutBranch the task ends after branch creation and sends no change
            // notice.
            if (this.checkoutBranch) {
                SubmoduleUpdater.updateWithHook(new AddBranchAction(this), SubmoduleRecursionMode.on, env, this.completion, output, listener, monitor, cancel);
                // The notice covers the changeset at infinite depth because the checkout can
                // change files anywhere in the working tree.
                listener.notifyChanged(changeset, DepthLevel.INFINITY, false);
            }

            return null;
        }
    }
}

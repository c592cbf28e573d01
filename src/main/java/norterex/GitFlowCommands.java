/*
 * Drives an external git-flow tool for the feature, hotfix, release and support workflows and for
 * repository initialization. Each overridden GitFlowOperations step becomes an argument list that
 * is passed, with a subcommand name, to executeGitFlow. executeGitFlow runs the command through
 * the client environment's git-flow runner and sends any NorteRexException through
 * wrapGitFlowError. When no git-flow version can be detected, that error is replaced with a "could
 * not invoke Git-Flow" error. Start methods return the configured prefix plus the given name, and
 * the hotfix and release finish methods clean up their temporary message file whether the command
 * returns or fails.
 */
package norterex;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class GitFlowCommands extends GitFlowOperations {

    /**
     * Supplies the branch prefixes, develop ref and master branch name used to build arguments and
     * results; it is also handed to the superclass.
     */
    private final GitFlowConfig config;
    /**
     * Gives access to the git-flow runner, the git command used for version detection, and the
     * directory that holds temporary message files.
     */
    private final ClientEnvironment context;
    /**
     * Used for the remote develop deletion and the wrapped rebase in performMerge, and for the
     * context and settings when saving the config.
     */
    private final GitFlowCallbacks callbacks;

    public GitFlowCommands(@NotNull GitFlowConfig config, @NotNull ClientEnvironment context, @NotNull GitFlowCallbacks callbacks) {
        super(config, callbacks);
        this.config = config;
        this.context = context;
        this.callbacks = callbacks;
    }

    @Override
    protected BranchName createBranch(@NotNull String name, @NotNull PathChangeListener changeListener, @NotNull CommandListener commandListener) throws NorteRexException {
        List<String> args = new ArrayList<>();
        args.add("start");
        args.add(name);
        executeGitFlow("feature", args, commandListener);
        return BranchName.of(config.getFeaturePrefix() + name);
    }

    @Override
    protected void performFinish(@NotNull BranchName branch, @Nullable String sha1, @NotNull MergeMode mergeMode, boolean keepBranch, boolean fastForwardEnable, @NotNull DivergedBranchHandler diverge, @NotNull PathChangeListener changeListener, @NotNull CommandListener commandListener) throws NorteRexException {
        // Only a null sha1 passes this check, and no message option is passed to feature finish.
        Assert.check(sha1 == null);

        List<String> args = new ArrayList<>();
        args.add("finish");
        if (fastForwardEnable) {
            args.add("-F");
        }
        if (mergeMode == MergeMode.REBASE) {
            args.add("-r");
        } else if (mergeMode == MergeMode.SQUASH) {
            args.add("-S");
        }
        // -k is added when keepBranch is false. For example, fastForwardEnable true, REBASE and
        // keepBranch false yield "finish -F -r -k <title>".
        if (!keepBranch) {
            args.add("-k");
        }
        args.add(branch.getTitle());
        executeGitFlow("feature", args, commandListener);
    }

    @Override
    protected void performMerge(@NotNull BranchName branch, boolean updateDevelop, boolean allowPush, @NotNull DivergedBranchHandler divergedHandler, @Nullable StashSettingsProvider provider, @NotNull PathChangeListener changeListener, @NotNull CommandListener commandListener, @Nullable DialogParent dialogParent) throws NorteRexException {
        // Callers must allow pushing. After the optional develop update, the branch is always
        // rebased through git-flow.
        Assert.check(allowPush);

        // Before rebasing, both the branch and develop are fast-forwarded from the remote resolved
        // for develop if they track it. Each is then checked for divergence with the handler.
        if (updateDevelop) {
            BranchName developBranch = config.getDevelopRef();
            Describable2 remote = resolveRemote(new BranchName[]{developBranch});
            fastForwardIfTracking(branch, remote, commandListener);
            fastForwardIfTracking(developBranch, remote, commandListener);
            checkDivergence(developBranch, true, divergedHandler, commandListener);
            checkDivergence(branch, true, divergedHandler, commandListener);

            // When develop has a resolvable remote branch, develop is checked out first and that
            // remote branch is then deleted through the callbacks.
            BranchName remoteDevelop = resolveRemoteBranch(developBranch);
            if (remoteDevelop != null) {
                switchTo(developBranch, false, changeListener, commandListener);
                callbacks.deleteBranch(remoteDevelop, commandListener);
            }
        }

        // The rebase is wrapped as an operation so the callbacks can run it with the stash
        // provider and dialog parent. The inner commandListener parameter shadows the outer one,
        // so git-flow output goes to whichever listener runOperationOnBranch passes in.
        callbacks.runOperationOnBranch(new GitFlowOperation() {
            @Override
            public void runOperation(CommandListener commandListener, ProgressMonitor progressMonitor) throws NorteRexException {
                List<String> args = new ArrayList<>();
                args.add("rebase");
                args.add(branch.getTitle());
                executeGitFlow("feature", args, commandListener);
            }
        }, "Rebase", true, commandListener, ProgressMonitor.NO_OP, provider, dialogParent);
    }

    @Override
    protected BranchName startBranch(@NotNull String name, boolean fastForwardEnable, @NotNull DivergedBranchHandler diverge, @NotNull PathChangeListener changeListener, @NotNull CommandListener commandListener) throws NorteRexException {
        List<String> args = new ArrayList<>();
        args.add("start");
        args.add(name);
        executeGitFlow("hotfix", args, commandListener);
        return BranchName.of(config.getHotfixPrefix() + name);
    }

    @Override
    protected void mergeBranchesWithHooks(@NotNull BranchName branch, boolean fastForwardEnable, boolean ignoreHooks, @Nullable BranchName keepBranch, boolean pushDevelop, boolean pushMaster, boolean pushTags, @Nullable String sha1, @NotNull DivergedBranchHandler diverge, @NotNull TagOverwritePolicy tagHandler, @NotNull PathChangeListener changeListener, @NotNull CommandListener commandListener) throws NorteRexException {
        List<String> args = new ArrayList<>();
        args.add("finish");
        if (fastForwardEnable) {
            args.add("-F");
        }
        if (pushMaster) {
            args.add("-p");
        }
        if (!pushDevelop) {
            args.add("-k");
        }
        if (!pushTags) {
            args.add("-b");
        }
        if (!ignoreHooks) {
            args.add("-n");
        }
        File tempFile = null;
        // A non-null sha1 is written to a temporary message file in the configured directory and
        // passed with -f as an absolute path.
        if (sha1 != null) {
            args.add("-f");
            tempFile = GitCommitCommand.createMessageFile(sha1, context.getConfig().getDirectory());
            args.add(tempFile.getAbsolutePath());
        }
        args.add(branch.getTitle());
        try {
            executeGitFlow("hotfix", args, commandListener);
        } finally {
            if (tempFile != null) {
                GitCommitCommand.deleteMessageFile(tempFile);
            }
        }
    }

    @Override
    public void validateRepository(@NotNull CommandListener commandListener) throws NorteRexException {
        // The configuration is saved through the callbacks before "init --defaults" runs.
        GitFlowConfig.save(config, callbacks.getContext(), callbacks.getSettings());
        List<String> args = new ArrayList<>();
        args.add("--defaults");
        executeGitFlow("init", args, commandListener);
    }

    @Override
    protected BranchName startOrResumeBranch(@NotNull String name, boolean back, @NotNull DivergedBranchHandler diverge, @NotNull PathChangeListener changeListener, @NotNull CommandListener commandListener) throws NorteRexException {
        List<String> args = new ArrayList<>();
        args.add("start");
        if (back) {
            args.add("-F");
        }
        args.add(name);
        executeGitFlow("release", args, commandListener);
        return BranchName.of(config.getReleasePrefix() + name);
    }

    @Override
    protected void mergeIntoTarget(@NotNull BranchName branch, boolean fastForwardEnable, boolean ignoreHooks, @Nullable BranchName keepBranch, boolean pushTags, boolean pushMaster, @Nullable String sha1, @NotNull DivergedBranchHandler diverge, @NotNull TagOverwritePolicy tagHandler, @NotNull PathChangeListener changeListener, @NotNull CommandListener commandListener) throws NorteRexException {
        // Release finish accepts no keep-branch target, so a non-null keepBranch fails this check.
        Assert.check(keepBranch == null);

        // Options are -F for fast-forward, -p when pushMaster is set, -k when pushTags is false,
        // and -n unless hooks are ignored. For example, pushMaster true with every other flag
        // false gives "finish -p -k -n <title>".
        List<String> args = new ArrayList<>();
        args.add("finish");
        if (fastForwardEnable) {
            args.add("-F");
        }
        if (pushMaster) {
            args.add("-p");
        }
        if (!pushTags) {
            args.add("-k");
        }
        if (!ignoreHooks) {
            args.add("-n");
        }
        // Same temporary message file handling as hotfix finish, with cleanup in the finally block
        // below.
        File tempFile = null;
        if (sha1 != null) {
            args.add("-f");
            tempFile = GitCommitCommand.createMessageFile(sha1, context.getConfig().getDirectory());
            args.add(tempFile.getAbsolutePath());
        }
        args.add(branch.getTitle());
        try {
            executeGitFlow("release", args, commandListener);
        } finally {
            if (tempFile != null) {
                GitCommitCommand.deleteMessageFile(tempFile);
            }
        }
    }

    @Override
    protected BranchName checkoutBranch(@NotNull String name, boolean back, @NotNull PathChangeListener changeListener, @NotNull CommandListener commandListener) throws NorteRexException {
        List<String> args = new ArrayList<>();
        args.add("start");
        if (back) {
            args.add("-F");
        }
        args.add(name);
        args.add(config.getMasterBranch());
        executeGitFlow("support", args, commandListener);
        return BranchName.of(config.getSupportPrefix() + name);
    }

    /**
     * Runs one git-flow subcommand, such as "feature" or "release", with its arguments through the
     * environment's runner. A failure is rethrown as whatever wrapGitFlowError returns.
     */
    private void executeGitFlow(String commandName, List<String> args, @NotNull CommandListener commandListener) throws NorteRexException {
        try {
            if (false) throw (NorteRexException) null;
            context.getGitFlowRunner().runFlowCommand(commandName, args, commandListener);
        } catch (NorteRexException e) {
            throw wrapGitFlowError(e);
        }
    }

    /**
     * Checks whether a git-flow version can be read through the git command; if it can, the
     * original exception is returned unchanged. If the version is null, or the check itself throws
     * NorteRexException, the error is logged and a new exception wrapping the original with
     * MISSING_GITFLOW_MESSAGE is returned.
     */
    private NorteRexException wrapGitFlowError(NorteRexException e) {
        try {
            if (GitFlowRunner.getFlowVersion(context.getGitCommand()) == null) {
                LOG.error(e.getMessage(), e);
                // handled by the catch block below, which logs again and returns the wrapped exception
                throw new NorteRexException(e, "Could not invoke Git-Flow.", MISSING_GITFLOW_MESSAGE);
            }
            return e;
        } catch (NorteRexException ex) {
            LOG.error(e.getMessage(), e);
            LOG.error(ex.getMessage(), e);
            return new NorteRexException(e, "Could not invoke Git-Flow.", MISSING_GITFLOW_MESSAGE);
        }
    }

    /**
     * Includes AppLocations.getSecondaryPath(), which is evaluated once when the class
     * initializes.
     */
    private static final String MISSING_GITFLOW_MESSAGE =
            "Git-Flow seems not to be present in your system. Consider to switch to "
                    + AppLocations.getSecondaryPath() + "'s internal Git-Flow implementation in the Preferences.";

}

/*
 * Drives the confirmation steps before a push. create runs a PushConditionChecker only when
 * exactly one remote with a non-empty ref list is given. checkPush waits for that result and then
 * chains askRecursiveProperty, checkRequiredBranches, confirmOverwrite and
 * confirmAdditionalBranches. Each step either continues directly or shows a dialog whose confirm
 * action calls the next step. The PushResultHandler runs only from the final continuation, which
 * the dialogs reach only through onConfirmed, and the history-modification error path never
 * reaches it.
 */
package norterex;

import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class PushController
{
	private static final com.miratra.q.core.prop.BooleanProperty delayOnForceProperty;
	/**
	 * remote and checker are either both null or both set. Null means there is nothing to check,
	 * and checkPush then reports an empty result.
	 */
	private final GitRepoSnapshot remote;
	private final PushConditionChecker checker;
	private final HasChanges config;
	
	/**
	 * refsByRemote maps a GitRepoSnapshot to its List of refs. Zero or several remotes, or a
	 * missing or empty list, give a controller without a checker. Otherwise the check starts now,
	 * before checkPush is called. Example: {r → [main]} checks main on r, while {r1 → [a], r2 →
	 * [b]} checks nothing.
	 */
	public static PushController create(@NotNull final Map refsByRemote, final boolean allRefs, @NotNull final EnvironmentFactory ef, @NotNull final HasChanges config, @NotNull final TaskContext progress) {
        if (refsByRemote == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", new Object[] { "0" }));
        }
        if (ef == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", new Object[] { "2" }));
        }
        if (config == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", new Object[] { "3" }));
        }
        if (progress == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", new Object[] { "4" }));
        }
        if (refsByRemote.size() != 1) {
            return new PushController(null, null, config);
        }
        final GitRepoSnapshot remote = (GitRepoSnapshot)refsByRemote.keySet().iterator().next();
        final List refs = (List)refsByRemote.get(remote);
        if (refs == null || refs.isEmpty()) {
            return new PushController(null, null, config);
        }
        final PushConditionChecker checker = PushConditionChecker.create(refs, allRefs, remote, ef, progress);
        return new PushController(remote, checker, config);
    }
	
	/**
	 * Feeds each blocked branch of result to consumer in the Set's iteration order; a null set
	 * produces no calls.
	 */
	public static void forEachRequiredBranch(@NotNull final PushCheckResult result, @NotNull final BranchConsumer consumer) {
        if (result == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", new Object[] { "0" }));
        }
        if (consumer == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", new Object[] { "1" }));
        }
        final Set branches = result.getBranches();
        if (branches != null) {
            for (final BranchName branch : (Set<BranchName>)branches) {
                consumer.accept(branch);
            }
        }
    }
	
	private PushController(@Nullable final GitRepoSnapshot remote, @Nullable final PushConditionChecker checker, @NotNull final HasChanges config) {
        if (config == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", new Object[] { "2" }));
        }
        this.remote = remote;
        this.checker = checker;
        this.config = config;
    }
	
	public void checkPush(final boolean recursive, final boolean allowTags, @NotNull final PushResultHandler h, @NotNull final DialogParent parent) {
        if (h == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", new Object[] { "2" }));
        }
        if (parent == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", new Object[] { "3" }));
        }
        // Without a checker, h is called immediately with an all-false result that has no branches
        // and no source, and no dialog is shown.
        if (this.remote == null || this.checker == null) {
            h.run(new PushCheckResult(false, false, false, Collections.emptySet(), null, null));
            return;
        }
        // The continuation runs once the checker's result is available, either synchronously or
        // after the progress dialog.
        this.checker.requestResult(parent, thrower -> {
            if (parent == null) {
                throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", new Object[] { "2" }));
            }
            if (h == null) {
                throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", new Object[] { "3" }));
            }
            PushCheckResult result = (PushCheckResult)thrower;
            // When allowTags is set and the check found recursiveNeeded, the result is rebuilt
            // with forceRequired true and overwriting false. If confirmOverwrite is reached, this
            // yields a replace dialog rather than OverwriteRemoteDialog. The branches and the
            // source/pattern pair are kept.
            boolean forcePush = allowTags;
            if (forcePush && result.getRecursiveNeeded()) {
                result = new PushCheckResult(true, false, true, result.getBranches(), result.getSourceBranch(), result.getTargetPattern());
            }
            // Copied into an effectively final variable for the lambda; h receives this possibly
            // rebuilt result.
            final PushCheckResult result4 = result;
            // recursive becomes forceRequired and whether the repository is linked to SVN becomes
            // overwriting in the dialog chain.
            askRecursiveProperty(result, recursive, this.remote.hasOrigin(), this.config, parent, () -> {
                if (h == null) {
                    throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", new Object[] { "0" }));
                }
                else {
                    h.run(result4);
                    return;
                }
            });
        });
    }
	
	/**
	 * Passes result's forceRequired on as recursive and its overwriting as mergeCommit. Without a
	 * source branch it goes straight to checkRequiredBranches. Otherwise it shows a dialog that
	 * does not default to Push, and whose ProceedPushAction makes the same call on confirm.
	 */
	private static void askRecursiveProperty(@NotNull final PushCheckResult result, final boolean forceRequired, final boolean overwriting, @NotNull final HasChanges config, @NotNull final DialogParent parent, final Runnable next) {
        if (result == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", new Object[] { "0" }));
        }
        if (config == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", new Object[] { "3" }));
        }
        if (parent == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", new Object[] { "4" }));
        }
        final boolean recursive = result.getForceRequired();
        final boolean mergeCommit = result.getOverwriting();
        final Set branches = result.getBranches();
        final String value = result.getSourceBranch();
        final String pattern = result.getTargetPattern();
        if (value == null) {
            checkRequiredBranches(forceRequired, overwriting, config, parent, next, recursive, mergeCommit, branches);
            return;
        }
        // check sets the source and the pattern together, so a source without a pattern breaks
        // that rule.
        Assert.check(pattern != null);
        final StringBuilder details = new StringBuilder();
        // Example: source foo with pattern bar reads "Your changes to foo (pattern 'bar') will
        // result in a recursive property addition on all folders."
        details.append("Your changes to ").append(value).append(" (pattern '").append(pattern).append("') will result in a recursive property addition on all folders.");
        final CheckboxDialog dlg = new CheckboxDialog(PushTexts.pushTitle(), "Do you want to push recursive property modifications?", details.toString(), "Push", false, null, parent);
        dlg.show(new ProceedPushAction(forceRequired, overwriting, config, parent, next, recursive, mergeCommit, branches));
    }
	
	/**
	 * When forceRequired is false the push goes ahead with no further dialog, whatever the other
	 * flags say. Otherwise the overwrite step runs first and the additional-branches step runs
	 * after it.
	 */
	static void checkRequiredBranches(final boolean forceRequired, final boolean overwriting, final HasChanges config, final DialogParent parent, final Runnable next, final boolean recursive, final boolean mergeCommit, final Set branches) {
        if (!forceRequired) {
            next.run();
            return;
        }
        confirmOverwrite(overwriting, recursive, mergeCommit, config, parent, () -> confirmAdditionalBranches(branches, parent, next));
    }
	
	/**
	 * No branches means no dialog. Otherwise the branches are sorted by name, shown by title in
	 * quotes and joined with commas, and the word "branch" or "branches" follows the count.
	 * Example: titles b and a give "…also push branches 'a', 'b'."
	 */
	private static void confirmAdditionalBranches(final Set branches, final DialogParent parent, final Runnable next) {
        if (branches == null || branches.isEmpty()) {
            next.run();
            return;
        }
        final StringBuilder details = new StringBuilder();
        details.append("You are about to push at least one merge commit which requires to also push ");
        if (branches.size() == 1) {
            details.append("branch");
        }
        else {
            details.append("branches");
        }
        details.append(" ");
        final Iterator iterator = BranchName.sortedByName(branches).iterator();
        while (iterator.hasNext()) {
            final BranchName branch = (BranchName)iterator.next();
            details.append("'").append(branch.getTitle()).append("'");
            if (iterator.hasNext()) {
                details.append(", ");
            }
        }
        details.append(".");
        final CheckboxDialog dlg = new CheckboxDialog(PushTexts.pushTitle(), "Do you want to push additional required branches?", details.toString(), "Push", true, null, parent);
        dlg.show(new AdditionalBranchesConfirmation(next));
    }
	
	/**
	 * recursive false skips every check here. If modifying pushed history is not allowed, an async
	 * error dialog ends the chain and next never runs. Otherwise mergeCommit selects
	 * OverwriteRemoteDialog, which needs its checkbox ticked, and if it is false, overwriting
	 * chooses between the non-fast-forward text and the revisions-may-be-lost text. Every one of
	 * these dialogs runs next only through OverwriteConfirmation.
	 */
	private static void confirmOverwrite(final boolean overwriting, final boolean recursive, final boolean mergeCommit, @NotNull final HasChanges config, @NotNull final DialogParent parent, final Runnable next) {
        if (config == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", new Object[] { "3" }));
        }
        if (parent == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", new Object[] { "4" }));
        }
        if (!recursive) {
            next.run();
            return;
        }
        if (!config.isAllowModificationOfPushedHistory()) {
            Dialogs.showErrorAsync(PushTexts.pushTitle(), "You can't overwrite the remote branch.", "You are about to replace the remote branch, what may cause troubles for other users which are building their work upon that branch. Usually, replacing is not intended, but instead the latest remote branch changes should be incorporated into the local branch, using Merge or Rebase.\n\nIf you anyway want to replace the remote branch and you are aware of the consequences, select option '" + PushTexts.allowModifyingPushedLabel() + "' in the preferences.", true, parent);
            return;
        }
        final OverwriteConfirmation confirmation = new OverwriteConfirmation(next);
        if (mergeCommit) {
            final OverwriteRemoteDialog dlg = new OverwriteRemoteDialog(PushTexts.pushTitle(), "Do you really want to overwrite the remote branch?", "You are about to replace the remote branch, which contains commits that you haven't seen at all. Maybe you want to merge/rebase onto the remote changes before?", "Push", true, null, parent);
            dlg.show(confirmation);
            return;
        }
        // Auto-close applies only to the two replace dialogs below; the OverwriteRemoteDialog case
        // has already returned.
        final boolean delayPushOnForce = PushController.delayOnForceProperty.getValue();
        if (!overwriting) {
            final CheckboxDialog dlg2 = new CheckboxDialog(PushTexts.pushTitle(), "Do you want to replace the remote branch?", "Pushing to the remote branch is not fast-forward, so the push has to be forced. The commits in the remote branch will be lost.", "Replace", true, null, parent);
            if (delayPushOnForce) {
                dlg2.setAutoCloseSeconds(3);
            }
            dlg2.show(confirmation);
            return;
        }
        final CheckboxDialog dlg3 = new CheckboxDialog(PushTexts.pushTitle(), "Do you want to replace the remote branch?", "You are about to replace the remote branch. Revisions of that branch might not be (easily) accessible anymore.", "Replace", true, null, parent);
        if (delayPushOnForce) {
            dlg3.setAutoCloseSeconds(3);
        }
        dlg3.show(confirmation);
    }
	
	static {
        delayOnForceProperty = new DelayOnForceProperty();
    }
}

/*
 * Runs the finish chosen in FinishFeatureDialog against the repository. It reads the dialog's
 * result fields, maps the radio choice to a MergeMode and calls performFinish on the checker,
 * passing the diverged-branch handler given at construction together with the run's own listeners.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

class MergeModeFinishOperation extends AbstractEnvironmentAction {

	final BranchName branch;
	/**
	 * Inside doRun it is shadowed by the parameter of the same name, so this.resultListener there
	 * means this diverged-branch handler.
	 */
	final DivergedBranchHandler resultListener;

	final FinishFeatureDialog owner;


	MergeModeFinishOperation(FinishFeatureDialog container, RepositoryRoot repository, GitFlowConfig config, BranchName branch, DivergedBranchHandler resultListener) {

		super(repository, config);
		this.owner = container;
		this.branch = branch;
		this.resultListener = resultListener;
	}


	@Override
	protected boolean doRun(@NotNull ProviderChecker checker, @NotNull CommandListener listener, @NotNull PathChangeListener resultListener) throws NorteRexException {

		if (checker == null) {
			throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
		}
		if (listener == null) {
			throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "1"));
		}
		if (resultListener == null) {
			throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "2"));
		}

		// A typed message goes into the shared holder before the finish. If performFinish throws,
		// the clearing below is skipped and the message stays, so a dialog built with the same
		// holder offers it again.
		if (owner.commitMessage != null) {

			owner.customMessage.setValue(owner.commitMessage);
		}
		// Rebase takes precedence over squash; with neither selected, the mode is MERGE.
		MergeMode mode = owner.rebaseSelected ? MergeMode.REBASE : owner.squashSelected ? MergeMode.SQUASH : MergeMode.MERGE;
		checker.createChecker().performFinish(this.branch, owner.commitMessage, mode, owner.deleteBranchSelected, 
				owner.fetchPushSelected, this.resultListener, resultListener, listener);
		owner.customMessage.setValue(null);

		// Always true once performFinish returns; failures arrive only as exceptions.
		return true;
	}
}

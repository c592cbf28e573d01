/*
 * Adapts a GitFlowOperation to the AutoStashOperation base, so the operation runs through that
 * base's execute flow. performOperation forwards to the wrapped operation's runOperation with the
 * handler and progress it receives.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

/** A job that can throw NorteRexException instances. */
class CancellableOperation extends AutoStashOperation {

	final GitFlowOperation operation;
	final RepositoryOperations owner;

	CancellableOperation(RepositoryOperations owner, String branch, ClientEnvironment repository, CommandListener handler, boolean allowStash, boolean keep, ProgressMonitor progress, StashSettingsProvider stashSettingsProvider, DialogParent dialogs, GitFlowOperation operation) {
		super(branch, repository, handler, allowStash, keep, progress, stashSettingsProvider, dialogs);
		this.owner = owner;
		this.operation = operation;
	}

	@Override
	protected void performOperation(boolean hasStash, @NotNull ClientEnvironment repository, CommandListener handler, ProgressMonitor progressMonitor) throws NorteRexException {
		// Asserts that no stash exists. RepositoryOperations builds this object with allowStash
		// false.
		Assertions.check(!hasStash);

		operation.runOperation(handler, progressMonitor);
	}
}

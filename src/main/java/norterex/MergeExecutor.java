/*
 * Single step that runs the git merge for a MergeOperation2, reading its target and flags;
 * SubmoduleUpdater drives it.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

class MergeExecutor extends CancellableStep {
	final MergeOperation2 operation;

	MergeExecutor(MergeOperation2 operation) {
		this.operation = operation;
	}

	@Override
	public boolean process(@NotNull ClientEnvironment e, @NotNull OutputLineSink outputSink, @NotNull PathChangeListener changeListener, @NotNull ProgressMonitor progress, @NotNull CancelToken cancelToken) throws NorteRexException {
		// Argument order here is target, commit, fastForward, the reverse of the operation's
		// constructor order.
		e.getGitMergeCommand().merge(this.operation.target, this.operation.commit, this.operation.fastForward, true, false, null, outputSink.getOutputMode());
		return true;
	}
}

/*
 * Runs one BlameComputation in the background for a file snapshot. The charset, settings and
 * caches are read from the owning runner when the task executes.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

class BlameComputationTask implements BackgroundTask
{
	final ChainLink structure;
	final TextSource2 blameInput;
	final boolean followCopies;
	final boolean detectMoves;
	final ProgressReporter progressListener;
	final BlameRunner owner;

	BlameComputationTask(BlameRunner owner, ChainLink structure, TextSource2 blameInput, boolean followCopies, boolean detectMoves, ProgressReporter progressListener)
	{
		this.owner = owner;
		this.structure = structure;
		this.blameInput = blameInput;
		this.followCopies = followCopies;
		this.detectMoves = detectMoves;
		this.progressListener = progressListener;
	}

	@Override
	public String getName()
	{
		return "Blame";
	}

	@Override
	public void execute(@NotNull CancelToken cancelToken)
	{
		try
		{
			// The pre-increment gives this run a newer generation, so callbacks from older runs no
			// longer match and are dropped.
			new BlameComputation(structure, blameInput, ++owner.generation, followCopies, detectMoves, owner.context.getCharset(), owner.blameSettings, progressListener, owner.structureCache, owner.owner).run(cancelToken);
		}
		finally {
			// This runs even when the computation fails or is cancelled, so BlameRunner.refresh
			// can submit the same repository and path again.
			synchronized(owner) {
				owner.lastRef = null;
				owner.lastPath = null;
			}
		}
	}
}

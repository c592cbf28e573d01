package norterex;

import java.nio.charset.Charset;

import org.jetbrains.annotations.NotNull;

/**
 * One run of the blame generator for a file at a commit: feeds the structures it builds into the
 * structure cache and the progress reporter of the request (through a GraphLoadListener), and
 * shows a failure to the owner.
 */
class BlameComputation {
	/**
	 * The repository and path the blame starts from.
	 */
	final ChainLink root;
	final TextSource2 blameInput;
	/**
	 * The generation of the request, passed with each update so that obsolete ones are dropped.
	 */
	final int generation;
	final boolean followCopies;
	final boolean detectMoves;
	final Charset charset;
	final FileBackedCache blameSettings;
	final ProgressReporter shelveSink;
	final RepositoryCache graphCache;
	final DialogParent owner;

	BlameComputation(@NotNull ChainLink root, @NotNull TextSource2 blameInput, int generation, boolean followCopies, boolean detectMoves, @NotNull Charset charset, @NotNull FileBackedCache blameSettings, @NotNull ProgressReporter progressReporter, @NotNull RepositoryCache structureCache, @NotNull DialogParent owner)
	{
		this.root = root;
		this.blameInput = blameInput;
		this.generation = generation;
		this.followCopies = followCopies;
		this.detectMoves = detectMoves;
		this.charset = charset;
		this.blameSettings = blameSettings;
		this.shelveSink = progressReporter;
		this.graphCache = structureCache;
		this.owner = owner;
	}

	/**
	 * A cancelled run ends quietly; any other failure is shown to the owner. The reporter is
	 * told of the start and, in every case, of the end.
	 */
	public void run(@NotNull CancelToken cancelToken)
	{
		shelveSink.clear();
		try {
			if (false) throw (NorteRexException) null;
			if (false) throw (TaskCancelledException) null;
			new BlameGenerator(root, blameInput, followCopies, detectMoves, charset, blameSettings)
					.generate(new GraphLoadListener(this, cancelToken), cancelToken);
		}
		catch (TaskCancelledException e) {
			BlameRunner.logger.debug("Blame cancelled for " + root);
		}
		catch (WrappedCancelledException e) {
			// A cancellation inside the log walk's callback arrives wrapped.
			BlameRunner.logger.debug("Blame cancelled for " + root);
		}
		catch (NorteRexException e) {
			ErrorDialogs.showErrorLater(e, false, owner);
		}
		finally {
			shelveSink.finish();
		}
	}
}

/*
 * Refreshes pull requests for one Git repository on Bitbucket Server. onCallback finds the server
 * configuration and clears the sink with null when there is none. Otherwise it walks the
 * configured repositories, skips those outside the selection, and for each one resolves a client,
 * reports progress, loads pull requests and pushes the growing set of all items so far to the sink
 * on the UI thread. Cancellation ends the run silently, while an I/O or NorteRex failure is
 * logged, may show one error dialog, clears the sink and ends the run.
 */
package norterex;

import java.io.IOException;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class StashProjectRefresher implements PullRequestCallback
{
	private static final Logger2 LOG;

	private final boolean forceFull;
	final GitRepoSnapshot repository;
	final PrCommentsManager resultSink;

	/**
	 * Null selects every repository.
	 */
	private final Set filterKeys;
	private final ServiceContext preferences;
	private final DialogParent context;

	/**
	 * Starts equal to forceLoad; while true, a failure shows the error dialog, after which
	 * handleFailure clears it. It is also passed to findConfiguration.
	 */
	private boolean errorShown;

	public StashProjectRefresher(@NotNull final GitRepoSnapshot repository, @NotNull final PrCommentsManager resultSink, final boolean forceLoad, @Nullable final Set selectedItems, @NotNull final ServiceContext preferences, @NotNull final DialogParent context)
	{
		this.repository = repository;
		this.forceFull = forceLoad;
		this.errorShown = forceLoad;
		this.filterKeys = selectedItems;
		this.preferences = preferences;
		this.context = context;
		this.resultSink = resultSink;
	}

	@Override
	public void onCallback(@NotNull final TextSink out, @NotNull final CancelToken cancelToken)
	{
		final StashConfiguration configuration = StashPullRequestLoader.findConfiguration(this.repository, this.preferences, this.errorShown, this.context);
		if(configuration == null)
		{
			UiThread.syncExecUnless(() -> StashProjectRefresher.this.resultSink.setComments(StashProjectRefresher.this.repository, null, false, null), this.resultSink);
		}
		else
		{
			// Accumulates across repositories, so each sink update holds the results of every
			// repository handled so far.
			final Set items = new HashSet();
			for(final RepositoryId2 definition : (List<RepositoryId2>)StashConfiguration.listProviders(configuration))
			{
				if(!this.isSelected(definition))
				{
					StashProjectRefresher.LOG.info("Skipping refreshing of '" + definition + "'.");
				}
				else
				{
					StashProjectRefresher.LOG.debug("Refreshing repository '" + definition + "'.");
					try
					{
						if (false) throw (IOException) null;
						if (false) throw (JsonCancelledException) null;
						final StashClient networkAccess = (StashClient) AbstractBitbucketAction.resolveCredentials(this.forceFull, this.preferences, this.repository, definition, this.context).getFirst();
						TaskCancelledException.throwIfCancelled(cancelToken);
						out.setText("Reading incoming pull requests from '" + definition.getDisplayName() + "'.");
						final MergeRequestList list = StashPullRequestLoader.loadPullRequests(networkAccess, new RefreshResultListener(this));
						items.addAll(list.getItems());
						UiThread.syncExecUnless(() -> StashProjectRefresher.this.resultSink.setComments(StashProjectRefresher.this.repository, items, list.isTruncated(), null), this.resultSink);
					}
					catch(JsonCancelledException | OperationCancelledException ignored)
					{
						// ignored
						return;
					}
					catch(IOException e)
					{
						// handleFailure always returns false, so the first failing repository ends
						// the refresh and later repositories are not loaded.
						if(!this.handleFailure(e))
						{
							return;
						}
					}
					catch(NorteRexException e)
					{
						if(!this.handleFailure(e))
						{
							return;
						}
					}
				}
			}
		}
	}

	private boolean isSelected(final RepositoryId2 repository)
	{
		return (this.filterKeys == null) || this.filterKeys.contains(repository);
	}

	/**
	 * Logs the exception, then on the UI thread shows the dialog only while errorShown is true and
	 * clears the sink with null.
	 */
	private boolean handleFailure(final Exception e)
	{
		StashProjectRefresher.LOG.error(e.getMessage(), e);
		UiThread.syncExecUnless(() -> {
			if(StashProjectRefresher.this.errorShown)
			{
				Dialogs.showMessageAsync("Bitbucket Server", "Refresh failed.", "Probably your Bitbucket Server configuration is invalid.", false, StashProjectRefresher.this.context);
				StashProjectRefresher.this.errorShown = false;
			}
			StashProjectRefresher.this.resultSink.setComments(StashProjectRefresher.this.repository, null, false, null);
		}, this.resultSink);
		return false;
	}

	static
	{
		LOG = LoggerFactory.getLogger("norterex.stash.project.refresh");
	}
}

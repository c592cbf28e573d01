/*
 * Plugs Bitbucket Server into the pull-request framework: it supplies the server's terms and icon
 * set, and reports availability when AbstractBitbucketAction finds the repository configured. For
 * each refresh request it builds a new StashProjectRefresher that forwards results to the given
 * sink. supportsRemote answers false for every remote.
 */
package norterex;

import java.util.Set;

import org.jetbrains.annotations.NotNull;

public class BitbucketPullRequestSupport implements PrRequestFactory
{
	@Override
	public LabelSet getLabels()
	{
		return BitbucketServerTerms.TERMS;
	}

	@Override
	public IconSet getIcons()
	{
		return PullRequestProvider.DEFAULT_REF_SPEC;
	}

	@NotNull
	@Override
	public PullRequestCallback create(GitRepoSnapshot repository, boolean forceLoad, Set selectedItems, EnvironmentFactory environmentFactory, PrCommentsManager resultSink, ServiceContext preferences, DialogParent context)
	{
		final PullRequestCallback result = new StashProjectRefresher(repository, resultSink, forceLoad, selectedItems, preferences, context);
		return result;
	}

	@Override
	public boolean isAvailable(@NotNull GitRepoSnapshot repository, @NotNull ServiceContext preferences)
	{
		return AbstractBitbucketAction.isConfigured(repository, preferences);
	}

	@Override
	public boolean supportsRemote(@NotNull RemoteInfo clientInfo)
	{
		return false;
	}
}

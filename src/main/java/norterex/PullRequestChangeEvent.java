/*
 * Immutable PrItem pairing a repository with commit data and an incoming flag, built only through
 * create. isActive reports the incoming flag, and getRepository and getAnchor return the same
 * repository and commit-data objects under their interface types.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public class PullRequestChangeEvent extends PrItem
{
	private final RepositoryId2 repo;
	private final boolean incoming;
	private final StashCommitData details;

	@NotNull
	public static PullRequestChangeEvent create(@NotNull final RepositoryId2 repo, final boolean incoming, @NotNull final StashCommitData details)
	{
		final PullRequestChangeEvent result = new PullRequestChangeEvent(repo, incoming, details);
		return result;
	}

	private PullRequestChangeEvent(@NotNull final RepositoryId2 repo, final boolean incoming, @NotNull final StashCommitData details)
	{
		this.repo = repo;
		this.incoming = incoming;
		this.details = details;
	}

	@Override
	public boolean isActive()
	{
		return this.incoming;
	}

	@NotNull
	public StashCommitData getDetails()
	{
		final StashCommitData result = this.details;
		return result;
	}

	@NotNull
	public RepositoryId2 getRepo()
	{
		final RepositoryId2 result = this.repo;
		return result;
	}

	@Override
	public String toString()
	{
		// Direction marker first, then anchor target, repository, remote and commit ref, as in:
		// in> [anchor] repo: remote --> ref; outgoing events start with out<.
		return (this.incoming ? "in>" : "out<") + " [" + this.details.getAnchorTarget() + "] " + this.repo.toString() + ": " + this.details.getRemote() + " --> " + this.details.getCommitRef();
	}

	@NotNull
	@Override
	public RepositoryIdentity getRepository()
	{
		final RepositoryId2 result = this.getRepo();
		return result;
	}

	@NotNull
	@Override
	public CommitAnchor getAnchor()
	{
		final StashCommitData result = this.getDetails();
		return result;
	}
}

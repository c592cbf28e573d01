package norterex;

import java.util.Collections;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

/**
 * Base of the background refreshes of a hosting provider's pull requests and comments, extended
 * by BitbucketRepoRefresh, GitHubRefreshTask, MergeRequestRefresher and StashPullRequestLoader:
 * holds the model that is refreshed and the refresher that shows the outcome.
 */
public abstract class AbstractPullRequestLoader implements PullRequestCallback {

	@NotNull
	private final AbstractPullRequestModel model;
	@NotNull
	private final PullRequestRefresher refresher;

	protected AbstractPullRequestLoader(@NotNull AbstractPullRequestModel model, @NotNull PullRequestRefresher refresher) {
		this.model = model;
		this.refresher = refresher;
	}

	/**
	 * Puts the pull requests and comments known from the last refresh into the maps, keyed by
	 * their repository, so a repository that is not refreshed again keeps them. Comments go into
	 * both comment maps: the cached ones stay as they are, the others are replaced for each
	 * repository that is read again. Data of repositories no longer configured is dropped. A model
	 * never loaded has no sets yet (null): nothing is known.
	 */
	protected static void collectExisting(@NotNull List repositories, @NotNull Set existingPullRequests, @NotNull Set existingComments,
			@NotNull FileSet pullRequests, @NotNull FileSet cachedComments, @NotNull FileSet comments, @NotNull Logger2 log) {
		for (PrItem pullRequest : existingPullRequests == null ? Collections.<PrItem>emptySet() : (Set<PrItem>) existingPullRequests) {
			RepositoryIdentity repository = pullRequest.getRepository();
			if (repositories.contains(repository)) {
				pullRequests.put(repository, pullRequest);
			} else {
				log.debug("Dropping pull request of '" + repository + "', which is not configured anymore.");
			}
		}

		for (PullRequestRecord comment : existingComments == null ? Collections.<PullRequestRecord>emptySet() : (Set<PullRequestRecord>) existingComments) {
			// A comment's repository comes from its pull request key.
			RepositoryIdentity repository = comment.getAuthor();
			if (repositories.contains(repository)) {
				cachedComments.put(repository, comment);
				comments.put(repository, comment);
			} else {
				log.debug("Dropping comment of '" + repository + "', which is not configured anymore.");
			}
		}
	}

	/**
	 * Shows the outcome of the refresh: the error text collected in the model, or none.
	 */
	protected final void publish() {
		refresher.setErrorMessage(model.getSearchText(), true, false);
	}
}

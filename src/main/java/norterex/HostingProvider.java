package norterex;

import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A hosting provider, such as GitHub or GitLab, as the pull request refresher sees it: it tells
 * which repositories it serves and creates the loaders of their pull requests.
 */
public interface HostingProvider extends PrRequestSource {

	/**
	 * Returns the loader of the pull requests of the given repositories, or null when there is
	 * nothing to load.
	 */
	@Nullable
	PullRequestCallback createLoader(@NotNull GitRepoSnapshot repository, boolean refresh, @Nullable Set keys, @NotNull PrioritizedEnvironmentFactory environmentFactory,
			@NotNull PullRequestRefresher refresher, @NotNull ServiceContext context, @NotNull DialogParent parent);

	boolean hasMorePages();

	boolean supportsRepository(@NotNull RepositoryIdentity repository);

	/**
	 * Drops what is known of the repository, so that it is loaded anew.
	 */
	void onRepositoryEvent(@NotNull RepositoryRoot repository);
}

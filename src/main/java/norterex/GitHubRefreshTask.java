/*
 * Refreshes the pull requests and comments held by a GithubCommentCollector from the GitHub API.
 * onCallback snapshots the collector's items and first checks that an API runner can be built for
 * each configured repository. For each selected repository it then reads repository info, incoming
 * and outgoing pull requests and repository comments, pushing results into the collector after
 * each step. Next it matches pull requests known in the local Git repository to server items and
 * reads their issue and review comments, rebinding them to the local commit. handleError either
 * collects a message and lets the work continue or ends the refresh; cancellation is checked
 * between requests.
 */
package norterex;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import javax.net.ssl.SSLException;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class GitHubRefreshTask extends AbstractPullRequestLoader {

	private static final Logger2 LOG = LoggerFactory.getLogger("norterex.github.log.refresh");

	/**
	 * Both page limits are read from their properties once, at class initialisation, so later
	 * changes to the settings are not seen by this class.
	 */
	private static final int PULL_REQUEST_PAGE_LIMIT = new PullRequestPageLimitProp().getValue();
	private static final int COMMENT_PAGE_LIMIT = new CommentPageLimitProp().getValue();

	private final GithubCommentCollector config;
	/**
	 * Null selects every repository; otherwise only the listed repositories are refreshed.
	 */
	private final Set allowedRepositories;
	private final PrioritizedEnvironmentFactory errorHandler;
	private final ServiceContext settings;
	private final DialogParent context;
	private final boolean useCache;
	/**
	 * Starts equal to useCache and is cleared after the first SSL warning, so handleError shows
	 * that dialog at most once per task.
	 */
	private boolean showConfigWarning;

	@Nullable
	public static GitHubConfiguration getConfiguration(@NotNull GitRepoSnapshot repository, @NotNull ServiceContext service, boolean showError, @NotNull DialogParent parent) {
		GitHubConfiguration configuration = GitHubAction.findConfig(repository, service);
		if (configuration == null) {
			LOG.debug("Configuration is null.");

			if (showError) {
				Dialogs.showErrorAsync("GitHub", "GitHub is not configured.", "You can configure your GitHub account in the Preferences.", false, parent);
			}

			return null;
		} else {
			return configuration;
		}
	}

	@NotNull
	public static MergeRequestList readPullRequests(GitHubApi api, @Nullable PullRequestListListener listener) throws IOException {
		final RepositoryId repository = api.getRepo();

		MergeRequestList requests = api.listPullRequests(PULL_REQUEST_PAGE_LIMIT, list -> {
			if (listener != null) {
				List items = createItems(repository, list);
				listener.onPullRequests(items);
			}
		});

		List items = createItems(repository, requests.getItems());
		return new MergeRequestList(items, requests.isTruncated());
	}

	public GitHubRefreshTask(@NotNull GithubCommentCollector config, boolean useCache, @Nullable Set allowedRepositories, @NotNull PrioritizedEnvironmentFactory errorHandler,
			@NotNull PullRequestRefresher refresher, @NotNull ServiceContext settings, @NotNull DialogParent context) {
		super(config, refresher);
		this.config = config;
		this.useCache = useCache;
		this.showConfigWarning = useCache;
		this.allowedRepositories = allowedRepositories;
		this.errorHandler = errorHandler;
		this.settings = settings;
		this.context = context;
	}

	@Override
	public void onCallback(@NotNull TextSink sink, @NotNull CancelToken cancelToken) {
		GitRepoSnapshot repository = this.config.getEnvironment();
		GitHubConfiguration configuration;
		Set existingPullRequests;
		Set existingComments;

		// The three values are read under the collector's lock so they come from one consistent
		// state.
		synchronized (this.config) {
			configuration = (GitHubConfiguration) this.config.getContext();
			existingPullRequests = this.config.getSelectedItems();
			existingComments = this.config.getLoadedItems();
		}

		// Clears earlier error text; handleError sets it again for this run.
		this.config.setSearchText((String) null);

		List<RepositoryId> repositoryIds = new ArrayList();
		Map userNames = new HashMap();

		StringBuilder errorBuilder = new StringBuilder();

		// This pass only checks that a runner can be built and records the user name; the API
		// object is discarded and created again per repository below.
		for (RepositoryId repositoryId : (List<RepositoryId>) GitHubConfiguration.listProviders(configuration)) {

			LOG.debug("Creating RepositoryAPI for " + repositoryId);

			try {
				BlockSplit bitbucket = GitHubAction.createRunner(this.useCache, this.settings, repository, repositoryId, this.context);
				repositoryIds.add(repositoryId);
				userNames.put(repositoryId, bitbucket.getSecond());
			} catch (OperationCancelledException e) {
				// Cancelling here ends the refresh without reaching publish.
				LOG.debug(" ... cancelled");
				return;
			} catch (NorteRexException e) {
				// A repository whose runner fails is left out of repositoryIds; an SSL error stops
				// the whole refresh.
				if (!this.handleError(e, errorBuilder, this.config)) {
					LOG.debug(" ... " + e.getMessage());
					return;
				}
			}
		}

		FileSet pullRequests = FileSet.create();
		FileSet cachedComments = FileSet.create();
		FileSet comments = FileSet.create();
		// Fills the three sets from the snapshot taken above.
		collectExisting(repositoryIds, existingPullRequests, existingComments, pullRequests, cachedComments, comments, LOG);

		for (RepositoryId repositoryId : repositoryIds) {
			if (!this.isSelected(repositoryId)) {
				LOG.debug("Skipping refreshing of \'" + repositoryId + "\'.");
				continue;
			}

			LOG.info("Refreshing repository \'" + repositoryId + "\'.");

			// Stale entries of the refreshed repository are dropped first, so the lists read below
			// replace rather than add to them.
			pullRequests.removeAll(repositoryId);
			comments.removeAll(repositoryId);

			try {
				// declares the checked exception for the catch clause below
				if (false) {
					throw (JsonCancelledException) null;
				}
				GitHubApi api = GitHubAction.createRunner(this.useCache, this.settings, repository, repositoryId, this.context).getFirst();
				sink.setText("Reading repository info from \'" + repositoryId.getId() + "\'.");
				RepositoryLocator repositoryLocator = api.fetchRepository();
				// Checked after each request, so a cancel stops between requests instead of after
				// the whole repository.
				TaskCancelledException.throwIfCancelled(cancelToken);

				pullRequests.removeAll(repositoryId);
				sink.setText("Reading incoming pull requests from \'" + repositoryId.getId() + "\'.");
				MergeRequestList incomingPullRequests = readPullRequests(api, (PullRequestListListener) null);
				pullRequests.putAll(repositoryId, incomingPullRequests.getItems());
				TaskCancelledException.throwIfCancelled(cancelToken);

				// pull requests this repository has opened on its parent repository
				sink.setText("Reading outgoing pull requests from \'" + repositoryId.getId() + "\'.");
				MergeRequestList ownedPullRequests = readOutgoingPullRequests(repositoryLocator, api);
				pullRequests.putAll(repositoryId, ownedPullRequests.getItems());
				TaskCancelledException.throwIfCancelled(cancelToken);

				// The collector is reloaded after each repository with the deduplicated pull
				// requests of all known repositories, marked truncated if either list hit its page
				// limit.
				this.config.reload(collectPullRequests(pullRequests, repositoryIds),
						incomingPullRequests.isTruncated() || ownedPullRequests.isTruncated(), this.errorHandler);
				TaskCancelledException.throwIfCancelled(cancelToken);

				sink.setText("Reading comments from \'" + repositoryId.getId() + "\'.");
				MergeRequestList repositoryComments = api.listRepoComments(COMMENT_PAGE_LIMIT);
				comments.putAll(repositoryId, repositoryComments.getItems());
				TaskCancelledException.throwIfCancelled(cancelToken);

				this.config.load(collectChanged(comments, cachedComments), userNames, repositoryComments.isTruncated(), this.errorHandler);
				TaskCancelledException.throwIfCancelled(cancelToken);
			} catch (OperationCancelledException | JsonCancelledException e) {
				LOG.error(e.getMessage(), e);
				return;
			} catch (IOException | NorteRexException e) {
				// Partial data of the failing repository is dropped so it does not mix with
				// complete results from the others.
				pullRequests.removeAll(repositoryId);
				comments.removeAll(repositoryId);

				if (!this.handleError(e, errorBuilder, this.config)) {
					return;
				}
			}
		}

		ClientEnvironmentFactory environmentFactory = new ClientEnvironmentFactory(this.settings.getEnvironmentServices(), false, this.context);
		try {
			ClientEnvironment environment = environmentFactory.createPrioritizedEnvironment(repository, 2);
			Throwable primaryError = null;
			Map commitMap;

			// If building the map throws, a failure while closing is added as suppressed, so the
			// original error is the one that propagates.
			try {
				commitMap = HostingManager.buildCommitMap(RefSource.open(environment.getGitRepo().getRepository(), false), environment);
			} catch (Throwable error) {
				primaryError = error;
				throw error;
			} finally {
				if (environment != null) {
					if (primaryError != null) {
						try {
							environment.close();
						} catch (Throwable closeError) {
							primaryError.addSuppressed(closeError);
						}
					} else {
						environment.close();
					}
				}
			}

			// pull requests known locally, which also exist on the server
			FileSet localPullRequests = FileSet.createOrdered();
			// Remembers the local commit source of each pull request, used below to rebind its
			// comments.
			Map<CommitInfo3, TextSource2> pullRequestRefs = new HashMap();

			for (TextSource2 textSource : (Set<TextSource2>) commitMap.keySet()) {
				PullRequestRef pullRequestRef = (PullRequestRef) commitMap.get(textSource);
				// Local refs are matched against the items the collector now holds; refs without a
				// server item are only logged.
				GitHubPullRequestItem pullRequestItem = (GitHubPullRequestItem) GithubRepositoryHost.findEntry(this.config, pullRequestRef.getKey());
				if (pullRequestItem == null) {
					LOG.warn("Pull request \'" + pullRequestRef.getId() + "\' present locally, but not on the GitHub server.");
					continue;
				}

				RepositoryId pullRequestRepositoryId = pullRequestItem.getRepository();
				if (!this.isSelected(pullRequestRepositoryId)) {
					continue;
				}

				CommitInfo3 pullRequest = pullRequestItem.getPullRequest();
				localPullRequests.put(pullRequestRepositoryId, pullRequest);
				pullRequestRefs.put(pullRequest, pullRequestRef.getCommit());
			}

			try {
				// declares the checked exception for the catch clause below
				if (false) {
					throw (JsonCancelledException) null;
				}
				for (RepositoryId repositoryId : (Set<RepositoryId>) localPullRequests.keySet()) {
					// A new runner per repository also refreshes the user name used when the
					// comments are loaded.
					BlockSplit result = GitHubAction.createRunner(this.useCache, this.settings, repository, repositoryId, this.context);
					GitHubApi api = (GitHubApi) result.getFirst();
					userNames.put(repositoryId, (String) result.getSecond());

					for (CommitInfo3 pullRequest : (Set<CommitInfo3>) localPullRequests.get(repositoryId)) {
						sink.setText("Reading pull request comments for #" + pullRequest.getNumber() + " from \'" + repositoryId.getId() + "\'.");
						// Cannot be null: every pull request in localPullRequests was put into
						// pullRequestRefs in the same step.
						TextSource2 textSource = Assertions.checkNotNull(pullRequestRefs.get(pullRequest));

						// Comments are copied onto the local commit source from the commit map
						// before being stored.
						for (BasicCommit comment : (List<BasicCommit>) (List<?>) api.listIssueComments(pullRequest)) {
							comments.put(repositoryId, rebindComment(textSource, comment));
						}

						for (CommitReference reviewComment : (List<CommitReference>) (List<?>) api.listPullRequestReviewComments(Collections.singleton(pullRequest))) {
							comments.put(repositoryId, rebindReview(textSource, reviewComment));
						}
					}
				}
			} catch (JsonCancelledException e) {
				LOG.error(e.getMessage(), e);
				return;
			} catch (NorteRexException | IOException e) {
				if (!this.handleError(e, errorBuilder, this.config)) {
					return;
				}
			}

			// The first load merges with cached comments; the second passes an empty existing set,
			// so it carries only comments read in this run.
			this.config.load(collectChanged(comments, cachedComments), userNames, this.config.isShowAll(), environmentFactory);
			this.config.load(collectChanged(comments, FileSet.create()), userNames, this.config.isShowAll(), environmentFactory);
		} catch (NorteRexException e) {
			handleError(e, errorBuilder, this.config);
			return;
		} finally {
			// Runs for every exit from this try, including its early returns; returns taken before
			// this block skip publishing.
			publish();
		}
	}

	private boolean isSelected(RepositoryId repositoryId) {
		return this.allowedRepositories == null || this.allowedRepositories.contains(repositoryId);
	}

	/**
	 * Returns false for an SSLException, which callers treat as the end of the refresh. Any other
	 * message is appended and the whole accumulated text is shown, e.g. failures "A" then "B"
	 * display "A\nB\n", and true lets the refresh go on.
	 */
	private boolean handleError(Exception e, StringBuilder errorBuilder, GithubCommentCollector config) {
		LOG.error(e.getMessage(), e);

		if (e instanceof SSLException) {
			config.setSearchText(e.getMessage());

			if (this.showConfigWarning) {
				Dialogs.showMessageAsync("GitHub", "Refresh failed.", "Probably your GitHub configuration is invalid.", false, this.context);
				this.showConfigWarning = false;
			}

			return false;
		} else {
			errorBuilder.append(e.getMessage());
			errorBuilder.append("\n");
			// Show accumulated messages, so we do not lose any:
			config.setSearchText(errorBuilder.toString());
			return true;
		}
	}

	/**
	 * Each pull request gets an item with flag true; when its source repository is the listed
	 * repository itself, a second item with flag false is added, the flag used for outgoing items.
	 */
	private static List createItems(RepositoryId repository, List pullRequests) {
		List result = new ArrayList();

		for (CommitInfo3 pullRequest : (List<CommitInfo3>) pullRequests) {
			result.add(GitHubPullRequestItem.create(repository, true, pullRequest));

			if (((RepositoryId) pullRequest.getRemote().getProvider()).equals(repository)) {
				result.add(GitHubPullRequestItem.create(repository, false, pullRequest));
			}
		}

		return result;
	}

	@NotNull
	private static Set collectPullRequests(@NotNull FileSet existingPullRequests, @NotNull List repositoryIds) {
		Set result = new HashSet();
		Set allUncached = new HashSet();
		Set allCached = new HashSet();

		for (RepositoryId repositoryId : (Set<RepositoryId>) existingPullRequests.keySet()) {
			if (!repositoryIds.contains(repositoryId)) {
				continue;
			}

			for (GitHubPullRequestItem item : (Set<GitHubPullRequestItem>) existingPullRequests.get(repositoryId)) {
				Set all = item.isActive() ? allCached : allUncached;

				if (!all.add(item.getPullRequest().getAnchorTarget())) {
					continue;
				}

				result.add(item);
			}
		}

		return result;
	}

	@NotNull
	private static Collection collectChanged(@NotNull FileSet changedCommits, @NotNull FileSet existingCommits) {
		Set addedIssues = new HashSet();
		Set addedReviews = new HashSet();
		Set result = new HashSet();

		Iterator changedIterator = changedCommits.keySet().iterator();
		while (changedIterator.hasNext()) {
			for (TimedCommit commit : (Set<TimedCommit>) changedCommits.get((RepositoryId) changedIterator.next())) {
				result.add(commit);

				Set added = commit instanceof CommitReference ? addedReviews : addedIssues;
				added.add(commit.getNumber());
			}
		}

		// existing comments are kept unless they were read again
		Iterator existingIterator = existingCommits.keySet().iterator();
		while (existingIterator.hasNext()) {
			for (TimedCommit commit : (Set<TimedCommit>) existingCommits.get((RepositoryId) existingIterator.next())) {
				Set added = commit instanceof CommitReference ? addedReviews : addedIssues;
				if (!added.contains(commit.getNumber())) {
					result.add(commit);
				}
			}
		}

		return result;
	}

	/**
	 * Without a parent the result is empty and not truncated. Otherwise it keeps the parent's pull
	 * requests whose source is this repository, as items under this repository with flag false;
	 * truncation follows the parent listing.
	 */
	private static MergeRequestList readOutgoingPullRequests(RepositoryLocator repositoryDetails, GitHubApi api) throws IOException {
		RepositoryId parentId = repositoryDetails.getParentId();
		if (parentId == null) {
			return new MergeRequestList(Collections.emptyList(), false);
		} else {
			GitHubApi parentApi = api.forRepo(parentId);
			List<GitHubPullRequestItem> items = new ArrayList();

			//get pull requests open from this repo to the parent
			MergeRequestList outgoingPullRequests = parentApi.listPullRequests(PULL_REQUEST_PAGE_LIMIT, (PullRequestsListener) null);

			for (CommitInfo3 pullRequest : (List<CommitInfo3>) outgoingPullRequests.getItems()) {
				if (Objects.equals(repositoryDetails.getRepositoryId(), pullRequest.getRemote().getProvider())) {
					items.add(GitHubPullRequestItem.create(api.getRepo(), false, pullRequest));
				}
			}

			return new MergeRequestList(items, outgoingPullRequests.isTruncated());
		}
	}

	/**
	 * Builds a copy that differs only in its text source.
	 */
	private static BasicCommit rebindComment(@NotNull TextSource2 repository, @NotNull BasicCommit commit) {
		return new BasicCommit(commit.getRepositoryId(), commit.getNumber(), repository, commit.getDate(), commit.getTitle(), commit.getUrl());
	}

	/**
	 * Same copy for review comments, keeping version reference and commit.
	 */
	private static CommitReference rebindReview(@NotNull TextSource2 repository, @NotNull CommitReference comment) {
		return new CommitReference(comment.getRepositoryId(), comment.getNumber(), repository, comment.getDate(), comment.getTitle(), comment.getVersionRef(),
				comment.getUrl(), comment.getCommit());
	}

}

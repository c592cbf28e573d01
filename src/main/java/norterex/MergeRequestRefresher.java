package norterex;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Checks if there are merge requests for this repository on GitLab and queries them via repository API.
 */
public class MergeRequestRefresher extends AbstractPullRequestLoader {

    /**
     * Returns the GitLab configuration for the repository, or null after logging; an error dialog
     * is shown asynchronously only when showError is true.
     */
    @SuppressWarnings("ConstantConditions")
    @Nullable
    public static GitLabConfiguration getConfiguration(@NotNull GitRepoSnapshot repo, @NotNull ServiceContext serviceContext, boolean showError, @NotNull DialogParent parent) {
        if (repo == null) throw new IllegalArgumentException("Argument 0 for @NotNull parameter must not be null");
        if (serviceContext == null) throw new IllegalArgumentException("Argument 1 for @NotNull parameter must not be null");
        if (parent == null) throw new IllegalArgumentException("Argument 3 for @NotNull parameter must not be null");

        final GitLabConfiguration cfg = AbstractGitLabCommand.getConfiguration(repo, serviceContext);

        if (cfg == null) {
            LOG.info("Configuration is null.");
            if (showError) {
                Dialogs.showErrorAsync(
                    "GitLab",
                    "GitLab is not configured.",
                    "You can configure your GitLab account in the Preferences.",
                    false, parent);
            }
            return null;
        }

        return cfg;
    }

    private static final Logger2 LOG = LoggerFactory.getLogger("norterex.gitlab.log.refresh");

    /**
     * Read once when the class loads, so changes to the setting after that are not seen by later
     * refreshes.
     */
    private static final int pageLimit = new MergeRequestPageLimit().getValue();

    private final GitLabCommentLoader host;
    private final Set allowedRepositories;
    private final EnvironmentFactory resultSink;
    private final ServiceContext settings;
    private final DialogParent dialogParent;
    private final boolean showWarnings;
    /**
     * Starts equal to showWarnings; handleError shows the failure dialog only while it is true and
     * then clears it, so each refresher shows at most one such dialog.
     */
    private boolean firstFailure;

    /**
     * A null allowed set means every configured repository is refreshed, as isIncluded shows.
     */
    @SuppressWarnings("ConstantConditions")
    public MergeRequestRefresher(@NotNull GitLabCommentLoader host, boolean showWarnings, @Nullable Set allowed, @NotNull EnvironmentFactory resultSink, @NotNull PullRequestRefresher parent, @NotNull ServiceContext settings, @NotNull DialogParent notifier) {
        super(host, parent);
        if (host == null) throw new IllegalArgumentException("Argument 0 for @NotNull parameter must not be null");
        if (resultSink == null) throw new IllegalArgumentException("Argument 3 for @NotNull parameter must not be null");
        if (parent == null) throw new IllegalArgumentException("Argument 4 for @NotNull parameter must not be null");
        if (settings == null) throw new IllegalArgumentException("Argument 5 for @NotNull parameter must not be null");
        if (notifier == null) throw new IllegalArgumentException("Argument 6 for @NotNull parameter must not be null");

        this.host = host;
        this.showWarnings = showWarnings;
        this.firstFailure = showWarnings;
        this.allowedRepositories = allowed;
        this.resultSink = resultSink;
        this.settings = settings;
        this.dialogParent = notifier;
    }

    @SuppressWarnings("ConstantConditions")
    @Override
    public void onCallback(@NotNull TextSink sink, @NotNull CancelToken token) {
        if (sink == null) throw new IllegalArgumentException("Argument 0 for @NotNull parameter must not be null");
        if (token == null) throw new IllegalArgumentException("Argument 1 for @NotNull parameter must not be null");

        final GitRepoSnapshot repository = host.getEnvironment();
        final GitLabConfiguration cfg;
        final Set existing, stale;
        // The host's context, selected items and loaded items are read together under its lock, so
        // all three come from one consistent state.
        synchronized (host) {
            cfg = (GitLabConfiguration) host.getContext();

            existing = host.getSelectedItems();
            stale = host.getLoadedItems();
        }
        // Clears any error text from an earlier run; handleError writes the collected errors back
        // through the same call.
        host.setSearchText(null);

        // prepare executors for every repo
        List repositories = new ArrayList<>();
        Map passwordMap = new HashMap<>();
        StringBuilder errors = new StringBuilder();
        // A cancelled executor creation aborts the whole refresh. Any other error also ends it
        // here, because handleError returns false in every case.
        for (GitLabRepositoryId repo : (List<GitLabRepositoryId>) GitLabConfiguration.listProviders(cfg)) {
            LOG.info("Creating RepositoryAPI for " + repo);

            try {
                BlockSplit pair = AbstractGitLabCommand.createExecutor(showWarnings, settings, repository, repo, dialogParent);

                repositories.add(repo);
                // The second element of each executor pair is kept per repository and later passed
                // to host.load.
                passwordMap.put(repo, pair.getSecond());
            } catch (OperationCancelledException e) {
                LOG.info(" ... cancelled");
                return;
            } catch (NorteRexException e) {
                if (!handleError(e, errors, host)) {
                    LOG.info(" ... " + e.getMessage());
                    return;
                }
            }
        }

        final FileSet
            incoming = FileSet.create(),
            existingEntries = FileSet.create(),
            validExisting = FileSet.create();

        collectExisting(repositories, existing, stale, incoming, existingEntries, validExisting, LOG);

        // Repositories outside the allowed set are skipped before removeAll, so their previously
        // collected entries stay in incoming and validExisting.
        for (GitLabRepositoryId repo : (List<GitLabRepositoryId>) repositories) {
            if (!isIncluded(repo)) {
                // skip repo
                LOG.info("Skipping refreshing of '" + repo + "'.");
                continue;
            }

            LOG.debug("Refreshing repository '" + repo + "'.");

            // Drops this repository's earlier results, so freshly fetched entries replace them
            // rather than adding to them.
            incoming.removeAll(repo);
            validExisting.removeAll(repo);

            final GitLabMergeRequestApi entryApi, loadApi;
            final GitLabRemote project;

            try {
                if (false) throw (JsonCancelledException) null;
                entryApi = (GitLabMergeRequestApi) AbstractGitLabCommand.createExecutor(showWarnings, settings, repository, repo, dialogParent).getFirst();
                loadApi = entryApi;

                sink.setText("Reading repository info from '" + repo.getId() + "'.");

                // The project info is needed by fetchOutgoing to find the parent project.
                project = loadApi.fetchProject();

                // Cancellation is checked between each network step, so a cancelled refresh stops
                // after at most one more request.
                CancelledException.throwIfCancelled(token);

                incoming.removeAll(repo);

                sink.setText("Reading incoming merge requests from '" + repo.getId() + "'.");

                final MergeRequestList incomingList = fetchMergeRequests(loadApi, null);
                final List incoming1 = incomingList.getItems();
                // The reload is flagged as having more pages if either the incoming list or the
                // outgoing list was cut off at the page limit.
                boolean hasMorePages = incomingList.isTruncated();

                incoming.put(repo, incoming1);

                CancelledException.throwIfCancelled(token);

                sink.setText("Reading outgoing merge requests from '" + repo.getId() + "'.");

                final MergeRequestList outgoingList = fetchOutgoing(project, loadApi);
                final List outgoing = outgoingList.getItems();
                hasMorePages = hasMorePages || outgoingList.isTruncated();
                incoming.put(repo, outgoing);

                CancelledException.throwIfCancelled(token);

                // Runs once per repository, passing all entries gathered so far, so the host is
                // updated as each repository finishes.
                host.reload(selectChanged(incoming, repositories), hasMorePages, resultSink);

                CancelledException.throwIfCancelled(token);
            } catch (CancelledException | JsonCancelledException e1) {
                LOG.error(e1.getMessage(), e1);
                return;
            } catch (IOException | NorteRexException e) {
                // Removes this repository's partial results before reporting; since handleError
                // returns false, the refresh then ends.
                incoming.removeAll(repo);
                validExisting.removeAll(repo);
                if (!handleError(e, errors, host)) {
                    return;
                }
            }
        }

        final ClientEnvironmentFactory envFactory = new ClientEnvironmentFactory(settings.getEnvironmentServices(), false, dialogParent);

        try {
            final Map commitToPull;
            // The environment is only needed to build the commit map, and try-with-resources
            // closes it right afterwards.
            try (ClientEnvironment env = envFactory.createPrioritizedEnvironment(repository, 2)) {
                commitToPull = HostingManager.buildCommitMap(RefSource.open(env.getGitRepo().getRepository(), false), env);
            }

            // now update comment loader
            FileSet
                newValidExisting = FileSet.create();
            Map pullMap = new HashMap<>();

            // Every locally present merge request ref is matched to an entry loaded on the host.
            // Refs whose entry belongs to an included repository are queued for discussion
            // loading, together with their local commit. A ref with no matching entry only logs a
            // warning.
            for (TextSource2 pullCommit : (Set<TextSource2>) commitToPull.keySet()) {
                final PullRequestRef rev = (PullRequestRef) commitToPull.get(pullCommit);
                final MergeRequestEntry e = (MergeRequestEntry) GitLabPullRequestProvider.findEntry(host, rev.getKey());
                if (e != null) {
                    final GitLabRepositoryId repo = e.getRepository();
                    if (isIncluded(repo)) {
                        final GitCommit pr = e.getMergeRequest();
                        newValidExisting.put(repo, pr);
                        pullMap.put(pr, rev.getCommit());
                    }
                } else {
                    LOG.warn("Merge request '" + rev.getId() + "' present locally, but not on the GitLab server.");
                }
            }
            try {
                for (GitLabRepositoryId repo : (Set<GitLabRepositoryId>) newValidExisting.keySet()) {
                    final BlockSplit pair = AbstractGitLabCommand.createExecutor(showWarnings, settings, repository, repo, dialogParent);
                    GitLabMergeRequestApi api = (GitLabMergeRequestApi) pair.getFirst();

                    // Replaces the stored second pair value for the repository with the one from
                    // this new executor.
                    passwordMap.put(repo, (String) pair.getSecond());

                    for (GitCommit pr : (Set<GitCommit>) newValidExisting.get(repo)) {
                        sink.setText("Reading merge request comments for #" + pr.getIid() + " from '" + repo.getId() + "'.");

                        // checkNotNull holds because every merge request added to newValidExisting
                        // was put into pullMap in the same step.
                        List comments = api.fetchDiscussions(pr, (TextSource2) Assertions.checkNotNull(pullMap.get(pr)));

                        validExisting.put(repo, comments);
                    }
                }
            } catch (JsonCancelledException e) {
                LOG.error(e.getMessage(), e);
                return;
            } catch (NorteRexException | IOException e) {
                if (!handleError(e, errors, host)) {
                    return;
                }
            }

            // Since the outgoing set is empty, combineResults returns exactly the comments
            // gathered in validExisting.
            host.load(combineResults(validExisting, FileSet.create()), passwordMap, host.isShowAll(), envFactory);
        } catch (NorteRexException e) {
            handleError(e, errors, host);
        } finally {
            // Runs on normal completion, on the returns inside this try block and after the caught
            // NorteRexException.
            publish();
        }
    }

    private boolean isIncluded(GitLabRepositoryId repo) {
        return this.allowedRepositories == null || this.allowedRepositories.contains(repo);
    }

    /**
     * Logs the error, appends its message and a newline to the shared buffer, shows all messages
     * so far as the host's search text and returns false in every case.
     */
    private boolean handleError(Exception e, StringBuilder errors, GitLabCommentLoader host) {
        LOG.error(e.getMessage(), e);
        errors.append(e.getMessage());
        errors.append("\n");
        host.setSearchText(errors.toString());
        if (this.firstFailure) {
            Dialogs.showMessageAsync("GitLab", "Refresh failed.", "Probably your GitLab configuration is invalid.", false, this.dialogParent);
            this.firstFailure = false;
        }
        return false;
    }

    @SuppressWarnings("ConstantConditions")
    @NotNull
    private static Set selectChanged(@NotNull FileSet incoming, @NotNull List repositories) {
        if (incoming == null) throw new IllegalArgumentException("Argument 0 for @NotNull parameter must not be null");
        if (repositories == null) throw new IllegalArgumentException("Argument 1 for @NotNull parameter must not be null");

        final Set result = new HashSet<>();
        final Set incoming1 = new HashSet(), outgoing = new HashSet();

        for (GitLabRepositoryId repo : (Set<GitLabRepositoryId>) incoming.keySet()) {
            if (!repositories.contains(repo)) continue;

            for (MergeRequestEntry pr : (Set<MergeRequestEntry>) incoming.get(repo)) {
                if (!(pr.isActive() ? outgoing : incoming1).add(pr.getMergeRequest().getAnchorTarget())) continue;

                result.add(pr);
            }
        }

        return result;
    }

    /**
     * Without a parent project, returns an empty list that is not truncated. Otherwise it loads up
     * to pageLimit pages of the parent's merge requests. It keeps those whose source remote is
     * this project's repository, wraps them with the flag set to false, and passes on the parent
     * list's truncated flag.
     */
    private static MergeRequestList fetchOutgoing(GitLabRemote project, GitLabMergeRequestApi loadApi) throws IOException {
        List outgoing = new ArrayList<>();
        final GitLabRepositoryId parent = project.getParent();

        if (parent == null) {
            return new MergeRequestList(Collections.<MergeRequestEntry>emptyList(), false);
        }

        // load outgoing pull requests
        final GitLabMergeRequestApi loadApi1 = loadApi.withProject(parent);
        final MergeRequestList requestList = loadApi1.fetchMergeRequests(pageLimit, null);
        for (GitCommit response : (List<GitCommit>) requestList.getItems()) {
            // here we fetched merge requests from parent's repository

            if (Objects.equals(project.getRepository(), response.getRemote().getProvider())) {
                // merge request source is this repository then it is outgoing
                //noinspection ConstantConditions
                outgoing.add(MergeRequestEntry.create(loadApi.getProject(), false, response));
            }
        }

        return new MergeRequestList(outgoing, requestList.isTruncated());
    }

    @NotNull
    private static Collection combineResults(@NotNull FileSet incoming, @NotNull FileSet outgoing) {
        if (incoming == null) throw new IllegalArgumentException("Argument 0 for @NotNull parameter must not be null");
        if (outgoing == null) throw new IllegalArgumentException("Argument 1 for @NotNull parameter must not be null");

        Set all = new HashSet();
        Set ids = new HashSet(), rs = new HashSet<>();

        for (GitLabRepositoryId repo : (Set<GitLabRepositoryId>) incoming.keySet()) {
            for (Comment comment : (Set<Comment>) incoming.get(repo)) {
                all.add(comment);
                (comment instanceof FileComment ? rs : ids).add(comment.getId());
            }
        }

        for (GitLabRepositoryId repo : (Set<GitLabRepositoryId>) outgoing.keySet()) {
            for (Comment comment : (Set<Comment>) outgoing.get(repo)) {
                if (!(comment instanceof FileComment ? rs : ids).contains(comment.getId())) {
                    all.add(comment);
                }
            }
        }

        return all;
    }

    /**
     * Wraps each merge request in an entry with the flag set to true. When the request's source
     * remote is the same repository, it also adds a second entry with the flag set to false. For
     * example, three requests of which one is internal give four entries.
     */
    private static List createEntries(GitLabRepositoryId repoId, List mrs) {
        List result = new ArrayList();

        for (GitCommit mr : (List<GitCommit>) mrs) {
            result.add(MergeRequestEntry.create(repoId, true, mr));

            if (((GitLabRepositoryId) mr.getRemote().getProvider()).equals(repoId)) {
                // source and target repositories are equals then it is an internal merge request
                // add it as an outgoing request too
                result.add(MergeRequestEntry.create(repoId, false, mr));
            }
        }

        return result;
    }

    @NotNull
    public static MergeRequestList fetchMergeRequests(GitLabMergeRequestApi loadApi, @Nullable MergeRequestCallback onPageLoaded) throws IOException {
        final GitLabRepositoryId remote = loadApi.getProject();
        MergeRequestList incomingList = loadApi.fetchMergeRequests(pageLimit, new MergeRequestsListener() {
            @Override
            public void notifyMergeRequestsRead(@NotNull List result) {
                if (onPageLoaded != null) {
                    onPageLoaded.onMergeRequests(createEntries(remote, result));
                }
            }
        });

        final List incoming1 = createEntries(remote, incomingList.getItems());
        incomingList = new MergeRequestList(incoming1, incomingList.isTruncated());
        return incomingList;
    }
}

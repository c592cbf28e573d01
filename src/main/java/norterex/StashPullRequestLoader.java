/*
 * Refreshes the Bitbucket Server pull requests and their comments held in a shared
 * PullRequestBuilder. onCallback reads the configuration and the earlier item sets under a lock on
 * that builder, then resolves credentials for each configured repository. For each repository to
 * refresh, it reads incoming and outgoing pull requests and reloads the builder after each one. A
 * second phase maps local pull request refs to server requests, reads their comments and loads
 * them into the builder. Failures pass through reportFailure, which collects their text into the
 * builder's search text, and publish runs after each phase.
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

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class StashPullRequestLoader extends AbstractPullRequestLoader {

    private static final Logger2 log = LoggerFactory.getLogger("norterex.stash.log.refresh");
    /**
     * Both limits are read once, when the class is initialised, and apply to every loader.
     */
    private static final int pageSize = new StashPullRequestPageLimitProperty().getValue();
    private static final int commentPageSize = new StashCommentPageLimitProperty().getValue();

    private final PullRequestBuilder state;
    private final Set repositoriesToRefresh;
    private final EnvironmentFactory refreshOptions;
    private final ServiceContext serverConfig;
    private final DialogParent context;
    private final boolean fullRefresh;

    /**
     * Cleared after the first error dialog, so one loader shows at most one.
     */
    private boolean showErrorDialog;

    /**
     * A null repositoriesToRefresh means every repository whose credentials resolve in onCallback.
     */
    public StashPullRequestLoader(@NotNull PullRequestBuilder loader, boolean fullRefresh, @Nullable Set repositoriesToRefresh, @NotNull EnvironmentFactory refreshOptions, @NotNull PullRequestRefresher callback, @NotNull ServiceContext serverConfig, @NotNull DialogParent context) {
        super(loader, callback);
        this.state = loader;
        this.fullRefresh = fullRefresh;
        this.showErrorDialog = fullRefresh;
        this.repositoriesToRefresh = repositoriesToRefresh;
        this.refreshOptions = refreshOptions;
        this.serverConfig = serverConfig;
        this.context = context;
    }

    @Nullable
    public static StashConfiguration findConfiguration(@NotNull GitRepoSnapshot repository, @NotNull ServiceContext service, boolean errorFlag, @NotNull DialogParent context) {
        StashConfiguration configuration = AbstractBitbucketAction.findConfiguration(repository, service);

        if (configuration == null) {
            log.debug("Configuration is null.");

            if (errorFlag) {
                Dialogs.showErrorAsync("Bitbucket Server", "Bitbucket Server is not configured.", "You can configure your Bitbucket Server account in the Preferences.", false, context);
            }

            return null;
        }

        return configuration;
    }

    @Override
    public void onCallback(@NotNull TextSink sink, @NotNull CancelToken token) {
        GitRepoSnapshot repository = state.getEnvironment();
        StashConfiguration configuration;
        Set known, stale;

        // The three values are read together under the builder's lock so they belong to one state.
        synchronized (state) {
            configuration = (StashConfiguration) state.getContext();
            known = state.getSelectedItems();
            stale = state.getLoadedItems();
        }

        // Clears the search text, which reportFailure then fills with the collected error
        // messages.
        state.setSearchText((String) null);
        List repos = new ArrayList();
        Map users = new HashMap();
        StringBuilder warnings = new StringBuilder();

        // First pass: a repository joins repos only if its credentials resolve; the second element
        // of the resolved pair is stored as its user.
        for (RepositoryId2 repo : (List<RepositoryId2>) StashConfiguration.listProviders(configuration)) {
            log.debug("Creating RepositoryAPI for " + repo);

            try {
                BlockSplit api = AbstractBitbucketAction.resolveCredentials(this.fullRefresh, this.serverConfig, repository, repo, this.context);
                repos.add(repo);
                users.put(repo, api.getSecond());
            } catch (OperationCancelledException unused) {
                // Cancellation ends the callback before the first publish.
                log.debug(" ... cancelled");
                return;
            } catch (NorteRexException e) {
                // reportFailure returns false in every case, so the first failure here also ends
                // the callback without publishing.
                if (!this.reportFailure(e, warnings, this.state)) {
                    log.debug(" ... " + e.getMessage());
                    return;
                }
            }
        }

        FileSet incomingRequests = FileSet.create();
        FileSet currentRequests = FileSet.create();
        FileSet messages = FileSet.create();
        collectExisting(repos, known, stale, incomingRequests, currentRequests, messages, log);
        ClientEnvironmentFactory factory = new ClientEnvironmentFactory(this.serverConfig.getEnvironmentServices(), false, this.context);

        Set targetRepos;
        try {
            ClientConfig clientConfig = factory.createClientEnvironmentGlobals();
            // With no explicit set, every repository resolved in the first pass is refreshed.
            if (this.repositoriesToRefresh == null) {
                targetRepos = new HashSet(repos);
            } else {
                targetRepos = this.repositoriesToRefresh;
            }

            for (RepositoryId2 targetRepo : (Set<RepositoryId2>) targetRepos) {
                log.info("Refreshing repository '" + targetRepo + "'.");
                incomingRequests.add(targetRepo);

                try {
                    // Makes the checked exception visible to the catch below.
                    if (false) {
                        throw (JsonCancelledException) null;
                    }
                    // Credentials are resolved again for each repository to refresh; when an
                    // explicit set is given, this can include repositories absent from repos.
                    BlockSplit creds = AbstractBitbucketAction.resolveCredentials(this.fullRefresh, this.serverConfig, repository, targetRepo, this.context);
                    StashClient api = (StashClient) creds.getFirst();
                    sink.setText("Reading repository info from '" + targetRepo.getDisplayName() + "'.");
                    RepositoryLocation location = api.getRepositoryLocation();
                    // Cancellation is checked between each server read, so a cancel takes effect
                    // at the next step.
                    TaskCancelledException.throwIfCancelled(token);
                    incomingRequests.add(targetRepo);
                    sink.setText("Reading incoming pull requests from '" + targetRepo.getDisplayName() + "'.");
                    // Incoming requests come from this repository and go through
                    // resolveInternalSources before being stored.
                    MergeRequestList inward = resolveInternalSources(loadPullRequests(api, null), repository, clientConfig);
                    incomingRequests.putAll(targetRepo, inward.getItems());
                    TaskCancelledException.throwIfCancelled(token);
                    sink.setText("Reading outgoing pull requests from '" + targetRepo.getDisplayName() + "'.");
                    // Outgoing requests are those in the parent project whose source is this
                    // repository.
                    MergeRequestList localRequests = fetchOutgoingPullRequests(location, api);
                    incomingRequests.putAll(targetRepo, localRequests.getItems());
                    TaskCancelledException.throwIfCancelled(token);
                    // The builder is reloaded after each repository, using only entries from
                    // repositories in repos. It is marked truncated if either list was cut at the
                    // page size.
                    this.state.reload(selectPullRequests(incomingRequests, repos), inward.isTruncated() || localRequests.isTruncated(), this.refreshOptions);
                    TaskCancelledException.throwIfCancelled(token);
                } catch (JsonCancelledException | OperationCancelledException e) {
                    // Cancellation here still reaches the finally below, so results read so far
                    // are published.
                    log.error(e.getMessage(), e);
                    return;
                } catch (IOException | NorteRexException e) {
                    // The failing repository is still recorded in both sets before the failure is
                    // reported.
                    incomingRequests.add(targetRepo);
                    messages.add(targetRepo);
                    if (!this.reportFailure(e, warnings, this.state)) {
                        return;
                    }
                }
            }
        } finally {
            // Runs on every exit from the first phase, including the returns above.
            this.publish();
        }

        boolean truncated = false;

        try {
            // Make the checked exceptions visible to the catches below.
            if (false) {
                throw (JsonCancelledException) null;
            }
            if (false) {
                throw (IOException) null;
            }
            ClientEnvironment env = factory.createPrioritizedEnvironment(repository, 2);

            Map refsToRequests;
            Throwable inner = null;
            try {
                // The resulting map is keyed by commit, with one local PullRequestRef per key.
                refsToRequests = HostingManager.buildCommitMap(RefSource.open(env.getGitRepo().getRepository(), false), env);
            } catch (Throwable refException) {
                inner = refException;
                throw refException;
            } finally {
                // Closes the environment as try-with-resources would: if reading failed, a close
                // failure is attached as suppressed so the first exception propagates.
                if (env != null) {
                    if (inner != null) {
                        try {
                            env.close();
                        } catch (Throwable closeEx) {
                            inner.addSuppressed(closeEx);
                        }
                    } else {
                        env.close();
                    }
                }
            }

            FileSet prData = FileSet.createOrdered();
            Map refs = new HashMap();
            // Comments are read only for local refs whose request exists on the server in a
            // repository being refreshed. Other refs are skipped, and those missing from the
            // server are logged with a warning.
            for (TextSource2 sha : (Set<TextSource2>) refsToRequests.keySet()) {
                PullRequestRef ref = (PullRequestRef) refsToRequests.get(sha);
                PullRequestChangeEvent request = PullRequestProvider.findPullRequest(this.state, ref.getKey());
                if (request == null) {
                    log.warn("Pull request '" + ref.getId() + "' present locally, but not on the Bitbucket server.");
                } else {
                    RepositoryId2 requestRepo = request.getRepo();
                    if (targetRepos.contains(requestRepo)) {
                        StashCommitData api = request.getDetails();
                        prData.put(requestRepo, api);
                        // The local commit of each request is kept for the comment calls below.
                        refs.put(api, ref.getCommit());
                    }
                }
            }

            for (RepositoryId2 repo : (Set<RepositoryId2>) prData.keySet()) {
                messages.add(repo);
                // Credentials are resolved once per repository that has matching local requests,
                // and its user entry is set again.
                BlockSplit creds = AbstractBitbucketAction.resolveCredentials(this.fullRefresh, this.serverConfig, repository, repo, this.context);
                StashClient api = (StashClient) creds.getFirst();
                users.put(repo, (String) creds.getSecond());

                for (StashCommitData pr : (Set<StashCommitData>) prData.get(repo)) {
                    sink.setText("Reading pull request comments for #" + pr.getAge() + " from '" + repo.getDisplayName() + "'.");
                    TextSource2 sha = (TextSource2) refs.get(pr);
                    // Comments are capped at commentPageSize per request; file comments are read
                    // separately without a limit argument.
                    MergeRequestList pageRequests = api.listComments(pr, sha, commentPageSize);
                    messages.putAll(repo, new ArrayList(pageRequests.getItems()));
                    // The flag is never reset, so once any request's comments are truncated, every
                    // later load in this loop reports truncation.
                    truncated |= pageRequests.isTruncated();
                    messages.putAll(repo, new ArrayList(api.listFileComments(pr, sha)));
                }

                // Loads after each repository, combining the comments gathered so far with
                // currentRequests; entries of currentRequests whose id already appears in messages
                // are left out.
                this.state.load(mergePullRequests(messages, currentRequests), users, truncated || this.state.isShowAll(), factory);
            }

            // The last load merges messages with an empty set, so only gathered entries count, and
            // its flag comes from isShowAll alone.
            this.state.load(mergePullRequests(messages, FileSet.create()), users, this.state.isShowAll(), factory);
        } catch (JsonCancelledException e) {
            // This cancellation is only logged; publish still runs.
            log.error(e.getMessage(), e);
        } catch (NorteRexException | IOException e) {
            if (!this.reportFailure(e, warnings, this.state)) {
                return;
            }
        } finally {
            this.publish();
        }

    }

    private boolean reportFailure(Exception x, StringBuilder buffer, PullRequestBuilder target) {
        // Each failure message is appended to the same buffer, so the search text shows all
        // failures so far, one per line.
        log.error(x.getMessage(), x);
        buffer.append(x.getMessage());
        buffer.append("\n");
        target.setSearchText(buffer.toString());

        if (this.showErrorDialog) {
            Dialogs.showMessageAsync("Bitbucket Server", "Refresh failed.", buffer.toString(), false, this.context);
            this.showErrorDialog = false;
        }

        // Every caller returns when this is false.
        return false;
    }

    // Requests without a source remote are matched against the refs/pull-requests/<id>/from refs of the target remote.
    private static MergeRequestList resolveInternalSources(MergeRequestList requests, RepositoryRoot repo, ClientConfig env) throws NorteRexException {
        // Requests whose remote has a URL pass through as they are; the rest must all target the
        // same repository URL, which the assertion checks.
        List normal = new ArrayList();
        List orphaned = new ArrayList();
        RemoteLocation targetRepo = null;

        for (PullRequestChangeEvent request : (List<PullRequestChangeEvent>) requests.getItems()) {
            StashCommitData details = request.getDetails();
            if (details.getRemote().getUrl() != null) {
                normal.add(request);
            } else {
                orphaned.add(request);
                RemoteLocation requestRepo = Assertions.checkNotNull(details.getCommitRef().getUrl());
                if (targetRepo == null) {
                    targetRepo = requestRepo;
                } else {
                    Assertions.check(targetRepo.equals(requestRepo));
                }
            }
        }

        // With nothing to resolve, the original list is returned unchanged.
        if (orphaned.isEmpty() || targetRepo == null) return requests;

        // One ls-remote over refs/pull-requests of the target repository serves every orphaned
        // request, using a token that never cancels.
        Map refs = new LsRemoteCommand(repo.getDirectory(), env.getGitExecutable(), new CachingGitConfigReader(env)).lsRemote(new SourceDescription(targetRepo), "refs/pull-requests", false, CommandListener.logging, CancelToken.NEVER).getRefs();

        for (PullRequestChangeEvent item : (List<PullRequestChangeEvent>) orphaned) {
            StashCommitData details = item.getDetails();
            // For a request whose getAge is 42, the ref looked up is refs/pull-requests/42/from.
            BranchName refName = BranchName.of("refs/pull-requests/" + details.getAge() + "/from");

            TextSource2 hash = (TextSource2) refs.get(refName);
            // A missing ref here, or a stale one below, leaves the request as it was rather than
            // dropping it.
            if (hash == null) {
                log.warn("Could not find internal pull request source ref '" + refName + "'");
                normal.add(item);
                continue;
            }

            ActivityKind remote = details.getRemote();
            TextSource2 hash2 = ((CommitRef) remote.getMatcher()).getClient();
            if (!Objects.equals(hash, hash2)) {
                log.warn("Internal pull request source ref '" + refName + "' points to obsolete commit " + hash + " -- expected commit is " + hash2);
                normal.add(item);
                continue;
            }

            // Only the location and ref name change; provider, ref and matcher are kept, and the
            // rebuilt details keep every other field.
            ActivityKind newRemote = new ActivityKind(remote.getProvider(), targetRepo, remote.getRef(), refName, remote.getMatcher());
            StashCommitData updated = new StashCommitData(details.getAnchorTarget(), details.getId(), details.getCommitRef(), newRemote, details.getTimestamp(), details.getRevisionName(), details.getDescription(), details.getMessage());
            normal.add(PullRequestChangeEvent.create(item.getRepo(), item.isActive(), updated));
        }

        // Orphaned requests, resolved or not, come after all normal ones, so the order can differ
        // from the input; the truncation flag is kept.
        return new MergeRequestList(normal, requests.isTruncated());
    }


    /**
     * Each request yields an active entry, and one whose source provider is repo also yields an
     * inactive one. Three requests with one from repo itself give four entries.
     */
    private static List toPullRequestEntries(RepositoryId2 repo, List prs) {
        List prRequests = new ArrayList();

        for (StashCommitData pr : (List<StashCommitData>) prs) {
            prRequests.add(PullRequestChangeEvent.create(repo, true, pr));

            if (pr.getRemote().getProvider().equals(repo)) {
                prRequests.add(PullRequestChangeEvent.create(repo, false, pr));
            }
        }

        return prRequests;
    }

    @NotNull
    private static Set selectPullRequests(@NotNull FileSet pullRequests, @NotNull List repositories) {
        Set selected = new HashSet();
        Set anchorTitles = new HashSet();
        Set revisionNames = new HashSet();

        for (RepositoryId2 repo : (Set<RepositoryId2>) pullRequests.keySet()) {
            if (repositories.contains(repo)) {
                for (PullRequestChangeEvent pr : (Set<PullRequestChangeEvent>) pullRequests.get(repo)) {
                    Set target = pr.isActive() ? anchorTitles : revisionNames;
                    if (target.add(pr.getDetails().getAnchorTarget())) {
                        selected.add(pr);
                    }
                }
            }
        }

        return selected;
    }

    @NotNull
    private static Collection mergePullRequests(@NotNull FileSet outgoingRequests, @NotNull FileSet revisions) {
        Set merged = new HashSet();
        Set ids = new HashSet();
        Iterator values;

        for (RepositoryId2 revision : (Set<RepositoryId2>) outgoingRequests.keySet()) {
            values = outgoingRequests.get(revision).iterator();
            while (values.hasNext()) {
                AbstractRevision repository = (AbstractRevision) values.next();
                merged.add(repository);
                ids.add(repository.getId());
            }
        }

        for (RepositoryId2 repoId : (Set<RepositoryId2>) revisions.keySet()) {
            Iterator iterator = revisions.get(repoId).iterator();

            while (iterator.hasNext()) {
                AbstractRevision listener = (AbstractRevision) iterator.next();
                if (!ids.contains(listener.getId())) {
                    merged.add(listener);
                }
            }
        }

        return merged;
    }

    private static MergeRequestList fetchOutgoingPullRequests(RepositoryLocation location, StashClient api) {
        // A repository without a parent has no outgoing requests here, so an empty, untruncated
        // list is returned.
        RepositoryId2 repositoryId = location.getParent();
        if (repositoryId == null) {
            return new MergeRequestList(Collections.emptyList(), false);
        }

        StashClient parentApi = api.forProject(repositoryId);
        List selectedPrs = new ArrayList();
        MergeRequestList all = parentApi.listPullRequests(pageSize, null);

        // Of the parent project's requests, only those whose remote provider equals this
        // repository's id are kept, as inactive entries tagged with the api's project.
        for (StashCommitData api2 : (List<StashCommitData>) all.getItems()) {
            if (Objects.equals(location.getRepositoryId(), api2.getRemote().getProvider())) {
                selectedPrs.add(PullRequestChangeEvent.create(api.getProject(), false, api2));
            }
        }

        return new MergeRequestList(selectedPrs, all.isTruncated());
    }

    @NotNull
    public static MergeRequestList loadPullRequests(StashClient api, @Nullable PullRequestListListener2 listener) {

        RepositoryId2 repositoryId = api.getProject();
        // Each partial list the client delivers is converted and passed to the listener, if there
        // is one; the final list is converted again for the result.
        MergeRequestList list = api.listPullRequests(pageSize, prList -> {
            if (listener != null) {
                listener.onResult(toPullRequestEntries(repositoryId, prList));
            }
        });

        return new MergeRequestList(toPullRequestEntries(repositoryId, list.getItems()), list.isTruncated());
    }

}

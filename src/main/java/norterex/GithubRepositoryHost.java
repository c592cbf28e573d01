/*
 * Connects GitHub pull requests to the hosting framework. It decides availability from the
 * configuration and from remote URLs, and creates a GithubCommentCollector per repository along
 * with refresh tasks. It registers pull request refs on branch nodes and rebuilds them after a
 * rewrite. It also turns pull requests into comment nodes, reusing cached nodes where it can. The
 * base-class hooks createSession, createView, refreshView and resolveRepo cast to the GitHub types
 * and forward to typed protected methods, so those methods are where behaviour can be overridden.
 */
package norterex;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class GithubRepositoryHost extends HostingManager {
    /**
     * Icon set shared by all instances, built once in the static initializer.
     */
    public static final IconSet DESCRIPTOR;
    private final ServiceContext context;

    /**
     * Returns the selected pull request item whose ref, built from its pull request, equals
     * branch. It returns null when the repository has no model, nothing is selected, or nothing
     * matches.
     */
    @Nullable
    public static GitHubPullRequestItem findAccount(@NotNull RepositoryRoot repository, @NotNull GithubRepositoryHost host, @NotNull BranchName branch) {
        // Assumes every entry this host stores is a GithubCommentCollector.
        final GithubCommentCollector context = (GithubCommentCollector) host.getEntry(repository);
        if (context == null) {
            return null;
        }

        Set<GitHubPullRequestItem> items = context.getSelectedItems();
        if (items == null) {
            return null;
        }
        for (GitHubPullRequestItem item : items) {
            if (PullRequestRef.buildRef(item.getPullRequest()).equals(branch)) {
                return item;
            }
        }
        return null;
    }

    /**
     * Any remote whose URI string contains "github" in any letter case counts. A remote list with
     * no such URL, or no remotes at all, yields false.
     */
    public static boolean hasGithubRemote(@NotNull RemoteInfo remoteInfo) {
        for (RemoteRef remote : remoteInfo.getRemotes()) {
            final String sourceName = remote.getUrl().toUriString(false);
            if (sourceName != null && sourceName.toLowerCase().contains("github")) {
                return true;
            }
        }
        return false;
    }

    /**
     * The base class receives the commit link resolver, the NodeUpdateHandler class and the pull
     * request label set.
     */
    public GithubRepositoryHost(@NotNull ServiceContext serviceContext) {
        super(CommitLinkResolver.INSTANCE, NodeUpdateHandler.class, GitHubPullRequests.gitHubPullRequest);
        this.context = serviceContext;
    }

    protected GithubCommentCollector createCache(@NotNull GitHubConfiguration fetcher, @NotNull GitRepoSnapshot repository, @NotNull LinkResolver linkResolver) {
        return new GithubCommentCollector(fetcher, repository, linkResolver);
    }

    @Override
    public LabelSet getLabels() {
        return GitHubPullRequests.gitHubPullRequest;
    }

    @Override
    public IconSet getIcons() {
        return DESCRIPTOR;
    }

    protected GitHubConfiguration findConfig(@NotNull GitRepoSnapshot repository) {
        return GitHubAction.findConfig(repository, context);
    }

    /**
     * Registers one ProviderHolder per pull request ref from the branch node's filter, each naming
     * this host as provider; onRewritten later looks for exactly those holders.
     */
    protected void registerPluginInfos(@NotNull GithubCommentCollector context, @NotNull BranchNode branchNode, @NotNull PluginInfoRegistrar registrar, @NotNull ClientEnvironment environment) {
        List<CommitRefProvider> pullRequests = GitHubPullRequestItem.fetchPullRequests(branchNode.getRefFilter());
        for (CommitRefProvider pullRequest : pullRequests) {
            registrar.registerPluginInfo(pullRequest.getCommitId(), new ProviderHolder(pullRequest.getRef(), pullRequest.getCommitId(), this), true);
        }
    }

    @Override
    public void onRewritten(@NotNull BranchNode branchNode, @NotNull RefIndex plugins) {
        // Everything under this host's URI is cleared first, so only holders still in the branch
        // node's map survive the rewrite.
        plugins.remove(getHostingUri());
        Map fixMap = branchNode.getEntryMap();
        for (SnapshotSource value : (Collection<SnapshotSource>) fixMap.values()) {
            if (value instanceof ProviderHolder) {
                final ProviderHolder holder = (ProviderHolder) value;
                // The identity comparison keeps only holders created by this very instance.
                if (holder.getProvider() == this) {
                    BranchName refName = holder.getRepository();
                    TextSource2 commitId = holder.getSettings();
                    // Each surviving holder is re-added under a key built from its ref name, with
                    // its commit and this host's URI.
                    plugins.putWithParent(RefNodeKey.fromRefName(refName), commitId, getHostingUri(), true, refName);
                }
            }
        }
    }

    @Override
    protected List buildEntries(@NotNull List props, @NotNull Map cachedNodeMap, @NotNull RefSource nodeFilter, @NotNull ClientEnvironment gitRepo) {
        // A repository without a model yields no nodes.
        if (!hasEntry(gitRepo.getRepository())) {
            return Collections.emptyList();
        }

        GitRepositoryHandle repo = gitRepo.getGitRepo();

        List nodes = new ArrayList();
        // Tracks cached nodes already reused. If two pull requests map to the same cached node,
        // the first reuses it and the second gets a fresh node plus a debug log.
        Set<MarkedItem> visited = new HashSet<>();

        Map map = buildPullRequestMap(nodeFilter, gitRepo);
        Collection<PullRequestRef> pRes = map.values();
        for (PullRequestRef pRef : pRes) {
            final TextSource2 commit = pRef.getCommit();
            // Commit info is read for each pull request's head commit to build its node.
            final GitCommitInfo info = repo.getCommitInfo(commit);
            final ProviderPrCommentNode node = new ProviderPrCommentNode(pRef, info, GitHubPullRequests.gitHubPullRequest);

            // Cached nodes are matched by the new node's name.
            final MarkedItem actualNode = (MarkedItem) cachedNodeMap.get(node.name());
            if (actualNode != null && visited.add(actualNode)) {
                nodes.add(actualNode);
            } else {
                if (actualNode != null) {
                    LOG.debug("Duplicate entry: " + node + "; " + actualNode);
                }
                nodes.add(node);
            }
        }
        // remove pullRequestsNodes from props
        props.removeIf((Predicate<CommitRefProvider>) n -> n.getRef().refName().startsWith("refs/pulls/"));

        return nodes;
    }

    @Override
    public boolean isAvailable(@NotNull GitRepoSnapshot repository, @NotNull ServiceContext serviceContext) {
        return GitHubAction.isConfigured(repository, serviceContext);
    }

    @Override
    public boolean supportsRepository(@NotNull RepositoryIdentity repository) {
        // Only identities of type RepositoryId are accepted.
        return repository instanceof RepositoryId;
    }

    @Override
    public boolean supportsRemote(@NotNull RemoteInfo remoteInfo) {
        return GithubRepositoryHost.hasGithubRemote(remoteInfo);
    }

    protected PullRequestCallback newCollectionTask(@NotNull GithubCommentCollector cache, boolean forceRefresh, @Nullable Set oldActivePullRequests, @NotNull PrioritizedEnvironmentFactory prioritized, @NotNull PullRequestRefresher refresher, @NotNull ServiceContext serviceContext, @NotNull DialogParent dialogParent) {
        return new GitHubRefreshTask(cache, forceRefresh, oldActivePullRequests, prioritized, refresher, serviceContext, dialogParent);
    }

    @Override
    protected final List collectEntries(Set pullRequests, @NotNull LinkResolver resolver) {
        List cachedNodes = new ArrayList();
        List<GitHubPullRequestItem> nodes = sortEntries(pullRequests);
        for (GitHubPullRequestItem pullRequestItem2 : nodes) {
            //noinspection unchecked
            cachedNodes.add(new NodeUpdateHandler(pullRequestItem2, resolver));
        }
        return cachedNodes;
    }

    @Override
    protected AbstractPullRequestModel createSession(@NotNull BitbucketConfigBase fetcher, @NotNull GitRepoSnapshot repository, @NotNull LinkResolver linkResolver) {
        // Casts assume the base class only passes GitHub configurations and models built by this
        // host.
        return createCache((GitHubConfiguration) fetcher, repository, linkResolver);
    }

    @Override
    protected PullRequestCallback createView(@NotNull AbstractPullRequestModel cache, boolean forceRefresh, @Nullable Set oldActivePullRequests, @NotNull PrioritizedEnvironmentFactory prioritized, @NotNull PullRequestRefresher refresher, @NotNull ServiceContext serviceContext, @NotNull DialogParent dialogParent) {
        return newCollectionTask((GithubCommentCollector) cache, forceRefresh, oldActivePullRequests, prioritized, refresher, serviceContext, dialogParent);
    }

    @Override
    protected void refreshView(@NotNull AbstractPullRequestModel cache, @NotNull BranchNode branchNode, @NotNull PluginInfoRegistrar registrar, @NotNull ClientEnvironment environment) {
        registerPluginInfos((GithubCommentCollector) cache, branchNode, registrar, environment);
    }

    @Override
    protected BitbucketConfigBase resolveRepo(@NotNull GitRepoSnapshot repository) {
        return findConfig(repository);
    }

    static {
        // Builds the shared icon set from three RefSpecFactory values.
        DESCRIPTOR = new IconSet(RefSpecFactory.R(), RefSpecFactory.S(), RefSpecFactory.T());
    }
}

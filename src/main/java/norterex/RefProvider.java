package norterex;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Pull request ref provider for Bitbucket repositories; it creates GroupingProvider views, turns
 * pull requests into branch nodes and keeps the ref index in step with them.
 */
public class RefProvider extends AbstractDispatchHandler {
    /**
     * Shared by every instance; getCapabilities returns this same set.
     */
    public static final IconSet defaultCapabilities = new IconSet(CapabilityDefaults.primaryIcon(), CapabilityDefaults.secondaryIcon(), CapabilityDefaults.tertiaryIcon());
    private final ServiceContext repo;

    /**
     * Looks up the pull request entry associated with the given branch name.
     *
     * @param repo   the repository context
     * @param handler the handler providing pull request data
     * @param branch the branch name to look up
     * @return the matching PullRequestItem, or null if not found
     */
    @Nullable
    public static PullRequestItem findEntry(@NotNull RepositoryRoot repo, @NotNull RefProvider handler, @NotNull BranchName branch) {
        // The entry stored for the repository is expected to be a GroupingProvider, since
        // createSession always builds one.
        GroupingProvider view = (GroupingProvider) handler.getEntry(repo);
        if (view == null) {
            return null;
        } else {
            Set items = view.getSelectedItems();
            // A view whose items are not loaded yet yields null, as does a missing view.
            if (items == null) {
                return null;
            }

            Iterator iterator = items.iterator();

            while (iterator.hasNext()) {
                PullRequestItem summary = (PullRequestItem) iterator.next();
                // The branch is compared with the key derived from each pull request; the first
                // match wins, and if none matches the result is null.
                if (PullRequestRef.buildRef(summary.getPullRequest()).equals(branch)) {
                    return summary;
                }
            }

            return null;
        }
    }

    public RefProvider(@NotNull ServiceContext repo) {
        super(NullLinkCreator.INSTANCE, WrappedEntry.class, BitbucketTerms.pullRequestNames);
        this.repo = repo;
    }

    protected GroupingProvider createGroup(@NotNull BitbucketConfigList source, @NotNull GitRepoSnapshot file, @NotNull LinkResolver logger) {
        return new GroupingProvider(source, file, logger);
    }

    @Override
    public LabelSet getLabels() {
        return BitbucketTerms.pullRequestNames;
    }

    @Override
    public IconSet getIcons() {
        return defaultCapabilities;
    }

    /**
     * Resolves the configuration list for the given repository.
     *
     * @param id the repository identity to resolve configuration for
     */
    protected BitbucketConfigList createSource(@NotNull GitRepoSnapshot id) {
        return BitbucketOperation.findConfiguration(id, this.repo);
    }

    /**
     * Registers plugin info entries for all pull requests matching the node's ref filter.
     *
     * @param handler  the provider view
     * @param node     the branch node whose ref filter is used
     * @param registry the plugin info registrar to record entries in
     * @param env      the active repository environment
     */
    protected void registerEntries(@NotNull GroupingProvider handler, @NotNull BranchNode node, @NotNull PluginInfoRegistrar registry, @NotNull ClientEnvironment env) {
        Iterator iterator = this.buildPullRequestMap(node.getRefFilter(), env).values().iterator();

        while (iterator.hasNext()) {
            PullRequestRef data = (PullRequestRef) iterator.next();
            // Every pull request from the filtered map gets its own holder tied to this provider,
            // which later lets onRewritten find it by identity.
            ProviderHolder settings = new ProviderHolder(data.getRef(), data.getCommit(), this);
            registry.registerPluginInfo(data.getCommit(), settings, true);
        }
    }

    /**
     * Removes this provider's index entries and re-adds one for each ProviderHolder
     * of this provider among the node's plugin infos.
     *
     * @param node  the branch node
     * @param index the index to update
     */
    @Override
    public void onRewritten(@NotNull BranchNode node, @NotNull RefIndex index) {
        // All of this provider's entries are cleared first so entries for pull requests no longer
        // among the node's plugin infos do not survive the rewrite.
        index.remove(this.getHostingUri());
        Iterator iterator = node.getEntryMap().values().iterator();

        while (iterator.hasNext()) {
            SnapshotSource other = (SnapshotSource) iterator.next();
            // Holders created by other provider instances are skipped by identity, so only this
            // instance's entries are re-added under its key.
            if (other instanceof ProviderHolder && ((ProviderHolder) other).getProvider() == this) {
                ProviderHolder settings = (ProviderHolder) other;
                BranchName ref = settings.getRepository();
                TextSource2 source = settings.getSettings();
                index.putWithParent(RefNodeKey.fromRefName(ref), source, this.getHostingUri(), true, ref);
            }
        }

    }

    @Override
    protected List buildEntries(@NotNull List comments, @NotNull Map map, @NotNull RefSource filter, @NotNull ClientEnvironment env) {
        // Without a provider view for this repository there is nothing to show, and the caller's
        // comment list is left untouched.
        if (!this.hasEntry(env.getRepository())) {
            return Collections.emptyList();
        } else {
            GitRepositoryHandle arg = env.getGitRepo();
            List result = new ArrayList();
            Set extra = new HashSet();
            Iterator iterator = this.buildPullRequestMap(filter, env).values().iterator();

            while (iterator.hasNext()) {
                PullRequestRef data = (PullRequestRef) iterator.next();
                TextSource2 id = data.getCommit();
                ProviderPrCommentNode node = new ProviderPrCommentNode(data, arg.getCommitInfo(id), BitbucketTerms.pullRequestNames);
                MarkedItem item = (MarkedItem) map.get(node.name());
                // Each existing item is reused at most once; a second pull request mapping to the
                // same key gets the freshly built node instead, so one item never appears twice in
                // the result.
                if (item != null && extra.add(item)) {
                    result.add(item);
                } else {
                    result.add(node);
                }
            }

            // Raw refs under "refs/pulls/" are dropped from the caller's list because they are
            // represented by the pull request nodes built above, so they are not shown twice.
            comments.removeIf((Predicate<CommitRefProvider>) check -> check.getRef().refName().startsWith("refs/pulls/"));
            return result;
        }
    }

    @Override
    public boolean isAvailable(@NotNull GitRepoSnapshot id, @NotNull ServiceContext context) {
        return BitbucketOperation.isConfigured(id, context);
    }

    /**
     * Only Bitbucket repository identities are handled by this provider.
     */
    @Override
    public boolean supportsRepository(@NotNull RepositoryIdentity repo) {
        return repo instanceof BitbucketRepositoryId;
    }

    /**
     * Always returns false.
     *
     * @param remote the remote to check
     */
    @Override
    public boolean supportsRemote(@NotNull RemoteInfo remote) {
        return false;
    }

    public PullRequestCallback createTask(@NotNull GroupingProvider model, boolean abbreviated, @Nullable Set repos, @NotNull PrioritizedEnvironmentFactory session, @NotNull PullRequestRefresher field, @NotNull ServiceContext context, @NotNull DialogParent source) {
        return new BitbucketRepoRefresh(model, abbreviated, repos, session, field, context, source);
    }

    @Override
    protected List collectEntries(Set keys, @NotNull LinkResolver logger) {
        // One WrappedEntry is built per pull request item, in the order toItems returns them.
        List result = new ArrayList();
        Iterator iterator = this.sortEntries(keys).iterator();

        while (iterator.hasNext()) {
            PullRequestItem comment = (PullRequestItem) iterator.next();
            WrappedEntry session = new WrappedEntry(comment, logger);
            result.add(session);
        }

        return result;
    }

    /**
     * Delegates to {@link #registerEntries} to register
     * plugin info for pull requests on the given branch node.
     *
     * @param context  the mapped context containing the group to register
     * @param node     the branch node to register entries onto
     * @param registry the plugin info registrar
     * @param env      the active repository environment
     */
    @Override
    protected void handle(@NotNull MappedContext context, @NotNull BranchNode node, @NotNull PluginInfoRegistrar registry, @NotNull ClientEnvironment env) {
        this.registerEntries((GroupingProvider) context, node, registry, env);
    }

    @Override
    protected AbstractPullRequestModel createSession(@NotNull BitbucketConfigBase source, @NotNull GitRepoSnapshot logger, @NotNull LinkResolver file) {
        return this.createGroup((BitbucketConfigList) source, logger, file);
    }

    @Override
    public PullRequestCallback createView(@NotNull AbstractPullRequestModel model, boolean abbreviated, @Nullable Set refKeys, @NotNull PrioritizedEnvironmentFactory session, @NotNull PullRequestRefresher field, @NotNull ServiceContext context, @NotNull DialogParent source) {
        // The cast holds for models from createSession, which always builds a GroupingProvider.
        GroupingProvider actual = (GroupingProvider) model;
        return this.createTask(actual, abbreviated, refKeys, session, field, context, source);
    }

    /**
     * Resolves the configuration list for the given repository.
     *
     * @param id the repository identity to resolve configuration for
     */
    @Override
    protected BitbucketConfigBase resolveRepo(@NotNull GitRepoSnapshot id) {
        return this.createSource(id);
    }
}

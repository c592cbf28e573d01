/*
 * Comment and pull-request actions for Bitbucket-hosted commits. Whether they apply to a commit is
 * decided by mapping it through the grouping configuration. The class builds the add-comment,
 * merge, reject, retract and fetch actions, and forms commit and comment URLs from configured
 * repository ids. Several lookups start from getConfiguration() cast to GroupingProvider and
 * return false, null or an empty list when it is absent. Adding a comment runs getCommentsFor,
 * then CommentAction, then updateFor, which builds an editor page whose input is a
 * PostCommentTask. Listeners registered here are attached to the connector, wrapped so they
 * receive this provider as the changed value.
 */
package norterex;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class BitbucketProvider2
    extends HostingCommentProvider
{
    /**
     * Package-private, like settings and executor, so PostCommentTask can reach them when posting
     * a comment.
     */
    final RefProvider connector;
    private final NodeCacheProvider nodeCacheSource;
    final ServiceContext settings;
    final ViewActionContext executor;
    /**
     * This field and avatarCache are only passed on to MergePullRequestOperation.
     */
    private final PageSource commentStore;
    private final BranchCallback avatarCache;

    public BitbucketProvider2(
        @NotNull RefProvider connector,
        @NotNull NodeCacheProvider nodeCacheSource,
        @NotNull ServiceContext settings,
        @NotNull ViewActionContext executor,
        @NotNull PageSource commentStore,
        @NotNull BranchCallback avatarCache)
    {
        // The base class gets the display name "Bitbucket" and the same pull-request term set that
        // getLabel and the action constructors use.
        super("Bitbucket", connector, nodeCacheSource, settings, executor, BitbucketTerms.pullRequestNames, true);

        this.connector = connector;
        this.nodeCacheSource = nodeCacheSource;
        this.settings = settings;
        this.executor = executor;
        this.commentStore = commentStore;
        this.avatarCache = avatarCache;
    }

    @Override
    public final boolean isAllowedFor(@NotNull TextSource2 source)
    {
        // Allowed only when a grouping configuration exists and MappedContext maps the source to
        // an item; with no configuration nothing is allowed.
        GroupingProvider config = (GroupingProvider)this.getConfiguration();
        if (config == null)
        {
            return false;
        }

        return MappedContext.findItem(source, config) != null;
    }

    @Override
    @Nullable
    public String titleOf(@NotNull LogEntry2 entry)
    {
        // Returns null unless the provider is enabled, the entry is a ReviewComment3 and its
        // commit id is a Bitbucket repository id.
        if (!isEnabled())
        {
            return null;
        }

        if (!(entry instanceof ReviewComment3))
        {
            return null;
        }

        ReviewComment3 comment = (ReviewComment3)entry;
        RepositoryIdentity location = comment.getCommitId();
        if (!(location instanceof BitbucketRepositoryId))
        {
            return null;
        }

        // Resolves "<commit name>/<sequence>" of the owning pull request against the repository's
        // remote URL and returns only the path part. For example, name "feature" and sequence 7
        // resolve "feature/7".
        CommitKey h = comment.getOwner().getPullRequest();
        UnixPath resolved = UnixPath.resolve(((BitbucketRepositoryId)location).toRemoteUrl(), h.getCommit().getName() + "/" + h.getSequence());

        return resolved.getPath();
    }

    @Override
    public boolean updateFor(@NotNull TextSource2 commit, @NotNull GitRepoSnapshot node)
    {
        // Returns false without building an editor when there is no configuration or the commit
        // maps to no item. The cast expects the mapped item to be a PullRequestItem.
        GroupingProvider config = (GroupingProvider)getConfiguration();
        if (config == null)
        {
            return false;
        }

        PullRequestItem pr = (PullRequestItem)MappedContext.findItem(commit, config);
        if (pr == null)
        {
            return false;
        }

        DialogParent parent = executor.getDialogParent();

        // The editor is offered every Bitbucket provider listed in the configuration context,
        // copied into a new list.
        List settings = new ArrayList(BitbucketConfigBase.listProviders(config.getContext()));
        CommentEditorPage session = CommentEditorPage.createAddComment(settings, "Bitbucket", this.settings.getStatusSink(), parent);
        // The task needs the session to read back the chosen repository and text, so it is built
        // after the session and then set as its input.
        PostCommentTask task = new PostCommentTask(this, session, node, commit, parent);
        session.setInput(task);

        // true means the editor page was set up, not that a comment has been posted.
        return true;
    }

    @Override
    @NotNull
    public List getCommentsFor(@NotNull LogCommitRow row)
    {
        // With no node cache, configuration or commit, or a commit that maps to no item, an empty
        // immutable list is returned rather than null.
        GraphLogModel cache = nodeCacheSource.getNodeCache();
        if (cache == null)
        {
            return Collections.emptyList();
        }

        GitRepoSnapshot node = cache.getCurrent().getRepository();
        GroupingProvider config = (GroupingProvider)getConfiguration();
        TextSource2 commit = row.getCommit();
        if (config == null || commit == null || MappedContext.findItem(commit, config) == null)
        {
            return Collections.emptyList();
        }

        // The single action, labelled "Add Bitbucket Comment" with an ellipsis appended, calls
        // back into updateFor with this commit and the current repository snapshot.
        return Collections.singletonList(new CommentAction(this, DialogStrings.appendEllipsis("Add Bitbucket Comment"), commit, node));
    }

    @Override
    @Nullable
    public synchronized String getCommitUrl(@NotNull TextSource2 commit)
    {
        GroupingProvider config = (GroupingProvider)getConfiguration();
        if (config == null)
        {
            return null;
        }

        BitbucketConfigList settings = (BitbucketConfigList)config.getContext();
        List list = settings.getEntries();
        // With no configured entry there is no repository to build a URL from.
        if (list.size() <= 0)
        {
            return null;
        }
        else
        {
            // Only the first entry is used, even when several exist. Its remote URL gets
            // "commits/<value>" resolved onto it, so value abc123 gives a path ending
            // "commits/abc123". That path is then placed on the fixed Bitbucket base URL.
            BitbucketConfigEntry entry = (BitbucketConfigEntry)list.get(0);
            BitbucketRepositoryId id = (BitbucketRepositoryId)entry.getProvider();
            UnixPath path = UnixPath.resolve(id.toRemoteUrl(), "commits/" + commit.getValue());

            return RemoteLocation.withPath(BitbucketConfigList.bitbucketUrl, path).toString();
        }
    }

    @Override
    public void setFilter(@NotNull DateChangeListener listener)
    {
        // Each call wraps the listener in a new forwarder, so on every connector change the
        // listener receives this provider instead of the event's value.
        connector.addListener(new BitbucketChangeForwarder(this, listener));
    }

    @Override
    public String getLabel()
    {
        return BitbucketTerms.pullRequestNames.getFirst();
    }

    @Override
    public boolean isSupported()
    {
        return this.isEnabled();
    }

    @NotNull
    @Override
    protected PrSyncBase createPanel(@NotNull ChangeListener8 node, @NotNull ServiceContext settings, @NotNull ViewActionContext executor)
    {
        return new BitbucketCreateOperation(node, settings, executor);
    }

    protected void addFetchedActions(
        @NotNull PullRequestItem item,
        @NotNull GitRepoSnapshot node,
        @NotNull MenuAccessor actions,
        @NotNull ActionLookup grouping)
    {
        // Fetch is added only when CommitMergeTask allows it for the item. The separator is added
        // either way, and retract follows only for inactive items.
        if (CommitMergeTask.isAvailable(item))
        {
            FetchAnchorJob action = new FetchAnchorJob(item, node, executor, getCurrentPage(), BitbucketTerms.pullRequestNames);
            actions.addItem(action);
        }

        actions.addSeparator();

        if (!item.isActive())
        {
            RetractPullRequestAction action = new RetractPullRequestAction(item, node, executor, getCurrentPage(), settings, createCommentSource(), BitbucketTerms.pullRequestNames);
            actions.addItem(action);
        }
    }

    protected void addDraftActions(
        @NotNull PullRequestItem item,
        @NotNull GitRepoSnapshot node,
        @NotNull MenuAccessor actions,
        @NotNull ActionLookup grouping)
    {
        // Merge and reject are offered only for active items; inactive items get nothing from this
        // method.
        if (item.isActive())
        {
            MergePullRequestOperation merge = new MergePullRequestOperation(item, node, executor, getCurrentPage(), settings, avatarCache, commentStore);
            actions.addItem(merge);
            actions.addSeparator();

            RejectPullRequestAction reject = new RejectPullRequestAction(item, node, executor, getCurrentPage(), settings, createCommentSource(), BitbucketTerms.pullRequestNames);
            actions.addItem(reject);
        }
    }

    @Override
    @Nullable
    public List getRefs(@NotNull LogCommitRow row)
    {
        // null means disabled or no node cache; an empty list means the row's note is not from
        // this connector or names no known pull request.
        if (!isEnabled())
        {
            return null;
        }

        GraphLogModel nodeCache = nodeCacheSource.getNodeCache();
        if (nodeCache == null)
        {
            return null;
        }

        List result = new ArrayList();

        SnapshotSource source = row.getNote();
        // Only notes whose provider is this same connector instance count; notes from any other
        // provider yield the empty list.
        if (!(source instanceof ProviderHolder) || ((ProviderHolder)source).getProvider() != connector)
        {
            return result;
        }

        BranchName branchName = ((ProviderHolder)source).getRepository();
        // The pull request is looked up by the note's branch name in the cache's repository.
        PullRequestItem item = RefProvider.findEntry(nodeCache.getRepository(), connector, branchName);
        if (item == null)
        {
            return result;
        }

        // Actions target the current snapshot's repository. Unlike the menu methods, merge, reject
        // and retract are all added whatever the item's active state.
        GitRepoSnapshot repo = nodeCache.getCurrent().getRepository();

        MergePullRequestOperation merge = new MergePullRequestOperation(item, repo, executor, getCurrentPage(), settings, avatarCache, commentStore);
        result.add(merge);

        RejectPullRequestAction reject = new RejectPullRequestAction(item, repo, executor, getCurrentPage(), settings, createCommentSource(), BitbucketTerms.pullRequestNames);
        result.add(reject);

        RetractPullRequestAction retract = new RetractPullRequestAction(item, repo, executor, getCurrentPage(), settings, createCommentSource(), BitbucketTerms.pullRequestNames);
        result.add(retract);

        return result;
    }

    @Override
    public void addSecondaryListener(@NotNull DateChangeListener listener)
    {
        // Unlike setFilter, the wrapper casts each incoming value to HostingManager, so the
        // connector must deliver one or the cast fails.
        connector.addListener(new FilteredListener(this, listener));
    }

    @Override
    public boolean matchesQuery(@NotNull String keyInfo)
    {
        return false;
    }

    @Override
    protected boolean canEditComment(@NotNull PullRequestRecord rec)
    {
        // Editing and replying are both limited to ReviewComment2 records.
        return rec instanceof ReviewComment2;
    }

    @Override
    protected boolean canHandleThread(@NotNull PrItem item)
    {
        // The casts in addReviewActions and addThreadActions expect items of this type.
        return item instanceof PullRequestItem;
    }

    @Override
    protected boolean canReplyTo(@NotNull PullRequestRecord rec)
    {
        return rec instanceof ReviewComment2;
    }

    @NotNull
    @Override
    protected MergeRunnerFactory createCommentSource()
    {
        // A new factory is built on each call, so every reject or retract action gets its own.
        return new BitbucketOperationFactory(settings, connector);
    }

    @Override
    protected void addReviewActions(
        @NotNull PrItem item,
        @NotNull GitRepoSnapshot node,
        @NotNull MenuAccessor actions,
        @NotNull ActionLookup grouping)
    {
        // Review actions are the active-only merge and reject entries.
        PullRequestItem pr = (PullRequestItem)item;
        addDraftActions(pr, node, actions, grouping);
    }

    @Override
    protected void addThreadActions(
        @NotNull PrItem item,
        @NotNull GitRepoSnapshot node,
        @NotNull MenuAccessor actions,
        @NotNull ActionLookup grouping)
    {
        // Thread actions are the conditional fetch entry and retract for inactive items.
        PullRequestItem pr = (PullRequestItem)item;
        addFetchedActions(pr, node, actions, grouping);
    }
}

package norterex;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Hosting comment provider for Bitbucket Server that builds menus, commit links and comment
 * actions from the current pull request configuration.
 */
public class BitbucketServerProvider extends HostingCommentProvider {
  final PullRequestProvider pullRequestProvider;
  private final NodeCacheProvider nodeCacheProvider;
  final ServiceContext context;
  final ViewActionContext actionContext;
  private final BranchCallback branchCallback;

  public BitbucketServerProvider(@NotNull PullRequestProvider pullRequestProvider, @NotNull NodeCacheProvider nodeCacheProvider, @NotNull ServiceContext context, @NotNull ViewActionContext actionContext,
                                 @NotNull PageSource pageSource, @NotNull BranchCallback branchCallback) {
    super("Bitbucket Server", pullRequestProvider, nodeCacheProvider, context, actionContext, BitbucketServerTerms.TERMS, true);
    this.pullRequestProvider = pullRequestProvider;
    this.nodeCacheProvider = nodeCacheProvider;
    this.context = context;
    this.actionContext = actionContext;
    this.branchCallback = branchCallback;
  }

  @Override
  public final boolean isAllowedFor(@NotNull TextSource2 revision) {
    // Without a configuration nothing is allowed; otherwise the revision must map to an item in
    // it.
    PullRequestBuilder configuration = (PullRequestBuilder) this.getConfiguration();
    if (configuration == null) {
      return false;
    } else {
      return MappedContext.findItem(revision, configuration) != null;
    }
  }

  @Override
  @Nullable
  public String titleOf(@NotNull LogEntry2 entry) {
    // Only enabled providers produce a title, and only for review comments on a repository
    // identified by path.
    if (!this.isEnabled()) {
      return null;
    } else if (!(entry instanceof ReviewComment3)) {
      return null;
    } else {
      ReviewComment3 comment = (ReviewComment3) entry;
      RepositoryIdentity commitId = comment.getCommitId();
      if (!(commitId instanceof RepositoryId2)) {
        return null;
      } else {
        CommitKey key = comment.getOwner().getPullRequest();
        // The title path is the repository path followed by project key and sequence, e.g.
        // "repo/path" plus "PRJ/7" gives "repo/path/PRJ/7".
        UnixPath path = UnixPath.resolve(((RepositoryId2) commitId).toPath(), key.getCommit().getOwnerName() + "/" + key.getSequence());
        return path.getPath();
      }
    }
  }

  @Override
  public boolean updateFor(@NotNull TextSource2 revision, @NotNull GitRepoSnapshot repository) {
    // Same checks as isAllowedFor; false means no editor was opened.
    PullRequestBuilder configuration = (PullRequestBuilder) this.getConfiguration();
    if (configuration == null) {
      return false;
    } else if (MappedContext.findItem(revision, configuration) == null) {
      return false;
    } else {
      DialogParent dialogParent = this.actionContext.getDialogParent();
      // The editor offers every repository id of the configuration, copied into a new list.
      CommentEditorPage editorPage = CommentEditorPage.createAddComment(new ArrayList(BitbucketConfigBase.listProviders(configuration.getContext())), "Bitbucket Server", this.context.getStatusSink(), dialogParent);
      editorPage.show(new PostBitbucketServerCommentTask(this, editorPage, repository, revision, dialogParent));
      return true;
    }
  }

  @Override
  public boolean isSupported() {
    return this.isEnabled();
  }

  @Override
  public String getLabel() {
    return BitbucketServerTerms.TERMS.getFirst();
  }

  @Override
  public boolean matchesQuery(@NotNull String query) {
    return false;
  }

  @Override
  public void setFilter(@NotNull DateChangeListener listener) {
    // Both this and registerChangeListener add a new listener on every call, so repeated calls
    // notify the listener more than once per change.
    this.pullRequestProvider.addListener(model -> listener.notifyChanged(this));
  }

  @Override
  public void addSecondaryListener(@NotNull DateChangeListener listener) {
    this.pullRequestProvider.addListener(model -> listener.notifyChanged(this));
  }

  @Override
  @Nullable
  public synchronized String getCommitUrl(@NotNull TextSource2 revision) {
    PullRequestBuilder configuration = (PullRequestBuilder) this.getConfiguration();
    if (configuration == null) {
      return null;
    } else {
      Iterator iterator = ((StashConfiguration) configuration.getContext()).getEntries().iterator();
      // Only the first configured entry is used to build the URL.
      if (iterator.hasNext()) {
        BitbucketConfigEntry entry = (BitbucketConfigEntry) iterator.next();
        StashSettings settings = (StashSettings) entry.getPayload();
        UnixPath projectPath = UnixPath.join(UnixPath.fromString("projects"), ((RepositoryId2) entry.getProvider()).toPath());
        // For revision "abc" the result is root URL plus "projects/<repository path>/commits/abc".
        UnixPath commitPath = UnixPath.resolve(projectPath, "commits/" + revision.getValue());
        return RemoteLocation.withPath(settings.getRootUrl(), commitPath).toString();
      } else {
        return null;
      }
    }
  }

  @Override
  @NotNull
  protected PrSyncBase createPanel(@NotNull ChangeListener8 changeListener, @NotNull ServiceContext context, @NotNull ViewActionContext actionContext) {
    MergeProcessor processor = new MergeProcessor(changeListener, context, actionContext);
    return processor;
  }

  protected void collectActions(@NotNull PullRequestChangeEvent change, @NotNull GitRepoSnapshot repository, @NotNull MenuAccessor menu, @NotNull ActionLookup actionLookup) {
    // The anchor fetch item is only offered when a commit merge is available for the change.
    if (CommitMergeTask.isAvailable(change)) {
      menu.addItem(new FetchAnchorJob(change, repository, this.actionContext, this.getCurrentPage(), BitbucketServerTerms.TERMS));
    }

    // Clearing happens after the fetch item and before the retract item, so their order in the
    // menu depends on this call.
    menu.addSeparator();
    // Retracting is only offered for outgoing pull requests.
    if (!change.isActive()) {
      menu.addItem(new RetractPullRequestAction(change, repository, this.actionContext, this.getCurrentPage(), this.context, this.createCommentSource(), BitbucketServerTerms.TERMS));
    }

  }

  protected void collectOtherActions(@NotNull PullRequestChangeEvent change, @NotNull GitRepoSnapshot repository, @NotNull MenuAccessor menu, @NotNull ActionLookup actionLookup) {
    // Merge and reject are only offered for incoming pull requests; the addSeparator call sits between
    // them.
    if (change.isActive()) {
      menu.addItem(new MergePullRequestJob(change, repository, this.actionContext, this.getCurrentPage(), this.context, this.branchCallback));
      menu.addSeparator();
      menu.addItem(new RejectPullRequestAction(change, repository, this.actionContext, this.getCurrentPage(), this.context, this.createCommentSource(), BitbucketServerTerms.TERMS));
    }

  }

  @Override
  @NotNull
  public List getCommentsFor(@NotNull LogCommitRow row) {
    GraphLogModel nodeCache = this.nodeCacheProvider.getNodeCache();
    // No node cache means no repository to comment on, so an empty list is returned.
    if (nodeCache == null) {
      return Collections.emptyList();
    } else {
      GitRepoSnapshot repository = nodeCache.getCurrent().getRepository();
      PullRequestBuilder configuration = (PullRequestBuilder) this.getConfiguration();
      TextSource2 revision = row.getCommitId();
      // A missing configuration or a row without revision text yields no comment action.
      if (configuration != null && revision != null) {
        PrItem item = MappedContext.findItem(revision, configuration);
        if (item == null) {
          return Collections.emptyList();
        } else {
          // At most one action is returned, and only when the revision maps to a configured item.
          return Collections.singletonList(new BitbucketServerAddCommentAction(this, DialogStrings.appendEllipsis("Add Bitbucket Server Comment"), revision, repository));
        }
      } else {
        return Collections.emptyList();
      }
    }
  }

  @Override
  @Nullable
  public List getRefs(@NotNull LogCommitRow row) {
    // Null means the provider is off or has no node cache; an empty list means the row has nothing
    // to act on.
    if (!this.isEnabled()) {
      return null;
    } else {
      GraphLogModel nodeCache = this.nodeCacheProvider.getNodeCache();
      if (nodeCache == null) {
        return null;
      } else {
        ArrayList actions = new ArrayList();
        SnapshotSource source = row.getNote();
        // Only rows whose source belongs to this provider's pull request provider get actions.
        if (source instanceof ProviderHolder && ((ProviderHolder) source).getProvider() == this.pullRequestProvider) {
          BranchName branch = ((ProviderHolder) source).getRepository();
          PullRequestChangeEvent change = PullRequestProvider.findRef(nodeCache.getRepository(), this.pullRequestProvider, branch);
          if (change == null) {
            return actions;
          } else {
            GitRepoSnapshot repository = nodeCache.getCurrent().getRepository();
            // Merge and reject are added for incoming changes, retract for outgoing ones.
            if (change.isActive()) {
              actions.add(new MergePullRequestJob(change, repository, this.actionContext, this.getCurrentPage(), this.context, this.branchCallback));
              actions.add(new RejectPullRequestAction(change, repository, this.actionContext, this.getCurrentPage(), this.context, this.createCommentSource(), BitbucketServerTerms.TERMS));
            } else {
              actions.add(new RetractPullRequestAction(change, repository, this.actionContext, this.getCurrentPage(), this.context, this.createCommentSource(), BitbucketServerTerms.TERMS));
            }
            return actions;
          }
        } else {
          return actions;
        }
      }
    }
  }

  @Override
  protected boolean canEditComment(@NotNull PullRequestRecord record) {
    // Editing and replying are limited to records that are revisions.
    return record instanceof AbstractRevision;
  }

  @Override
  protected boolean canHandleThread(@NotNull PrItem item) {
    return item instanceof PullRequestChangeEvent;
  }

  @Override
  protected boolean canReplyTo(@NotNull PullRequestRecord record) {
    return record instanceof AbstractRevision;
  }

  @Override
  @NotNull
  protected MergeRunnerFactory createCommentSource() {
    // A new factory is created on every call.
    BitbucketActionFactory factory = new BitbucketActionFactory(this.context, this.pullRequestProvider);
    return factory;
  }

  @Override
  protected void addReviewActions(@NotNull PrItem item, @NotNull GitRepoSnapshot repository, @NotNull MenuAccessor menu, @NotNull ActionLookup actionLookup) {
    this.collectOtherActions((PullRequestChangeEvent) item, repository, menu, actionLookup);
  }

  @Override
  protected void addThreadActions(@NotNull PrItem item, @NotNull GitRepoSnapshot repository, @NotNull MenuAccessor menu, @NotNull ActionLookup actionLookup) {
    this.collectActions((PullRequestChangeEvent) item, repository, menu, actionLookup);
  }
}

/*
 * Supplies GitHub integration to the commit log and pull-request views: a comment action per
 * commit, commit web URLs, titles for review comments, and menu actions that merge, reject,
 * retract or fetch pull requests. Many entry points first check isEnabled, a node cache or a
 * GithubCommentCollector configuration, and return null, false or an empty list when it is
 * missing. Adding a comment flows from getCommentsFor, which offers a GitHubAddCommentAction, to
 * updateFor, which opens a CommentEditorPage whose input is a CommentAction2 that later queues a
 * CommentSubmitter. Listeners registered here are wrapped so they receive this service as the
 * change source.
 */
package norterex;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class GitHubService extends HostingCommentProvider {
  /**
   * Listeners are attached to this account, and getRefs compares a row note's provider against it
   * by identity.
   */
  private final GithubRepositoryHost account;
  private final NodeCacheProvider nodeCacheProvider;
  /**
   * Package-visible because CommentAction2 and CommentSubmitter reach settings and executor
   * through their owner reference.
   */
  final ServiceContext settings;
  final ViewActionContext executor;
  /**
   * commentFormat and reviewFormat are only handed on to each MergePullRequestTask built here.
   */
  private final PageSource commentFormat;
  private final BranchCallback reviewFormat;

  public GitHubService(@NotNull GithubRepositoryHost account, @NotNull NodeCacheProvider nodeCacheProvider,
               @NotNull ServiceContext settings, @NotNull ViewActionContext executor,
               @NotNull PageSource commentFormat, @NotNull BranchCallback reviewFormat) {
    super("GitHub", account, nodeCacheProvider, settings, executor, GitHubPullRequests.gitHubPullRequest, false);
    this.account = account;
    this.nodeCacheProvider = nodeCacheProvider;
    this.settings = settings;
    this.executor = executor;
    this.commentFormat = commentFormat;
    this.reviewFormat = reviewFormat;
  }

  @Override
  public final boolean isAllowedFor(@NotNull TextSource2 key) {
    // The key itself is not inspected, so every commit is allowed exactly when the service is
    // enabled.
    return this.isEnabled();
  }

  @Override
  @Nullable
  public String titleOf(@NotNull LogEntry2 entry) {
    if (!this.isEnabled()) {
      return null;
    } else if (entry instanceof ReviewComment3) {
      ReviewComment3 comment = (ReviewComment3)entry;
      RepositoryIdentity sourceRef = comment.getCommitId();
      // Only review comments whose commit id is a RepositoryId get a title. The title is the
      // repository location resolved with "<ownerName>/<sequence>", so owner name x and sequence
      // 42 give a path ending in x/42.
      if (!(sourceRef instanceof RepositoryId)) {
        return null;
      } else {
        CommitKey commitKey = comment.getOwner().getPullRequest();
        return UnixPath.resolve(((RepositoryId)sourceRef).toLocation(), commitKey.getCommit().getOwnerName() + "/" + commitKey.getSequence()).getPath();
      }
    } else {
      return null;
    }
  }

  @Override
  public boolean updateFor(@NotNull TextSource2 commitId, @NotNull GitRepoSnapshot repository) {
    GithubCommentCollector collector = (GithubCommentCollector)this.getConfiguration();
    // Without a GithubCommentCollector configuration no dialog opens and false is returned.
    if (collector == null) {
      return false;
    } else {
      DialogParent dialogParent = this.executor.getDialogParent();
      // The dialog lists a copy of the configured providers. Its input action performs the
      // submission only once the user confirms.
      CommentEditorPage page = CommentEditorPage.createAddComment(new ArrayList(GitHubConfiguration.listProviders(collector.getContext())), "GitHub", this.settings.getStatusSink(), dialogParent);
      page.setInput(new CommentAction2(this, page, repository, commitId, dialogParent));
      return true;
    }
  }

  @Override
  @NotNull
  public List getCommentsFor(@NotNull LogCommitRow row) {
    GraphLogModel nodeCache = this.nodeCacheProvider.getNodeCache();
    // No node cache means no actions. Otherwise, a row with a commit id and an existing
    // configuration gets exactly one action, titled "Add GitHub Comment" with an ellipsis
    // appended.
    if (nodeCache == null) {
      List list = Collections.emptyList();
      return list;
    } else {
      GitRepoSnapshot repository = nodeCache.getCurrent().getRepository();
      GithubCommentCollector collector = (GithubCommentCollector)this.getConfiguration();
      TextSource2 commitId = row.getCommitId();
      if (collector != null && commitId != null) {
        List list = Collections.singletonList(new GitHubAddCommentAction(this, DialogStrings.appendEllipsis("Add GitHub Comment"), commitId, repository));
        return list;
      } else {
        List list = Collections.emptyList();
        return list;
      }
    }
  }

  @Override
  @Nullable
  public synchronized String getCommitUrl(@NotNull TextSource2 commitId) {
    GithubCommentCollector collector = (GithubCommentCollector)this.getConfiguration();
    if (collector == null) {
      return null;
    } else {
      // Only the first configuration entry is used, and further entries are ignored. With no
      // entries the result is null.
      Iterator iterator = ((GitHubConfiguration)collector.getContext()).getEntries().iterator();
      if (iterator.hasNext()) {
        BitbucketConfigEntry entry = (BitbucketConfigEntry)iterator.next();
        GitHubSettings gitHubSettings = (GitHubSettings)entry.getPayload();
        RemoteLocation rootUrl = gitHubSettings.getRootUrl();
        if (rootUrl == null) {
          // When the settings carry no root URL, the web URL of a default GitHubConfig is used,
          // with its scheme chosen by the SSH setting.
          rootUrl = GitHubConfig.createDefault(BitbucketConfigBase.defaultSchemeFor(gitHubSettings.isUseSshUrl())).getWebUrl();
        }

        // The path is the repository location followed by commit/<id>. For location a/b and commit
        // abc it ends in a/b/commit/abc.
        return RemoteLocation.withPath(rootUrl, UnixPath.join(((RepositoryId)entry.getProvider()).toLocation(), UnixPath.fromString("commit/" + commitId.getValue()))).toString();
      } else {
        return null;
      }
    }
  }

  @Override
  public void setFilter(@NotNull DateChangeListener listener) {
    this.account.addListener(new ForwardingListener3(this, listener));
  }

  @Override
  public String getLabel() {
    return GitHubPullRequests.gitHubPullRequest.getThird();
  }

  @Override
  public boolean isSupported() {
    return this.isEnabled();
  }

  @Override
  @NotNull
  protected PrSyncBase createPanel(@NotNull ChangeListener8 changeListener, @NotNull ServiceContext context, @NotNull ViewActionContext actionContext) {
    RepositoryFetchTask task = new RepositoryFetchTask(changeListener, context, actionContext);
    return task;
  }

  protected void addAnnotationActions(@NotNull GitHubPullRequestItem pullRequest, @NotNull GitRepoSnapshot repository, @NotNull MenuAccessor menu, @NotNull ActionLookup actions) {
    // The anchor-fetch item appears only when CommitMergeTask reports it available. The separator
    // is always added, and the retract item only for pull requests that are not active.
    if (CommitMergeTask.isAvailable(pullRequest)) {
      menu.addItem(new FetchAnchorJob(pullRequest, repository, this.executor, this.getCurrentPage(), GitHubPullRequests.gitHubPullRequest));
    }

    menu.addSeparator();
    if (!pullRequest.isActive()) {
      menu.addItem(new RetractPullRequestAction(pullRequest, repository, this.executor, this.getCurrentPage(), this.settings, this.createCommentSource(), GitHubPullRequests.gitHubPullRequest));
    }

  }

  protected void addReviewActions(@NotNull GitHubPullRequestItem pullRequest, @NotNull GitRepoSnapshot repository, @NotNull MenuAccessor menu, @NotNull ActionLookup actions) {
    // Merge and reject items are offered only for active pull requests. An inactive one adds
    // nothing to the menu.
    if (pullRequest.isActive()) {
      menu.addItem(new MergePullRequestTask(pullRequest, repository, this.executor, this.getCurrentPage(), this.settings, this.commentFormat, this.reviewFormat));
      menu.addSeparator();
      menu.addItem(new RejectPullRequestAction(pullRequest, repository, this.executor, this.getCurrentPage(), this.settings, this.createCommentSource(), GitHubPullRequests.gitHubPullRequest));
    }

  }

  @Override
  @Nullable
  public List getRefs(@NotNull LogCommitRow row) {
    // Null means the service is disabled or there is no node cache. An empty list means the row's
    // note comes from another provider or names no pull request known to this account.
    if (!this.isEnabled()) {
      return null;
    } else {
      GraphLogModel nodeCache = this.nodeCacheProvider.getNodeCache();
      if (nodeCache == null) {
        return null;
      } else {
        List list = new ArrayList();
        SnapshotSource snapshotSource = row.getNote();
        // The provider is compared by identity with this account, so notes from a different
        // hosting account are skipped.
        if (snapshotSource instanceof ProviderHolder && ((ProviderHolder)snapshotSource).getProvider() == this.account) {
          BranchName ref = ((ProviderHolder)snapshotSource).getRepository();
          GitHubPullRequestItem pullRequest = GithubRepositoryHost.findAccount(nodeCache.getRepository(), this.account, ref);
          if (pullRequest == null) {
            return list;
          } else {
            GitRepoSnapshot repository = nodeCache.getCurrent().getRepository();
            // Merge, reject and retract are all listed whether or not the pull request is active,
            // unlike the menu builders, which filter on isActive.
            list.add(new MergePullRequestTask(pullRequest, repository, this.executor, this.getCurrentPage(), this.settings, this.commentFormat, this.reviewFormat));
            list.add(new RejectPullRequestAction(pullRequest, repository, this.executor, this.getCurrentPage(), this.settings, this.createCommentSource(), GitHubPullRequests.gitHubPullRequest));
            list.add(new RetractPullRequestAction(pullRequest, repository, this.executor, this.getCurrentPage(), this.settings, this.createCommentSource(), GitHubPullRequests.gitHubPullRequest));
            return list;
          }
        } else {
          return list;
        }
      }
    }
  }

  @Override
  public void addSecondaryListener(@NotNull DateChangeListener listener) {
    // Unlike the wrapper added by setFilter, this one casts the source to HostingManager before
    // forwarding.
    this.account.addListener(new FilteredListener2(this, listener));
  }

  @Override
  public boolean matchesQuery(@NotNull String query) {
    return false;
  }

  @Override
  protected boolean canEditComment(@NotNull PullRequestRecord pullRequestRecord) {
    // Only TimedCommit records are editable, and canReplyTo refuses replies to every record.
    return pullRequestRecord instanceof TimedCommit;
  }

  @Override
  protected boolean canHandleThread(@NotNull PrItem item) {
    return item instanceof GitHubPullRequestItem;
  }

  @Override
  protected boolean canReplyTo(@NotNull PullRequestRecord pullRequestRecord) {
    return false;
  }

  @Override
  @NotNull
  protected MergeRunnerFactory createCommentSource() {
    // A new ViewFactory bound to the settings and account is built on every call, so each reject
    // or retract action gets its own.
    ViewFactory factory = new ViewFactory(this.settings, this.account);
    return factory;
  }

  @Override
  protected void addReviewActions(@NotNull PrItem item, @NotNull GitRepoSnapshot repository, @NotNull MenuAccessor menu, @NotNull ActionLookup actions) {
    // These overrides narrow PrItem to GitHubPullRequestItem. canHandleThread admits only that type, so
    // the casts rely on it being checked first.
    this.addReviewActions((GitHubPullRequestItem)item, repository, menu, actions);
  }

  @Override
  protected void addThreadActions(@NotNull PrItem item, @NotNull GitRepoSnapshot repository, @NotNull MenuAccessor menu, @NotNull ActionLookup actions) {
    // Thread actions are the annotation items: the anchor fetch when it is available, and the
    // retract item for inactive pull requests.
    this.addAnnotationActions((GitHubPullRequestItem)item, repository, menu, actions);
  }
}

/*
 * Connects GitLab to the shared comment-provider base. Most entry points first check isEnabled or
 * the GitLabCommentLoader configuration, and return null, false or an empty list when that check
 * fails. For a commit row it offers one add-comment action. Running that action calls updateFor,
 * which builds an editor page and attaches a callback that later queues the comment post. getRefs
 * and the two menu hooks build merge, reject and retract actions for a merge request found through
 * the service. Both listener registrations forward every service change to the caller as a change
 * of this provider.
 */
package norterex;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class GitLabHostingProvider extends HostingCommentProvider {

  /**
   * Fields without the private modifier are read by GitLabAddCommentCallback when it queues a
   * comment post.
   */
  final GitLabPullRequestProvider service;
  private final NodeCacheProvider nodeCacheSource;
  final ServiceContext context;
  final ViewActionContext taskRunner;
  private final PageSource commentStore;
  private final BranchCallback eventBus;

  public GitLabHostingProvider(@NotNull GitLabPullRequestProvider service, @NotNull NodeCacheProvider nodeCacheSource, @NotNull ServiceContext context,
      @NotNull ViewActionContext taskRunner, @NotNull PageSource commentStore, @NotNull BranchCallback eventBus) {
    // The base constructor receives the display name and the shared collaborators. commentStore
    // and eventBus are kept only here, for MergeRequestMergeAction.
    super("GitLab", service, nodeCacheSource, context, taskRunner, MergeRequestTerms.GITLAB, true);
    this.service = service;
    this.nodeCacheSource = nodeCacheSource;
    this.context = context;
    this.taskRunner = taskRunner;
    this.commentStore = commentStore;
    this.eventBus = eventBus;
  }

  @Override
  public final boolean isAllowedFor(@NotNull TextSource2 commit) {
    // Returns true only when a configuration exists and MappedContext.findItem locates an item for
    // this commit. A non-null configuration of another type makes the cast throw.
    GitLabCommentLoader configuration = (GitLabCommentLoader) getConfiguration();
    if (configuration == null) {
      return false;
    }
    return MappedContext.findItem(commit, configuration) != null;
  }

  @Override
  @Nullable
  public String titleOf(@NotNull LogEntry2 node) {
    // Only an enabled provider, a ReviewComment3 node, and a commit id of type GitLabRepositoryId
    // produce a title. Every other case returns null.
    if (!isEnabled()) {
      return null;
    }
    if (!(node instanceof ReviewComment3)) {
      return null;
    }
    ReviewComment3 commitNode = (ReviewComment3) node;
    if (!(commitNode.getCommitId() instanceof GitLabRepositoryId)) {
      return null;
    }
    CommitKey forgeCommitId = commitNode.getOwner().getPullRequest();
    // The title is the repository id and the sequence joined by a slash, e.g. "grp/app" with
    // sequence 2 gives "grp/app/2".
    return forgeCommitId.getCommit().getId() + "/" + forgeCommitId.getSequence();
  }

  @Override
  public boolean updateFor(@NotNull TextSource2 commit, @NotNull GitRepoSnapshot node) {
    // Returns false without side effects unless the commit maps to a MergeRequestEntry. True means
    // an editor page was built and given its callback.
    GitLabCommentLoader configuration = (GitLabCommentLoader) getConfiguration();
    if (configuration == null) {
      return false;
    }
    MergeRequestEntry forgeMergeRequest = (MergeRequestEntry) MappedContext.findItem(commit, configuration);
    if (forgeMergeRequest == null) {
      return false;
    }
    DialogParent session = taskRunner.getDialogParent();
    // The editor offers every provider listed in the configuration context as a selectable
    // repository. The list is copied into a new ArrayList before being passed in.
    CommentEditorPage task =
        CommentEditorPage.createAddComment(
            new ArrayList<>(BitbucketConfigBase.listProviders(configuration.getContext())),
            "GitLab",
            context.getStatusSink(),
            session);
    // The callback is created after the page because it keeps a reference to the page, to read the
    // selection and text back on confirm.
    task.setInput(new GitLabAddCommentCallback(this, task, node, commit, session));
    return true;
  }

  @NotNull
  @Override
  public List getCommentsFor(@NotNull LogCommitRow node) {
    // Returns an empty list when the node cache, the configuration or the commit id is missing, or
    // when the commit has no mapped item. Otherwise it returns exactly one action.
    GraphLogModel nodeCache = nodeCacheSource.getNodeCache();
    if (nodeCache == null) {
      return Collections.emptyList();
    }
    // The snapshot comes from the cache's current view, not from the row. It is read before the
    // configuration checks run.
    GitRepoSnapshot displayedNodeKey = nodeCache.getCurrent().getRepository();
    GitLabCommentLoader configuration = (GitLabCommentLoader) getConfiguration();
    TextSource2 commit = node.getCommitId();
    if (configuration == null || commit == null) {
      return Collections.emptyList();
    }
    if (MappedContext.findItem(commit, configuration) == null) {
      return Collections.emptyList();
    }
    return Collections.singletonList(
        new GitLabAddCommentAction(this, DialogStrings.appendEllipsis("Add GitLab Comment"), commit, displayedNodeKey));
  }

  @Override
  @Nullable
  public synchronized String getCommitUrl(@NotNull TextSource2 commit) {
    GitLabCommentLoader configuration = (GitLabCommentLoader) getConfiguration();
    if (configuration == null) {
      return null;
    }
    // Only the first configuration entry is used. Example: repository parent "grp", name "app" and
    // commit value "abc" give the path grp/app/commit/abc, joined onto the root URL.
    Iterator iterator = configuration.getContext().getEntries().iterator();
    if (iterator.hasNext()) {
      BitbucketConfigEntry connection = (BitbucketConfigEntry) iterator.next();
      GitLabSettings settings = (GitLabSettings) connection.getPayload();
      RemoteLocation url = settings.getRootUrl();
      // With no configured root URL, the URL from GitLabConfig.createForGitLabCom is used. Its
      // scheme comes from defaultSchemeFor, which depends on isUseSshUrl.
      if (url == null) {
        url = GitLabConfig.createForGitLabCom(BitbucketConfigBase.defaultSchemeFor(settings.isUseSshUrl())).getUrl();
      }
      GitLabRepositoryId repositoryId = (GitLabRepositoryId) connection.getProvider();
      return RemoteLocation.withPath(
              url,
              UnixPath.join(
                  UnixPath.fromString(repositoryId.getParentName() + "/" + repositoryId.getName()),
                  UnixPath.fromString("commit/" + String.valueOf(commit.getValue()))))
          .toString();
    }
    // An empty entry list in the configuration context yields null.
    return null;
  }

  @Override
  public void setFilter(@NotNull DateChangeListener listener) {
    // Each call registers a new lambda with the service. The lambda ignores the event value and
    // reports this provider as changed.
    service.addListener(
        (ignored) -> {
          listener.notifyChanged(this);
        });
  }

  @Override
  public String getLabel() {
    return MergeRequestTerms.GITLAB.getThird();
  }

  @Override
  public boolean isSupported() {
    return isEnabled();
  }

  @NotNull
  @Override
  protected PrSyncBase createPanel(
      @NotNull ChangeListener8 sshtunnel, @NotNull ServiceContext context, @NotNull ViewActionContext taskRunner) {
    return new MergeRequestProvider(sshtunnel, context, taskRunner);
  }

  /**
   * Reached through addThreadActions. A FetchAnchorJob item is added only when
   * CommitMergeTask.isAvailable accepts the merge request.
   */
  protected void addCommitTasks(
      @NotNull MergeRequestEntry mergeRequest,
      @NotNull GitRepoSnapshot node,
      @NotNull MenuAccessor menu,
      @NotNull ActionLookup position) {
    if (CommitMergeTask.isAvailable(mergeRequest)) {
      menu.addItem(
          new FetchAnchorJob(mergeRequest, node, taskRunner, getCurrentPage(), MergeRequestTerms.GITLAB));
    }
    // The addSeparator runs after the status item, and the incoming action below is added only for merge
    // requests that are not outgoing.
    menu.addSeparator();
    // The retract action is added only when isActive() returns false.
    if (!mergeRequest.isActive()) {
      menu.addItem(
          new RetractPullRequestAction(
              mergeRequest,
              node,
              taskRunner,
              getCurrentPage(),
              context,
              createCommentSource(),
              MergeRequestTerms.GITLAB));
    }
  }

  /**
   * Reached through addReviewActions. Nothing is added unless the service holds a PullRequestRef
   * for this merge request under the given snapshot, and nothing is added when isActive() returns
   * false.
   */
  protected void addCommentTasks(
      @NotNull MergeRequestEntry commit,
      @NotNull GitRepoSnapshot node,
      @NotNull MenuAccessor menu,
      @NotNull ActionLookup position) {
    // The service entry for the snapshot must be a MappedContext, or this cast throws.
    PullRequestRef serviceEntry = MappedContext.findEntry(commit, (MappedContext) service.getEntry(node));
    if (serviceEntry == null) {
      return;
    }
    if (commit.isActive()) {
      menu.addItem(
          new MergeRequestMergeAction(
              commit,
              serviceEntry,
              node,
              taskRunner,
              getCurrentPage(),
              context,
              commentStore,
              eventBus));
      // The order here is comment action, then addSeparator, then the outgoing action.
      menu.addSeparator();
      menu.addItem(
          new RejectPullRequestAction(
              commit,
              node,
              taskRunner,
              getCurrentPage(),
              context,
              createCommentSource(),
              MergeRequestTerms.GITLAB));
    }
  }

  @Nullable
  @Override
  public List getRefs(@NotNull LogCommitRow node) {
    // A disabled provider or a missing cache returns null. The later misses below return an empty
    // list instead.
    if (!isEnabled()) {
      return null;
    }
    GraphLogModel snapshotSource = nodeCacheSource.getNodeCache();
    if (snapshotSource == null) {
      return null;
    }
    List menuItems = new ArrayList();
    SnapshotSource current = node.getNote();
    // The note must be a ProviderHolder whose provider is this exact service instance, compared by
    // reference.
    if (!(current instanceof ProviderHolder)
        || ((ProviderHolder) current).getProvider() != service) {
      return menuItems;
    }
    BranchName branch = ((ProviderHolder) current).getRepository();
    // The merge request is looked up by the note's branch in the cache's repository.
    MergeRequestEntry mergeRequest =
        GitLabPullRequestProvider.findEntry(snapshotSource.getRepository(), service, branch);
    if (mergeRequest == null) {
      return menuItems;
    }
    PullRequestRef serviceEntry =
        MappedContext.findEntry(mergeRequest, (MappedContext) service.getEntry(snapshotSource.getRepository()));
    if (serviceEntry == null) {
      return menuItems;
    }
    // Unlike the menu hooks, which check isActive, this method adds all three actions whenever the
    // lookups succeed, in the order merge, reject, retract.
    GitRepoSnapshot displayedNodeKey = snapshotSource.getCurrent().getRepository();
    menuItems.add(
        new MergeRequestMergeAction(
            mergeRequest,
            serviceEntry,
            displayedNodeKey,
            taskRunner,
            getCurrentPage(),
            context,
            commentStore,
            eventBus));
    menuItems.add(
        new RejectPullRequestAction(
            mergeRequest,
            displayedNodeKey,
            taskRunner,
            getCurrentPage(),
            context,
            createCommentSource(),
            MergeRequestTerms.GITLAB));
    menuItems.add(
        new RetractPullRequestAction(
            mergeRequest,
            displayedNodeKey,
            taskRunner,
            getCurrentPage(),
            context,
            createCommentSource(),
            MergeRequestTerms.GITLAB));
    return menuItems;
  }

  @Override
  public void addSecondaryListener(
      @NotNull DateChangeListener listener) {
    // Same forwarding as setFilter: each call adds another listener that reports this provider as
    // changed.
    service.addListener(
        (__) -> {
          listener.notifyChanged(this);
        });
  }

  @Override
  public boolean matchesQuery(@NotNull String query) {
    // Every query is rejected.
    return false;
  }

  @Override
  protected boolean canEditComment(
      @NotNull PullRequestRecord comment) {
    // Only Comment instances can be edited.
    return comment instanceof Comment;
  }

  @Override
  protected boolean canHandleThread(
      @NotNull PrItem thread) {
    return thread instanceof MergeRequestEntry;
  }

  @Override
  protected boolean canReplyTo(@NotNull PullRequestRecord comment) {
    // Replies are allowed only to a ReplyableComment whose getParent() is null. A comment that has
    // a parent cannot be replied to.
    if (!(comment instanceof ReplyableComment)) {
      return false;
    }
    return ((ReplyableComment) comment).getParent() == null;
  }

  @NotNull
  @Override
  protected MergeRunnerFactory createCommentSource() {
    // Each call creates a new DefaultActionFactory, so every reject or retract action built here
    // gets its own instance.
    return new DefaultActionFactory(context, service);
  }

  @Override
  protected void addReviewActions(
      @NotNull PrItem reviewRef,
      @NotNull GitRepoSnapshot node,
      @NotNull MenuAccessor menu,
      @NotNull ActionLookup yw) {
    // Throws ClassCastException for a PrItem that is not a MergeRequestEntry. canHandleThread
    // accepts only that type.
    addCommentTasks((MergeRequestEntry) reviewRef, node, menu, yw);
  }

  @Override
  protected void addThreadActions(
      @NotNull PrItem reviewRef,
      @NotNull GitRepoSnapshot node,
      @NotNull MenuAccessor menu,
      @NotNull ActionLookup yw) {
    // Thread actions go to addCommitTasks, with the same cast as addReviewActions.
    addCommitTasks((MergeRequestEntry) reviewRef, node, menu, yw);
  }
}

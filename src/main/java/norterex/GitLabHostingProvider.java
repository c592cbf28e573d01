package norterex;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Hosting provider that ties GitLab merge requests to commits, comments and menu actions; every
 * public entry returns an empty or null result while no GitLab configuration is set.
 */
public class GitLabHostingProvider extends AbstractHostingProvider {

  final GitLabService service;
  private final NodeCacheProvider nodeCacheSource;
  final PluginContext context;
  final TaskRunner taskRunner;
  private final CommentStore commentStore;
  private final EventBus eventBus;

  public GitLabHostingProvider(@NotNull GitLabService service, @NotNull NodeCacheProvider nodeCacheSource, @NotNull PluginContext context,
      @NotNull TaskRunner taskRunner, @NotNull CommentStore commentStore, @NotNull EventBus eventBus) {
    super("GitLab", service, nodeCacheSource, context, taskRunner, GitLabHosting.DESCRIPTOR, true);
    this.service = service;
    this.nodeCacheSource = nodeCacheSource;
    this.context = context;
    this.taskRunner = taskRunner;
    this.commentStore = commentStore;
    this.eventBus = eventBus;
  }

  @Override
  public final boolean isAllowedFor(@NotNull Commit commit) {
    // A null configuration means GitLab is not configured, so no commit can be matched to a merge
    // request.
    GitLabConfiguration configuration = (GitLabConfiguration) getConfiguration();
    if (configuration == null) {
      return false;
    }
    // A commit qualifies only when the review index maps it to an item under the current
    // configuration.
    return ReviewIndex.findItem(commit, configuration) != null;
  }

  @Override
  @Nullable
  public String titleOf(@NotNull LogNode node) {
    // Titles come only from review nodes whose commit id is a GitLab repository id; any other node
    // gets null so a different provider can supply the title.
    if (!isEnabled()) {
      return null;
    }
    if (!(node instanceof ReviewNode)) {
      return null;
    }
    ReviewNode commitNode = (ReviewNode) node;
    if (!(commitNode.getCommitId() instanceof GitLabRepositoryId)) {
      return null;
    }
    ReviewCommitKey forgeCommitId = commitNode.getCommitRef().getCommitKey();
    // The title is the commit hash and the sequence joined by a slash, e.g. hash "abc" with
    // sequence 2 gives "abc/2".
    return forgeCommitId.getCommit().getHash() + "/" + forgeCommitId.getSequence();
  }

  @Override
  public boolean updateFor(@NotNull Commit commit, @NotNull RepositoryKey node) {
    GitLabConfiguration configuration = (GitLabConfiguration) getConfiguration();
    if (configuration == null) {
      return false;
    }
    // The cast relies on this provider's configuration indexing only GitLab merge requests.
    GitLabMergeRequest forgeMergeRequest = (GitLabMergeRequest) ReviewIndex.findItem(commit, configuration);
    if (forgeMergeRequest == null) {
      return false;
    }
    ProgressMonitor session = taskRunner.getProgressMonitor();
    // The repository list is copied into a new list before it is handed to the dialog.
    CommentDialog task =
        CommentDialog.createAddComment(
            new ArrayList<>(GitLabContext.listRepositories(configuration.getContext())),
            "GitLab",
            context.getService(),
            session);
    // The callback submits the comment after the dialog is confirmed; true means a dialog was
    // opened, not that a comment was posted.
    task.setInput(new GitLabAddCommentCallback(this, task, node, commit, session));
    return true;
  }

  @NotNull
  @Override
  public List getCommentsFor(@NotNull ActionContext node) {
    GraphLogModel nodeCache = nodeCacheSource.getNodeCache();
    if (nodeCache == null) {
      return Collections.emptyList();
    }
    // The key of the node shown at this moment is captured here and passed on to the action, so
    // the comment goes to the node that was displayed when the menu was built.
    RepositoryKey displayedNodeKey = nodeCache.getCurrent().getRepositoryKey();
    GitLabConfiguration configuration = (GitLabConfiguration) getConfiguration();
    Commit commit = node.getCommit();
    if (configuration == null || commit == null) {
      return Collections.emptyList();
    }
    // The action is offered only for commits that belong to a known merge request.
    if (ReviewIndex.findItem(commit, configuration) == null) {
      return Collections.emptyList();
    }
    return Collections.singletonList(
        new GitLabAddCommentAction(this, DialogStrings.appendEllipsis("Add GitLab Comment"), commit, displayedNodeKey));
  }

  @Override
  @Nullable
  public synchronized String getCommitUrl(@NotNull Commit commit) {
    GitLabConfiguration configuration = (GitLabConfiguration) getConfiguration();
    if (configuration == null) {
      return null;
    }
    Iterator iterator = ((GitLabContext) configuration.getContext()).getEntries().iterator();
    // Only the first connection entry is used; with no entries there is no URL and null is
    // returned.
    if (iterator.hasNext()) {
      RepositoryConnection connection = (RepositoryConnection) iterator.next();
      GitLabServerSettings settings = (GitLabServerSettings) connection.getSettings();
      HostUrl url = settings.getRootUrl();
      if (url == null) {
        // Without an explicit root URL, the default server URL for the SSH or HTTPS mode is used.
        url = GitLabServerType.of(ConnectionMode.of(settings.isUseSshUrl())).getUrl();
      }
      GitLabRepositoryId repositoryId = (GitLabRepositoryId) connection.getRepositoryId();
      // The path has the form "<parent>/<name>/commit/<commit value>" under the root URL.
      return HostUrl.withPath(
              url,
              UrlPath.join(
                  UrlPath.fromString(repositoryId.getParentName() + "/" + repositoryId.getName()),
                  UrlPath.fromString("commit/" + String.valueOf(commit.getValue()))))
          .toString();
    }
    return null;
  }

  @Override
  public void setFilter(@NotNull ProviderChangeListener listener) {
    // Each call registers a new service listener; calling it twice notifies the listener twice.
    service.addListener(
        (ignored) -> {
          listener.notifyChanged(this);
        });
  }

  @Override
  public String getLabel() {
    return GitLabHosting.DESCRIPTOR.getDisplayName();
  }

  @Override
  public boolean isSupported() {
    return isEnabled();
  }

  @NotNull
  @Override
  protected ReviewPanel createPanel(
      @NotNull PanelContext sshtunnel, @NotNull PluginContext context, @NotNull TaskRunner taskRunner) {
    return new GitLabReviewPanel(sshtunnel, context, taskRunner);
  }

  protected void addCommitTasks(
      @NotNull GitLabMergeRequest mergeRequest,
      @NotNull RepositoryKey node,
      @NotNull MenuBuilder menu,
      @NotNull MenuPosition position) {
    // The status action is added only when a status is available for the merge request.
    if (MergeRequestStatus.isAvailable(mergeRequest)) {
      menu.removeItem(
          new MergeRequestStatusAction(mergeRequest, node, taskRunner, getCurrentPage(), GitLabHosting.DESCRIPTOR));
    }
    // The clear runs after the status item, and the incoming action below is added only for merge
    // requests that are not outgoing.
    menu.refreshDirty();
    if (!mergeRequest.isOutgoing()) {
      menu.removeItem(
          new IncomingMergeRequestAction(
              mergeRequest,
              node,
              taskRunner,
              getCurrentPage(),
              context,
              createCommentSource(),
              GitLabHosting.DESCRIPTOR));
    }
  }

  protected void addCommentTasks(
      @NotNull GitLabMergeRequest commit,
      @NotNull RepositoryKey node,
      @NotNull MenuBuilder menu,
      @NotNull MenuPosition position) {
    // Comment actions need the service entry for the merge request; without one no items are
    // added.
    ReviewEntry serviceEntry = ReviewIndex.findEntry(commit, (ReviewIndex) service.getEntry(node));
    if (serviceEntry == null) {
      return;
    }
    if (commit.isOutgoing()) {
      menu.removeItem(
          new GitLabCommentAction(
              commit,
              serviceEntry,
              node,
              taskRunner,
              getCurrentPage(),
              context,
              commentStore,
              eventBus));
      // The order here is comment action, then clear, then the outgoing action.
      menu.refreshDirty();
      menu.removeItem(
          new OutgoingMergeRequestAction(
              commit,
              node,
              taskRunner,
              getCurrentPage(),
              context,
              createCommentSource(),
              GitLabHosting.DESCRIPTOR));
    }
  }

  @Nullable
  @Override
  public List getMergeRequestActions(@NotNull ActionContext node) {
    // Null means the provider is disabled or has no node cache; an empty list means there are no
    // actions for this selection.
    if (!isEnabled()) {
      return null;
    }
    GraphLogModel snapshotSource = nodeCacheSource.getNodeCache();
    if (snapshotSource == null) {
      return null;
    }
    List menuItems = new ArrayList();
    SnapshotSource current = node.getSnapshotSource();
    // Actions apply only when the current snapshot comes from this provider's own service.
    if (!(current instanceof ProviderSnapshotSource)
        || ((ProviderSnapshotSource) current).getProvider() != service) {
      return menuItems;
    }
    Branch branch = ((ProviderSnapshotSource) current).getRepository();
    GitLabMergeRequest mergeRequest =
        GitLabService.findEntry(snapshotSource.getRepository(), service, branch);
    if (mergeRequest == null) {
      return menuItems;
    }
    ReviewEntry serviceEntry =
        ReviewIndex.findEntry(mergeRequest, (ReviewIndex) service.getEntry(snapshotSource.getRepository()));
    if (serviceEntry == null) {
      return menuItems;
    }
    RepositoryKey displayedNodeKey = snapshotSource.getCurrent().getRepositoryKey();
    menuItems.add(
        new GitLabCommentAction(
            mergeRequest,
            serviceEntry,
            displayedNodeKey,
            taskRunner,
            getCurrentPage(),
            context,
            commentStore,
            eventBus));
    menuItems.add(
        new OutgoingMergeRequestAction(
            mergeRequest,
            displayedNodeKey,
            taskRunner,
            getCurrentPage(),
            context,
            createCommentSource(),
            GitLabHosting.DESCRIPTOR));
    menuItems.add(
        new IncomingMergeRequestAction(
            mergeRequest,
            displayedNodeKey,
            taskRunner,
            getCurrentPage(),
            context,
            createCommentSource(),
            GitLabHosting.DESCRIPTOR));
    return menuItems;
  }

  @Override
  public void addRefreshListener(
      @NotNull ProviderChangeListener listener) {
    service.addListener(
        (__) -> {
          listener.notifyChanged(this);
        });
  }

  /**
   * This provider never matches a search query.
   */
  @Override
  public boolean matchesQuery(@NotNull String query) {
    return false;
  }

  @Override
  protected boolean canEditComment(
      @NotNull ReviewComment comment) {
    return comment instanceof GitLabEditableComment;
  }

  @Override
  protected boolean canHandleThread(
      @NotNull ReviewItem thread) {
    return thread instanceof GitLabMergeRequest;
  }

  @Override
  protected boolean canReplyTo(@NotNull ReviewComment comment) {
    // Replies are allowed only on discussion comments that have no parent.
    if (!(comment instanceof GitLabDiscussionComment)) {
      return false;
    }
    return ((GitLabComment) comment).getParent() == null;
  }

  @NotNull
  @Override
  protected MergeRunnerFactory createCommentSource() {
    return new GitLabCommentSource(context, service);
  }

  @Override
  protected void addReviewActions(
      @NotNull ReviewItem reviewRef,
      @NotNull RepositoryKey node,
      @NotNull MenuBuilder menu,
      @NotNull MenuPosition yw) {
    addCommentTasks((GitLabMergeRequest) reviewRef, node, menu, yw);
  }

  @Override
  protected void addThreadActions(
      @NotNull ReviewItem reviewRef,
      @NotNull RepositoryKey node,
      @NotNull MenuBuilder menu,
      @NotNull MenuPosition yw) {
    addCommitTasks((GitLabMergeRequest) reviewRef, node, menu, yw);
  }
}

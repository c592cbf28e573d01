/*
 * Connects a hosting provider's pull-request comments to the diff and log views. It looks up the
 * pull-request model for the current repository, lists cached and review comments by path and
 * side, and paints and describes comment items. It also builds menus for adding, editing, replying
 * to and deleting comments. Most entry points first check isEnabled, which needs the preference
 * switch on, a node cache and a configuration entry; otherwise they return empty or false.
 * Subclasses supply the permission checks, the comment source and the push panel, and the menu
 * actions call back into the dialog and delete methods, which queue work on the task runner.
 */
package norterex;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class HostingCommentProvider implements CompositeHandler {
	/**
	 * Shortens the comment text in paintItem so that it fits to the left of the right-aligned
	 * description.
	 */
	private static final TextTruncator truncator = TextTruncator.END;

	private static final Logger2 log = LoggerFactory.getLogger("norterex.hostingprovider");

	final String providerName;

	private final HostingManager configProvider;
	private final NodeCacheProvider nodeCacheHolder;
	final ServiceContext context;
	final ViewActionContext taskRunner;
	private final LabelSet viewRenderer;
	/**
	 * The right diff side is always offered when enabled; the left side is offered only when this
	 * flag is true (see supportsSide).
	 */
	private final boolean supportsLeftSide;

	/**
	 * Starts as NONE until setCurrentPage replaces it; queued operations, fetch jobs and the push
	 * panel receive whatever value it holds at that moment.
	 */
	ChangeListener8 currentPage = ChangeListener8.NONE;

	/**
	 * Gates both clicking to edit and the whole item menu in fillItemMenu.
	 */
	protected abstract boolean canEditComment(@NotNull PullRequestRecord comment);

	/**
	 * Decides both canReply and whether fillItemMenu adds a reply entry.
	 */
	protected abstract boolean canReplyTo(@NotNull PullRequestRecord comment);

	protected abstract boolean canHandleThread(@NotNull PrItem pullRequest);

	@NotNull
	protected abstract MergeRunnerFactory createCommentSource();

	@NotNull
	protected abstract PrSyncBase createPanel(@NotNull ChangeListener8 currentPage, @NotNull ServiceContext context, @NotNull ViewActionContext taskRunner);

	protected abstract void addThreadActions(@NotNull PrItem pullRequest, @NotNull GitRepoSnapshot node, @NotNull MenuAccessor menuBuilder, @NotNull ActionLookup parent);

	protected abstract void addReviewActions(@NotNull PrItem pullRequest, @NotNull GitRepoSnapshot node, @NotNull MenuAccessor menuBuilder, @NotNull ActionLookup parent);

	protected HostingCommentProvider(@NotNull final String providerName, @NotNull final HostingManager configProvider, @NotNull final NodeCacheProvider nodeCacheHolder, @NotNull final ServiceContext context, @NotNull final ViewActionContext taskRunner,
																	 @NotNull final LabelSet viewRenderer, final boolean supportsLeftSide) {
		this.providerName = providerName;
		this.configProvider = configProvider;
		this.nodeCacheHolder = nodeCacheHolder;
		this.context = context;
		this.taskRunner = taskRunner;
		this.viewRenderer = viewRenderer;
		this.supportsLeftSide = supportsLeftSide;
	}

	/**
	 * Gathers every cached comment from the configuration's index across all paths, then every
	 * review item in the pull-request index for both diff sides. Both indexes are fetched together
	 * under the configuration's monitor, and the loops run after that lock is released.
	 */
	@Override
	@NotNull
	public final synchronized List getComments() {
		if (!isEnabled())
			return Collections.emptyList();

		final GraphLogModel nodeCache = nodeCacheHolder.getNodeCache();
		if (nodeCache == null)
			return Collections.emptyList();

		final GitRepoSnapshot node = nodeCache.getCurrent().getRepository();
		final AbstractPullRequestModel configuration = configProvider.getEntry(node);
		if (configuration == null)
			return Collections.emptyList();

		final Map unnamed;
		final PullRequestIndex pullRequestIndex;

		synchronized (configuration) {
			unnamed = configuration.getIndex();
			pullRequestIndex = configuration.getPullRequestIndex();
		}

		final List<Object> result = new ArrayList<Object>();
		// The index keys are treated as TextSource2 and each value must be a collection, because
		// it is added whole.
		if (unnamed != null)
			for (TextSource2 key : (Set<TextSource2>) unnamed.keySet())
				result.addAll((Collection) unnamed.get(key));

		if (pullRequestIndex != null) {
			for (TextSource2 key : (Set<TextSource2>) pullRequestIndex.getKeys()) {
				for (UnixPath subKey : (Set<UnixPath>) pullRequestIndex.getSubKeys(key))
					result.addAll(pullRequestIndex.getItems(key, subKey, DiffSide.BOTH));
			}
		}
		return result;
	}


	/**
	 * Cached comments come first. If the path has any review items, they are wrapped into one
	 * AdditionalLineCommentsInfo appended at the end, so the result holds at most one such entry.
	 */
	@Override
	@NotNull
	public final synchronized List findFor(@NotNull TextSource2 path) {
		final List<Object> result = new ArrayList<Object>();

		result.addAll(getCachedComments(path));

		final List pullRequestItems = getReviewItems(path);
		if (0 < pullRequestItems.size())
			result.add(new AdditionalLineCommentsInfo(pullRequestItems));

		return result;
	}

	/**
	 * For each cached comment, first makes sure there are two trailing newlines. The comment body
	 * follows after a single newline only if exporting its image succeeded, so a failed export
	 * leaves just the spacing.
	 */
	@Override
	public final synchronized void populate(@NotNull TextSource2 path, @NotNull TextAttributes ctx) {
		final List comments = getCachedComments(path);
		if (comments.isEmpty())
			return;

		for (Object commentObj : comments) {
			final LogEntry2 comment = (LogEntry2) commentObj;

			ctx.ensureTrailingNewlines(2);
			if (CommentUtils.exportImage(comment, ctx, context.getExecutor().getDateFormat(), 25, 24)) {
				ctx.ensureTrailingNewlines(1);
				comment.apply(ctx);
			}
		}
	}

	/**
	 * Merges the items from every sub-key under the path, for both sides. For example, sub-keys a
	 * and b yield items(a) followed by items(b).
	 */
	@NotNull
	public final synchronized List getReviewItems(@NotNull TextSource2 path) {
		if (!isEnabled())
			return Collections.emptyList();

		final GraphLogModel nodeCache = nodeCacheHolder.getNodeCache();
		if (nodeCache == null)
			return Collections.emptyList();

		final GitRepoSnapshot node = nodeCache.getCurrent().getRepository();
		final AbstractPullRequestModel configuration = configProvider.getEntry(node);
		if (configuration == null)
			return Collections.emptyList();

		final PullRequestIndex pullRequestIndex = configuration.getPullRequestIndex();
		if (pullRequestIndex == null)
			return Collections.emptyList();

		final List<Object> result = new ArrayList<Object>();

		for (UnixPath subKey : (Set<UnixPath>) pullRequestIndex.getSubKeys(path))
			result.addAll(pullRequestIndex.getItems(path, subKey, DiffSide.BOTH));

		return result;
	}


	@Override
	public final boolean edit(@NotNull LogEntry2 item) {
		// Takes the same route as a click: editComment decides whether the dialog opens.
		return !isEnabled() ? false : editComment(item);
	}

	@Override
	public boolean canReply(@NotNull LogEntry2 item) {
		if (isEnabled() && (item instanceof AbstractComment))
			return canReplyTo(((AbstractComment) item).getOwner());

		return false;
	}

	/**
	 * Returns true as soon as the reply dialog is opened; what the user then does in the dialog is
	 * not reflected in the result.
	 */
	@Override
	public boolean reply(@NotNull LogEntry2 item) {
		if (!isEnabled() || !(item instanceof AbstractComment))
			return false;

		final GraphLogModel nodeCache = nodeCacheHolder.getNodeCache();
		if (nodeCache == null)
			return false;

		final GitRepoSnapshot node = nodeCache.getCurrent().getRepository();
		openReplyDialog(((AbstractComment) item).getOwner(), node);

		return true;
	}

	/**
	 * Items that are not AbstractComment are skipped. When none remain, it still returns true but
	 * queues no work.
	 */
	@Override
	public final boolean deleteComments(@NotNull List items) {
		if (!isEnabled())
			return false;

		final List<AbstractComment> comments = new ArrayList<AbstractComment>();

		for (Object item : items) {
			if (item instanceof AbstractComment)
				comments.add((AbstractComment) item);
		}

		if (comments.isEmpty())
			return true;

		deleteCommentsInBackground(comments);
		return true;
	}


	/**
	 * Review items are looked up by the first element of the record's detail pair and by the
	 * record's commit. A record without detail yields an empty list.
	 */
	@NotNull
	public final synchronized List getCommentsForSide(@NotNull ChangeEntry3 record, @NotNull DiffSide side) {
		if (!isEnabled())
			return Collections.emptyList();

		final GraphLogModel nodeCache = nodeCacheHolder.getNodeCache();
		if (nodeCache == null)
			return Collections.emptyList();

		final GitRepoSnapshot node = nodeCache.getCurrent().getRepository();
		final AbstractPullRequestModel configuration = configProvider.getEntry(node);
		if (configuration == null)
			return Collections.emptyList();

		final PullRequestIndex pullRequestIndex = configuration.getPullRequestIndex();
		if (pullRequestIndex == null)
			return Collections.emptyList();

		final RefPair details = record.getDetail();
		if (details == null)
			return Collections.emptyList();

		return pullRequestIndex.getItems(details.getFirst(), record.getCommit(), side);
	}


	@Override
	public final synchronized boolean fillTooltip(@NotNull LineItem item, @NotNull TextAttributes ctx) {
		if (!isEnabled())
			return false;

		if (!(item instanceof ProviderBackedComment))
			return false;

		ColumnGroup.writeColumns((ProviderBackedComment) item, ctx, context.getExecutor().getDateFormat());
		return true;
	}


	/**
	 * Edit permission gates the whole menu: when canEditComment is false, neither reply nor delete
	 * is offered. Otherwise the order is edit, then reply if canReplyTo allows it, then delete.
	 */
	@Override
	public final boolean fillItemMenu(@NotNull LineItem item, @NotNull MenuBuilder builder) {
		if (!isEnabled())
			return false;

		if (!(item instanceof ProviderBackedComment))
			return false;

		final ProviderBackedComment comment = (ProviderBackedComment) item;
		if (!canEditComment(comment.getOwner()))
			return false;

		final GraphLogModel nodeCache = nodeCacheHolder.getNodeCache();
		if (nodeCache == null)
			return false;

		final GitRepoSnapshot node = nodeCache.getCurrent().getRepository();

		final String itemTitle = DialogStrings.appendEllipsis("Edit Comment");
		final UiAction editAction = new EditCommentAction(this, itemTitle, comment, node);

		editAction.setToolTip(comment.getToolTip());
		builder.addNonDefault(editAction);

		final PullRequestRecord pullRequestComment = comment.getOwner();
		if (canReplyTo(pullRequestComment)) {
			final String title = DialogStrings.appendEllipsis("Reply Comment");
			builder.addNonDefault(new ReplyCommentAction(this, title, pullRequestComment, node));
		}

		final String deleteTitle = DialogStrings.appendEllipsis("Delete Comment");
		builder.addNonDefault(new DeleteCommentAction(this, deleteTitle, comment));

		return true;
	}

	/**
	 * Draws the comment text on the left, indented by reply depth, and "title at date"
	 * right-aligned.
	 */
	@Override
	public final boolean paintItem(int y, int width, LineItem item, GC gc) {
		if (!isEnabled())
			return false;

		if (!(item instanceof ProviderBackedComment))
			return false;

		final ProviderBackedComment wrapper = (ProviderBackedComment) item;
		final PullRequestRecord current = wrapper.getOwner();

		final Color black = gc.getDevice().getSystemColor(SWT.COLOR_BLACK);

		// Line breaks are normalized and then turned into spaces, so the text stays on one painted
		// row.
		String url = TextUtils.normalizeNewlines(current.getUrl());
		url = url.replace("\n", " ");

		final String description = current.getTitle() + " at " + context.getExecutor().getDateFormat().format(current.getDate());
		final int descWidth = gc.textExtent(description).x;

		// The text gets the width left after the description, minus a 20-pixel gap. For example,
		// width 500 and a description 180 pixels wide truncate the text to 300 pixels, and the
		// description starts at x=320.
		final String truncUrl = truncator.truncate(url, width - descWidth - 20, gc);

		gc.setForeground(black);
		gc.drawText(truncUrl, getIndent((AbstractComment) wrapper), y, true);
		gc.drawText(description, width - descWidth, y, true);

		return true;
	}


	@Override
	public final boolean onItemClicked(@NotNull LineItem item) {
		return !isEnabled() ? false : editComment(item);
	}

	/**
	 * Instead of calling isEnabled, it uses getConfiguration directly, because the configuration
	 * it returns goes into the add action.
	 */
	@Override
	public final boolean fillPreviewMenu(@NotNull Object entry, int line, @NotNull MenuBuilder builder, boolean allowUntracked) {
		log.debug("Check addPreviewCreateAction for " + providerName);

		final AbstractPullRequestModel configuration = getConfiguration();
		if (configuration == null) {
			log.debug("  disabled (no configuration found)");
			return false;
		}

		log.debug("  enabled");

		final GraphLogModel nodeCache = nodeCacheHolder.getNodeCache();
		if (nodeCache == null)
			return false;

		final GitRepoSnapshot node = nodeCache.getCurrent().getRepository();
		// The entry must be a ChangeEntry3; its detail pair supplies the key, and its commit
		// supplies the version.
		final ChangeEntry3 re = (ChangeEntry3) entry;
		final DialogParent ha = taskRunner.getDialogParent();

		final RefPair rr = re.getDetail();
		if (rr == null)
			return false;

		final TextSource2 key = rr.getFirst();

		final UnixPath version = re.getCommit();
		final String subject = DialogStrings.appendEllipsis("Add " + providerName + " Comment");
		// allowUntracked is stored as the action's side flag and later goes into VersionRef.of.
		builder.addNonDefault(new AddLineCommentAction(this, subject, configuration, ha, key, version, line, allowUntracked, node));

		return true;
	}


	/**
	 * Accepts only LEFT or RIGHT; BOTH fails the assertion.
	 */
	@Override
	public final boolean supportsSide(@NotNull DiffSide side) {
		Assertions.check(side == DiffSide.LEFT || side == DiffSide.RIGHT);

		return isEnabled() && (side == DiffSide.RIGHT || supportsLeftSide && side == DiffSide.LEFT);
	}

	/**
	 * Needs an upstream branch that has a remote, and a provider configured for that remote in the
	 * configuration's context.
	 */
	@Override
	public final boolean canPush(@NotNull BranchName current, @Nullable BranchName upstream) {
		final AbstractPullRequestModel configuration = getConfiguration();
		if (configuration == null || upstream == null)
			return false;

		final NamedItem remote = upstream.remote();

		return remote != null && BitbucketConfigBase.findProvider(configuration.getContext(), remote) != null;
	}

	@Override
	public final boolean push(@NotNull GitRepoSnapshot node, @NotNull BranchName current, @Nullable BranchName upstream) {
		if (!isEnabled())
			return false;

		// A new panel is created on each push. canPush treats a null upstream as false, while here
		// the upstream goes through Assertions.checkNotNull before sync.
		return createPanel(currentPage, context, taskRunner).sync(node, current, Assertions.checkNotNull(upstream));
	}


	/**
	 * Acts only on a single selected node.
	 */
	@Override
	public final void addMenuItems(@NotNull List items, @NotNull MenuAccessor builder, @NotNull ActionLookup parent) {
		if (!isEnabled())
			return;

		if (items.size() != 1)
			return;

		final GraphLogModel nodeCache = nodeCacheHolder.getNodeCache();
		if (nodeCache == null)
			return;

		final Node3 item = (Node3) items.get(0);
		final GitRepoSnapshot node = nodeCache.getCurrent().getRepository();

		if (item instanceof AbstractBinding) {
			final PrItem pullRequest = ((AbstractBinding) item).getContext();
			if (!canHandleThread(pullRequest))
				return;

			addThreadActions(pullRequest, node, builder, parent);
		} else if (item instanceof ProviderPrCommentNode) {
			final ProviderPrCommentNode commentNode = (ProviderPrCommentNode) item;
			final AbstractBinding commentThread = commentNode.getCommentThread();

			// This check also excludes a comment node that has no thread.
			if (commentThread instanceof AbstractBinding) {
				final PrItem pullRequest = commentThread.getContext();

				// For a locally outdated comment, the fetch action and a separator come before the
				// review actions.
				if (commentNode.isLocallyOutdated() && CommitMergeTask.isAvailable(pullRequest)) {
					builder.addItem(new FetchAnchorJob(pullRequest, node, taskRunner, getCurrentPage(), viewRenderer));
					builder.addSeparator();
				}

				if (canHandleThread(pullRequest))
					addReviewActions(pullRequest, node, builder, parent);
			}

			// Dropping the local data is always offered for a comment node, even when it is not
			// bound to a pull request.
			builder.addItem(new DropLocalDataAction(commentNode, node, taskRunner, viewRenderer));
		}
	}

	public final void setCurrentPage(@NotNull ChangeListener8 currentPage) {
		this.currentPage = currentPage;
	}

	/**
	 * Has the same conditions as getConfiguration: the preference switch, a node cache and a
	 * configuration entry for the repository.
	 */
	public final boolean isEnabled() {
		return getConfiguration() != null;
	}

	@Nullable
	protected final AbstractPullRequestModel getConfiguration() {
		if (!context.getRefSettings().isEnableHostingProvider()) {
			log.debug("Hosting provider integration disabled in Preferences");
			return null;
		}

		final GraphLogModel nodeCache = nodeCacheHolder.getNodeCache();
		if (nodeCache == null)
			return null;

		// This lookup uses the node cache's repository, while most other methods use the current
		// snapshot's repository.
		return configProvider.getEntry(nodeCache.getRepository());
	}


	public ChangeListener8 getCurrentPage() {
		return currentPage;
	}

	/**
	 * Returns an unmodifiable view of the index's list for the path, or an empty list when the
	 * path is missing from the index.
	 */
	@NotNull
	private List getCachedComments(@NotNull TextSource2 path) {
		if (!isEnabled())
			return Collections.emptyList();

		final GraphLogModel nodeCache = nodeCacheHolder.getNodeCache();
		if (nodeCache == null)
			return Collections.emptyList();

		final GitRepoSnapshot node = nodeCache.getCurrent().getRepository();
		final AbstractPullRequestModel configuration = configProvider.getEntry(node);
		if (configuration == null)
			return Collections.emptyList();

		final Map unnamed = configuration.getIndex();
		if (unnamed == null)
			return Collections.emptyList();

		final List list = (List) unnamed.get(path);
		if (list == null)
			return Collections.emptyList();

		return Collections.unmodifiableList(list);
	}

	/**
	 * Returns silently without a node cache. Records are put into a FileSet keyed by each record's
	 * getAuthor value. The queued operation gets that key set, and the CommentActionRunner gets
	 * the full map and a fresh comment source.
	 */
	final void deleteCommentsInBackground(List comments) {
		final GraphLogModel nodeCache = nodeCacheHolder.getNodeCache();
		if (nodeCache == null)
			return;

		final FileSet map = FileSet.create();

		for (Object comment2 : comments) {
			final AbstractComment comment = (AbstractComment) comment2;

			final PullRequestRecord current = comment.getOwner();
			map.put(current.getAuthor(), current);
		}

		final GitRepoSnapshot repository = nodeCache.getCurrent().getRepository();
		final MergeRunnerFactory cls = createCommentSource();
		final CommentActionRunner handler = new CommentActionRunner(this, map, cls);

		final TaskQueue worker = taskRunner.getTaskQueue();
		worker.execute(new MergeOperation4(repository, map.keySet(), currentPage, taskRunner.getDialogParent(), handler), new BaseOutputSource("Delete Comment"));
	}

	/**
	 * All three must hold: the item is an AbstractComment, its record passes canEditComment, and
	 * isMerge is true.
	 */
	private boolean editComment(Object item) {
		if (!(item instanceof AbstractComment) || !canEditComment(((AbstractComment) item).getOwner()) || !((AbstractComment) item).isMerge())
			return false;

		final GraphLogModel nodeCache = nodeCacheHolder.getNodeCache();
		if (nodeCache == null)
			return false;

		final AbstractComment comment = (AbstractComment) item;
		final GitRepoSnapshot node = nodeCache.getCurrent().getRepository();
		openEditDialog(comment.getOwner(), node);

		return true;
	}

	/**
	 * The editor offers only the record's getAuthor value as its choice and is prefilled with the
	 * record's getUrl text. EditCommentAction2 receives the same editor and dialog parent.
	 */
	void openEditDialog(PullRequestRecord item, GitRepoSnapshot node) {
		final DialogParent ha = taskRunner.getDialogParent();

		final CommentEditorPage page = CommentEditorPage.createEditComment(Collections.singletonList(item.getAuthor()), providerName, context.getStatusSink(), ha);
		page.setText(item.getUrl());

		page.setInput(new EditCommentAction2(this, page, item, node, ha));
	}

	/**
	 * Works like openEditDialog, but it uses the reply editor and hands the result to
	 * SendCommentReplyAction.
	 */
	final void openReplyDialog(PullRequestRecord item, GitRepoSnapshot node) {
		final DialogParent ha = taskRunner.getDialogParent();

		final CommentEditorPage page = CommentEditorPage.createReply(Collections.singletonList(item.getAuthor()), context.getStatusSink(), ha);
		page.setText(item.getUrl());

		page.setInput(new SendCommentReplyAction(this, page, item, node, ha));
	}

	// Each reply level is indented by 20 pixels relative to its parent.
	private static int getIndent(AbstractComment item) {
		final AbstractComment parent = item.getParent();
		// Recurses through getParent until it reaches null: a top-level comment gets 0, and a
		// reply to a reply gets 40.
		return parent == null ? 0 : 20 + getIndent(parent);
	}


	@Override
	@NotNull
	public List getItems(@NotNull Object fullPath, @NotNull DiffSide side) {
		// fullPath must be a ChangeEntry3, because getCommentsForSide reads its detail and commit.
		final List codeReviewEntries = getCommentsForSide((ChangeEntry3) fullPath, side);
		return codeReviewEntries;
	}
}

/*
 * Adapts pull-request review data, held in a shared plugin state object, to the host view's hooks.
 * It gathers commit-level and per-file line comments, renders pull-request headlines, versions and
 * replies into a text sink, and paints single comment rows. It also builds menus and opens add,
 * edit and reply dialogs. Nearly every entry point first checks reviewState.isLoaded() and answers
 * with an empty list, null or false when nothing is loaded. Comments come from a map keyed by
 * commit and an index keyed by commit, then file path. Actions needing a repository take it from
 * the node cache and quietly do nothing when that cache is null.
 */
package norterex;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Handles Pull Request reviews.
 */
public class PullRequestReviewHandler
        implements IntegrateChoiceModel, CompositeHandler {

    /**
     * Shared truncator that cuts text at its end; paintItem uses it to fit the comment body into
     * the pixel width left beside the author text.
     */
    private static final TextTruncator ellipsizer = TextTruncator.END;
    /**
     * Read once when the class loads and false unless the system property is set; when true,
     * paintItem prefixes each row with the comment id in hex, in parentheses.
     */
    private static final boolean showCommentId = SystemProps.getBooleanProperty("review.comment.showId", false);

    /**
     * Source of load state, comment structures, pull-request data, flags and listeners;
     * getComments and findFor also lock on it.
     */
    private final PullRequestsPlugin reviewState;
    /**
     * Provides the node cache, whose current entry supplies the repository for actions, dialogs
     * and the version list.
     */
    private final NodeCacheProvider context;

    /**
     * Supplies dialog parents and the task queue on which deletions run.
     */
    final ViewActionContext uiHelper;
    /**
     * Supplies the date format used in tooltips, rows and version lines, the storage status source
     * for dialogs, and the service provider for reply headers.
     */
    final ReviewContext services;
    /**
     * Built in the constructor with this handler passed in; in the shown code it is used only by
     * addMenuItems.
     */
    private final PullRequestActionProvider versionPanel;

    /**
     * Reveal sink that matchesQuery sends to; it is null until setEventBus is called.
     */
    private RevealSink eventBus;

    public PullRequestReviewHandler(
            @NotNull PullRequestsPlugin reviewState,
            @NotNull NodeCacheProvider context,
            @NotNull ViewActionContext uiHelper,
            @NotNull ReviewContext services,
            @NotNull PageSource viewFactory) {

        this.reviewState = reviewState;
        this.context = context;
        this.uiHelper = uiHelper;
        this.services = services;
        // The action provider receives this handler before construction finishes, so it can call
        // back into it later.
        this.versionPanel = new PullRequestActionProvider(this, uiHelper, services, viewFactory);
    }

    @NotNull
    @Override
    public List getComments() {
        if (!reviewState.isLoaded()) {
            return Collections.emptyList();
        }

        final Map commentsByCommit;
        final KeyedListIndex lineComments;
        // Both references are taken under the state lock so they are read together; the flattening
        // below then runs without holding the lock.
        synchronized (reviewState) {
            commentsByCommit = reviewState.getCommentsByKey();
            lineComments = reviewState.getLineComments();
        }

        final List comments = new ArrayList<>();

        // Either structure may be null, and a null one adds nothing to the result.
        if (commentsByCommit != null) {
            for (TextSource2 commit : (Set<TextSource2>) commentsByCommit.keySet()) {
                comments.addAll((Collection) commentsByCommit.get(commit));
            }
        }

        // Line comments are appended after all commit comments, commit by commit and then file by
        // file. Two commits with one comment each plus one file holding three line comments give a
        // five-entry list.
        if (lineComments != null) {
            for (TextSource2 commit : (Set<TextSource2>) lineComments.keys()) {
                for (UnixPath filename : (Set<UnixPath>) lineComments.keysFor(commit)) {
                    comments.addAll(lineComments.listFor(commit, filename));
                }
            }
        }

        return comments;
    }

    @NotNull
    @Override
    public List findFor(@NotNull TextSource2 commitId) {
        final List list = new ArrayList<>();
        // The lock covers both lookups so that commit comments and line comments are read from the
        // same state.
        synchronized (reviewState) {
            list.addAll(findComments(commitId));

            final List threadComments = getThreadComments(commitId);
            // All line comments of the commit are wrapped in a single trailing entry. For example,
            // two commit comments and three line comments give a three-element list; with no line
            // comments, no wrapper is added.
            if (threadComments.size() > 0) {
                list.add(new AdditionalLineCommentsInfo(threadComments));
            }
        }
        return list;
    }

    /**
     * Synchronized on this handler, not on reviewState, so it does not exclude getComments or
     * findFor.
     */
    @Override
    public synchronized void populate(@NotNull TextSource2 commitId, @NotNull TextAttributes attrs) {
        final PullRequestRepository reviewData = reviewState.getReviewData();
        final LinkResolver commentContext = reviewState.getCommentContext();
        // Pull-request sections need both review data and a comment context; without them, only
        // the commit's own comments are rendered below.
        if (reviewData != null && commentContext != null) {
            final List<RepoHandle> versions = getRelatedVersions(commitId, reviewData);
            for (RepoHandle version : versions) {
                renderVersions(version, attrs, commitId, commentContext);
                // Each pull request's history is rendered as replies directly after its headline,
                // description and versions block, each reply two newlines apart.
                for (PullRequestEntry reply : version.getHistory()) {
                    // render reply:
                    attrs.ensureTrailingNewlines(2);
                    renderReply(reply, attrs, commentContext);
                }
            }
        }
        final List<RowFilter2> comments = findComments(commitId);
        // Stops here when the commit has no comments, after any pull-request sections above were
        // already written.
        if (comments.isEmpty()) {
            return;
        }

        for (RowFilter2 comment : comments) {
            attrs.ensureTrailingNewlines(2);

            // The comment itself is applied only when exportImage returns true, one newline below
            // what that call wrote.
            if (CommentUtils.exportImage(comment, attrs, services.getExecutor().getDateFormat(), 25, 24)) {
                attrs.ensureTrailingNewlines(1);
                comment.apply(attrs);
            }
        }
    }

    /**
     * Gets the line comments of all files of the given commit.
     *
     * @param commitId the commit
     * @return the comments
     */
    @NotNull
    public List getThreadComments(@NotNull TextSource2 commitId) {
        // Unlike getComments, this takes no lock itself; findFor calls it while holding the state
        // lock.
        if (!reviewState.isLoaded()) {
            return Collections.emptyList();
        }

        final KeyedListIndex lineComments = reviewState.getLineComments();
        if (lineComments == null) {
            return Collections.emptyList();
        }

        final List comments = new ArrayList<>();

        // keysFor yields the file paths with comments on this commit, and their lists are
        // concatenated in that order.
        for (UnixPath filename : (Set<UnixPath>) lineComments.keysFor(commitId)) {
            List list = lineComments.listFor(commitId, filename);
            comments.addAll(list);
        }

        return comments;
    }

    @Nullable
    @Override
    public String titleOf(@NotNull LogEntry2 item) {
        if (!reviewState.isLoaded()) {
            return null;
        }

        // Only comment items have a title, which is the key of their review's id.
        if (!(item instanceof AbstractCommentItem)) {
            return null;
        }
        AbstractCommentItem comment = (AbstractCommentItem) item;
        return comment.getReview().getId().getKey();
    }

    @Override
    public boolean isAllowedFor(@NotNull TextSource2 commitId) {
        return reviewState.isLoaded();
    }

    @Override
    public boolean updateFor(@NotNull TextSource2 commitId, @NotNull GitRepoSnapshot repo) {
        // Opens a commit-level add dialog with no file and no diff type, and returns true once the
        // dialog is shown.
        if (!reviewState.isLoaded()) {
            return false;
        }

        openAddDialog(commitId, null, null, repo);
        return true;
    }

    @NotNull
    @Override
    public List getCommentsFor(@NotNull LogCommitRow item) {
        if (!reviewState.isLoaded()) {
            return Collections.emptyList();
        }

        final GraphLogModel provider = context.getNodeCache();
        if (provider == null) {
            return Collections.emptyList();
        }

        // Gives exactly one add action for the row's commit; checkNotNull makes a row without a
        // commit id fail here.
        return Collections.singletonList(
                createAddAction(Assertions.checkNotNull(item.getCommitId()), null, null, provider));
    }

    @Override
    public boolean deleteComments(@NotNull List comments) {
        if (!reviewState.isLoaded()) {
            return false;
        }

        // Entries that are not comment items are dropped. If none remain, the call succeeds
        // without starting any work.
        final List comments2 = new ArrayList<>();
        for (LogEntry2 dto : (List<LogEntry2>) comments) {
            if (dto instanceof AbstractCommentItem) {
                AbstractCommentItem comment = (AbstractCommentItem) dto;
                comments2.add(comment);
            }
        }
        if (comments2.isEmpty()) return true;

        // The deletion is queued as a background operation, so true is returned before it
        // completes, and also when performDelete finds no node cache.
        performDelete(comments2);
        return true;
    }

    @Override
    public boolean edit(@NotNull LogEntry2 item) {
        if (!reviewState.isLoaded()) {
            return false;
        }

        if (!(item instanceof AbstractCommentItem)) {
            return false;
        }

        // Only comment items can be edited, and true means the edit dialog was requested.
        openEditDialog((AbstractCommentItem) item);
        return true;
    }

    @Override
    public boolean canReply(@NotNull LogEntry2 item) {
        return reviewState.isLoaded() && item instanceof AbstractCommentItem;
    }

    @Override
    public boolean reply(@NotNull LogEntry2 item) {
        // Uses the same test as canReply, so the two can never disagree.
        if (!canReply(item))
            return false;

        openReplyDialog((AbstractCommentItem) item);
        return true;
    }

    @Override
    public void setFilter(@NotNull DateChangeListener changeListener) {
        // Each state change is forwarded to the given listener as a notification naming this
        // handler.
        reviewState.addListener(reviewState -> changeListener.notifyChanged(this));
    }

    @NotNull
    public List getCommentsForSide(@NotNull ChangeEntry3 file, @NotNull DiffSide side) {
        if (!reviewState.isLoaded()) {
            return Collections.emptyList();
        }

        final KeyedListIndex lineComments = reviewState.getLineComments();
        if (lineComments == null) {
            return Collections.emptyList();
        }

        // Comments are looked up by the first commit of the file's detail and the file's path; a
        // file with no detail yields an empty list.
        final RefPair info = file.getDetail();
        if (info == null) {
            return Collections.emptyList();
        }

        return lineComments.listFor(info.getFirst(), file.getCommit());
    }

    @Override
    public boolean fillTooltip(@NotNull LineItem item, @NotNull TextAttributes tooltip) {
        if (!reviewState.isLoaded()) {
            return false;
        }

        // Only sorted comment items get a tooltip, which is filled with their column data and the
        // shared date format.
        if (!(item instanceof SortedCommentItem)) {
            return false;
        }
        SortedCommentItem info = (SortedCommentItem) item;
        ColumnGroup.writeColumns(info, tooltip, services.getExecutor().getDateFormat());
        return true;
    }

    @Override
    public boolean fillItemMenu(@NotNull LineItem item, @NotNull MenuBuilder menu) {
        if (!reviewState.isLoaded()) {
            return false;
        }

        if (!(item instanceof SortedCommentItem)) {
            return false;
        }
        final SortedCommentItem info = (SortedCommentItem) item;

        // Three actions are added for the item. The first is always enabled, the second only when
        // isMerge is true, and the third is left unchanged.
        menu.addNonDefault(applyFlag(new DeleteCommentTask(this,
                DialogStrings.appendEllipsis("Reply"),
                info), true));
        menu.refreshDirty();

        menu.addNonDefault(applyFlag(new RestoreCommentTask(this,
                DialogStrings.appendEllipsis("Edit Comment"),
                info), info.isMerge()));
        menu.addNonDefault(new PublishCommentTask(this,
                DialogStrings.appendEllipsis("Delete Comment"),
                info));

        return true;
    }

    @Override
    public boolean fillPreviewMenu(@NotNull Object file, int type, @NotNull MenuBuilder menu, boolean isRedo) {
        if (!reviewState.isLoaded()) {
            return false;
        }

        final GraphLogModel provider = context.getNodeCache();
        if (provider == null) {
            return false;
        }

        // The file must be a ChangeEntry3; the add action targets its detail's first commit and
        // its path, with type passed on as the diff type.
        final ChangeEntry3 file2 = (ChangeEntry3) file;
        final RefPair info = file2.getDetail();
        if (info == null) {
            return false;
        }

        final TextSource2 oldCommit = info.getFirst();
        final UnixPath filename = file2.getCommit();

        LoggerFactory.getLogger("norterex.hostingprovider").debug("Distributed Reviews addPreviewCreateAction");
        menu.addNonDefault(createAddAction(oldCommit, filename, type, provider));
        return true;
    }

    /**
     * Draws one row: the possibly truncated body at the item's indent, and the author line
     * right-aligned at the row's width.
     */
    @Override
    public boolean paintItem(int y, int width, LineItem item, GC gc) {
        if (!reviewState.isLoaded()) {
            return false;
        }

        if (!(item instanceof SortedCommentItem)) {
            return false;
        }

        final SortedCommentItem item2 = (SortedCommentItem) item;
        final ReviewComment comment = item2.getReview();

        // Blue marks comments for which isSoft (not yet present) is true; all others are black.
        final Color color = item2.isSoft()
                ? gc.getDevice().getSystemColor(SWT.COLOR_BLUE)
                : gc.getDevice().getSystemColor(SWT.COLOR_BLACK);

        final StringBuilder body = new StringBuilder();

        if (showCommentId) {
            body.append("(").append(comment.getId().getHexString()).append(") ");
        }
        // Newlines are normalized and then turned into spaces so a multi-line comment fits on a
        // single row.
        body.append(TextUtils.normalizeNewlines(comment.getText()).replace("\n", " "));

        // Produces text such as "Name at <date>". An editor adds ", last updated by Editor at
        // <date>", measured below in pixels.
        String authorText = comment.getAuthor().getName()
                + " at " + services.getExecutor().getDateFormat().format(comment.getAuthor().getWhen());
        final PersonInfo editor = comment.getEditor();
        if (editor != null) {
            authorText += ", last updated by " + editor.getName()
                    + " at " + services.getExecutor().getDateFormat().format(editor.getWhen());
        }
        final int authorLength = gc.textExtent(authorText).x;

        // The body gets the width left after the author text and a 20-pixel gap. With width 800
        // and author text 180 pixels wide, the body is cut to fit 600 pixels.
        String text = ellipsizer.truncate(body.toString(), width - authorLength - 20, gc);
        gc.setForeground(color);

        int indent = getIndent(item2);
        gc.drawText(text, indent, y, true);
        // The author text is drawn so that it ends exactly at the right edge of the row.
        gc.drawText(authorText, width - authorLength, y, true);

        // Hard items get a horizontal line through the vertical middle of the body text, spanning
        // its measured width.
        if (item2.isHard()) {
            Point textExtent = gc.textExtent(text);
            gc.drawLine(indent, y + textExtent.y / 2, indent + textExtent.x, y + textExtent.y / 2);
        }

        return true;
    }

    @Override
    public boolean onItemClicked(@NotNull LineItem item) {
        if (!reviewState.isLoaded()) {
            return false;
        }

        if (!(item instanceof SortedCommentItem)) {
            return false;
        }
        SortedCommentItem comment = (SortedCommentItem) item;

        // Clicking a merge item opens the edit dialog, and any other comment item opens a reply
        // dialog.
        if (comment.isMerge()) {
            openEditDialog((AbstractCommentItem) comment);
        } else {
            openReplyDialog(comment);
        }

        return true;
    }

    @Override
    public boolean supportsSide(@NotNull DiffSide side) {
        return reviewState.isLoaded();
    }

    @Override
    public String getLabel() {
        return "Pull Request";
    }

    @Override
    public boolean isSupported() {
        return reviewState.isLoaded();
    }

    @Override
    public boolean canPush(@NotNull BranchName local, @Nullable BranchName remote) {
        if (!reviewState.isLoaded()) {
            return false;
        }

        // When data is loaded, pushing is allowed exactly when the local branch reports itself
        // pushable.
        return local.isPushable();
    }

    @Override
    public boolean push(@NotNull GitRepoSnapshot repository, @NotNull BranchName local, @Nullable BranchName remote) {
        if (!reviewState.isLoaded()) {
            return false;
        }

        // Starts pull-request creation for the remote branch when one is given, otherwise for the
        // local branch, and returns without waiting.
        CreatePullRequestAction.createPullRequest(repository, remote != null ? remote : local, uiHelper, services);
        return true;
    }

    @Override
    public void addMenuItems(@NotNull List list, @NotNull MenuAccessor menu, @NotNull ActionLookup resolver) {
        // Not gated on the load state; only a missing node cache prevents the provider's actions
        // from being added.
        final GraphLogModel provider = context.getNodeCache();
        if (provider == null) {
            return;
        }

        versionPanel.addActions(list, menu, provider.getCurrent().getRepository(), resolver);
    }

    @Override
    @Nullable
    public List getRefs(@NotNull LogCommitRow row) {
        // Distinguishes an unloaded state, which returns null, from a loaded one, which returns an
        // empty list.
        if (!reviewState.isLoaded()) {
            return null;
        }

        return Collections.emptyList();
    }

    @Nullable
    @Override
    public String getCommitUrl(@NotNull TextSource2 commitId) {
        return null;
    }

    @Override
    public void addSecondaryListener(@NotNull DateChangeListener dateChangeListener) {
        // nothing to release
    }

    @Override
    public boolean isRebaseAllowed() {
        return reviewState.isLoaded();
    }

    @Override
    public void addRebaseListener(DateChangeListener listener) {
        reviewState.addListener(reviewState -> listener.notifyChanged(this));
    }

    @Override
    public boolean matchesQuery(@NotNull String query) {
        // Handles the version links that renderVersions writes: after the prefix come a change id
        // and a commit sha separated by ";". Any link with the prefix returns true, even when its
        // pull request is not found.
        if (query.startsWith("norterex://selectPullRequestVersion?")) {
            query = query.substring("norterex://selectPullRequestVersion?".length());

            final List strings = TextUtils.splitWithDelimiters(query, ";", false);
            final ChangeId changeId = ChangeId.parse((String) strings.get(0));
            final TextSource2 commitId = ObjectIds.fromSha((String) strings.get(1));

            final PullRequestRepository reviewData = reviewState.getReviewData();
            final RepoHandle change = changeId != null && reviewData != null
                    ? reviewData.find(changeId, true)
                    : null;
            // Only when the change exists in the review data is the commit added as an extra key
            // and then revealed in SET mode.
            if (change != null) {
                reviewState.addExtraKey(commitId);
                eventBus.accept(new Revelation(commitId, null, RevealMode.SET));
            }

            return true;
        }

        return false;
    }

    @Override
    public boolean isSquashAllowed() {
        // The squash flag is mapped onto the state's show-resolved flag, both for reading and for
        // setting.
        return reviewState.isShowResolved();
    }

    @Override
    public void setSquashAllowed(boolean squash) {
        reviewState.setShowResolved(squash);
    }

    @Override
    public void addSquashListener(DateChangeListener listener) {
        // Registered as a refresh listener, unlike the rebase and filter hooks, which use the
        // plain state listener.
        reviewState.addRefreshListener(externalChanged -> listener.notifyChanged(this));
    }

    public void setEventBus(RevealSink eventBus) {
        this.eventBus = eventBus;
    }

    /**
     * Reads the comment map without taking a lock, so callers that need a consistent view hold the
     * state lock.
     */
    @NotNull
    private List findComments(@NotNull TextSource2 commitId) {
        if (!reviewState.isLoaded()) {
            return Collections.emptyList();
        }

        final Map commentsByCommit = reviewState.getCommentsByKey();
        if (commentsByCommit == null) {
            return Collections.emptyList();
        }

        final List comments = (List) commentsByCommit.get(commitId);
        if (comments == null) {
            return Collections.emptyList();
        }
        // Returns a read-only view of the stored list, so later changes to that list remain
        // visible through it.
        return Collections.unmodifiableList(comments);
    }

    private UiAction createAddAction(@NotNull TextSource2 oldCommit, @Nullable UnixPath filename, @Nullable Integer type, @NotNull GraphLogModel provider) {
        // The repository is captured when the action is created, not when it runs. A null filename
        // and type mean a commit-level comment.
        final GitRepoSnapshot repo = provider.getCurrent().getRepository();

        return new AddCommentTask(
                this,
                DialogStrings.appendEllipsis("Add Review Comment"),
                oldCommit,
                filename,
                type,
                repo);
    }

    void openAddDialog(
            TextSource2 oldCommit,
            @Nullable UnixPath filename,
            @Nullable Integer type,
            GitRepoSnapshot repo) {
        final DialogParent parent = uiHelper.getDialogParent();

        // The add dialog hands its result to an AddCommentJob that carries the commit, type, file,
        // repository and the same dialog parent.
        final CommentDialog dialog = CommentDialog.createAddComment(services.getStorage().getStatusSource(), parent);
        dialog.show(new AddCommentJob(this, dialog, oldCommit, type, filename, repo, parent));
    }

    private UiAction applyFlag(UiAction action, boolean enabled) {
        // Sets the enabled flag and returns the same action, so it can be used inline when adding
        // menu entries.
        action.setEnabledByUser(enabled);
        return action;
    }

    final void performDelete(List comments) {
        final GraphLogModel provider = context.getNodeCache();
        if (provider == null) {
            return;
        }

        final GitRepoSnapshot repo = provider.getCurrent().getRepository();
        final DialogParent progressParent = uiHelper.getDialogParent();

        // Runs the resolve operation on the UI helper's task queue and labels its output "Delete
        // Comment".
        uiHelper.getTaskQueue().execute(new ResolveCommentsOperation(
                this,
                repo,
                progressParent,
                comments), new BaseOutputSource("Delete Comment"));
    }

    void openEditDialog(AbstractCommentItem item) {
        final GraphLogModel provider = context.getNodeCache();
        if (provider == null) {
            return;
        }

        final GitRepoSnapshot repo = provider.getCurrent().getRepository();
        final ReviewComment comment = item.getReview();
        final DialogParent progressParent = uiHelper.getDialogParent();

        final CommentDialog dialog = CommentDialog.createEditComment(services.getStorage().getStatusSource(), progressParent);
        // The edit dialog is pre-filled with the item's title before being shown.
        dialog.setText(item.getTitle());
        dialog.show(new EditCommentJob(this, dialog, repo, progressParent, comment));
    }

    void openReplyDialog(AbstractCommentItem item) {
        final GraphLogModel provider = context.getNodeCache();
        if (provider == null) {
            return;
        }

        final GitRepoSnapshot repo = provider.getCurrent().getRepository();
        final ReviewComment comment = item.getReview();
        final DialogParent progressParent = uiHelper.getDialogParent();

        final CommentDialog dialog = CommentDialog.createReplyComment(services.getStorage().getStatusSource(), progressParent);
        // The reply job receives the parent comment's review, the repository and the progress
        // parent.
        dialog.show(new AddCommentAction(this, dialog, repo, progressParent, comment));
    }

    private void renderVersions(
            @NotNull RepoHandle pullRequest,
            @NotNull TextAttributes attrs,
            @NotNull TextSource2 commitId,
            @NotNull LinkResolver commentContext) {
        // Without a node cache nothing at all is rendered, not even the headline.
        final GraphLogModel provider = context.getNodeCache();
        if (provider == null) {
            return;
        }

        // paint headline:
        attrs.ensureTrailingNewlines(2);
        // The color returned here is restored after the headline, and the foreground is then
        // cleared for the description.
        final ColorSpec color = CommentUtils.prepareRender(attrs, 25, 24);

        attrs.setLinkData("Pull request from ");
        attrs.appendBold(pullRequest.getSourceBranch().getTitle());
        attrs.setLinkData(" to ");
        attrs.appendBold(pullRequest.getTargetBranch().getTitle());
        attrs.setLinkData(" ('");
        attrs.setLinkData(CommentUtils.truncateSubject(pullRequest.getEntry().getFile().getContent()));
        attrs.setLinkData("')");

        CommentUtils.restoreRender(attrs, color);
        attrs.setForeground((ColorSpec) null);

        // paint description:
        attrs.ensureTrailingNewlines(1);
        MarkdownConverter.render(pullRequest.getEntry().getFile().getContent(), attrs, commentContext);

        // paint versions:
        final Map snapshots = provider.getCurrent().getEntryMap();

        final List<TextSource2> orphans = new ArrayList<>();
        final List<ReviewSourceAdapter> versions = new ArrayList<>();
        // Pull-request commits found in the current entry map as ReviewSourceAdapter become
        // versions. Missing or differently typed ones are listed as orphans.
        for (TextSource2 id : pullRequest.getCommits()) {
            SnapshotSource relatedRef = (SnapshotSource) snapshots.get(id);
            if (relatedRef != null && relatedRef instanceof ReviewSourceAdapter) {
                versions.add((ReviewSourceAdapter) relatedRef);
            } else {
                orphans.add(id);
            }
        }

        // Reachable commits are included only when the state has comments for them, and they are
        // split the same way.
        for (TextSource2 id : pullRequest.getReachableCommits()) {
            if (!reviewState.hasCommentsFor(id)) continue;

            final SnapshotSource relatedRef = (SnapshotSource) snapshots.get(id);
            if (relatedRef != null && relatedRef instanceof ReviewSourceAdapter) {
                versions.add((ReviewSourceAdapter) relatedRef);
            } else {
                orphans.add(id);
            }
        }

        // Versions are ordered by committer date, with null dates handled by compareNullable.
        versions.sort((v1, v2) -> {
            final Date d1 = v1.getAccount().getCommitterDate();
            final Date d2 = v2.getAccount().getCommitterDate();
            return Comparisons.compareNullable(d1, d2);
        });

        // The list is skipped when it would add nothing: one pulled version alone shows no
        // section, but one version plus one orphan shows both.
        if (versions.size() <= 1 && orphans.isEmpty()) {
            return;
        }

        attrs.ensureTrailingNewlines(2);
        attrs.appendBold("Versions");

        final ColorSpec colorWithTimestamp = new ColorSpec("table.auxiliary.foregroundDark");
        for (ReviewSourceAdapter adapter : versions) {
            final GitCommitInfo account = adapter.getAccount();

            final TextSource2 commitId2 = Assertions.checkNotNull(account.getCommitId());
            attrs.ensureTrailingNewlines(1);
            attrs.setLinkData("• ");
            // The commit being viewed is shown bold. Other versions become links that matchesQuery
            // turns back into a reveal of that commit.
            if (Objects.equals(commitId2, commitId)) {
                attrs.appendBold(ShortSha.shortenSource(commitId2));
            } else {
                attrs.appendLink(ShortSha.shortenSource(commitId2), "norterex://selectPullRequestVersion?" + pullRequest.getChangeId() + ";" + commitId2.getValue());
            }

            final Date ts = account.getAuthorDate();
            if (ts != null) {
                attrs.appendColored(" from ", colorWithTimestamp);
                attrs.setLinkData(services.getExecutor().getDateFormat().format(ts));
            }

            attrs.appendColored(" by ", colorWithTimestamp);
            final String authorName = account.getAuthorName();
            final String authorEmail = account.getAuthorEmail();
            // Name and email give a mail link on the name, and email alone gives a mail link on
            // the email. Name alone is plain text, and neither gives an italic "<unknown>".
            if (authorName != null && authorEmail != null) {
                attrs.appendLink(authorName, "norterex://mailto?" + authorEmail);
            } else if (authorEmail != null) {
                attrs.appendLink(authorEmail, "norterex://mailto?" + authorEmail);
            } else if (authorName != null) {
                attrs.setLinkData(authorName);
            } else {
                attrs.appendItalic("<unknown>");
            }
        }

        // Orphans follow all versions and suggest pulling the source branch, whose title is shown.
        for (TextSource2 commitId2 : orphans) {
            attrs.ensureTrailingNewlines(1);
            attrs.setLinkData("• ");
            attrs.setLinkData(ShortSha.shortenSource(commitId2));
            attrs.appendColored(" (not yet pulled or not present anymore, try pulling branch ", colorWithTimestamp);
            attrs.setLinkData(pullRequest.getSourceBranch().getTitle());
            attrs.appendColored(")", colorWithTimestamp);
        }
    }

    private void renderReply(
            @NotNull PullRequestEntry reply,
            @NotNull TextAttributes attrs,
            @NotNull LinkResolver commentContext) {
        // The header is drawn in light gray, and the foreground is cleared before the Markdown
        // body so the body keeps default colors.
        attrs.setForeground(new ColorSpec(RgbColor.LIGHT_GRAY));
        ReviewCommentRenderer.renderHeader(reply, attrs, services.getServiceProvider());

        // body:
        attrs.setForeground((ColorSpec) null);
        attrs.ensureTrailingNewlines(1);

        MarkdownConverter.render(reply.getTitle(), attrs, commentContext);
    }

    @NotNull
    private static List getRelatedVersions(@NotNull TextSource2 commitId, @NotNull PullRequestRepository reviewData) {
        final List related = new ArrayList<>();
        // Collects pull requests whose own or reachable commits contain the commit, then sorts
        // them with PullRequestDateComparator.
        for (RepoHandle entry : reviewData.getPullRequests(true)) {
            if (entry.getCommits().contains(commitId) || entry.getReachableCommits().contains(commitId)) {
                related.add(entry);
            }
        }

        related.sort(PullRequestDateComparator.INSTANCE);

        return related;
    }

    /**
     * Adds 20 pixels per ancestor, so a top-level comment is at 0 and a reply to a reply is at 40;
     * recursion depth equals nesting depth.
     */
    private static int getIndent(SortedCommentItem comment) {
        final SortedCommentItem parent = comment.getParent();
        if (parent == null) return 0;

        return 20 + getIndent(parent);
    }

    @NotNull
    @Override
    public List getItems(@NotNull Object item, @NotNull DiffSide side) {
        // Requires the item to be a ChangeEntry3 and delegates to getCommentsForSide.
        return getCommentsForSide((ChangeEntry3) item, side);
    }

}

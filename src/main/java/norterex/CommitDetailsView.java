package norterex;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.regex.Pattern;

import com.miratra.q.core.prop.BooleanProperty;

import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
  * A view for commit details.
  */
final class CommitDetailsView extends RichContentPanel {
  private static final Logger2 LOG = LoggerFactory.getLogger("norterex.log");

  /**
   * Matches only a whole run of 7 to 40 lowercase hex characters. For example, a 7-character run
   * matches, while uppercase or a 6-character run does not. The pattern both validates typed SHAs
   * in selectCommit and finds SHA candidates in commit messages.
   */
  static final Pattern SHA_PATTERN = Pattern.compile("[0-9a-f]{7,40}");

  // Whether refs are separated by new lines instead of commas.
  public static final BooleanProperty NEW_LINE_REF_SEPARATOR = new NewLineRefSeparatorProperty();

  // Whether a filtered Log only shows the tags/branches which are actually located on the selected commit.
  private static final BooleanProperty ONLY_ACTUAL_REFS_WHEN_FILTERED = new OnlyActualRefsWhenFilteredProperty();

  /**
   * Orders tag and branch items by their names in writeTagsOrBranches.
   */
  private static final Comparator<BranchListItem> REF_NAME_COMPARATOR = new BranchListItemComparator();

  /**
   * Supplies the URL splitter for the current root's attributes to writeMessage.
   */
  private final UrlSplitterCache refCache = new UrlSplitterCache();

  private final CommentController commitLinkHandler;
  private final BaseHandler refSelection;
  private final RevealSink commandQueue;
  private final HasRepoRoot rootProvider;
  private final RepositoryManager repositoryAccess;
  private final TaskContext taskRunner3;

  /**
   * Package-visible so SelectionRefreshListener can check whether the table is missing or
   * disposed. loadRefDetails, selectCommit and selectBranch dereference it directly, so it must be
   * set first.
   */
  GitLogGraph commitTable;
  /**
   * True when the log's commit list reported isBoundary at the last load. It is guarded by this
   * together with refDetails and decides whether the onlyActual narrowing applies.
   */
  private boolean filtered;

  // branches on which the details's commit is on or merged to
  private BranchRefs refDetails;

  /**
   * commitLinkHandler may be null. In that case link matching in openLink and the commit link
   * block in writeDetails are skipped.
   */
  public CommitDetailsView(@Nullable CommentController commitLinkHandler, BaseHandler refSelection, RevealSink commandQueue, DateFormats2 dateFormats, GravatarCache gravatarCache, @NotNull HasRepoRoot rootProvider, RepositoryManager repositoryAccess, TaskContext taskRunner3, DialogParent progressMonitor) {
    super(gravatarCache, taskRunner3, dateFormats, progressMonitor);

    this.commitLinkHandler = commitLinkHandler;
    this.refSelection = refSelection;
    this.commandQueue = commandQueue;
    this.rootProvider = rootProvider;
    this.repositoryAccess = repositoryAccess;
    this.taskRunner3 = taskRunner3;

    // Each secondary selection change on refSelection triggers a refresh of this view through the
    // listener.
    refSelection.addSecondaryListener(new SelectionRefreshListener(this));
  }

  /**
   * Computes the branches that contain the selected commit by walking the graph cached for the
   * repository's admin directory, with the commit list's hidden nodes treated as shallow commits.
   * Without a commit or a root, both fields are reset. When the table has no GraphCommitList
   * filter, the method returns and leaves the previous values in place. A NorteRexException is
   * logged and stores a null refDetails, so the branch sections are then left out.
   */
  protected void loadRefDetails(LogCommitRow selectedCommit, CancelToken cancel) {
    final GitRepoSnapshot root = (GitRepoSnapshot) rootProvider.getRoot();
    final TextSource2 commitRef = selectedCommit.getCommit();

    if (commitRef != null && root != null) {
      final GraphCommitList commitList = (GraphCommitList) commitTable.getFilter();
      if (commitList == null)
        return;

      final BranchSnapshot snapshot = commitList.getWalkFilter();

      BranchRefs newRefDetails = null;
      try {
        final CommitGraphCache repositoryManager = NodeCacheRegistry.getInstance().getCache(GitRepositoryHandle.getAdminDir(root.getDirectory()));
        final ShallowCommitSet shallowCommits = ShallowCommitSet.of(commitList.getHiddenNodes());
        newRefDetails = BranchRefs.compute(commitRef, snapshot, new GraphWalker(repositoryManager, shallowCommits), cancel);
      }
      catch (NorteRexException e) {
        LOG.error(e.getMessage(), e);
      }

      // Written under the same lock that writeDetails and writeBranchRefs take when they read
      // these fields.
      synchronized (this) {
        filtered = commitList.isBoundary();
        refDetails = newRefDetails;
      }
    }
    else {
      synchronized (this) {
        filtered = false;
        refDetails = null;
      }
    }
  }

  /**
   * Called once content is set, and shows the author name through updateStatus.
   */
  protected void renderSelection(LogCommitRow selectedCommit) {
    updateStatus(selectedCommit.getAuthorName());
  }

  /**
   * Writes the commit link, an optional open link, a shallow marker, the author, the committer
   * (only when the dates differ), then the parents and children, each on its own line. Label words
   * go out at indent -1 and values at indent 0.
   */
  protected void writeHeader(LogCommitRow selectedCommit, TextAttributes out) {
    final ColorSpec auxiliaryBg = new ColorSpec("table.auxiliary.foregroundDark");

    out.setIndent(-1);
    out.appendColored("Commit ", auxiliaryBg);
    out.setIndent(0);
    final TextSource2 commitRef = selectedCommit.getCommit();
    // The shown text is the shortened SHA, but the copy link carries the full value.
    if (commitRef != null)
      out.appendLink(ShortSha.shortenSource(commitRef), "norterex://copyCommit?" + commitRef.getValue());

    // getCommitUrl may return null, and then no "(open)" link is written.
    final String auxiliaryText = commitRef != null ? refSelection.getCommitUrl(commitRef) : null;
    if (auxiliaryText != null) {
      out.setLinkData(" (");
      out.appendLink("open", auxiliaryText);
      out.setLinkData(")");
    }

    final boolean isHidden = selectedCommit.isHidden();
    if (isHidden)
      out.appendColored(" (shallow)", auxiliaryBg);

    out.ensureTrailingNewlines(1);
    final String authorEmail = selectedCommit.getAuthorEmail();
    out.setIndent(-1);
    out.appendColored("by ", auxiliaryBg);
    out.setIndent(0);
    final Date authorDate = selectedCommit.getAuthorDate();
    writePerson(authorEmail, selectedCommit.getAuthorName(), authorDate, out);

    if (AuthorDisplayOptions.hasDifferentDates(selectedCommit)) {
      final String committerEmail = selectedCommit.getCommitterEmail();
      out.setIndent(-1);
      out.ensureTrailingNewlines(1);
      out.appendColored("committed by ", auxiliaryBg);
      out.setIndent(0);
      Date committerDate = selectedCommit.getCommitterDate();
      // The committer date is dropped when it formats to the same text as the author date, so only
      // the committer's name and email are printed after it.
      if (authorDate != null && committerDate != null) {
        if (formatDate(authorDate).equals(formatDate(committerDate)))
          committerDate = null;
      }
      writePerson(committerEmail, selectedCommit.getCommitterName(), committerDate, out);
    }

    out.ensureTrailingNewlines(1);

    // commitParents holds the parent IDs, while getParents holds the parent rows loaded in the
    // table; the two lists are compared next.
    final List<TextSource2> commitParents = selectedCommit.getLabels();

    // render parents from the commit list of the selected commit, if it contains all commit parents


    if (commitParents.size() != selectedCommit.getParents().size()) {
      if (commitParents.size() > 0) {
        out.appendColored(commitParents.size() > 1 ? "parents " : "parent ", auxiliaryBg);
        for (Iterator<TextSource2> iterator = commitParents.iterator(); iterator.hasNext(); ) {
          final TextSource2 commitId = iterator.next();
          out.setLinkData(ShortSha.shortenSource(commitId));
          if (iterator.hasNext())
            out.setLinkData(", ");
        }
        out.appendColored(" (", auxiliaryBg);

        if (isHidden)
          out.appendColored("not loaded because shallow", auxiliaryBg);
        else
          out.appendColored("not yet loaded", auxiliaryBg);

        out.appendColored(")", auxiliaryBg);
      }
    }
    else {
      final List<LogCommitRow> parentRows = new ArrayList<>(selectedCommit.getParents());
      if (parentRows.size() > 0) {

        final Set<TextSource2> commitsInParentsList = new HashSet<>();
        for (LogCommitRow parentRow : parentRows)
          commitsInParentsList.add(parentRow.getCommit());

        // Rows are reordered to the ID order only when both lists hold the same set of commits.
        // For example, IDs [b, a] with rows [a, b] sort by indexOf to [b, a]; otherwise the loaded
        // row order is kept.
        if (commitsInParentsList.equals(new HashSet<>(commitParents)))
          parentRows.sort((o1, o2) -> Comparisons.compareInts(commitParents.indexOf(o1.getCommit()), commitParents.indexOf(o2.getCommit())));

        out.appendColored(parentRows.size() > 1 ? "parents " : "parent ", auxiliaryBg);

        writeCommitLinks(parentRows, out);
      }
    }

    out.ensureTrailingNewlines(1);

    // Children without a commit are dropped and the rest are sorted by commit before being written
    // as links.
    final List<LogCommitRow> children = sortedCommits(selectedCommit.getChildren());
    if (!children.isEmpty()) {
      out.appendColored(children.size() > 1 ? "children " : "child ", auxiliaryBg);
      writeCommitLinks(children, out);
    }
  }

  /**
   * Writes the bold-first-line message, the handler's commit link block, and the on-branch and
   * merged-to lists. It then writes the tags and the branches located on the commit, but only when
   * writeBranchRefs returned true.
   */
  protected void writeDetails(LogCommitRow selectedCommit, TextAttributes out) {
    writeMessage(selectedCommit.getName(), out);

    out.ensureTrailingNewlines(2);
    writeCommitLink(selectedCommit, out);

    out.ensureTrailingNewlines(2);
    final boolean hasBranchRefs = writeBranchRefs(selectedCommit, out);
    if (!hasBranchRefs) {
      return;
    }

    // Read once under the lock so that both the tags section and the branches section use the same
    // value.
    final boolean filtered;
    synchronized (this) {
      filtered = this.filtered;
    }
    // Lists are narrowed to items reporting isImportant only when the last load was filtered and
    // the setting is on.
    final boolean onlyActual = filtered && ONLY_ACTUAL_REFS_WHEN_FILTERED.getValue();
    out.ensureTrailingNewlines(1);
    writeTagsOrBranches(selectedCommit, false, onlyActual, out);
    out.ensureTrailingNewlines(1);
    writeTagsOrBranches(selectedCommit, true, onlyActual, out);
  }

  /**
   * Builds a title such as "Commit <short SHA>: <summary>" and then calls overwriteTail with 76
   * and "...". It returns null when the row has no commit.
   */
  @Nullable
  protected String describeCommit(@NotNull LogCommitRow selectedCommit) {
    final TextSource2 commitRef = selectedCommit.getCommit();
    if (commitRef == null)
      return null;

    final StringBuilder sb = new StringBuilder();
    sb.append("Commit ");
    sb.append(ShortSha.shortenSource(commitRef));
    sb.append(": ");
    sb.append(TextSummary.summarizeToNullable(selectedCommit.getDisplayRef(), TextSummary.SHORT_LENGTH));
    TextUtils.overwriteTail(sb, 76, "...");
    return sb.toString();
  }

  /**
   * Dispatches in order. The commit link handler goes first and ends handling when matchesQuery is
   * true. Then come selectCommit links, then selectRef links, and anything else goes to the base
   * class.
   */
  @Override
  public void openLink(@NotNull String hRef) {
    if (commitLinkHandler != null && commitLinkHandler.matchesQuery(hRef))
      return;

    final String commitSha1 = commitIdFromSelectLink(hRef);
    if (commitSha1 != null) {
      selectCommit(commitSha1);
      return;
    }

    final BranchName branch = parseBranchLink(hRef);
    if (branch != null) {
      selectBranch(branch);
      return;
    }

    super.openLink(hRef);
  }

  @Override
  public String lookup(@NotNull String hRef) {
    final String commitSha1 = commitIdFromSelectLink(hRef);
    // An invalid SHA gets no text here and falls through: parseBranchLink returns null for it, so
    // the base class answers.
    if (commitSha1 != null && ObjectIds.isValidSha(commitSha1))
      return "Select commit with SHA " + ShortSha.shorten(commitSha1);

    final BranchName refName = parseBranchLink(hRef);
    if (refName != null)
      return "Select branch " + refName;

    return super.lookup(hRef);
  }

  @Override
  public void register(@NotNull String link, @NotNull MenuBuilder navigationContribution, @NotNull Control parent) {
    // Branch links get Select and Copy entries and return early, so the base class adds nothing
    // for them. Other links use only the base entries.
    final BranchName branch = parseBranchLink(link);
    if (branch != null) {
      navigationContribution.addNonDefault(new SelectBranchAction(this, "Select Branch", branch));
      navigationContribution.addNonDefault(new OpenTargetTask(this, "Copy Branch", branch.getTitle()));
      return;
    }

    super.register(link, navigationContribution, parent);
  }

  /**
   * Warns and stops when the text is not a full 7 to 40 character lowercase hex run. Otherwise, a
   * task on taskRunner3 opens the repository and resolves the revision. Through
   * UiThread.syncExecUnless with the table, it then selects the matching row, or queues a
   * Revelation in SET mode when the row is absent. A NorteRexException shows an error dialog.
   */
  @Override
  protected void selectCommit(@NotNull String commitId) {
    if (!SHA_PATTERN.matcher(commitId).matches()) {
      Dialogs.showWarningAsync("Commit not valid", "Text '" + commitId + "' is no valid SHA.", null, false, uiContext);
      return;
    }

    final GitRepoSnapshot root = (GitRepoSnapshot) rootProvider.getRoot();
    if (root == null)
      return;
    taskRunner3.execute(() -> {
      try {
        final GitRepositoryHandle repository = (GitRepositoryHandle) repositoryAccess.open(root.getDirectory());
        try {
          final TextSource2 commit = repository.resolveRevision(commitId);
          UiThread.syncExecUnless(() -> {
            final LogCommitRow row = (LogCommitRow) commitTable.findRow(commit);
            if (row != null)
              commitTable.select(row);
            else
              commandQueue.accept(new Revelation(commit, null, RevealMode.SET));
          }, commitTable);
        }
        finally {
          // Releases the repository even when resolving the revision or the UI step throws.
          repository.release();
        }
      }
      catch (NorteRexException e) {
        ErrorDialogs.showError(e, false, uiContext);
      }
    });
  }

  public void setCommitTable(GitLogGraph commitTable) {
    this.commitTable = commitTable;
  }

  @NotNull
  public FocusGroupPanel createDetails(FocusTracker focusTracker, PerspectiveManager perspectiveManager) {
    // Registers the holder under the id "details" with the details title.
    FocusGroupPanel focusHolder = createComponentHolder("details", HistoryTexts.detailsTitle(), focusTracker, perspectiveManager);
    return focusHolder;
  }

  /**
   * Writes the message with its first line bold. The splitter separates URLs, CommitLinkingWriter
   * turns stand-alone SHAs into selectCommit links, and FirstLineWriter turns bold off at the
   * first newline. Nothing is written without a root, and a null message becomes empty.
   */
  private void writeMessage(@Nullable String message, @NotNull TextAttributes out) {
    final GitRepoSnapshot root = (GitRepoSnapshot) rootProvider.getRoot();
    if (root == null)
      return;
    message = TextUtils.nullToEmpty(message);
    final UrlSplitter urlSplitter = refCache.splitterFor(root.getAttributes());

    out.setBold(true);
    final UrlSplitSink writer = new FirstLineWriter(this, out);
    final UrlSplitSink wrapper = new CommitLinkingWriter(this, writer);

    urlSplitter.splitUrls(message, wrapper);
    // Clears bold for a message with no newline, where FirstLineWriter never turns it off.
    out.setBold(false);
  }

  void selectBranch(BranchName branch) {
    commitTable.revealRef(branch, commandQueue, uiContext);
  }

  /**
   * Writes the "on branches" and "merged to branches" lists from the loaded details, leaving out
   * branches already listed as refs of the commit. It returns false without a commit or details.
   * Otherwise it returns true even when both lists are empty, so writeDetails still goes on to the
   * tags and branches.
   */
  private boolean writeBranchRefs(@NotNull LogCommitRow selectedCommit, @NotNull TextAttributes out) {
    if (selectedCommit.getCommit() == null)
      return false;

    final BranchRefs refs;
    synchronized (this) {
      refs = refDetails;
    }
    if (refs == null)
      return false;

    // Copied because entries are removed below; the merged set is only read.
    final Set<BranchName> onBranchRefs = new HashSet<>(refs.getOnBranchRefs());
    final Set<BranchName> mergedOntoRefs = refs.getNotOnBranchRefs();

    for (BranchListItem branch : filterRefs(selectedCommit.getRefs(), false, false)) {
      // branches the commit is already shown on are filtered out
      onBranchRefs.remove(branch.getBranch());
    }

    if (onBranchRefs.isEmpty() && mergedOntoRefs.isEmpty())
      return true;

    if (onBranchRefs.size() > 0)
      writeRefList("on branches", onBranchRefs, out);

    if (mergedOntoRefs.size() > 0) {
      if (onBranchRefs.size() > 0)
        out.ensureTrailingNewlines(1);
      writeRefList("merged to branches", mergedOntoRefs, out);
    }
    return true;
  }

  /**
   * Writes the title, then the branches sorted by BranchFirstComparator as selectRef links. With
   * commas this gives, for example, "on branches a, b"; in new-line mode there is one branch per
   * line.
   */
  private void writeRefList(String title, Set<BranchName> branches, @NotNull TextAttributes out) {
    final String separator = writeSeparator(title, out);
    final List<BranchName> sortedBranches = CollectionUtils.sortedCopy(branches, BranchFirstComparator.INSTANCE);
    for (Iterator<BranchName> branchIterator = sortedBranches.iterator(); branchIterator.hasNext(); ) {
      final BranchName branch = branchIterator.next();
      out.appendLink(branch.getTitle(), "norterex://selectRef?" + branch.refName());
      if (branchIterator.hasNext())
        out.setLinkData(separator);
    }
  }

  private void writeCommitLink(@NotNull LogCommitRow selectedCommit, @NotNull TextAttributes out) {
    final TextSource2 commitRef = selectedCommit.getCommit();
    if (commitRef == null)
      return;

    if (commitLinkHandler != null)
      commitLinkHandler.populate(commitRef, out);
  }

  /**
   * Writes tags (when tags is true) or branches as plain text sorted by name. Nothing is written,
   * not even the title, when filtering leaves the list empty.
   */
  private void writeTagsOrBranches(@NotNull LogCommitRow selectedCommit, boolean tags, boolean onlyActual, @NotNull TextAttributes out) {
    final List<BranchListItem> refs = filterRefs(selectedCommit.getRefs(), tags, onlyActual);
    if (refs.isEmpty())
      return;

    final String separator = writeSeparator(tags ? "tags" : "branches", out);
    for (Iterator<BranchListItem> refIterator = CollectionUtils.sortedCopy(refs, REF_NAME_COMPARATOR).iterator(); refIterator.hasNext(); ) {
      final BranchListItem ref = refIterator.next();
      out.setLinkData(ref.getBranch().getTitle());
      if (refIterator.hasNext())
        out.setLinkData(separator);
    }
  }

  /**
   * Writes the title and returns the separator to place between items. In new-line mode a newline
   * follows the title and items are joined by newlines. Otherwise a space follows the title and
   * items are joined by ", ".
   */
  @NotNull
  private String writeSeparator(String title, @NotNull TextAttributes out) {
    out.appendColored(title, new ColorSpec("table.auxiliary.foregroundDark"));

    if (NEW_LINE_REF_SEPARATOR.getValue()) {
      out.ensureTrailingNewlines(1);
      return "\n";
    }
    else {
      out.setLinkData(" ");
      return ", ";
    }
  }

  /**
   * Reverses the link format that writeRefList produces: the text after the prefix becomes the
   * branch name, and other links give null.
   */
  @Nullable
  private BranchName parseBranchLink(String hRef) {
    if (!hRef.startsWith("norterex://selectRef?"))
      return null;

    return BranchName.of(hRef.substring("norterex://selectRef?".length()));
  }

  /**
   * Writes each row as a short-SHA link to its selectCommit URL, separated by ", ". Each row's
   * commit is read without a null check.
   */
  private static void writeCommitLinks(@NotNull List<LogCommitRow> commits, @NotNull TextAttributes out) {
    for (Iterator<LogCommitRow> commitIterator = commits.iterator(); commitIterator.hasNext(); ) {
      final LogCommitRow child = commitIterator.next();
      final TextSource2 commitId = child.getCommit();
      final String value = commitId.getValue();
      final String hRef = "norterex://selectCommit?" + value;
      out.appendLink(ShortSha.shortenSource(commitId), hRef);
      if (commitIterator.hasNext())
        out.setLinkData(", ");
    }
  }

  private static List<LogCommitRow> sortedCommits(List<LogCommitRow> items) {
    final List<LogCommitRow> result = new ArrayList<>(items);
    for (Iterator<LogCommitRow> iterator = result.iterator(); iterator.hasNext(); ) {
      final LogCommitRow commitRow3 = iterator.next();
      if (commitRow3.getCommit() == null)
        iterator.remove();
    }
    result.sort((o1, o2) -> Comparisons.compareWith(o1.getCommit(), o2.getCommit(), KeyComparator3.INSTANCE));
    return result;
  }

  /**
   * Keeps the items whose isTag equals tags. With onlyActual set, items not reporting isImportant
   * are skipped first. For example, false/false returns every non-tag item.
   */
  @NotNull
  private static List<BranchListItem> filterRefs(@NotNull List<BranchListItem> labels, boolean tags, boolean onlyActual) {
    final List<BranchListItem> result = new ArrayList<>();
    for (BranchListItem item : labels) {
      if (onlyActual && !item.isImportant())
        continue;
      if (item.getBranch().isTag() == tags)
        result.add(item);
    }
    return result;
  }

  /**
   * True when the part at index fully matches the SHA pattern and is either the last part or
   * followed by a part that is empty or starts with something other than a letter or digit. For
   * example, parts ["fix ", "abc1234", "."] at index 1 give true. The part before is not checked.
   */
  static boolean isStandaloneSha(List<String> items, int index) {
    final String item = items.get(index);
    if (!SHA_PATTERN.matcher(item).matches())
      return false;

    if (index >= items.size() - 1)
      return true;

    final String nextItem = items.get(index + 1);
    return nextItem.length() == 0 || !Character.isLetterOrDigit(nextItem.charAt(0));
  }

  @Override
  @Nullable
  protected String titleFor(@NotNull Object selection) {
    // The base class hands selections over as Object. These overloads assume a LogCommitRow and
    // throw ClassCastException for anything else.
    return describeCommit((LogCommitRow) selection);
  }

  @Override
  protected void writeBody(Object selection, TextAttributes out) {
    writeDetails((LogCommitRow) selection, out);
  }

  @Override
  protected void writeHeader(Object selection, TextAttributes out) {
    writeHeader((LogCommitRow) selection, out);
  }

  @Override
  protected void onContentSet(Object selection) {
    renderSelection((LogCommitRow) selection);
  }

  /**
   * Fills refDetails and filtered, which writeBody later reads back for the branch, tag and branch
   * sections.
   */
  @Override
  protected void fillContent(Object selection, CancelToken cancel) {
    loadRefDetails((LogCommitRow) selection, cancel);
  }

}

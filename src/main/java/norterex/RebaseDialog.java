/*
 * Lets the user pick commits in a log graph and turns that pick into a rebase: either the HEAD
 * commits move onto a chosen commit, or a chosen commit, optionally with its fork, moves onto
 * HEAD. After RebaseInitializer sets headCommit, updateSelection marks the candidate rows. Each
 * selection, content or checkbox change then calls refresh, whose computeState validates the
 * choice and fills fromCommit, toCommit, includeFork and commitsToRebase. The graph colouring asks
 * isPrimaryAllowed and isSecondaryAllowed through NodeFilterRule, and createOperation reads the
 * computed fields, so it works only after a refresh that found no error.
 */
package norterex;

import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;

final class RebaseDialog extends AbstractLogView implements NodeFilter {

  /**
   * Candidate rows: those whose key is null or that headCommit cannot reach. Rebuilt by
   * updateSelection.
   */
  private final Set /* <GraphRevision> */ selectedCommits = new HashSet();
  /**
   * True for "Rebase HEAD to", where HEAD is the source and the selected commit the target. False
   * for "Rebase to HEAD", where the selected commit is the source.
   */
  private final boolean rebaseHeadTo;
  final HgRepositoryNode repository;
  /**
   * Source and target of the rebase. Reset to null at the start of each computeState and set only
   * when every check passes.
   */
  private TextSource2 fromCommit;
  /**
   * Copied from the fork checkbox at the end of a successful computeState. It is true when no
   * checkbox exists, that is in rebaseHeadTo mode.
   */
  private boolean includeFork;
  private TextSource2 toCommit;
  /**
   * Set by RebaseInitializer from the repository. While it is null, computeState reports an
   * invalid HEAD and updateSelection leaves no candidates.
   */
  TextSource2 headCommit;
  /**
   * False during the first refresh in RebaseInitializer.run, so errors found in that pass carry no
   * message text.
   */
  boolean initialized;
  /**
   * Revisions the current choice would move. They drive isInTargetSet and the secondary highlight
   * in the graph.
   */
  private Set /* <GraphRevision> */ commitsToRebase = Collections
      .emptySet();
  /**
   * Last validation error, or null when the choice is valid. initController rethrows it to block
   * the action.
   */
  private ValidationException2 error;
  private TruncatingLabel messageLabel;
  /**
   * Created only when rebaseHeadTo is false, so the null checks on it also tell which mode the
   * dialog is in.
   */
  RadioField forkCheckbox;

  public RebaseDialog(final boolean rebaseHeadTo,
      @NotNull final HgRepositoryNode repository,
      @NotNull final LogContext context,
      @NotNull final WindowStateProvider windowSettings,
      @NotNull final DialogParent parent) {
    // The instruction line depends on the mode. The window title is then replaced with the generic
    // rebase name, while the affirmative button keeps the mode title.
    super(LogSource.of(repository.getTreeNode()), getTitle(rebaseHeadTo),
        rebaseHeadTo ? "Select the commit to which the HEAD commits should be rebased."
            : "Select the commits which should be rebased to HEAD.", Icons
            .getRebase(), context, null, parent);

    this.rebaseHeadTo = rebaseHeadTo;
    this.repository = repository;
    setTitle(RebaseTexts.rebaseName());
    affirmativeAction().setName(getTitle(rebaseHeadTo));
    setSettings("hg.rebase", 850, windowSettings);
  }

  @Override
  @NotNull
  protected Control createContent(@NotNull final Composite parent) {
    final Composite composite = WidgetFactory.createOutlinedComposite(parent);
    final Composite graph = createControl(composite);
    // Wraps the existing colour provider so the graph colours its rows through this dialog's
    // isPrimaryAllowed and isSecondaryAllowed.
    getCommitSelection().setColorProvider(new GraphLaneSorter(
        new NodeFilterRule(this, getCommitSelection().getColorProvider())));
    if (!rebaseHeadTo) {
      // Only the rebase-to-HEAD mode offers the fork choice. The entire-fork option starts
      // selected.
      forkCheckbox = RadioField.create("Rebase", "Entire fork",
          "Fork starting at the select commit", true, composite);
      forkCheckbox.setSelected(true);
    }
    messageLabel = new TruncatingLabel(composite);
    attachModel(layout);
    if (forkCheckbox != null) {
      forkCheckbox.applyStyle(layout);
    }
    // Two grid shapes: without the checkbox, one column holds the graph and the message. With the
    // checkbox, extra columns are added so the graph spans them, and the checkbox and message
    // share the lower row.
    if (forkCheckbox == null) {
      final GridLayoutHelper layout = GridLayoutHelper
          .createGrid(composite);
      layout.addColumnGrow();
      layout.addRowScaled();
      layout.addColumnFixed();
      layout.addRowFixed();
      layout.place(graph, 0, 0);
      layout.place(messageLabel.getControl(), 2, 0);
    } else {
      final GridLayoutHelper layout = GridLayoutHelper
          .createGrid(composite);
      layout.addColumnScaled();
      layout.addColumnPadding();
      layout.addColumnScaled();
      layout.addColumnSpacing();
      layout.addColumnGrow();
      layout.addRowScaled();
      layout.addColumnFixed();
      layout.addRowFixed();
      layout.placeSpan(graph, 0, 0, 1, 5);
      layout.placeItem(forkCheckbox, 2, 0);
      layout.place(messageLabel.getControl(), 2, 4);
    }
    return composite;
  }

  /**
   * Recomputes the state from the current selection right before the base action runs, so
   * createOperation sees fields that match the screen.
   */
  @Override
  protected void onAction() {
    refresh();
    super.onAction();
  }

  /**
   * Validation hook: rethrowing the error stored by the last computeState stops the action.
   */
  @Override
  protected void initController(final LogPanel2 controller)
      throws ValidationException2 {
    if (error != null) {
      throw error;
    }
  }

  /**
   * Runs once the content exists. RebaseInitializer wires the listeners and does the first
   * computation.
   */
  @Override
  @NotNull
  protected Runnable getCompletionTask() {
    return new RebaseInitializer(this);
  }

  public boolean isSelected(@NotNull final GraphRevision revision) {
    return selectedCommits.contains(revision);
  }

  public boolean isInTargetSet(@NotNull final GraphRevision revision) {
    return commitsToRebase.contains(revision);
  }

  @NotNull
  public CommandContext createOperation() {
    // Both fields are non-null only after a computeState that passed every check; otherwise these
    // assertions fail. One constructor call fits both modes because computeState already ordered
    // source and target.
    Assertions.checkNotNull(fromCommit);
    Assertions.checkNotNull(toCommit);
    if (rebaseHeadTo) {
      return new RebaseOntoOperation(repository, fromCommit, includeFork,
          toCommit);
    } else {
      return new RebaseOntoOperation(repository, fromCommit, includeFork,
          toCommit);
    }
  }

  /**
   * Graph table of the log controller. Its rows and selection feed every computation here.
   */
  final RefTreePanel getCommitSelection() {
    return getController().getTableModel();
  }

  /**
   * An error clears the label and keeps an exception, which carries its text only once
   * initialized. A plain message clears the error. In both cases isValid re-evaluates the dialog.
   */
  private void setMessage(final boolean error, final String msg) {
    if (error) {
      this.error = new ValidationException2(initialized ? msg : null);
      messageLabel.setText(null);
    } else {
      this.error = null;
      messageLabel.setText(msg);
    }
    isValid();
  }

  final void refresh() {
    computeState();
    getCommitSelection().refresh();
  }

  /**
   * Checks run in order and stop at the first failure: HEAD known, at least one candidate, exactly
   * one selected row, source and target not reaching each other, no public commit in the set.
   * Example: rebaseHeadTo false, commit C selected on a fork beside HEAD, fork option checked.
   * Then from is C, to is HEAD, and the set is C plus the nodes C reaches that HEAD does not.
   */
  private void computeState() {
    fromCommit = null;
    toCommit = null;
    commitsToRebase = Collections.emptySet();
    if (headCommit == null) {
      setMessage(true, "Invalid HEAD.");
      return;
    }
    final List /* <GraphRevision> */ selected = getCommitSelection()
        .getSelection();
    final int count = selected.size();
    // Candidates come from updateSelection. An empty set means every row has a key that HEAD
    // reaches.
    if (selectedCommits.isEmpty()) {
      setMessage(true,
          "Nothing to rebase found in this branch, please select a different one.");
    } else if (count != 1) {
      if (rebaseHeadTo) {
        setMessage(true,
            "Select exactly one commit where you want the HEAD to be rebased to.");
      } else {
        setMessage(true,
            "Select exactly one commit to define which fork to rebase to HEAD.");
      }
    } else {
      // The mode decides the direction: HEAD is the source when rebasing HEAD, and the selected
      // commit is the source otherwise.
      final GraphRevision revision = (GraphRevision) selected.get(0);
      final TextSource2 from;
      final TextSource2 to;
      if (rebaseHeadTo) {
        from = headCommit;
        to = Assertions.checkNotNull(revision.getKey());
      } else {
        from = Assertions.checkNotNull(revision.getKey());
        to = headCommit;
      }
      // Descendants are always followed in rebaseHeadTo mode. Otherwise they are followed only
      // when the fork option is checked.
      final Set /* <TextSource2> */ rebaseSources = findRebaseCommits(
          from, to, rebaseHeadTo
              || (forkCheckbox != null && forkCheckbox.isChecked()));
      // An empty set means one commit reaches the other, so there is nothing to move.
      if (rebaseSources.size() == 0) {
        if (rebaseHeadTo) {
          setMessage(true,
              "Can't rebase HEAD to any of its ancestor commits. Please select a different commit.");
        } else {
          setMessage(true,
              "Can't rebase a descendant commit of HEAD onto HEAD. Please select a different commit.");
        }
        return;
      }
      // Maps the keys back to table rows for the public-phase check and for highlighting.
      final Set /* <GraphRevision> */ revisions = collectSelected(rebaseSources);
      for (final Iterator /* <GraphRevision> */ it = revisions.iterator(); it
          .hasNext(); ) {
        final LogEntry entry = ((GraphRevision) it.next())
            .getLogEntry();
        // A single public commit anywhere in the set rejects the whole choice and leaves every
        // result field at its reset value.
        if (entry != null
            && entry.getFileChanges() == FileChanges.PUBLIC) {
          setMessage(
              true,
              "Can't rebase commits which are already pushed (i.e. which have 'public' phase).");
          return;
        }
      }
      // Only here does the state become usable: the message is informational and the four result
      // fields are filled.
      setCountMessage(rebaseSources.size());
      fromCommit = from;
      // Same rule as the followDescendants argument above, because a missing checkbox means
      // rebaseHeadTo mode.
      includeFork = forkCheckbox == null || forkCheckbox.isChecked();
      toCommit = to;
      commitsToRebase = revisions;
    }
  }

  /**
   * Example: size 3 gives "3 commits selected for rebase.", and size 1 gives the singular text.
   * Zero cannot occur because the empty case returned earlier.
   */
  private void setCountMessage(final int size) {
    setMessage(
        false,
        size > 1 ? size + " commits selected for rebase."
            : "One commit selected for rebase.");
  }

  /**
   * Rebuilds the candidates from scratch on every content change. It must run before refresh so
   * computeState sees the current set.
   */
  final void updateSelection() {
    selectedCommits.clear();
    if (headCommit == null) {
      return;
    }
    final CommitReachability reachability = CommitReachability.create(
        Collections.singleton(headCommit), getController().getFileModel()
            .getSource(), false);
    for (final Iterator /* <GraphRevision> */ it = getCommitSelection()
        .getRows().iterator(); it.hasNext(); ) {
      final GraphRevision revision = (GraphRevision) it.next();
      // A row becomes a candidate when it has no key or HEAD cannot reach it. Rows HEAD reaches
      // are excluded.
      if (revision.getKey() == null
          || !reachability.isReachable(headCommit,
              revision.getKey())) {
        selectedCommits.add(revision);
      }
    }
  }

  /**
   * Returns the keys to move. The result is empty when either commit reaches the other. Otherwise
   * it holds fromCommit, plus, when followDescendants is set, every keyed node that fromCommit
   * reaches and toCommit does not. Example: from F and to T, neither reaching the other: without
   * descendants the result is {F}; with them it is F plus each such node.
   */
  @NotNull
  private Set /* <TextSource2> */ findRebaseCommits(
      @NotNull final TextSource2 fromCommit,
      @NotNull final TextSource2 toCommit, final boolean followDescendants) {
    // find all commits which are reachable from the fork commit but not
    // from the target commit
    final Set /* <TextSource2> */ commits = new HashSet();
    commits.add(fromCommit);
    commits.add(toCommit);
    final AbstractGraph graph = getController().getFileModel()
        .getSource();
    // Reachability is built only from these two start points, which are the only ones the checks
    // below query.
    final CommitReachability reachability = CommitReachability.create(
        commits, graph, false);
    if (!reachability.isReachable(fromCommit, toCommit)
        && !reachability.isReachable(toCommit, fromCommit)) {
      final GraphRevision fork = (GraphRevision) graph.getNode(fromCommit);
      final Set /* <TextSource2> */ rebases = new HashSet();
      rebases.add(fork.getKey());
      if (followDescendants) {
        final List /* <GraphRevision> */ nodes = graph.getNodes();
        for (final Iterator /* <GraphRevision> */ it2 = nodes.iterator(); it2
            .hasNext(); ) {
          final GraphRevision node = (GraphRevision) it2.next();
          final TextSource2 nodeCommit = node.getKey();
          if (nodeCommit != null
              && !reachability.isReachable(toCommit, nodeCommit)
              && reachability.isReachable(fromCommit, nodeCommit)) {
            rebases.add(node.getKey());
          }
        }
      }
      return rebases;
    } else {
      return Collections.emptySet();
    }
  }

  /**
   * Keeps the table rows whose key appears in rebaseSources. Keys without a matching row add
   * nothing.
   */
  @NotNull
  private Set /* <GraphRevision> */ collectSelected(
      final Set /* <TextSource2> */ rebaseSources) {
    final Set /* <GraphRevision> */ revisions = new HashSet();
    for (final Iterator /* <GraphRevision> */ it = getCommitSelection()
        .getRows().iterator(); it.hasNext(); ) {
      final GraphRevision revision2 = (GraphRevision) it.next();
      if (rebaseSources.contains(revision2.getKey())) {
        revisions.add(revision2);
      }
    }
    return revisions;
  }

  private static String getTitle(final boolean rebaseHeadTo) {
    return rebaseHeadTo ? "Rebase HEAD to" : "Rebase to HEAD";
  }

  /**
   * The secondary highlight goes to rows the current choice would rebase. The options argument is
   * cast, so it must be a GraphRevision.
   */
  @Override
  public boolean isSecondaryAllowed(
      @NotNull final LogGraphOptions options) {
    final GraphRevision revision = (GraphRevision) options;
    return isInTargetSet(revision);
  }

  /**
   * The primary highlight goes to candidate rows, those HEAD cannot reach.
   */
  @Override
  public boolean isPrimaryAllowed(@NotNull final LogGraphOptions options) {
    final GraphRevision revision = (GraphRevision) options;
    return isSelected(revision);
  }
}

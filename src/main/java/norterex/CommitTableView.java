/*
 * Shows the changes for a row of an AcceleratorTable, keyed by CommitRange objects built from
 * SelectionContext rows. start stores the table model and installs listeners on the selection
 * model and view, and it must run before getCommitAt or keyAt. keyAt resolves a row relative to
 * the current selection; createSource wraps a range in a DiffPairSource, and two keys count as the
 * same when their repository paths are equal.
 */
package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class CommitTableView extends ChangesRepoProvider {

  private final RepositoryRoot repository;
  /**
   * Set by start; getCommitAt and findCommitAt read it, so they must not run earlier.
   */
  AcceleratorTable model;

  public CommitTableView(
      RepositoryRoot item,
      @NotNull CompareEditorSettings merge,
      ItemFactory factory,
      SessionFactory cases,
      @NotNull BinaryFileDetector mimes,
      @NotNull PaneHost host) {

    super(merge, host, mimes);
    if(merge == null) {
      throw new IllegalArgumentException(String.format(
          "Argument %s for @NotNull parameter must not be null", "1"));
    }
    if(mimes == null) {
      throw new IllegalArgumentException(String.format(
          "Argument %s for @NotNull parameter must not be null", "4"));
    }
    if(host == null) {
      throw new IllegalArgumentException(String.format(
          "Argument %s for @NotNull parameter must not be null", "5"));
    }

    this.repository = item;
    this.attach(cases, factory);
  }

  /**
   * With no selection but at least one row, the first row is selected and returned whatever the
   * offset. Otherwise the row offset positions from the current selection is selected and
   * returned, or null when that falls outside the table.
   */
  @Nullable
  public CommitRange getCommitAt(int offset) {
    if(this.model.getSelectedRow() == null &&
        this.model.getRowCount() > 0) {

      final SelectionContext value = (SelectionContext)
          this.model.getRows().get(0);

      this.model.selectItem(value);
      // The SelectionContext getters map onto the CommitRange constructor by position: revision as
      // repository, selected revision as head, target revision as base, old and new refs as start
      // and end, effective revision as target, and kind as options.
      return new CommitRange(value.getRevision(), value.getSelectedRevision(),
          value.getTargetRevision(), value.getOldRef(),
          value.getNewRef(), value.getEffectiveRevision(),
          value.getKind());
    }

    final SelectionContext value = this.findCommitAt(offset);
    if(value != null) {
      this.model.selectItem(value);
      return new CommitRange(value.getRevision(), value.getSelectedRevision(),
          value.getTargetRevision(), value.getOldRef(),
          value.getNewRef(), value.getEffectiveRevision(),
          value.getKind());
    }

    return null;
  }

  protected String getLabel(CommitRange item) {
    return HistoryTexts.changesTitle(
        item.getRepository().getName(), null, null);
  }

  @NotNull
  protected RepoContentSource createRowModel(@NotNull CommitRange item) {
    if(item == null) {
      throw new IllegalArgumentException(String.format(
          "Argument %s for @NotNull parameter must not be null", "0"));
    }

    final DiffPairSource tmp =
        new DiffPairSource(item, this.repository);
    if(tmp == null) {
      throw new IllegalStateException(String.format(
          "@NotNull method must not return null"));
    }

    return tmp;
  }

  protected boolean sameCommit(
      @NotNull CommitRange commit1, @NotNull CommitRange commit2) {
    if(commit1 == null) {
      throw new IllegalArgumentException(String.format(
          "Argument %s for @NotNull parameter must not be null", "0"));
    }
    if(commit2 == null) {
      throw new IllegalArgumentException(String.format(
          "Argument %s for @NotNull parameter must not be null", "1"));
    }

    // Only repository paths are compared, so ranges with a different head or base but the same
    // path count as the same key.
    return commit1.getRepository().equals(commit2.getRepository());
  }

  public void start(
      CommitSelectionModel view,
      AcceleratorTable model,
      CaretTracker observer,
      WaitCursorManager cursor) {

    this.installContextListener(view);

    this.model = model;
    view.addContextListener(new ContextListener(this));
    this.getView().addCaretListener(observer.createListener());
    this.getView().forEachLine(cursor);
  }

  private void installContextListener(CommitSelectionModel view) {
    final ActionContextListener listener = new EnabledUpdater(this, view);
    view.addContextListener(listener);
    // Fired once on install so the listener acts on the current context, not only on later
    // changes.
    listener.contextChanged();
  }

  @Nullable
  private SelectionContext findCommitAt(int offset) {
    final List values = this.model.getRows();
    // The selected row must be in getRows(); otherwise indexOf yields -1 and the check fails.
    final int index =
        values.indexOf((SelectionContext)this.model.getSelectedRow());
    Assertions.check(index >= 0);

    // Example: selected index 2 with offset -1 gives target 1, which lies within 0 to size-1, so
    // row 1 is returned; with 4 rows, offset 5 gives 7, beyond 3, so null is returned.
    final int target = index + offset;

    if(MathUtil.inRange(0L, target, values.size() - 1)) {
      return (SelectionContext)values.get(target);
    }

    return null;
  }

  @Override
  protected String labelFor(Object subject) {
    return this.getLabel((CommitRange)subject);
  }

  @Override
  @NotNull
  protected RepoContentSource createSource(@NotNull Object range) {
    if(range == null) {
      throw new IllegalArgumentException(String.format(
          "Argument %s for @NotNull parameter must not be null", "0"));
    }

    final RepoContentSource tmp =
        this.createRowModel((CommitRange)range);
    if(tmp == null) {
      throw new IllegalStateException(String.format(
          "@NotNull method must not return null"));
    }

    return tmp;
  }

  @Override
  protected boolean isSameKey(
      @NotNull Object k1, @NotNull Object k2) {

    if(k1 == null) {
      throw new IllegalArgumentException(String.format(
          "Argument %s for @NotNull parameter must not be null", "0"));
    }
    if(k2 == null) {
      throw new IllegalArgumentException(String.format(
          "Argument %s for @NotNull parameter must not be null", "1"));
    }

    return this.sameCommit((CommitRange)k1, (CommitRange)k2);
  }

  @Override
  @Nullable
  public Object keyAt(int currentRow) {
    return this.getCommitAt(currentRow);
  }
}

/*
 * Action that turns the current log selection into a SET revelation and records it in the
 * CommitSelectionTracker first. It is disabled when there is no repository head, or when the only
 * selected row is a working-tree entry.
 */
package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public class SelectionUpdateAction extends ProjectActionBase<RepositoryNode> {
  private final CommitSelectionTracker tracker;
  private final RevealSink commandSink;
  private final GraphModel selectionModel;

  public SelectionUpdateAction(final CommitSelectionTracker tracker,
                               @NotNull final RevealSink commandSink,
                               @NotNull final RepositoryNode repositoryNode,
                               @NotNull final GraphModel selectionModel) {
    super(repositoryNode);
    this.tracker = tracker;
    this.commandSink = commandSink;
    this.selectionModel = selectionModel;
    register();
  }

  @Override
  protected boolean isApplicableTo(@NotNull final RepositoryNode selection) {
    if (selection.getHead() == null) {
      return false;
    }

    final List rows = selectionModel.getPanel().getSelection();
    if (rows.size() != 1) {
      // Zero or several rows are accepted; only a single row is checked for working-tree scope.
      return true;
    }

    final LogCommitRow row = (LogCommitRow) rows.get(0);
    final FileConflictInfo conflict = row.getRef();
    final WtScope scope = conflict != null ? conflict.getFile() : null;
    // A row without a conflict info has scope null and is accepted.
    return scope != WtScope.workingTree;

  }

  @Override
  protected void performOn(@NotNull final RepositoryNode selection) {
    // The tracker is updated before the revelation is built, so the selection is recorded even
    // when no revelation follows.
    tracker.updateSelection(selection.getHead());
    final Revelation revelationCommand = selectionModel.createRevelation(RevealMode.SET);
    // When the selection model yields no revelation nothing is sent to the sink.
    if (revelationCommand == null) {
      return;
    }

    commandSink.accept(revelationCommand);
  }

}

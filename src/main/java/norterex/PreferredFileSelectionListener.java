/*
 * Listens to the file table's selection and derives options.preferredFile from it. It remembers
 * the previous selection so that a newly chosen row can be told apart from one reported again.
 */
package norterex;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps options.preferredFile in step with the table selection; it is set only when exactly one row
 * is selected and cleared otherwise.
 */
class PreferredFileSelectionListener implements RowSelectionListener {
  private List previousSelection;
  final FileFilterPage owner;

  PreferredFileSelectionListener(FileFilterPage page) {
    this.owner = page;
    previousSelection = new ArrayList();
  }

  @Override
  public void rowSelectionChanged() {
    List sel = this.owner.options.table.getSelectedRows();
    if (sel.size() == 1) {
      CommitContext commit = (CommitContext) sel.iterator().next();
      boolean isIndex = this.owner.options.anchorType == RevisionTarget.INDEX;
      boolean showHidden = this.owner.options.showStaged;
      // A new ChangeEntry3 is built only when the row was not in the previous selection, no
      // preferred file exists, or the existing entry's kind differs from the current anchor type;
      // otherwise the current entry is kept.
      if (!previousSelection.contains(commit)
         || this.owner.options.preferredFile == null
         || this.owner.options.preferredFile.getKind() != this.owner.options.anchorType) {
        this.owner.options.preferredFile = ChangeEntry3.of(commit, isIndex, showHidden);
      }
    } else {
      this.owner.options.preferredFile = null;
    }
    previousSelection = sel;
  }
}

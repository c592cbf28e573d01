/*
 * Copies the value of each selected row's commit, one per line; MultiRowCopyAction calls
 * getRowText only for rows whose commit is not null.
 */
package norterex;

import org.eclipse.swt.widgets.Display;
import org.jetbrains.annotations.NotNull;

final class CopyContentAction extends MultiRowCopyAction {
  CopyContentAction(RepositoryNode node, Display display) {
    super(node, display);
  }

  @NotNull
  @Override
  protected String getRowText(ItemDetails row) {
    return Assertions.checkNotNull(row.getCommit()).getValue();
  }
}

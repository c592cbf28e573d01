/*
 * Base for copy actions that write one line for each row from getCommits(true), skipping rows
 * whose getCommit() is null. The action applies only when that list is non-empty.
 */
package norterex;

import java.util.Iterator;
import java.util.List;

import org.eclipse.swt.widgets.Display;
import org.jetbrains.annotations.NotNull;

abstract class MultiRowCopyAction extends ClipboardCopyAction {
  protected MultiRowCopyAction(@NotNull RepositoryNode node, @NotNull Display display) {
    super(node, display, (CopyFileNameAction) null);
  }

  protected final boolean hasCopyableRows(@NotNull RepositoryNode broker) {
    List rows = broker.getCommits(true);
    return rows.size() > 0;
  }

  @Override
  protected final String getText(RepositoryNode broker) {
    StringBuilder sb = new StringBuilder();
    List rows = broker.getCommits(true);
    Iterator it = rows.iterator();

    while (it.hasNext()) {
      ItemDetails row = (ItemDetails) it.next();
      Object source = row.getCommit();
      if (source != null) {
        // A newline is added only when text is already present and does not end in one, so a row
        // ending in '\n' is not followed by a blank line; rows "a" and "b" give "a\nb".
        if (sb.length() > 0 && sb.charAt(sb.length() - 1) != '\n') {
          sb.append("\n");
        }
        sb.append(this.getRowText(row));
      }
    }

    return sb.toString();
  }

  @NotNull
  protected abstract String getRowText(ItemDetails row);

  @Override
  protected boolean isApplicableTo(@NotNull Object selectable) {
    return this.hasCopyableRows((RepositoryNode) selectable);
  }

  @Override
  protected void performOn(@NotNull Object node) {
    super.copyToClipboard((RepositoryNode) node);
  }
}

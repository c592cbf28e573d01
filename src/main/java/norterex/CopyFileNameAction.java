/*
 * Copies each selected row's name, one per line; the name is passed through
 * Assertions.checkNotNull before the cast to String.
 */
package norterex;

import org.eclipse.swt.widgets.Display;
import org.jetbrains.annotations.NotNull;

final class CopyFileNameAction extends MultiRowCopyAction {
  CopyFileNameAction(RepositoryNode node, Display display) {
    super(node, display);
  }

  @NotNull
  @Override
  protected String getRowText(ItemDetails row) {
    String str = (String) Assertions.checkNotNull((Object) row.getName());
    return str;
  }
}

/*
 * Copies the string form of each item's file; MultiItemCopyAction removes duplicates and sorts the
 * lines.
 */
package norterex;

import org.eclipse.swt.widgets.Display;

final class CopyIdentifierAction extends MultiItemCopyAction {
  CopyIdentifierAction(RepositoryNode node, Display display) {
    super(node, display);
  }

  @Override
  protected String getItemText(Changeset item) {
    return item.getFile().toString();
  }
}

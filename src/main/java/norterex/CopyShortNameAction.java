/*
 * Copies each item's relative path; MultiItemCopyAction removes duplicates and sorts the lines.
 */
package norterex;

import org.eclipse.swt.widgets.Display;

final class CopyShortNameAction extends MultiItemCopyAction {
  CopyShortNameAction(RepositoryNode node, Display display) {
    super(node, display);
  }

  @Override
  protected String getItemText(Changeset item) {
    return item.getRelativePath();
  }
}

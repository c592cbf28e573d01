/*
 * Copies each item's name; MultiItemCopyAction removes duplicates and sorts the lines before
 * joining.
 */
package norterex;

import org.eclipse.swt.widgets.Display;

final class CopyTagNameAction extends MultiItemCopyAction {

  CopyTagNameAction(RepositoryNode node, Display display) {
    super(node, display);
  }

  @Override
  protected String getItemText(Changeset item) {
    return item.getName();
  }
}

/*
 * Timer task owned by a TreeSelectionManager; each tick makes the manager clear its selection
 * notification unless the tree has been disposed.
 */
package norterex;

import org.eclipse.swt.widgets.Widget;

class DelayedSelectionTask extends DelayedTask {
  final AbstractNodeTree tree;
  final TreeSelectionManager owner;

  DelayedSelectionTask(TreeSelectionManager owner2, int i, boolean b, Widget widget, AbstractNodeTree owner) {
    super(i, b, widget);
    this.owner = owner2;
    this.tree = owner;
  }

  @Override
  protected void onTick() {
    if (tree.isDisposed()) return;
    owner.clearSelected();
  }
}

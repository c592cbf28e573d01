/*
 * Walks menu structures and registers the UiAction of each action item with the shell through
 * ControlHelper.
 */
package norterex;

import org.eclipse.swt.widgets.Shell;
import org.jetbrains.annotations.NotNull;

class HandlerVisitor
  extends ItemVisitor {
  final ActionLookup provider;
  final Shell shell;
  final MenuBuilder2 owner;

  HandlerVisitor(final MenuBuilder2 owner, final ActionLookup provider, final Shell shell) {
    super();
    this.owner = owner;
    this.provider = provider;
    this.shell = shell;
  }

  @Override
  protected void visitAction(@NotNull final ActionId action) {
    final UiAction item = this.provider.find(action);
    // Action IDs that the lookup does not know are skipped silently.
    if (item == null) {
      return;
    }
    ControlHelper.registerAction(item, this.shell);
  }
}

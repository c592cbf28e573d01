/*
 * Menu action that passes its BlockReplaceAction to the owning menu's callback, along with the
 * owner's enabled flag; when findBlock returned null, it does nothing.
 */
package norterex;

class NamedMenuItemAction extends UiAction {

  final AbstractNamedRevisionMenu owner;

  final BlockReplaceAction block;

  NamedMenuItemAction(AbstractNamedRevisionMenu parent, String label, BlockReplaceAction span) {
    super(label);
    owner = parent;
    block = span;
  }

  @Override
  protected void executeAction() {
    if (block == null) {
      return;
    }
    owner.getCallback().beforeTakeBlock(owner.enabled, block);
  }
}

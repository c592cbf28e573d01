/*
 * Selection menu whose target item is the source block's linked block, using the placement hook
 * given at construction.
 */
package norterex;

final class SelectionMenu extends AbstractSelectionMenu {
  final BlockTakeHook placement;

  SelectionMenu(boolean rightSide, AbstractHistoryPanel original, AbstractHistoryPanel leftSide, String command, BlockTakeHook placement) {
    super(rightSide, original, leftSide, command);
    this.placement = placement;
  }

  @Override
  protected BlockTakeHook getPlacement() {
    return this.placement;
  }

  protected LinkedBlock translate(LinkedBlock block) {
    return block.getLinked();
  }

  @Override
  protected ChainItem toTarget(ChainItem item) {
    // The cast requires every item to be a LinkedBlock.
    return this.translate((LinkedBlock)item);
  }
}

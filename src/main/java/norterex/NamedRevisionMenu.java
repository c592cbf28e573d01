/*
 * Concrete named menu that maps each span to the other side by following its LinkedBlock link.
 * Block takes go to the hook given at construction rather than the DUMMY default.
 */
package norterex;

final class NamedRevisionMenu extends AbstractNamedRevisionMenu {

  final BlockTakeHook callback;

  NamedRevisionMenu(boolean isIncoming, AbstractHistoryPanel leftDoc, AbstractHistoryPanel rightDoc, String label, BlockTakeHook callback) {
    super(isIncoming, leftDoc, rightDoc, label);
    this.callback = callback;
  }

  @Override
  protected BlockTakeHook getCallback() {
    return this.callback;
  }

  protected LinkedBlock toOtherSide(LinkedBlock span) {
    return span.getLinked();
  }

  @Override
  protected ChainItem toTarget(ChainItem span) {
    // Every span passed in must be a LinkedBlock, or the cast throws ClassCastException.
    return toOtherSide((LinkedBlock) span);
  }
}

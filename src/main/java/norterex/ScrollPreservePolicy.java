/*
 * Scroll policy "preserve" (order 1): applying it calls the panel's syncFocus.
 */
package norterex;

final class ScrollPreservePolicy extends ScrollMode {

  ScrollPreservePolicy(int i, String s) {
    super(i, s, null);
  }

  @Override
  public void apply(AbstractPanel dialog, boolean isForwardNav) {
    dialog.syncFocus();
  }
}

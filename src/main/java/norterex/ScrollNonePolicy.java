/*
 * Scroll policy "none" (order 0): applying it resets the panel's divider.
 */
package norterex;

final class ScrollNonePolicy extends ScrollMode {

  ScrollNonePolicy(int i, String s) {
    super(i, s, null);
  }

  @Override
  public void apply(AbstractPanel dialog, boolean isForwardNav) {
    dialog.resetDivider();
  }
}

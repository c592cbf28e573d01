/*
 * Scroll policy "to-first-change" (order 2): applying it calls navigateForward with the navigation
 * flag.
 */
package norterex;

final class ScrollToFirstChangePolicy extends ScrollMode {

  ScrollToFirstChangePolicy(int i, String s) {
    super(i, s, null);
  }

  @Override
  public void apply(AbstractPanel dialog, boolean isForwardNav) {
    dialog.navigateForward(isForwardNav);
  }
}

/*
 * Scroll policy "to-last-change" (order 3): applying it calls navigateBackward with the navigation
 * flag.
 */
package norterex;

final class ScrollToLastChangePolicy extends ScrollMode {

  ScrollToLastChangePolicy(int i, String s) {
    super(i, s, null);
  }

  @Override
  public void apply(AbstractPanel dialog, boolean isForwardNav) {
    dialog.navigateBackward(isForwardNav);
  }
}

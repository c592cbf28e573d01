/*
 * Maps the two choices of a TwoOptionHandler onto two runnables: onPrimary runs the first,
 * onSecondary the second.
 */
package norterex;

final class RunnablePair extends TwoOptionHandler {
   final Runnable primary;
   final Runnable secondary;

   RunnablePair(Runnable primary, Runnable secondary) {
      super();
      this.primary = primary;
      this.secondary = secondary;
   }

   @Override
   protected void onPrimary() {
      this.primary.run();
   }

   @Override
   protected void onSecondary() {
      this.secondary.run();
   }
}

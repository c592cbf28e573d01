package norterex;

/**
 * Adapts a Runnable to OptionHandler2; getValue only runs it.
 */
final class RunnableTask3 extends OptionHandler2 {
   final Runnable runnable;

   RunnableTask3(Runnable runnable) {
      super();
      this.runnable = runnable;
   }

   @Override
   protected void onConfirmed() {
      this.runnable.run();
   }
}

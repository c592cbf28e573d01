package norterex;

/**
 * Adapts a Runnable to ConfirmOrDeclineAction; getValue only runs it.
 */
final class RunnableTask3 extends ConfirmOrDeclineAction {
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

/*
 * Answers cancellation queries from the clone task's cancelled flag; setCancellable ignores its
 * argument and does nothing.
 */
package norterex;

class CancelCheck implements CancelToken {
   final CloneTask2 clone;

   CancelCheck(CloneTask2 clone) {
      super();
      this.clone = clone;
   }

   @Override
   public boolean isCancelled() {
      synchronized (this) {
         return this.clone.cancelled;
      }
   }

   @Override
   public void setCancellable(boolean cancelled) {
   }
}

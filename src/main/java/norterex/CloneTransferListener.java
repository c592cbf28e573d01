/*
 * Turns transfer reports into the clone's progress fraction and notifies the manager.
 */
package norterex;

class CloneTransferListener implements ByteCountListener {
   final CloneTask2 clone;

   CloneTransferListener(CloneTask2 clone) {
      super();
      this.clone = clone;
   }

   @Override
   public void onTransferred(long start, long current, long end) {
      synchronized (this) {
         // For start 100, current 150 and end 300 the fraction is 50 / 200 = 0.25.
         this.clone.progress = new Double((double)(current - start) / (end - start));
      }

      clone.manager.notifyCloneProgress(clone);
   }
}

/*
 * Timer task that, when it fires, hands a BackgroundScanRunnable to the executor if the activity
 * state allows refresh. Otherwise the firing is dropped and nothing here reschedules it.
 */
package norterex;

class RefreshTimer extends ReschedulableTask {
   final ActivityState activity;
   final TaskContext executor;
   final BackgroundRefresher backgroundScanner;

   RefreshTimer(BackgroundRefresher refresher, long delayMillis, boolean repeating, ActivityState activity, TaskContext executor) {
      super(delayMillis, repeating);
      this.backgroundScanner = refresher;
      this.activity = activity;
      this.executor = executor;
   }

   @Override
   protected void runTask() {
      if (this.activity.isRefreshAllowed()) {
         this.executor.execute(new BackgroundScanRunnable(this));
      }
   }
}

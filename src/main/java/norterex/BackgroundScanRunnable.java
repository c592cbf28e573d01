/*
 * Runnable that the timer hands to the executor; running it performs one runScan of the timer's
 * refresher.
 */
package norterex;

class BackgroundScanRunnable implements Runnable {
   final RefreshTimer timer;

   BackgroundScanRunnable(RefreshTimer timer) {
      this.timer = timer;
   }

   @Override
   public void run() {
      this.timer.backgroundScanner.runScan();
   }
}

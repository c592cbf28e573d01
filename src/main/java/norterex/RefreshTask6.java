package norterex;

/**
 * Runs the scan on the executor thread.
 */
class RefreshTask6 implements Runnable {
   final RefreshTimer timer;

   RefreshTask6(RefreshTimer timer) {
      this.timer = timer;
   }

   @Override
   public void run() {
      this.timer.backgroundScanner.runScan();
   }
}

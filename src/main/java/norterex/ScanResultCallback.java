/*
 * Runs on the dispatch thread after the scan, building the collected entries and passing them to
 * scanWith.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

class ScanResultCallback implements EdtResult {
   
   final AbstractScanAction owner;
   
   ScanResultCallback(AbstractScanAction owner) {
      this.owner = owner;
   }
   
   public void runInEdt(@NotNull DialogParent parent) {
      owner.scanWith(owner.scanner.build());
   }
}

/*
 * Stores status text in the clone task's statusText field and ignores numeric progress.
 */
package norterex;

class TextListener implements ProgressMonitor {
   final CloneTask2 clone;

   TextListener(CloneTask2 clone) {
      super();
      this.clone = clone;
   }

   @Override
   public void setText(String text) {
      this.clone.statusText = text;
   }

   @Override
   public void setProgress(long current, long total) {
   }
}

/*
 * Forwards each file change event from the monitor to its refresher's recordChange.
 */
package norterex;

class FileChangeListener implements FileChangeHandler {
   final BackgroundRefresher scanner;

   FileChangeListener(BackgroundRefresher scanner) {
      this.scanner = scanner;
   }

   @Override
   public void onChange(FileChangeEvent change) {
      BackgroundRefresher.recordChange(this.scanner, change);
   }
}

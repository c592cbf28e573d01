/*
 * Pairs one watched repository directory with its own listener and with the changes that runScan
 * has assigned to it.
 */
package norterex;

import java.io.File;
import java.util.HashSet;
import java.util.Set;

final class WatchedPath {
   final File path;
   final FileChangeHandler listener;
   final Set changes = new HashSet();

   WatchedPath(File path, FileChangeHandler listener) {
      this.path = path;
      this.listener = listener;
   }
}

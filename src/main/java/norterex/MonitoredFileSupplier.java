/*
 * Gives the file monitor the Git directory of one watched repository. Each call builds a fresh
 * File from the WatchedPath directory and GIT_DIR_NAME without its leading slash.
 */
package norterex;

import java.io.File;

import org.jetbrains.annotations.NotNull;

class MonitoredFileSupplier implements ObjectFactory {
   final WatchedPath watchedPath;
   final BackgroundRefresher scanner;

   MonitoredFileSupplier(BackgroundRefresher scanner, WatchedPath watchedPath) {
      this.scanner = scanner;
      this.watchedPath = watchedPath;
   }

   @NotNull
   public File getFile() {
      File file = new File(this.watchedPath.path, GitRepositoryHandle.GIT_DIR_NAME.withoutLeadingSlash());
      if (file == null) {
         throw new IllegalStateException(String.format("@NotNull method must not return null"));
      } else {
         return file;
      }
   }

   @Override
   @NotNull
   public Object createObject() {
      // createObject returns the same file that getFile builds.
      File file = this.getFile();
      if (file == null) {
         throw new IllegalStateException(String.format("@NotNull method must not return null"));
      } else {
         return file;
      }
   }
}

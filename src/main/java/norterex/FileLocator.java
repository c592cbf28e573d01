package norterex;

import java.io.File;

import org.jetbrains.annotations.NotNull;

/**
 * When fixed, every path resolves to the same directory; otherwise resolution goes through
 * Repository8.
 */
public class FileLocator implements FileResolver {
   private final File directory;
   private final boolean fixed;

   public FileLocator(File directory, boolean fixed) {
      this.directory = directory;
      this.fixed = fixed;
   }

   @NotNull
   public File getRootDirectory() {
      return this.directory;
   }

   public File getDirectoryFor(UnixPath path) {
      return this.directory;
   }

   public File resolve(File child) {
      // A fixed locator ignores the child and always answers with its own directory.
      return this.fixed ? this.directory : Repository8.resolve(child);
   }

   public boolean isFixed() {
      return this.fixed;
   }
}

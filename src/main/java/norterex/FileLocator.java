package norterex;

import java.io.File;

import org.jetbrains.annotations.NotNull;

/**
 * When fixed, every path resolves to the same directory; otherwise resolution goes through
 * GitRepositoryHandle.
 */
public class FileLocator implements PathLocator {
   private final File directory;
   private final boolean fixed;

   public FileLocator(File directory, boolean fixed) {
      this.directory = directory;
      this.fixed = fixed;
   }

   @NotNull
   public File getModelRoot() {
      return this.directory;
   }

   public File resolvePath(UnixPath path) {
      return this.directory;
   }

   public File resolveAdmin(File child) {
      // A fixed locator ignores the child and always answers with its own directory.
      return this.fixed ? this.directory : GitRepositoryHandle.findAdminDir(child);
   }

   public boolean isBare() {
      return this.fixed;
   }
}

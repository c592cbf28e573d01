/*
 * Single-method test for whether an absolute directory path is excluded.
 */
package norterex;

import java.nio.file.Path;

public interface DirectoryExclusion {

  public boolean isDirectoryExcluded(Path absPath);
}

/*
 * Supplies a directory-exclusion test per directory and decides whether a relative path is
 * ignored; DEFAULT does neither.
 */
package norterex;

import java.nio.file.Path;

public interface PathPolicy {

  public DirectoryExclusion getDirectoryExclusion(Path dir);

  public boolean isIgnored(Path relPath);

  /**
   * Default.
   */
  PathPolicy DEFAULT = new DefaultPathPolicy();

  /**
   * Never excludes anything.
   */
  DirectoryExclusion NONE = __ -> false;
}

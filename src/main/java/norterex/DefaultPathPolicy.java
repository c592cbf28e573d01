/*
 * Path policy that excludes no directory and ignores no path, served as PathPolicy.DEFAULT.
 */
package norterex;

import java.nio.file.Path;

final class DefaultPathPolicy implements PathPolicy {

  @Override
  public DirectoryExclusion getDirectoryExclusion(Path dir) {
    return NONE;
  }

  @Override
  public boolean isIgnored(Path relPath) {
    return false;
  }
}

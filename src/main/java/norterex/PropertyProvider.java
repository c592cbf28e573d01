/*
 * Supplies the Subversion properties to report for a Git tree entry at a given path.
 */
package norterex;

import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.tmatesoft.svn.core.SVNPropertyValue;

public abstract interface PropertyProvider
{
  /**
   * The default provider returns each node's properties as they are.
   */
  public static final PropertyProvider DEFAULT = new PassthroughPropertyProvider();

  public abstract Map<String, SVNPropertyValue> getProperties(@NotNull GitSvnRepository repository, @NotNull String path, @NotNull GitTreeEntry node);
}

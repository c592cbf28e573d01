/*
 * The default PropertyProvider, which returns the node's own properties unchanged.
 */
package norterex;

import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.tmatesoft.svn.core.SVNPropertyValue;

final class PassthroughPropertyProvider
  implements PropertyProvider
{
  @Override
  public Map<String, SVNPropertyValue> getProperties(@NotNull final GitSvnRepository repository, @NotNull final String path, @NotNull final GitTreeEntry node)
  {
    // This returns the node's own map, not a copy.
    return node.getChildren();
  }
}

/*
 * Supplies the GraphLogModel that serves as node cache, or null.
 */
package norterex;

import org.jetbrains.annotations.Nullable;

public interface NodeCacheProvider
{
  @Nullable
  GraphLogModel getNodeCache();
}

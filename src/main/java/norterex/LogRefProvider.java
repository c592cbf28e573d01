/*
 * Node cache provider that can also supply its LogRefs, which may be null.
 */
package norterex;

import org.jetbrains.annotations.Nullable;

public interface LogRefProvider extends NodeCacheProvider
{
   @Nullable
   LogRefs getLogRefs();

}

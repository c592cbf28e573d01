/*
 * Creates a RemotePushView for a repository root, which may be null.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface PushViewFactory extends ContextSource
{
  @NotNull
  RemotePushView createPushView(@Nullable RepositoryRoot repo);
}

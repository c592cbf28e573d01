/*
 * Declares three entry points with nullability marked on each parameter; only resolve is declared
 * to return a non-null action.
 */
package norterex;

import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Receives URIs to open, refresh requests and repository resolution requests.
 */
public interface ProjectSink
{
  void openUri( @Nullable String uri );

  /**
   * The refs set must not be null, while the missing-repository action may be null.
   */
  void refresh( @NotNull Set refs, @Nullable MissingRepositoryAction action, ViewTarget target, boolean active, boolean allBranches );

  @NotNull MissingRepositoryAction resolve( @NotNull Repository repository, @Nullable MissingRepositoryAction folder, boolean create, boolean silent );
}

/*
 * Supplies GcSettings options and creates a Collector per repository root; both results are
 * declared non-null.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public abstract interface CollectorProvider
{
  @NotNull
  public abstract GcSettings getOptions();

  @NotNull
  public abstract Collector createCollector(@NotNull RepositoryRoot repository);
}

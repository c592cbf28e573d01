/*
 * Interface that reports the set of known roots and the RootConfig for a given repository root;
 * both methods are annotated to return non-null values.
 */
package norterex;

import java.util.Set;

import org.jetbrains.annotations.NotNull;

public  interface RootSettingsSource
{
  @NotNull
  public abstract Set getRoots();

  @NotNull
  public abstract RootConfig getRootConfig(@NotNull RepositoryRoot paramRepository4);
}

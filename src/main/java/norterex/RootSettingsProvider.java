/*
 * Contract for obtaining the set of repository roots and the settings object for a given root.
 * Both results are declared not-null.
 */
package norterex;

import java.util.Set;

import org.jetbrains.annotations.NotNull;

public interface RootSettingsProvider {

  @NotNull
  Set getRoots();

  @NotNull
  RepositorySettings3 getSettings(@NotNull RepositoryRoot repository);

}

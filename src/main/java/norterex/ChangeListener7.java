/*
 * Contract for listeners that apply a repository root, process change events and report whether
 * they apply.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public interface ChangeListener7 {
  void apply(@NotNull final RepositoryRoot model);

  boolean isApplicable();

  void process(@NotNull final DateChangeListener change);
}

/*
 * Repository-store listener that reacts to every kind of change the same way: it reloads the
 * repository list on the OpenRepositoryPage it was built for. Each callback first rejects null
 * arguments with IllegalArgumentException. It then ignores the argument contents, including
 * skipSave, and calls loadRepositories, so one store event always causes one full reload.
 */
package norterex;

import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

class RefreshOnChangeListener implements RepositoryStoreListener {
  /**
   * The page is held for the listener's lifetime, and every callback reloads through it.
   */
  final OpenRepositoryPage target;

  RefreshOnChangeListener(OpenRepositoryPage outer) {
    this.target = outer;
  }

  @Override
  public void onMapChanged(@NotNull Map map) {
    if (map == null) {
      throw new IllegalArgumentException("Argument " + 0 + " for @NotNull parameter must not be null");
    }
    target.loadRepositories();
  }

  @Override
  public void onRepositoryChanged(@NotNull Repository repo, boolean skipSave) {
    if (repo == null) {
      throw new IllegalArgumentException("Argument " + 0 + " for @NotNull parameter must not be null");
    }
    target.loadRepositories();
  }

  @Override
  public void onAdded(@NotNull RepositoryNode4 group) {
    if (group == null) {
      throw new IllegalArgumentException("Argument " + 0 + " for @NotNull parameter must not be null");
    }
    target.loadRepositories();
  }

  @Override
  public void onRemoved(@NotNull RepositoryNode4 group) {
    if (group == null) {
      throw new IllegalArgumentException("Argument " + 0 + " for @NotNull parameter must not be null");
    }
    target.loadRepositories();
  }

  @Override
  public void onSetsChanged(@NotNull Set normal, @NotNull Set bare, @NotNull Set deleted) {
    if (normal == null) {
      throw new IllegalArgumentException("Argument " + 0 + " for @NotNull parameter must not be null");
    }
    if (bare == null) {
      throw new IllegalArgumentException("Argument " + 1 + " for @NotNull parameter must not be null");
    }
    if (deleted == null) {
      throw new IllegalArgumentException("Argument " + 2 + " for @NotNull parameter must not be null");
    }
    target.loadRepositories();
  }
}

package norterex;

import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

/**
 * Receives changes to the repository store: mapping updates, node addition or removal, set changes
 * and single repository changes.
 */
public interface RepositoryStoreListener {
  void onMapChanged(@NotNull Map<String, String> map);

  void onAdded(@NotNull RepositoryNode4 node);

  void onRemoved(@NotNull RepositoryNode4 node);

  void onSetsChanged(@NotNull Set<? extends Repository> first, @NotNull Set<? extends Repository> second, @NotNull Set<? extends Repository> third);

  void onRepositoryChanged(@NotNull Repository repository, boolean flag);
}

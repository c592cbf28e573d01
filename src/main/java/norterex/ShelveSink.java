/*
 * Callbacks for shelve events: the shelves are loaded for a repository handle, a shelve is added
 * with its ids, and a shelve is selected.
 */
package norterex;

import java.util.Map;

import org.jetbrains.annotations.NotNull;

public interface ShelveSink {
  public void onShelvesLoaded(
      CommitGraphCache menu, TextSource2 stashWorkDirName, Map conflicts, @NotNull RepositoryHandle handle);

  public void onShelveAdded(Node2 shelve, CommitGraph graph, int id, int parentId);

  public void onShelveSelected(String shelveMessage);
}

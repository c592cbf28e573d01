/*
 * Project-wide cache of per-repository CacheEntry values. The base class runs the CacheLoader
 * returned by createStateTask to fill entries, and findStatus reads the cached ancestor list for
 * one repository.
 */
package norterex;

import java.util.List;

import org.jetbrains.annotations.Nullable;

public final class RevisionCache extends AbstractProjectStateCache {
  private final ItemSource4 repository;
  private final SessionFactory revisionStore;

  public RevisionCache(final ItemSource4 repository,
                       final ListenerList listenerList,
                       final TaskContext context,
                       final SessionFactory revisionStore) {
    super(listenerList, context);
    this.repository = repository;
    this.revisionStore = revisionStore;
  }

  @Override
  protected BackgroundTask createStateTask() {
    return new CacheLoader(this.repository, this, this.revisionStore);
  }

  @Nullable
  public synchronized List findStatus(final RepositoryRoot repository) {
    final CacheEntry entry = (CacheEntry)this.getStateValue(repository);
    // Runs under this cache's lock, the same one CacheLoader holds while writing, so it never sees
    // a half-written entry. Returns null when no entry exists yet.
    return (entry != null) ? entry.getFiles() : null;
  }
}

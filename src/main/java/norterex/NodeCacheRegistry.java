/*
 * Hands out one CommitGraphCache per file, shared by callers while it stays reachable. Caches are
 * found through weak references keyed by file. A most-recently-used list holds strong references
 * to at most the configured number of them. A cache dropped from that list can be
 * garbage-collected and is then rebuilt on the next request.
 */
package norterex;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public final class NodeCacheRegistry {
  private static final Logger2 log = LoggerFactory.getLogger("git.nodecache");
  private static final NodeCacheRegistry INSTANCE = new NodeCacheRegistry();
  // values below 1 mean no limit
  private static final int MAX_CACHES_TO_KEEP = (new NodeCacheProperty()).getValue();
  private final List<CommitGraphCache> recentCaches = new ArrayList();
  private final Map<File, WeakReference<CommitGraphCache>> cachesByFile = new HashMap();

  public static NodeCacheRegistry getInstance() {
      return INSTANCE;
  }

  /**
   * Synchronized because the shared map and list are both updated on every call. For example, with
   * a limit of 2, requesting A, B and then C leaves the list as [C, B, A] and then drops A, which
   * stays reachable only weakly.
   */
  public synchronized CommitGraphCache getCache(File file) {
      CommitGraphCache cache = null;
      WeakReference<CommitGraphCache> weak = this.cachesByFile.get(file);
      if (weak != null) {
          cache = weak.get();
      }

      if (cache == null) {
          cache = new CommitGraphCache(file);
          this.cachesByFile.put(file, new WeakReference(cache));
          log.debug("Setting up node cache " + Debug.identityTag(cache) + " for '" + file + "'");
      }

      log.debug("Using node cache " + Debug.identityTag(cache) + " for '" + file + "'");
      this.recentCaches.remove(cache);
      this.recentCaches.add(0, cache);
      if (MAX_CACHES_TO_KEEP >= 1 && this.recentCaches.size() > MAX_CACHES_TO_KEEP) {
          // The tail is copied first, because removing from the list while iterating its subList
          // view would throw ConcurrentModificationException.
          Iterator it = (new ArrayList(this.recentCaches.subList(MAX_CACHES_TO_KEEP, this.recentCaches.size()))).iterator();

          while(it.hasNext()) {
              CommitGraphCache toDispose = (CommitGraphCache)it.next();
              File toDisposeFile = toDispose.getFile();
              log.debug("Disposing node cache " + Debug.identityTag(toDispose) + " for '" + toDisposeFile + "'");
              this.recentCaches.remove(toDispose);
          }
      }

      return cache;
  }
}

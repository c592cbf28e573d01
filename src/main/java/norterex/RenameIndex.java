/*
 * Answers rename and copy lookups by either new path or old path. The map keyed by new path is
 * used as given, and the constructor builds a reverse map keyed by each entry's old path.
 */
package norterex;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.jetbrains.annotations.Nullable;

public class RenameIndex {
  private static final Logger2 LOG = LoggerFactory.getLogger("norterex.log.rename");

  private final Map            renamesByNewPath;
  private final Map            renamesByOldPath;

  RenameIndex(Map renamesByNewPath) {
    this.renamesByNewPath = renamesByNewPath;
    this.renamesByOldPath = new HashMap();

    for (Iterator it = this.renamesByNewPath.values().iterator(); it.hasNext();) {
      RenameCopyEntry entry = (RenameCopyEntry) it.next();
      UnixPath key = entry.getPath();
      // When one old path has several entries, such as a file copied to two places, only the first
      // in the map's iteration order is indexed by old path. The others can still be found by
      // their new path.
      if (this.renamesByOldPath.containsKey(key)) {
        if (LOG.isDebugEnabled()) {
          LOG.debug("Multiple RENAME-entries with the same old path.");
        }
        continue;
      }

      this.renamesByOldPath.put(key, entry);
    }
  }

  @Nullable
  public RenameCopyEntry getByNewPath(UnixPath path) {
    return (RenameCopyEntry) this.renamesByNewPath.get(path);
  }

  @Nullable
  public RenameCopyEntry getByOldPath(UnixPath path) {
    return (RenameCopyEntry) this.renamesByOldPath.get(path);
  }
}

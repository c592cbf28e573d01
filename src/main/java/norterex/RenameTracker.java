package norterex;

import lombok.SneakyThrows;
import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.SortedSet;
import java.util.TreeSet;

import org.eclipse.jgit.diff.DiffEntry;
import org.eclipse.jgit.diff.RenameDetector;

/**
 * Detects renames and copies between two trees.
 */
public class RenameTracker {
  static {
    // Set once when the class is loaded and it changes the default locale for the whole JVM.
    Locale.setDefault(Locale.ENGLISH);
  }
  final RenameDetector detector;
  /**
   * Both maps are cleared and refilled on every computeRenames call; callers that hold them see
   * the newest result.
   */
  private final HashMap renamedPaths;
  private final HashMap renamedIds;
  final SortedSet sortedPaths;

  @SneakyThrows
  public RenameTracker(final GitSvnRepository repository) {
    try {
      // Reading the diff config throws IOException without declaring it; this lets the catch below compile
      if (false) {
        throw (IOException) null;
      }
      this.detector = new RenameDetector(repository.getRepository());
    }
    catch (IOException e) {
      throw new GitException(e.getMessage(), e);
    }
    this.renamedPaths = new HashMap();
    this.renamedIds = new HashMap();
    sortedPaths = new TreeSet();
  }

  /**
   * Get map of renamed paths from last computeRenames().
   *
   * @return map from new path to old path
   */
  public HashMap getRenamedPaths() {
    return renamedPaths;
  }

  /**
   * Get map of ids of renamed paths from last computeRenames().
   *
   * @return map from new path to old id
   */
  public HashMap getRenamedIds() {
    return renamedIds;
  }

  public SortedSet getSortedPaths() {
    return sortedPaths;
  }

  public void walkWithRenames(final TreeMerger tw) throws GitException {
    // Renames can only be paired between exactly two trees.
    Diagnostics.assertEquals(2, tw.getCount());
    tw.setListener(new PathChangeCollector(this));
    tw.walk();
  }

  boolean isRenameCandidate(GitTreeEntry node) {
    // Only present, non-tree entries that are not gitlinks can take part in rename detection.
    if (node.isExpanded())
      return false;

    EntryType status = node.getStatus();
    // A null status is treated as not a candidate.
    return status != null && status.isNotTree() && status != EntryType.GITLINK;
  }

  public Map computeRenames() throws GitException {
    renamedPaths.clear();
    renamedIds.clear();

    final List changes;
    try {
      changes = detector.compute();
    }
    catch (IOException e) {
      throw GitException.wrap(e);
    }

    for (final Iterator it = changes.iterator(); it.hasNext();) {
      final DiffEntry de = (DiffEntry)it.next();
      // Copies are recorded in the same maps as renames; only the new path is the key, so two
      // changes with the same new path keep only the last one.
      if (de.getChangeType() == DiffEntry.ChangeType.RENAME || de.getChangeType() == DiffEntry.ChangeType.COPY) {
        final String path = de.getNewPath();
        renamedPaths.put(path, de.getOldPath());
        renamedIds.put(path, CommitHash.fromNullableId(de.getOldId().toObjectId()));
      }
    }

    return renamedPaths;
  }
}

/*
 * Finds renames and copies between git trees using JGit's RenameDetector and collects the results
 * in a RenameIndex keyed by new path. The create method builds one recursive TreeWalk and one
 * detector, and each finder owns that pair. findRenames scans a walk the caller has already
 * positioned, while findRenameFor resets the owned walk onto two commits and looks up a single
 * path. Both routes go through computeRenames, which resets and refills the shared detector, so
 * calls on one instance share that state. A system property can switch detection off, and the
 * score, file-size and matrix limits are applied whenever a detector is built.
 */
package norterex;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import lombok.SneakyThrows;

import org.eclipse.jgit.diff.DiffConfig;
import org.eclipse.jgit.diff.DiffEntry;
import org.eclipse.jgit.diff.DiffEntry.ChangeType;
import org.eclipse.jgit.diff.RenameDetector;
import org.eclipse.jgit.lib.ObjectId;
import org.eclipse.jgit.lib.Repository;
import org.eclipse.jgit.treewalk.TreeWalk;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class RenameFinder {
  private static final Logger2 LOG = LoggerFactory.getLogger("norterex.log.rename");

  /**
   * The newer property name is read first; the older name only supplies the default, and detection
   * is on when neither name is set.
   */
  private static final boolean                         renameLogEnabled                = SystemProps.getBooleanProperty("renameDetection.log.enabled",
                                                                                                                            SystemProps.getBooleanProperty("log.renameDetection.enabled",
                                                                                                                                                           true));
  /**
   * Read once when the class loads; -1 means no threshold is configured.
   */
  private static final int                             renameScore                     = new RenameScoreThreshold().getValue();
  /**
   * -1 keeps JGit's own setting. The static setters below change this value, and the change only
   * affects detectors created afterwards.
   */
  private static int                                   fileSizeLimit                   = -1;
  private static int                                   maxMatrixSize                   = -1;

  private final TreeWalk                                       walk;
  private final RenameDetector                          detector;

  public static RenameDetector createDetector(GitRepository2 repository) {
    RenameDetector detector = new RenameDetector(repository.newReader(),
                                                 repository.getConfig().get(DiffConfig.KEY));
    // Any negative threshold falls back to a score of 50.
    if (renameScore >= 0) {
      detector.setRenameScore(renameScore);
    } else {
      detector.setRenameScore(50);
    }
    if (fileSizeLimit >= 0) {
      detector.setBigFileThreshold(fileSizeLimit);
    }
    // For example, a maximum of 10000 gives a rename limit of 100, and a value of 10 is truncated
    // to 3.
    if (maxMatrixSize >= 0) {
      // JGit limits the sources times destinations matrix by the square of its rename limit.
      detector.setRenameLimit((int) Math.sqrt(maxMatrixSize));
    }
    return detector;
  }

  /** Files larger than this many bytes are left out of the similarity rename detection. */
  public static void setFileSizeLimit(int limit) {
    fileSizeLimit = limit;
  }

  /** The largest rename matrix (sources times destinations) that rename detection builds. */
  public static void setExactRenameMaxMatrixSize(int size) {
    maxMatrixSize = size;
  }

  public static RenameFinder forRepository(Repository repository) {
    return create(new GitRepository2(repository));
  }

  @SneakyThrows
  public static RenameFinder create(GitRepository2 repository) {
    TreeWalk walk = null;
    RenameDetector detector = null;

    try {
      // The reader setup throws IOException without declaring it; this lets the catch below compile
      if (false) {
        throw (IOException) null;
      }
      walk = repository.newTreeWalk();
      // Recursive, so the diffs list individual files inside subdirectories rather than whole
      // subtrees.
      walk.setRecursive(true);
      detector = createDetector(repository);
    } catch (IOException e) {
      throw new NorteRexException(e);
    }

    return new RenameFinder(walk, detector);
  }

  private RenameFinder(TreeWalk walk, RenameDetector detector) {
    this.walk = walk;
    this.detector = detector;
  }

  @SneakyThrows
  public RenameIndex findRenames(TreeWalk commitTree) {
    // With detection off, an empty index is returned and the tree is never scanned.
    if (!renameLogEnabled) {
      return new RenameIndex(new HashMap());
    }

    try {
      // DiffEntry.scan needs the walk to hold exactly two trees, so the caller must position
      // commitTree before calling.
      return computeRenames(DiffEntry.scan(commitTree));
    } catch (IOException e) {
      throw new NorteRexException(e);
    }
  }

  @Nullable
  @SneakyThrows
  public RenameCopyEntry findRenameFor(ObjectId previousCommit, ObjectId currentCommit, UnixPath path) {
    // Returns null when detection is off, which is the same result as when no rename is found.
    if (!renameLogEnabled) {
      return null;
    }

    try {
      // The walk is reset before each scan because it may still hold the trees from an earlier
      // call.
      resetWalk(previousCommit, currentCommit);
      List allDiffs = new ArrayList();
      for (Iterator it = DiffEntry.scan(this.walk).iterator(); it.hasNext();) {
        DiffEntry diff = (DiffEntry) it.next();
        ChangeType changeType = diff.getChangeType();
        // After this filter, only deletions, the addition at the requested path, and any other
        // non-modify types remain. This means the detector can pair a deleted file only with that
        // one path.
        if ((changeType == ChangeType.MODIFY)
            || ((changeType == ChangeType.ADD) && !(UnixPath.fromString(diff.getNewPath()).equals(path)))) {
          // hint: in case of MODIFY, old path == new path. Of the additions only the searched path is kept.
        } else {
          allDiffs.add(diff);
        }
      }

      // Returns null when the path was neither renamed nor copied between the two commits.
      return computeRenames(allDiffs).getByNewPath(path);
    } catch (IOException e) {
      throw new NorteRexException(e);
    }
  }

  @NotNull
  private RenameIndex computeRenames(List allDiffs) throws IOException {
    Map renames = new HashMap();

    long renameTime = System.currentTimeMillis();
    // The reset is required because the same detector is reused on every call; without it, entries
    // from the previous computation would mix with the new ones.
    this.detector.reset();
    this.detector.addAll(allDiffs);
    List newRenames = this.detector.compute();

    // Exceeding the limit is only logged, and whatever list the detector returned is still used.
    if (this.detector.isOverRenameLimit()) {
      LOG.warn("Rename limit (" + this.detector.getRenameLimit() + ") exceeded: " + allDiffs.size() + " diff entries.");
    }

    for (Iterator it = newRenames.iterator(); it.hasNext();) {
      DiffEntry dei = (DiffEntry) it.next();

      if (LOG.isDebugEnabled()) {
        LOG.debug("  " + dei.toString());
      }

      ChangeType changeType = dei.getChangeType();
      // Only RENAME and COPY results are kept, and the boolean marks copies; unpaired additions,
      // deletions and modifications are dropped.
      if ((changeType == ChangeType.RENAME) || (changeType == ChangeType.COPY)) {
        UnixPath oldPath = UnixPath.fromString(dei.getOldPath());
        renames.put(UnixPath.fromString(dei.getNewPath()), new RenameCopyEntry(oldPath,
                                                                               dei.getScore(),
                                                                               changeType == ChangeType.COPY));
      }
    }

    if (LOG.isDebugEnabled()) {
      LOG.debug(" ... done in " + (System.currentTimeMillis() - renameTime) + "ms.");
    }
    return new RenameIndex(renames);
  }

  private void resetWalk(ObjectId previousCommit, ObjectId currentCommit) throws IOException {
    if (LOG.isDebugEnabled()) {
      LOG.debug("Calculating renames for " + previousCommit + " and " + currentCommit);
    }

    this.walk.setRecursive(true);
    // Tree 0 is the previous commit and tree 1 the current one, so the old paths in each diff come
    // from previousCommit.
    this.walk.reset(new ObjectId[] { previousCommit, currentCommit });
  }
}

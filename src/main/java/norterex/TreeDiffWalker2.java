/*
 * Reports per-path differences between base commits and a target commit to a PathChangeHandler.
 * walkChanges can first run a separate walk only to find renames. It then walks the same trees,
 * with the bases first and the target last, and passes each base/target pair to reportPath, which
 * derives the change type and rename data and builds a ChangedPath. createTreeWalk turns each
 * commit id into its root tree and abandons the walk on a zero tree id.
 */
package norterex;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import lombok.SneakyThrows;
import org.eclipse.jgit.lib.FileMode;
import org.eclipse.jgit.lib.ObjectId;
import org.eclipse.jgit.treewalk.TreeWalk;
import org.eclipse.jgit.treewalk.filter.TreeFilter;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class TreeDiffWalker2 {
  private static final Logger2 log = LoggerFactory.getLogger("deepgit.log.treewalker");

  private final RenameFinder treeRenameMapper;
  private final GitRepository repoAccess;
  private final boolean reportUnchangedFiles;
  private final boolean detectRenames;

  public TreeDiffWalker2(GitRepository repoAccess2, boolean detectRenames2, boolean reportUnchangedFiles2) {
    repoAccess = repoAccess2;
    detectRenames = detectRenames2;
    reportUnchangedFiles = reportUnchangedFiles2;
    treeRenameMapper = RenameFinder.create(repoAccess2.getRepository());
  }

  @SneakyThrows
  public void walkChanges(
    @NotNull List rawTrees,
    @NotNull TextSource2 target,
    @NotNull PathChangeHandler pathHandler
  ) {
    if (rawTrees == null) {
      throw new IllegalArgumentException("Argument " + 0 + " for @NotNull parameter must not be null");
    }
    if (target == null) {
      throw new IllegalArgumentException("Argument " + 1 + " for @NotNull parameter must not be null");
    }
    if (pathHandler == null) {
      throw new IllegalArgumentException("Argument " + 2 + " for @NotNull parameter must not be null");
    }
    log.debug(
      () -> {
        if (rawTrees == null) {
          throw new IllegalArgumentException("Argument " + 0 + " for @NotNull parameter must not be null");
        }
        if (target == null) {
          throw new IllegalArgumentException("Argument " + 1 + " for @NotNull parameter must not be null");
        }
        return "Walking " + rawTrees + " to " + target + " (reportUnchangedFiles=" + reportUnchangedFiles + ")";
      }
    );
    try {
      List<RenameIndex> renames = null;
      // A null walk means a zero base tree id, and the whole call ends without reporting anything.
      if (detectRenames) {
        TreeWalk diffWalk = createTreeWalk(rawTrees, target);
        if (diffWalk == null) {
          return;
        }
        // With a single tree there is nothing to compare, so renames stays null.
        if (diffWalk.getTreeCount() >= 2) {
          renames = new ArrayList<>();
          renames.add(treeRenameMapper.findRenames(diffWalk));
        }
      }
      TreeWalk treeWalk = createTreeWalk(rawTrees, target);
      if (treeWalk == null) {
        return;
      }
      int treeCount = treeWalk.getTreeCount();
      // One tree means rawTrees was empty, so every target path is reported as ADDED with no old
      // revision. Example: rawTrees [] gives an ids array of length 1, so treeCount is 1.
      if (treeCount == 1) {
        while (treeWalk.next()) {
          var path = UnixPath.fromString(treeWalk.getPathString());
          var ek = EntryKind.fromFileMode(treeWalk.getFileMode(0));
          pathHandler.handleChangedPath(
            new ChangedPath(null, target, path, treeWalk.getRawPath(), ek, DiffChangeType.ADDED, null)
          );
        }
        return;
      }
      while (treeWalk.next()) {
        // The target sits at index treeCount - 1, and each base index i is compared with it. With
        // two bases, a path can be reported twice, once for each base.
        for (int i = 0; i < treeCount - 1; ++i) {
          reportPath(
            treeWalk,
            i,
            treeCount - 1,
            pathHandler,
            (TextSource2) rawTrees.get(i),
            target,
            renames != null ? renames.get(i) : null,
            reportUnchangedFiles
          );
        }
      }
    } catch (IOException e) {
      throw new NorteRexException(e);
    }
  }

  @Nullable
  private TreeWalk createTreeWalk(List rawTrees, @NotNull TextSource2 target) throws IOException {
    if (target == null) {
      throw new IllegalArgumentException("Argument " + 1 + " for @NotNull parameter must not be null");
    }
    var treeWalk = repoAccess.getRepository().newTreeWalk();
    treeWalk.setRecursive(true);
    // There is one slot for each base commit plus a final slot for the target. Example: two bases
    // give length 3, with the target at index 2.
    var ids = new ObjectId[rawTrees.size() + 1];
    treeWalk.reset();
    for (int i = 0; i < rawTrees.size(); ++i) {
      TextSource2 wrappedId = (TextSource2) rawTrees.get(i);
      var treeId = resolveTreeId(ObjectIds.toObjectId(wrappedId), repoAccess);
      if (ObjectId.zeroId().equals(treeId)) {
        log.warn("Zero tree ID encountered for '" + wrappedId + "'.");
        return null;
      }
      ids[i] = treeId;
    }
    ids[ids.length - 1] = resolveTreeId(ObjectIds.toObjectId(target), repoAccess);
    treeWalk.reset(ids);
    // ANY_DIFF keeps only paths whose entries differ in some tree; with reportUnchangedFiles set,
    // every path is visited.
    if (!reportUnchangedFiles) {
      treeWalk.setFilter(TreeFilter.ANY_DIFF);
    }
    return treeWalk;
  }

  /**
   * The id is resolved as a commit and its root tree id returned, so callers pass commit ids, not
   * tree ids.
   */
  private static ObjectId resolveTreeId(ObjectId revCommit, GitRepository jgit) {
    return GitRepository2.requireCommit(jgit.getRepository(), revCommit).getTree().getId();
  }

  private static void reportPath(
    TreeWalk treeWalk, int oldRevisionIndex, int newRevisionindex, PathChangeHandler pathHandler,
    TextSource2 oldRevisionId, @NotNull TextSource2 newRevisionId, @Nullable RenameIndex renameInfo, boolean reportUnchangedFiles
  ) throws NorteRexException {
    if (newRevisionId == null) {
      throw new IllegalArgumentException("Argument " + 5 + " for @NotNull parameter must not be null");
    }
    int parentRevMode = treeWalk.getRawMode(oldRevisionIndex);
    int thisRevMode = treeWalk.getRawMode(newRevisionindex);
    // NEW is the default and means mode and object id match. Missing only in the base gives ADDED,
    // and missing only in the target gives DELETED. A different id gives MODIFIED_IN_INDEX, and
    // the same id with a different mode gives MODIFIED. Example: same blob, base mode 100644,
    // target mode 100755 gives MODIFIED.
    DiffChangeType status = DiffChangeType.NEW;
    if (parentRevMode == FileMode.MISSING.getBits() && thisRevMode != FileMode.MISSING.getBits()) {
      status = DiffChangeType.ADDED;
    } else if (parentRevMode != FileMode.MISSING.getBits() && thisRevMode == FileMode.MISSING.getBits()) {
      status = DiffChangeType.DELETED;
    } else if (!treeWalk.idEqual(oldRevisionIndex, newRevisionindex)) {
      status = DiffChangeType.MODIFIED_IN_INDEX;
    } else if (parentRevMode != thisRevMode) {
      status = DiffChangeType.MODIFIED;
    }
    var path = UnixPath.fromString(treeWalk.getPathString());
    RenameCopyEntry renameInformation;
    if (status != DiffChangeType.NEW) {
      final DiffChangeType loggedStatus = status;
      log.debug(() -> "  Path " + path + ": " + loggedStatus);
      // The path is looked up both as a rename source and as a rename target.
      var renameByOldPath = renameInfo != null ? renameInfo.getByOldPath(path) : null;
      renameInformation = renameInfo != null ? renameInfo.getByNewPath(path) : null;
      if (renameByOldPath != null) {
        log.debug(() -> "   rename by old path: " + renameByOldPath);
        if (!renameByOldPath.isCopy()) {
          // For a rename that is not a copy, the source's deletion is dropped; the rename shows up
          // at its new path instead.
          if (status == DiffChangeType.DELETED) {
            return;
          }
          // A source path that still exists with a changed mode is reported as ADDED with no old
          // revision. Otherwise the case is only logged and the status stays as derived.
          if (parentRevMode != thisRevMode) {
            status = DiffChangeType.ADDED;
            oldRevisionId = null;
          } else {
            log.warn("Strange renamed detected (path=" + path + ";statusType=" + status + ";parentRevMode=" + parentRevMode + ";thisRevMode=" + thisRevMode + ";renameByOldPath=" + renameByOldPath + ";renameInformation=" + renameInformation + ")");
          }
        }
      }
      // A rename or copy target is reported as COPIED, or as REMOVED for a rename, and carries the
      // rename entry.
      if (renameInformation != null) {
        log.debug(() -> "   rename by new path: " + renameInformation);
        status = renameInformation.isCopy() ? DiffChangeType.COPIED : DiffChangeType.REMOVED;
      }
    } else {
      if (!reportUnchangedFiles) {
        return;
      }
      renameInformation = null;
    }
    // The entry kind is read from the base when the target lacks the path, because the target has
    // no mode to give.
    var ek = EntryKind.fromFileMode(
      treeWalk.getFileMode(thisRevMode == FileMode.MISSING.getBits() ? oldRevisionIndex : newRevisionindex)
    );
    pathHandler.handleChangedPath(
      new ChangedPath(oldRevisionId, newRevisionId, path, treeWalk.getRawPath(), ek, status, renameInformation)
    );
  }
}

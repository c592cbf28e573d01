/*
 * Builds a per-path table of submodule statuses, each a BlockSplit pairing an index status with a
 * submodule status. create fills two PathKeyedMaps, one from path to the path as given and one
 * from path to status. It fills them first from gitlink entries the scanner reports, judged
 * against the work tree and submodule config, then from SubmoduleStates. ignoreCase goes to both
 * maps and makes getSubPaths lower-case its base.
 */
package norterex;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.jgit.lib.FileMode;
import org.eclipse.jgit.lib.ObjectId;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class SubmoduleStatusSnapshot {

  private static final Logger2 log = LoggerFactory.getLogger("norterex.status");

  /**
   * Maps each path key to the path as first given, so callers get the original case back.
   */
  private final PathKeyedMap pathMap;
  private final PathKeyedMap resultMap;
  /**
   * Set from ignoreCase; makes getSubPaths compare against a lower-cased base.
   */
  private final boolean parentScope;

  public static SubmoduleStatusSnapshot create(@NotNull SubmoduleScanContext context,
                                   @Nullable StatusScanner scanner, @Nullable SubmoduleStates states,
                                   boolean ignoreCase) throws NorteRexException {
    DirectoryRepository dir = new DirectoryRepository(context.getWorkTree());
    PathKeyedMap paths = new PathKeyedMap(ignoreCase);
    PathKeyedMap results = new PathKeyedMap(ignoreCase);
    if (scanner != null) {
      PathMapper mapper = ignoreCase ? new PosixPathMapper() : PathMapper.IDENTITY;
      MappedPathSet initialized = new MappedPathSet(mapper);
      MappedPathSet active = new MappedPathSet(mapper);
      SubmoduleConfig config;
      // A config that fails to load is logged and treated as empty, so each submodule directory
      // without an admin dir then counts as NOT_INITIALIZED.
      try {
        config = SubmoduleConfig.load(context, null);
      } catch (NorteRexException ex) {
        log.error(ex);
        config = SubmoduleConfig.empty();
      }
      Map ignoreByPath = new HashMap();
      for (SubmoduleInfo info : config.getSubmodules()) {
        ignoreByPath.put(info.getPath(), info.getIgnore());
        if (info.isInitialized()) {
          initialized.add(info.getPath());
        }
        if (info.isActive()) {
          active.add(info.getPath());
        }
      }
      // collectSubmodules only registers a listener, so this loop sees just the gitlink entries
      // the scanner has reported by this point.
      for (GitlinkEntry entry : (List<GitlinkEntry>) collectSubmodules(scanner)) {
        UnixPath path = entry.getPath();
        paths.putValue(path, path);
        results.putValue(path, computeStatus(path, scanner, dir, initialized, active,
            (String) ignoreByPath.get(path)));
      }
    }
    // States are put after the scanner results, so for a path in both, the state-based status is
    // put last.
    if (states != null) {
      for (UnixPath path : states.getPaths()) {
        paths.putValue(path, path);
        results.putValue(path, computeSubmoduleStatus(path, states));
      }
    }
    return new SubmoduleStatusSnapshot(paths, results, ignoreCase);
  }

  private SubmoduleStatusSnapshot(PathKeyedMap pathMap, PathKeyedMap resultMap, boolean parentScope) {
    this.pathMap = pathMap;
    this.resultMap = resultMap;
    this.parentScope = parentScope;
  }

  public Set getPaths() {
    return new HashSet(this.pathMap.allValues());
  }

  public boolean contains(@NotNull UnixPath path) {
    return this.resultMap.containsPath(path);
  }

  @Nullable
  public BlockSplit getStatus(@NotNull UnixPath path) {
    return (BlockSplit) this.resultMap.getValue(path);
  }

  @NotNull
  public Set getSubPaths(@NotNull UnixPath path) {
    // An empty status table gives an empty set for any path.
    if (this.resultMap.isEmpty()) {
      Set subPaths = Collections.emptySet();
      if (subPaths == null) {
        throw new IllegalStateException(String.format("@NotNull method must not return null"));
      } else {
        return subPaths;
      }
    } else {
      // For each stored key under base, the stored original-case path is cut at base's length, and
      // the first component of the rest is joined to path. For example, keys lib/a/x and lib/b
      // under lib give lib/a and lib/b. A key equal to base is skipped.
      UnixPath base = this.parentScope ? path.toLowerCaseKey() : path;
      Set subPaths = new HashSet();
      Iterator iterator = this.pathMap.keys().iterator();

      while (iterator.hasNext()) {
        UnixPath candidate = (UnixPath) iterator.next();
        UnixPath relative = candidate.relativeTo(base);
        if (relative != null && !relative.isRoot()) {
          subPaths.add(UnixPath.join(path, Assertions.checkNotNull(UnixPath.fromString(
              ((UnixPath) Assertions.checkNotNull(this.pathMap.getValue(candidate))).getPath().substring(base.
                  getPath().length())).firstComponent())));
        }
      }

      if (subPaths == null) {
        throw new IllegalStateException(String.format("@NotNull method must not return null"));
      } else {
        return subPaths;
      }
    }
  }

  /**
   * A path that is not a directory is MISSING. A directory without an admin dir is
   * NOT_INITIALIZED, INACTIVE or NO_HEAD, checked in that order against the config sets. Otherwise
   * it is SWITCHED when the scanner reports a modification, else UNCHANGED. An ignore value of all
   * forces the index status to UNCHANGED and skips the modification check; with no index entry the
   * index status is null.
   */
  @NotNull
  private static BlockSplit computeStatus(@NotNull UnixPath path, @NotNull StatusScanner scanner, @NotNull DirectoryRepository dir, @NotNull MappedPathSet initialized, MappedPathSet active, @Nullable String ignore) throws NorteRexException {
    File file = dir.resolve(path);
    FileEntry fileEntry = FileEntry.fromFile(file, path);
    TreeEntry3 indexEntry = scanner.createFileStatus(path).getPrimary(false);
    boolean all = "all".equals(ignore);
    IndexStatusType indexStatus = indexEntry != null ? (!all ? StatusScanner.getChangeKind(indexEntry) : IndexStatusType.UNCHANGED) : null;
    SubmoduleStatusType status;
    if (fileEntry.getType() != FileSystemEntryType.DIR) {
      status = SubmoduleStatusType.MISSING;
    } else if (GitRepositoryHandle.findAdminDir(file) == null) {
      if (!initialized.contains(path)) {
        status = SubmoduleStatusType.NOT_INITIALIZED;
      } else if (!active.contains(path)) {
        status = SubmoduleStatusType.INACTIVE;
      } else {
        status = SubmoduleStatusType.NO_HEAD;
      }
    } else {
      FileModification modification;
      if (indexEntry != null && true != all) {
        // UnsupportedBlobSource throws on any content access, so getModification must decide for a
        // gitlink without reading file content.
        modification = scanner.getModification(indexEntry, new FileEntryView(fileEntry, new UnsupportedBlobSource()), CancelFlag.DUMMY);
      } else {
        modification = null;
      }

      status = modification != null ? SubmoduleStatusType.SWITCHED : SubmoduleStatusType.UNCHANGED;
    }

    BlockSplit result = new BlockSplit(indexStatus, status);
    if (result == null) {
      throw new IllegalStateException(String.format("@NotNull method must not return null"));
    } else {
      return result;
    }
  }

  /**
   * Translates a recorded SubmoduleStatus into the same pair. URL_MISMATCH and UNKNOWN carry a
   * null index status, and any state outside the listed ones throws RegistrationException.
   */
  @NotNull
  private static BlockSplit computeSubmoduleStatus(@NotNull UnixPath path, SubmoduleStates states) {
    SubmoduleStatus state = Assertions.checkNotNull(states.getStatus(path)).getState();
    IndexStatusType indexStatus;
    SubmoduleStatusType status;
    if (state == SubmoduleStatus.OK) {
      indexStatus = IndexStatusType.UNCHANGED;
      status = SubmoduleStatusType.UNCHANGED;
    } else if (state == SubmoduleStatus.URL_MISMATCH) {
      indexStatus = null;
      status = SubmoduleStatusType.URL_MISMATCH;
    } else if (state == SubmoduleStatus.SWITCHED) {
      indexStatus = IndexStatusType.UNCHANGED;
      status = SubmoduleStatusType.SWITCHED;
    } else if (state == SubmoduleStatus.NOT_INITIALIZED) {
      indexStatus = IndexStatusType.UNCHANGED;
      status = SubmoduleStatusType.NOT_INITIALIZED;
    } else if (state == SubmoduleStatus.NO_HEAD) {
      indexStatus = IndexStatusType.UNCHANGED;
      status = SubmoduleStatusType.NO_HEAD;
    } else {
      if (state != SubmoduleStatus.UNKNOWN) {
        throw new RegistrationException();
      }

      indexStatus = null;
      status = SubmoduleStatusType.UNKNOWN;
    }

    BlockSplit result = new BlockSplit(indexStatus, status);
    if (result == null) {
      throw new IllegalStateException(String.format("@NotNull method must not return null"));
    } else {
      return result;
    }
  }

  private static List collectSubmodules(StatusScanner scanner) {
    final ArrayList list = new ArrayList();
    CachedPathFilter matcher = scanner.createPathMatcher();
    // Keeps entries whose index or head side is a gitlink and whose path passes the scanner's path
    // matcher.
    scanner.addListener(entry -> {
      ObjectId indexId = entry.getIndexId();
      ObjectId headId = entry.getHeadId();
      UnixPath path = entry.getPath();
      if ((indexId == null || entry.getIndexMode() != FileMode.GITLINK)
          && (headId == null || entry.getHeadMode() != FileMode.GITLINK)) {
        return;
      }
      if (!matcher.matches(path)) {
        return;
      }
      list.add(new GitlinkEntry(path));
    });
    return list;
  }

}

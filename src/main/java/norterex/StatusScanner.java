/*
 * Computes the Git status of each indexed file in a non-bare JGit repository and keeps the results
 * in an entry table. The create factory records the index file's modification time and the HEAD
 * commit id. scan then walks the index and the HEAD tree side by side and records, per path, the
 * HEAD id and mode, the index id, mode, conflict stages and stat data, plus how the index differs
 * from HEAD. After scan, getModification compares one working-tree file with its index entry:
 * stat-derived change bits come first, then content hashing when the stat check is inconclusive or
 * racy, and optionally a line-ending-aware comparison. addListener and createFileStatus read the
 * entry table that scan builds, so they must run after it, while several system properties
 * globally tune how strict the timestamp and content checks are.
 */
package norterex;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Objects;

import lombok.SneakyThrows;
import org.eclipse.jgit.dircache.DirCache;
import org.eclipse.jgit.dircache.DirCacheEntry;
import org.eclipse.jgit.dircache.DirCacheIterator;
import org.eclipse.jgit.lib.Constants;
import org.eclipse.jgit.lib.FileMode;
import org.eclipse.jgit.lib.ObjectId;
import org.eclipse.jgit.lib.ObjectLoader;
import org.eclipse.jgit.lib.ObjectReader;
import org.eclipse.jgit.lib.Repository;
import org.eclipse.jgit.revwalk.RevCommit;
import org.eclipse.jgit.revwalk.RevTree;
import org.eclipse.jgit.storage.file.FileRepositoryBuilder;
import org.eclipse.jgit.treewalk.TreeWalk;
import org.eclipse.jgit.util.FS;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The constructor fixes the DirCache, index timestamp and HEAD id; scan fills the remaining
 * mutable fields from the repository's configuration before any per-file query is made.
 */
public class StatusScanner {
  private static final Logger2 log = LoggerFactory.getLogger("norterex.status.index");
  private static final Logger2 dumpLog = LoggerFactory.getLogger("norterex.status.index.dump");
  /**
   * The refresh.* property wins when set; otherwise the statusscanner.* property is used,
   * defaulting to false. When true, getModification hashes content even if every stat bit is
   * clear.
   */
  private static final boolean forceContentComparison = SystemProps
      .getBooleanProperty("refresh.forceContentComparison",
          SystemProps.getBooleanProperty("statusscanner.force-content-comparison", false));
  /**
   * When true, isSameTimestamp compares milliseconds exactly instead of tolerating one side that
   * was stored with whole-second precision.
   */
  private static final boolean exactTimestampComparison = SystemProps
      .getBooleanProperty("refresh.exactTimestampComparison",
          SystemProps.getBooleanProperty("statusscanner.exact-timestamp-comparison", false));
  /**
   * When true, computeChanges ignores the assume-valid flag and stat-checks those entries like any
   * other.
   */
  static final boolean ignoreAssumeValid = new AssumeUnchangedOption().getValue();
  /**
   * trimToNull turns a blank property into null, which disables tracing; otherwise isTraced logs
   * detail only for the one path equal to this value.
   */
  private static final String tracePath = TextUtils.trimToNull(SystemProps.getStringProperty("statusscanner.trace", ""));
  private final DirCache dirCache;
  /**
   * Milliseconds from File.lastModified of the index file; 0 when the file is missing, which
   * isRacyClean treats as "no racy check".
   */
  private final long indexLastModified;
  /**
   * Null when HEAD does not resolve, for example on an unborn branch; walkIndex then walks the
   * index alone.
   */
  private final ObjectId headId;
  private final FS fs;
  private final IndexSnapshot indexSnapshot;
  private ScanPathFilter pathFilter;
  private boolean normalizeEol;
  private boolean inspectEol;
  private Repository repository;
  private boolean gitCompatibleMode;
  private File workTree;
  private boolean fileModeSupported;
  private boolean symlinksSupported;
  private boolean trustCTime;
  private BlobIdComputer autocrlfConverter;
  /**
   * Null until walkIndex runs and replaced by a fresh table on each scan; addListener and
   * createFileStatus depend on it.
   */
  NodeResolver3 entryTable;
  /**
   * Set when stat data reported a change but the content hash matched; this class never clears it
   * again.
   */
  private boolean statInformationOutdated;

  static {
    if (forceContentComparison) {
      log.warn("Content comparison is forced!");
    }
  }

  /**
   * SneakyThrows lets an IOException from resolve escape without being declared.
   * Repository.resolve returns null for an unresolvable HEAD, which is passed through as headId.
   */
  @SneakyThrows
  public static StatusScanner create(DirCacheIndex index, Repository repository, FS fs) {
    long lastModifiedMillis = repository.getIndexFile().lastModified();
    ObjectId headId = repository.resolve(Constants.HEAD);
    return new StatusScanner(index.getCache(), lastModifiedMillis, headId, fs);
  }

  /**
   * Decodes the stage bitmask that walkIndex builds as 1 << stage: bit 2 is stage 1, bit 4 is
   * stage 2 and bit 8 is stage 3. For example, mask 14 (stages 1, 2, 3) gives BOTH_MODIFIED, mask
   * 6 (stages 1, 2) gives DELETED_BY_THEM, mask 12 (stages 2, 3) gives BOTH_ADDED, and mask 1
   * (stage 0 only) gives null, as does an entry that has no index id.
   */
  public static IndexStage getIndexChange(@NotNull TreeEntry3 entry) {
    if (entry == null) {
      throw new IllegalArgumentException("Argument 0 for @NotNull parameter must not be null");
    } else {
      int stage = entry.getIndexId() != null ? entry.getStage() : 0;
      boolean hasOurs = (stage & 2) > 0;
      boolean hasTheirs = (stage & 4) > 0;
      boolean hasBase = (stage & 8) > 0;
      if (hasOurs) {
        if (hasTheirs) {
          return hasBase ? IndexStage.BOTH_MODIFIED : IndexStage.DELETED_BY_THEM;
        } else {
          return hasBase ? IndexStage.DELETED_BY_US : IndexStage.BOTH_DELETED;
        }
      } else if (hasTheirs) {
        return hasBase ? IndexStage.BOTH_ADDED : IndexStage.ADDED_BY_US;
      } else {
        return hasBase ? IndexStage.ADDED_BY_THEM : null;
      }
    }
  }

  @Nullable
  public static IndexStatusType getChangeKind(@NotNull TreeEntry3 entry) {
    if (entry == null) {
      throw new IllegalArgumentException("Argument 0 for @NotNull parameter must not be null");
    } else {
      ObjectId indexId = entry.getIndexId();
      int stage = indexId != null ? entry.getStage() : 0;
      EntryStatus changeType2 = entry.getStatus();
      if (stage > 1) {
        return IndexStatusType.CONFLICTED;
      } else if (changeType2 == EntryStatus.modified) {
        return IndexStatusType.MODIFIED;
      } else if (changeType2 == EntryStatus.added) {
        return IndexStatusType.ADDED;
      } else if (changeType2 == EntryStatus.intentToAdd) {
        return IndexStatusType.INTENT_TO_ADD;
      } else if (changeType2 == EntryStatus.removed) {
        return IndexStatusType.REMOVED;
      } else {
        return indexId != null || entry.getHeadId() != null ? IndexStatusType.UNCHANGED : null;
      }
    }
  }

  private StatusScanner(DirCache dirCache, long indexLastModified, ObjectId headId, FS fs) {
    this.dirCache = dirCache;
    this.indexLastModified = indexLastModified;
    this.headId = headId;
    this.fs = fs;
    // The snapshot is taken once here from the DirCache and HEAD id, so later scans do not change
    // it.
    this.indexSnapshot = IndexSnapshot.fromCache(dirCache, headId);
  }

  /**
   * Must be called before getModification, addListener or createFileStatus, because it loads the
   * core.filemode, core.symlinks and core.trustCTime settings (each defaulting to true) and the
   * autocrlf hasher, and then builds the entry table.
   */
  public void scan(ScanPathFilter pathFilter, boolean normalizeEol, boolean gitCompatibleMode,
                   boolean inspectEol, Repository repository, CancelFlag cancelFlag,
                   StatusTimer timer) {
    // A work tree is required, since every later comparison reads files under
    // repository.getWorkTree().
    Assertions.check(!repository.isBare());
    this.pathFilter = pathFilter;
    this.normalizeEol = normalizeEol;
    this.pathFilter = pathFilter;
    this.repository = repository;
    this.workTree = repository.getWorkTree();
    this.fileModeSupported = GitRepositoryHandle.getBooleanConfig(repository, "core", "filemode", true);
    this.symlinksSupported = GitRepositoryHandle.getBooleanConfig(repository, "core", "symlinks", true);
    this.trustCTime = GitRepositoryHandle.getBooleanConfig(repository, "core", "trustCTime", true);
    this.autocrlfConverter = new BlobIdComputer(repository, GitRepositoryHandle.isAutoCrlf(repository));
    this.gitCompatibleMode = gitCompatibleMode;
    this.inspectEol = inspectEol;
    try {
      this.walkIndex(pathFilter, repository, cancelFlag, timer);
    } catch (ArrayIndexOutOfBoundsException exception) {
      throw exception;
    }
  }

  @NotNull
  public IndexSnapshot getIndexSnapshot() {
    IndexSnapshot snapshot = this.indexSnapshot;
    if (snapshot == null) {
      throw new IllegalStateException("@NotNull method must not return null");
    } else {
      return snapshot;
    }
  }

  public void addListener(NodeVisitor3 listener) {
    // Visits the whole table synchronously rather than registering for later events; entryTable is
    // only assigned by walkIndex, so this requires a prior scan.
    this.entryTable.visitAll(listener);
  }

  @Nullable
  public FileModification getModification(@NotNull TreeEntry3 entry, @NotNull FileEntryView file,
                                          CancelFlag cancelFlag) throws NorteRexException {
    if (entry == null) {
      throw new IllegalArgumentException("Argument 0 for @NotNull parameter must not be null");
    } else if (file == null) {
      throw new IllegalArgumentException("Argument 1 for @NotNull parameter must not be null");
    } else {
      UnixPath path = entry.getPath();
      if (isTraced(path)) {
        StatusScanner.log.debug(path + ": get modifications (autocrlf=" +
            this.autocrlfConverter.isAutoCrlf() + ";inspectEol=" + this.inspectEol +
            ";gitCompatibleMode=" + this.gitCompatibleMode + ";fileModeSupported=" +
            this.fileModeSupported + ";symlinksSupported=" + this.symlinksSupported +
            ";trustCTime=" + this.trustCTime + ")");
      }
      try {
        if (false) throw (IOException) null;
        ObjectId indexId = entry.getIndexId();
        // A path that exists only in HEAD has no working-tree-to-index comparison here; its
        // removal is reported through the status recorded by walkIndex.
        if (indexId == null) {
          if (isTraced(entry.getPath())) {
            StatusScanner.log.debug(entry.getPath() + ": indexId=null");
          }
          return null;
        } else {
          // The result uses the bits listed above computeChangeFlags: 1 mtime, 2 ctime, 8 mode,
          // 0x20 data, 0x40 type.
          int changed = computeChanges(entry, file, this.fileModeSupported, this.symlinksSupported,
              this.trustCTime, this.indexLastModified, this.autocrlfConverter, cancelFlag,
              this.workTree, fs);
          if (changed != 0 || forceContentComparison) {
            boolean equalHead = false;
            // Only entries already staged differently from HEAD can revert to HEAD;
            // checkModification returns FALSE when both the mode and the content equal HEAD's.
            if (entry.getHeadId() != null && entry.getStatus() == EntryStatus.modified) {
              TriState3 comparison = checkModification(entry, file, this.fileModeSupported,
                  this.symlinksSupported, this.autocrlfConverter, path, cancelFlag);
              if (comparison == TriState3.FALSE) {
                equalHead = true;
              }
            }
            if (isTraced(entry.getPath())) {
              StatusScanner.log.debug(entry.getPath() + ": equalHead=" + equalHead);
            }
            boolean dataChanged = (changed & 0x20) != 0;
            boolean modeChanged = (changed & 8) != 0;
            boolean typeChanged = (changed & 0x40) != 0;
            if (isTraced(path)) {
              StatusScanner.log.debug(path + ": dataChanged=" + dataChanged);
              StatusScanner.log.debug(path + ": modeChanged=" + modeChanged);
              StatusScanner.log.debug(path + ": typeChanged=" + typeChanged);
            }
            // A type change is reported immediately with content and type marked changed; no
            // hashing is attempted because the kinds of object differ.
            if (typeChanged) {
              return buildModification(TriState3.TRUE, true, false, modeChanged, true, equalHead, path);
            }
            // For a submodule the data bit means its checked-out HEAD differs from the recorded
            // commit, and there is no blob to hash.
            if (dataChanged && entry.getIndexMode() == FileMode.GITLINK) {
              if (isTraced(path)) {
                StatusScanner.log.debug(path + ": dataChanged, GITLINK");
              }
              return buildModification(TriState3.TRUE, true, false, false, false, equalHead, path);
            } else {
              // In git-compatible mode a data-bit difference on a non-empty index entry counts as
              // modified even when the hash matches; the override is applied below only for
              // results other than INACCESSIBLE.
              boolean modifiedForced = dataChanged && entry.getLength() != 0L && this.gitCompatibleMode;
              TriState3 modification = checkContent(file, indexId, this.autocrlfConverter, file.getAttributes(), path, cancelFlag);
              boolean regularFile = isRegularFile(entry.getIndexMode());
              // A filter type of TriState.FALSE is what this code treats as binary, and binary
              // content skips the line-ending split in createModification.
              boolean binary = TriState.FALSE.equals(file.getOwner().getFilterType());
              // The stat-derived mode bit is widened by a direct mode comparison, which also
              // covers symlink and gitlink cases that computeChangeFlags reports only as type
              // changes.
              boolean modeModified = modeChanged || isModeDifferent(file, entry.getIndexMode(), this.fileModeSupported, this.symlinksSupported);
              if (isTraced(path)) {
                StatusScanner.log.debug(path + ": modifiedForced=" + modifiedForced);
                StatusScanner.log.debug(path + ": modification=" + modification);
                StatusScanner.log.debug(path + ": regularFile=" + regularFile);
                StatusScanner.log.debug(path + ": binary=" + binary);
                StatusScanner.log.debug(path + ": modeModified=" + modeModified);
              }
              // Only regular files whose content differs or cannot be read take this branch; when
              // both tracing and the dump logger are on, the raw bytes are dumped first.
              if (modification != TriState3.FALSE && regularFile) {
                if (isTraced(path) && dumpLog.isDebugEnabled()) {
                  dumpContents(this.workTree, fs, indexId, path, file);
                }
                return createModification(modification, modeModified, equalHead, file, indexId, binary, regularFile, cancelFlag, path);
              } else {
                // FALSE here means the stat data claimed a change but the bytes hash to the index
                // id, so the stored stat data is stale; callers can read this through
                // getStatInformationOutdated.
                if (modification == TriState3.FALSE) {
                  this.statInformationOutdated = true;
                  if (isTraced(path)) {
                    StatusScanner.log.debug(path + ": statInformationOutdated");
                  }
                }
                // For example, a symlink with a data bit and non-zero index length in
                // git-compatible mode becomes TRUE even though its hash matched, whereas an
                // unreadable file stays INACCESSIBLE.
                if (modifiedForced && modification != TriState3.INACCESSIBLE) {
                  modification = TriState3.TRUE;
                }
                if (isTraced(path)) {
                  StatusScanner.log.debug(path + ": modification=" + modification);
                }
                return createModification(modification, modeModified, equalHead, file, indexId, binary, regularFile, cancelFlag, path);
              }
            }
          } else {
            if (isTraced(path)) {
              StatusScanner.log.debug(path + ": unchanged");
            }
            return null;
          }
        }
      } catch (IOException exception) {
        throw new NorteRexException(exception);
      }
    }
  }

  public boolean getStatInformationOutdated() {
    return this.statInformationOutdated;
  }

  @NotNull
  CachedPathFilter createPathMatcher() {
    CachedPathFilter cachedFilter = new CachedPathFilter(this.pathFilter);
    if (cachedFilter == null) {
      throw new IllegalStateException("@NotNull method must not return null");
    } else {
      return cachedFilter;
    }
  }

  @NotNull
  MatchCollector createFileStatus(@NotNull UnixPath path) {
    if (path == null) {
      throw new IllegalArgumentException("Argument 0 for @NotNull parameter must not be null");
    } else {
      MatchCollector collector = new MatchCollector(path);
      CachedPathFilter cachedFilter = this.createPathMatcher();
      if (!cachedFilter.matches(path)) {
        throw new RegistrationException(path + "\n" + this.pathFilter);
      } else {
        String[] segments = getPathComponents(path, false);
        // With normalizeEol set, a second, lower-cased segment array is passed for matching;
        // otherwise the same array is passed twice.
        String[] lowerCaseSegments = this.normalizeEol ? getPathComponents(path, true) : segments;
        this.entryTable.visitMatches(segments, lowerCaseSegments, collector);
        collector.sortCandidates();
        if (collector == null) {
          throw new IllegalStateException("@NotNull method must not return null");
        } else {
          return collector;
        }
      }
    }
  }

  @NotNull
  BlobIdComputer getAutocrlfConverter() {
    BlobIdComputer converter = this.autocrlfConverter;
    if (converter == null) {
      throw new IllegalStateException("@NotNull method must not return null");
    } else {
      return converter;
    }
  }

  @NotNull
  DirCache getDirCache() {
    DirCache cache = this.dirCache;
    if (cache == null) {
      throw new IllegalStateException("@NotNull method must not return null");
    } else {
      return cache;
    }
  }

  /**
   * Fills entryTable from a recursive TreeWalk over the index (tree 0) and, when HEAD exists, the
   * HEAD commit's tree (tree 1). Cancellation is checked only before the walk starts, and a HEAD
   * id that names no commit aborts with NorteRexException.
   */
  @SneakyThrows
  private void walkIndex(ScanPathFilter pathFilter, Repository repository, CancelFlag cancelFlag,
                         StatusTimer statusTimer) {
    if (cancelFlag.isCancelled()) {
      throw new OperationCancelledException();
    } else {
      statusTimer.startTreeWalk();
      ObjectReader reader = repository.newObjectReader();
      File workTree = repository.getWorkTree();
      long start = System.currentTimeMillis();
      log.info("Starting index walk for " + workTree + " (fileModeSupported=" +
          this.fileModeSupported + ";autocrlf=" + this.autocrlfConverter.isAutoCrlf() + ")");
      // A fresh table each time, so results from an earlier scan never mix with this one.
      this.entryTable = new NodeResolver3();
      RevTree root = null;
      if (this.headId != null) {
        RevCommit commit = GitRepositoryHandle.findCommit(reader, this.headId);
        if (commit == null) {
          throw new NorteRexException("HEAD points to invalid commit '" + this.headId + "'.");
        }
        root = commit.getTree();
      }
      TreeWalk walk = new TreeWalk(reader);
      walk.addTree(new DirCacheIterator(this.dirCache));
      if (root != null) {
        walk.addTree(root);
      }
      // Recursive mode yields files, symlinks and gitlinks but not the directories that contain
      // them.
      walk.setRecursive(true);
      PathBuilder pathBuilder = new PathBuilder('/', this.normalizeEol);
      // The filter receives the same PathBuilder, so path keys built during filtering and in the
      // loop below come from one builder.
      walk.setFilter(new StatusTreeFilter(this, pathFilter, pathBuilder));
      while (walk.next()) {
        // TreeWalk reports the zero id for a tree that has no entry at the current path, so null
        // here means "absent from the index".
        ObjectId indexId = nullIfZeroId(walk.getObjectId(0));
        // Without a HEAD tree there is no tree 1, so the HEAD id and mode stay null for every
        // path.
        ObjectId headId = root != null ? nullIfZeroId(walk.getObjectId(1)) : null;
        byte[] rawPath = walk.getRawPath();
        // The builder is advanced once per raw path and then supplies the node keys, the parent
        // keys and the display name read just below.
        pathBuilder.update(rawPath);
        UnixPath parentPath = pathBuilder.getDirKey();
        UnixPath parentLowerPath = pathBuilder.getPrevDirKey();
        String name = pathBuilder.getFileName();
        UnixPath path = pathBuilder.getKey();
        String lowerName = pathBuilder.getDisplayName();
        TreeNode7 node = this.entryTable.getOrCreate(path, parentPath, name, pathBuilder.getPrevKey(), lowerName);
        FileMode headMode = root != null ? walk.getFileMode(1) : null;
        if (headId != null) {
          node.setTree(headId, headMode);
        }
        // A path present in HEAD but missing from the index is marked removed, unless HEAD holds a
        // tree at that path.
        if (indexId == null) {
          if (headMode != FileMode.TREE) {
            node.setModification(EntryStatus.removed);
          }
        } else {
          DirCacheEntry indexEntry = walk.getTree(0, DirCacheIterator.class).getDirCacheEntry();
          FileMode indexMode = walk.getFileMode(0);
          // Stage 0 maps to bit 1 and conflict stages 1 to 3 map to bits 2, 4 and 8, which
          // getIndexChange and getChangeKind decode.
          int mask = 1 << indexEntry.getStage();
          // A conflicted path yields one walk step per stage; later steps only add their stage
          // bit, so the id, mode and stat data stored on the node come from the first stage seen.
          if (node.getIndexId() != null) {
            int stage = node.getStage();
            // Seeing the same stage twice for one node means two index entries produced the same
            // path key, which is reported as a duplicate-entry error.
            if ((stage & mask) != 0) {
              throwDuplicateEntry(repository.getIndexFile(), node.getPath(), rawPath);
            }
            node.setStage(stage | mask);
          } else {
            boolean assumed = indexEntry.isAssumeValid();
            long indexLastModified = indexEntry.getLastModifiedInstant().toEpochMilli();
            long indexCreationTime = indexEntry.getCreationTime();
            int indexLength = indexEntry.getLength();
            boolean intentToAdd = indexEntry.isIntentToAdd();
            node.setIndex(indexId, indexMode, mask, assumed, indexEntry.isSkipWorkTree(), indexLastModified, indexCreationTime, indexLength);
            // With no HEAD entry the path is newly added, or intent-to-add when the index entry
            // carries that flag.
            if (headId == null) {
              node.setModification(intentToAdd ? EntryStatus.intentToAdd : EntryStatus.added);
            } else if (!headId.equals(indexId) || !headMode.equals(indexMode)) {
              node.setModification(EntryStatus.modified);
            }
          }
        }
      }
      // Runs once, after every path has been added, so the resolution sees the complete set of
      // nodes.
      this.entryTable.resolve();
      log.info("Index walk for " + workTree + " finished (" + (System.currentTimeMillis() - start) + "ms)");
      statusTimer.endTreeWalk();
    }
  }

  @Nullable
  private FileModification createModification(TriState3 modification, boolean modifiedEol, boolean equalHead,
                                              FileEntryView file, ObjectId indexId, boolean binary,
                                              boolean regularFile, CancelFlag cancelFlag, UnixPath path) {
    if (modification == TriState3.TRUE && this.inspectEol) {
      boolean modifiedContent = false;
      boolean modifiedEolOnly = false;
      // A missing file leaves both the content flag and the line-ending flag false while the
      // modification itself stays TRUE.
      if (!file.existsAsFile()) {
        if (isTraced(path)) {
          log.debug(path + ": createModification: no file");
        }
      } else if (!binary && regularFile) {
        try {
          SizedContentSource allowNull = file.getOwner().openReader(isTraced(path) ? log : null);
          SizedContentSource wtContent = allowNull;
          if (allowNull == null) {
            log.warn("No reader for " + file.getPath());
            // With no reader the content is assumed changed and no line-ending split is reported.
            return buildModification(modification, true, false, modifiedEol, false, equalHead, path);
          }
          ObjectId wtId = this.autocrlfConverter.hashReader(wtContent, cancelFlag);
          ObjectId wtCanonicalId = this.autocrlfConverter.hashReader(new DelegatingSource(wtContent), cancelFlag);
          ObjectLoader loader = this.repository.open(indexId);
          ObjectId indexCanonicalId = null;
          // If no loader is returned, indexCanonicalId stays null, and because Objects.equals
          // treats null and an id as unequal, the content counts as modified.
          if (loader != null) {
            indexCanonicalId = this.autocrlfConverter.hashReader(new DelegatingSource(new LoaderContentSource(this, loader)), cancelFlag);
          }
          if (isTraced(path)) {
            log.debug(path + ": createModification: wtCanonicalId=" + (wtCanonicalId != null ? wtCanonicalId.getName() : "<null>") + ", indexCanonicalId=" + (indexCanonicalId != null ? indexCanonicalId.getName() : "<null>"));
          }
          modifiedContent = !Objects.equals(wtCanonicalId, indexCanonicalId);
          if (isTraced(path)) {
            log.debug(path + ": createModification: wtId=" + (wtId != null ? wtId.getName() : "<null>") + ", indexId=" + (indexId != null ? indexId.getName() : "<null>"));
          }
          modifiedEolOnly = !Objects.equals(wtId, indexId);
        } catch (IOException exception) {
          // Read failures downgrade the result to INACCESSIBLE, which buildModification reports as
          // both modified and inaccessible.
          modification = TriState3.INACCESSIBLE;
        }
      } else {
        if (isTraced(path)) {
          log.debug(path + ": createModification: binary=" + binary + ", regularFile=" + regularFile);
        }
        // Binary or non-regular content cannot be compared line by line, so any difference counts
        // as a content change.
        modifiedContent = true;
      }
      return buildModification(modification, modifiedContent, modifiedEolOnly, modifiedEol, false, equalHead, path);
    } else {
      if (isTraced(path)) {
        log.debug(path + ": createModification: modification=" + modification + ", inspectEol=" + this.inspectEol);
      }
      // Without line-ending inspection the content flag simply follows the result, so INACCESSIBLE
      // counts as changed content.
      return buildModification(modification, modification != TriState3.FALSE, false, modifiedEol, false, equalHead, path);
    }
  }

  /**
   * Writes back into the array returned by getSegments and returns that same array; with
   * toLowerCase false each element is reassigned to itself.
   */
  private static String[] getPathComponents(UnixPath path, boolean toLowerCase) {
    String[] xs = path.getSegments();
    for (int i = 0; i < xs.length; ++i) {
      String it = xs[i];
      xs[i] = toLowerCase ? LowerCaseCache.toLower(it) : it;
    }
    return xs;
  }

  @Nullable
  private static ObjectId nullIfZeroId(@Nullable ObjectId id) {
    return id != null && !ObjectId.zeroId().equals(id) ? id : null;
  }

  @Nullable
  private static FileModification buildModification(TriState3 modification, boolean state,
                                                    boolean modifiedEol, boolean fileMode, boolean fileType,
                                                    boolean equalHead, UnixPath path) {
    if (isTraced(path)) {
      log.debug(path + ": getModification: modification=" + modification + ", modifiedContent=" +
          state + ", modifiedEol=" + modifiedEol + ", fileMode=" + fileMode + ", fileType=" +
          fileType + ", equalHead=" + equalHead);
    }
    return FileModification.create(modification != TriState3.FALSE, state, modifiedEol, fileMode, fileType, equalHead, modification == TriState3.INACCESSIBLE);
  }

  /**
   * Always throws. The message includes a hex dump of the raw path bytes, so two entries that map
   * to the same path key can be told apart.
   */
  private static void throwDuplicateEntry(File indexFile, UnixPath path, byte[] rawPath) throws IOException, NorteRexException {
    StringBuilder body = new StringBuilder();
    body.append("The Index file ");
    body.append(indexFile);
    body.append(" contains multiple entries for file '");
    body.append(path.withoutLeadingSlash());
    body.append("'.");
    body.append("\n");
    body.append("\n");
    body.append("Refer to the [https://help.example/howtos?page=trouble-shooting.index-with-filename-in-different-encodings NorteRex HowTos] for details on how to resolve this problem.");
    body.append("\n");
    body.append("\n");
    body.append("Raw bytes: " + TextUtils.appendHexBytes(new ByteArrayInputStream(rawPath), new StringBuilder()));
    throw new NorteRexException("The Index contains the same file twice, but with different encoding.", body.toString());
  }

  /**
   * Compares the working tree against HEAD instead of the index: a mode difference returns TRUE
   * without hashing, otherwise the result of hashing against the HEAD id is returned. FALSE
   * therefore means the working tree matches HEAD in both mode and content.
   */
  private static TriState3 checkModification(TreeEntry3 entry, FileEntryView file,
                                             boolean fileModeSupported, boolean symlinksSupported,
                                             BlobIdComputer autocrlfConverter, UnixPath path,
                                             CancelFlag cancelFlag) {
    FileMode headMode = entry.getHeadMode();
    FileSystemEntryType attrs = file.getAttributes();
    return isModeDifferent(file, headMode, fileModeSupported, symlinksSupported) ? TriState3.TRUE : checkContent(file, entry.getHeadId(), autocrlfConverter, attrs, path, cancelFlag);
  }

  /**
   * Hashes the working-tree entry and compares the result with the expected id. Regular files are
   * hashed through hashWorkingFile, and symlinks through the UTF-8 bytes of the view's name with
   * backslashes turned into slashes on Windows. Any other entry type, or a symlink without a name,
   * returns FALSE, and an IOException returns INACCESSIBLE.
   */
  private static TriState3 checkContent(FileEntryView file, ObjectId indexId, BlobIdComputer autocrlfConverter,
                                        FileSystemEntryType attrs, UnixPath path, CancelFlag cancelFlag) {
    if (StatusScanner.log.isInfoEnabled()) {
      StatusScanner.log.info("Checking content for " + file.getPath());
    }
    BlobSource owner = file.getOwner();
    if (isTraced(path)) {
      StatusScanner.log.debug(path + ": content check (text=" + owner.getFilterType() + ";deflateIdent=" + owner.needsConversion() + ")");
    }
    try {
      ObjectId workTreeId;
      if (attrs == FileSystemEntryType.FILE) {
        workTreeId = autocrlfConverter.hashWorkingFile(owner, indexId, cancelFlag, isTraced(path) ? StatusScanner.log : null);
      } else {
        if (attrs != FileSystemEntryType.SYMLINK) {
          return TriState3.FALSE;
        }
        String name = file.getName();
        if (name == null) {
          return TriState3.FALSE;
        }
        if (Platform2.isWindows()) {
          name = name.replace('\\', '/');
        }
        byte[] data = name.getBytes(StandardCharsets.UTF_8);
        workTreeId = autocrlfConverter.hashReader(new ByteArrayContentSource(data), cancelFlag);
      }
      // Objects.equals lets a null hash compare unequal to a real id instead of throwing.
      boolean differs = !Objects.equals(workTreeId, indexId);
      if (differs && StatusScanner.log.isInfoEnabled()) {
        StatusScanner.log.info(file.getPath() + "' differs in content; new: " + workTreeId + ", old: " + indexId);
      }
      return differs ? TriState3.TRUE : TriState3.FALSE;
    } catch (IOException e) {
      if (StatusScanner.log.isInfoEnabled()) {
        StatusScanner.log.info(file.getPath() + "' content is inaccessible");
      }
      return TriState3.INACCESSIBLE;
    }
  }

  /**
   * Writes the prefix and a hex rendering of the whole stream to the dump logger; the stream is
   * consumed but not closed here.
   */
  private static void logStream(String prefix, InputStream is) throws IOException {
    StringBuilder builder = new StringBuilder();
    builder.append(prefix);
    builder.append(" ");
    TextUtils.appendHexBytes(is, builder);
    dumpLog.debug(builder.toString());
  }

  @SneakyThrows
  private static void dumpContents(File file, FS fs, ObjectId id, UnixPath path, FileEntryView x) {
    try {
      FileRepositoryBuilder fileRepositoryBuilder = new FileRepositoryBuilder();
      fileRepositoryBuilder = fileRepositoryBuilder.setWorkTree(file);
      fileRepositoryBuilder = fileRepositoryBuilder.setFS(fs);
      Repository repository = fileRepositoryBuilder.build();
      Throwable failure = null;
      try {
        ObjectLoader loader = repository.open(id);
        if (loader == null) {
          throw new NorteRexException("blob " + id + "found but could not be loaded");
        }
        logStream("Index (blob)        : ", new ByteArrayInputStream(loader.getBytes()));
        dumpLog.debug("                       " + TextUtils.percentEncodeBytes(loader.getBytes()));
        // The path is resolved against the work tree with its leading slash removed, so it does
        // not become an absolute path.
        File workTreeFile = new File(file, path.withoutLeadingSlash());
        if (workTreeFile.isFile()) {
          InputStream stream = new FileInputStream(workTreeFile);
          Throwable streamFailure = null;
          try {
            logStream("Working tree        : ", stream);
          } catch (Throwable readFailure) {
            streamFailure = readFailure;
            throw readFailure;
          } finally {
            if (stream != null) {
              if (streamFailure != null) {
                try {
                  stream.close();
                } catch (Throwable closeFailure) {
                  streamFailure.addSuppressed(closeFailure);
                }
              } else {
                stream.close();
              }
            }
          }
        } else {
          dumpLog.debug("Working tree: <missing>");
        }
        byte[] bytes = x.getOwner().openReader(isTraced(path) ? StatusScanner.log : null).read(in -> {
          ByteArrayOutputStream out = new ByteArrayOutputStream();
          FileUtils2.copyStream(in, out);
          return out.toByteArray();
        });
        logStream("Working tree (clean): ", new ByteArrayInputStream(bytes));
        dumpLog.debug("                       " + TextUtils.percentEncodeBytes(bytes));
      } catch (Throwable dumpFailure) {
        failure = dumpFailure;
        throw dumpFailure;
      } finally {
        if (repository != null) {
          if (failure != null) {
            try {
              repository.close();
            } catch (Throwable closeFailure) {
              failure.addSuppressed(closeFailure);
            }
          } else {
            repository.close();
          }
        }
      }
    } catch (IOException e) {
      throw new NorteRexException(e);
    }
  }

  /**
   * For a regular-file index mode only a change to a non-regular type counts, and only when
   * core.filemode is on; an executable-bit flip is left to computeChangeFlags' mode bit. A symlink
   * whose working-tree copy is a plain file is accepted when symlinks are unsupported. Any other
   * mode compares raw mode bits.
   */
  private static boolean isModeDifferent(FileEntryView x, FileMode mode, boolean fileModeSupported, boolean symlinksSupported) {
    FileMode workTreeMode = getWorkTreeFileMode(x);
    if (isRegularFile(mode)) {
      return !isRegularFile(workTreeMode) && fileModeSupported;
    } else if (mode == FileMode.SYMLINK) {
      if (workTreeMode == FileMode.SYMLINK) {
        return false;
      } else if (symlinksSupported) {
        return true;
      } else {
        return !isRegularFile(workTreeMode);
      }
    } else {
      return (workTreeMode.getBits() ^ mode.getBits()) != 0;
    }
  }

  /**
   * Returns the change bits for one entry, with two shortcuts: assume-valid entries return 0 and
   * intent-to-add entries return 104. A zero result whose file is racily clean is checked again by
   * hashing, so a same-tick rewrite is not missed.
   */
  private static int computeChanges(TreeEntry3 entry, FileEntryView x,
                                    boolean fileModeSupported, boolean symlinksSupported, boolean trustCTime, long indexLastModified,
                                    BlobIdComputer autocrlfConverter, CancelFlag cancelFlag, File workTree, FS fs) {
    UnixPath path = entry.getPath();
    // Assume-valid entries are reported unchanged without any stat check, unless that option is
    // turned off globally. TreeEntry3.isDirectory() answers the assume-valid flag.
    if (entry.isDirectory() && !ignoreAssumeValid) {
      if (isTraced(path)) {
        StatusScanner.log.debug(path + ": assume valid");
      }
      return 0;
    } else if (entry.getStatus() == EntryStatus.intentToAdd) {
      if (isTraced(path)) {
        StatusScanner.log.debug(path + ": intent to add");
      }
      // type, data and mode changed
      return 104;
    } else {
      int changed = computeChangeFlags(entry, x, trustCTime, fileModeSupported, symlinksSupported, workTree, fs);
      if (changed != 0 && isTraced(path)) {
        StatusScanner.log.debug(path + ": changed=" + changed);
      }
      // A zero stat result cannot be trusted when the entry's recorded time is not older than the
      // index file's, because a write within the same timestamp granularity leaves stat data
      // identical.
      if (changed == 0 && isRacyClean(entry, indexLastModified)) {
        if (isTraced(path)) {
          StatusScanner.log.debug(path + ": racy");
        }
        TriState3 modification = checkContent(x, entry.getIndexId(), autocrlfConverter, x.getAttributes(), path, cancelFlag);
        // Any result other than FALSE sets the data bit, so unreadable content is treated as
        // changed.
        if (modification != TriState3.FALSE) {
          changed |= 0x20;
          if (isTraced(path)) {
            StatusScanner.log.debug(path + ": DATA_CHANGED, content changed; indexId=" + entry.getIndexId());
          }
        }
      }
      return changed;
    }
  }

  // Result bits: 1 mtime, 2 ctime, 8 mode, 0x20 data, 0x40 type changed.
  private static int computeChangeFlags(TreeEntry3 entry, FileEntryView x, boolean trustCTime, boolean fileModeSupported, boolean symlinksSupported, File workTree, FS fs) {
    int changed = 0;
    FileMode workTreeMode = getWorkTreeFileMode(x);
    FileMode indexMode = entry.getIndexMode();
    UnixPath path = entry.getPath();
    // A regular file that became a symlink or directory gets both the type bit and, when
    // core.filemode is on, the mode bit, since the two modes also differ.
    if (isRegularFile(indexMode)) {
      if (!isRegularFile(workTreeMode)) {
        if (isTraced(path)) {
          StatusScanner.log.debug(path + ": TYPE_CHANGED, canonicalIndexFileMode=" + indexMode + ";canonicalWorkingTreeFileMode=" + workTreeMode + ";indexFileMode=" + entry.getIndexMode() + ";workingTreeFileMode=" + getWorkTreeFileMode(x) + ";fileModeSupported=" + fileModeSupported);
        }
        changed |= 0x40;
      }
      if (fileModeSupported && indexMode != workTreeMode) {
        if (isTraced(path)) {
          StatusScanner.log.debug(path + ": MODE_CHANGED, canonicalIndexFileMode=" + indexMode + ";canonicalWorkingTreeFileMode=" + workTreeMode + ";indexFileMode=" + entry.getIndexMode() + ";workingTreeFileMode=" + getWorkTreeFileMode(x) + ";fileModeSupported=" + fileModeSupported);
        }
        changed |= 8;
      }
    } else if (indexMode == FileMode.SYMLINK) {
      if (workTreeMode != FileMode.SYMLINK) {
        if (symlinksSupported || !isRegularFile(workTreeMode)) {
          if (isTraced(path)) {
            StatusScanner.log.debug(path + ": TYPE_CHANGED, canonicalIndexFileMode=" + indexMode + ";canonicalWorkingTreeFileMode=" + workTreeMode + ";indexFileMode=" + entry.getIndexMode() + ";workingTreeFileMode=" + getWorkTreeFileMode(x) + ";fileModeSupported=" + fileModeSupported);
          }
          changed |= 0x40;
        }
      }
    } else if (indexMode == FileMode.GITLINK) {
      if (workTreeMode != FileMode.TREE) {
        if (isTraced(path)) {
          StatusScanner.log.debug(path + ": TYPE_CHANGED, canonicalIndexFileMode=" + indexMode + ";canonicalWorkingTreeFileMode=" + workTreeMode + ";indexFileMode=" + entry.getIndexMode() + ";workingTreeFileMode=" + getWorkTreeFileMode(x) + ";fileModeSupported=" + fileModeSupported);
        }
        changed |= 0x40;
      } else if (!isSubmoduleUpToDate(new File(workTree, path.toString()), entry.getIndexId(), fs)) {
        if (isTraced(path)) {
          StatusScanner.log.debug(path + ": DATA_CHANGED, GITLINK not equal");
        }
        changed |= 0x20;
      }
      return changed;
    }
    // These two values are what the code compares as the modification-time pair, read from getSize
    // on the file view and getFileSize on the entry.
    long fileLastModified = x.getSize();
    long indexLastModified = entry.getFileSize();
    if (!isSameTimestamp(fileLastModified, indexLastModified)) {
      changed |= 1;
      if (isTraced(path)) {
        StatusScanner.log.debug(path + ": MTIME_CHANGED, fileTime=" + fileLastModified + ", cacheTime=" + indexLastModified + ", exact=" + exactTimestampComparison);
      }
    }
    // -1 from the view means no value is available, so the ctime bit is skipped rather than set.
    if (trustCTime && x.getLastModified() != -1L && !isSameTimestamp(x.getLastModified(), entry.getLastModified())) {
      changed |= 2;
      if (isTraced(path)) {
        StatusScanner.log.debug(path + ": CTIME_CHANGED, fileTime=" + x.getLastModified() + ", cacheTime=" + entry.getLastModified() + ", exact=" + exactTimestampComparison);
      }
    }
    int indexSize = entry.getLength();
    // The size is truncated to int to match the index's int length field.
    int fileSize = (int) x.getChildCount();
    if (x.getAttributes() == FileSystemEntryType.SYMLINK && Platform2.isWindows()) {
      if (isTraced(path)) {
        StatusScanner.log.debug(path + ": SYMLINK");
      }
      // On Windows a symlink's working-tree size is replaced by 4096 before the comparison.
      fileSize = 4096;
    }
    if (indexSize != fileSize) {
      changed |= 0x20;
      if (isTraced(path)) {
        StatusScanner.log.debug(path + ": DATA_CHANGED, fileSize=" + x.getChildCount() + ", indexSize=" + indexSize);
      }
    } else if (indexSize == 0 && !Constants.EMPTY_BLOB_ID.equals(entry.getIndexId())) {
      changed |= 0x20;
      if (isTraced(path)) {
        StatusScanner.log.debug(path + ": DATA_CHANGED (indexSize=0), fileSize=" + x.getChildCount());
      }
    }
    if (isTraced(path)) {
      StatusScanner.log.debug(path + ": fileSize=" + fileSize + ", indexSize=" + indexSize + ", fileLastModified=" + fileLastModified + ", indexLastModified=" + indexLastModified);
    }
    return changed;
  }

  /**
   * Maps the view's type attribute to a JGit FileMode; for any type other than directory or
   * symlink, the view's isDirectory answer selects EXECUTABLE_FILE instead of REGULAR_FILE.
   */
  private static FileMode getWorkTreeFileMode(FileEntryView x) {
    FileSystemEntryType attrs = x.getAttributes();
    if (attrs == FileSystemEntryType.DIR) {
      return FileMode.TREE;
    } else if (attrs == FileSystemEntryType.SYMLINK) {
      return FileMode.SYMLINK;
    } else {
      return x.isDirectory() ? FileMode.EXECUTABLE_FILE : FileMode.REGULAR_FILE;
    }
  }

  /**
   * Opens the submodule's own repository at the given path and compares its resolved HEAD with the
   * commit id recorded in the index. An unresolvable HEAD or an IOException returns false, which
   * the caller reports as changed data.
   */
  private static boolean isSubmoduleUpToDate(File submoduleRoot, ObjectId indexId, FS fs) {
    try {
      FileRepositoryBuilder fileRepositoryBuilder = new FileRepositoryBuilder();
      fileRepositoryBuilder = fileRepositoryBuilder.setWorkTree(submoduleRoot);
      fileRepositoryBuilder = fileRepositoryBuilder.setFS(fs);
      Repository repository = fileRepositoryBuilder.build();
      Throwable failure = null;
      try {
        ObjectId headId = repository.resolve("HEAD");
        if (headId == null) {
          return false;
        }
        TextSource2 textSource = ObjectIds.wrapId(indexId);
        return Objects.equals(ObjectIds.wrapId(headId), textSource);
      } catch (Throwable resolveFailure) {
        failure = resolveFailure;
        throw resolveFailure;
      } finally {
        if (repository != null) {
          if (failure != null) {
            try {
              repository.close();
            } catch (Throwable closeFailure) {
              failure.addSuppressed(closeFailure);
            }
          } else {
            repository.close();
          }
        }
      }
    } catch (IOException exception) {
      return false;
    }
  }

  /**
   * Unless exact comparison is on, one second of precision is tolerated. If b2 is a whole second,
   * b1 is truncated: 1500123 and 1500000 become 1500000 and 1500000, which are equal. If b1 is a
   * whole second and b2 truncates to it, the result is also true: 1500000 and 1500456. Otherwise
   * the values must match exactly, so 1500123 and 1500456 are not equal.
   */
  private static boolean isSameTimestamp(long b1, long b2) {
    if (!exactTimestampComparison) {
      if (b2 % 1000L == 0L) {
        b1 -= b1 % 1000L;
      } else if (b1 % 1000L == 0L && b2 - b2 % 1000L == b1) {
        return true;
      }
    }
    return b1 == b2;
  }

  /**
   * For example, an index written at 1000 ms with an entry time of 1000 is racy, while an entry
   * time of 999 is not. A zero index time means it is unknown, and submodules are never hashed
   * here.
   */
  private static boolean isRacyClean(TreeEntry3 entry, long indexLastModified) {
    FileMode indexMode = entry.getIndexMode();
    return indexMode != FileMode.GITLINK && indexLastModified != 0L && indexLastModified <= entry.getFileSize();
  }

  private static boolean isRegularFile(FileMode mode) {
    return mode == FileMode.REGULAR_FILE || mode == FileMode.EXECUTABLE_FILE;
  }

  /**
   * tracePath is parsed again on every call, and only the one path equal to it is traced.
   */
  private static boolean isTraced(UnixPath path) {
    if (tracePath == null) {
      return false;
    } else {
      UnixPath inputFilePath = UnixPath.fromString(tracePath);
      return inputFilePath.equals(path);
    }
  }
}

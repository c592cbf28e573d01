/*
 * Collects status changes into added, untracked, removed and missing lists, then pairs them into
 * renames with JGit's RenameDetector. detectRenames first matches removed against added entries by
 * their stored blob ids, then, if content detection is on and a WorkingTreeScanner was given,
 * matches missing against untracked entries, reading working files through StatusContentSource.
 * Each pair found goes to the RenameHandler. A path may be registered only once; a repeat, or a
 * change that lands in two renames, ends in an exception carrying a diagnostic dump.
 */
package norterex;

import lombok.SneakyThrows;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.jgit.diff.ContentSource;
import org.eclipse.jgit.diff.DiffEntries;
import org.eclipse.jgit.diff.DiffEntry;
import org.eclipse.jgit.diff.DiffEntry.ChangeType;
import org.eclipse.jgit.diff.RenameDetector;
import org.eclipse.jgit.dircache.DirCacheEntry;
import org.eclipse.jgit.lib.Constants;
import org.eclipse.jgit.lib.NullProgressMonitor;
import org.eclipse.jgit.lib.ObjectId;
import org.eclipse.jgit.lib.ObjectReader;
import org.eclipse.jgit.lib.Repository;
import org.eclipse.jgit.lib.StoredConfig;
import org.eclipse.jgit.revwalk.RevCommit;
import org.eclipse.jgit.revwalk.RevWalk;
import org.eclipse.jgit.treewalk.TreeWalk;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class StatusCacheHolder {

  static final Logger2 LOG = LoggerFactory.getLogger("norterex.status.rename");

  private final GitRepositoryHandle repository;
  private final WorkingTreeScanner config;
  /**
   * Handed to the hasher while working files are hashed during content detection.
   */
  private final CancelFlag progress;
  private final boolean contentDetection;

  private final List<StatusChange> added;
  private final List<StatusChange> untracked;
  private final List<StatusChange> removed;
  private final List<StatusChange> missing;

  /**
   * Old-file paths already passed to addEntry; used to reject duplicates.
   */
  private final Set<UnixPath> seenPaths;

  public StatusCacheHolder(boolean contentDetection, @NotNull GitRepositoryHandle repository, @Nullable WorkingTreeScanner config, @NotNull CancelFlag progress) {
    this.contentDetection = contentDetection;
    this.repository = repository;
    this.config = config;
    this.progress = progress;
    this.added = new ArrayList<>();
    this.untracked = new ArrayList<>();
    this.removed = new ArrayList<>();
    this.missing = new ArrayList<>();
    this.seenPaths = new HashSet<>();
  }

  public Set<UnixPath> getSeenPaths() {
    return Collections.unmodifiableSet(seenPaths);
  }

  public GitRepositoryHandle getRepository() {
    return repository;
  }

  public boolean isContentDetection() {
    return contentDetection;
  }

  /**
   * A repeated old-file path goes to throwDump, which always throws. Changes of any other type are
   * recorded in seenPaths but join no list, so they never take part in rename detection.
   */
  public void addEntry(StatusChange change) {
    UnixPath path = change.getOldFile();
    if (!seenPaths.add(path)) {
      throwDump(change.getChangeType().getLabel(), path.getPath());
    }
    added.remove(change);
    untracked.remove(change);
    removed.remove(change);
    missing.remove(change);

    ChangeType3 type = change.getChangeType();
    if (type == ChangeType3.added) {
      added.add(change);
    }
    else if (type == ChangeType3.untracked) {
      untracked.add(change);
    }
    else if (type == ChangeType3.removed) {
      removed.add(change);
    }
    else if (type == ChangeType3.missing) {
      missing.add(change);
    }
  }

  /**
   * Wraps IO failures from the detector or object reads into NorteRexException.
   */
  public RenameResult detectRenames(RenameHandler handler) throws NorteRexException {
    try {
      return runDetection(handler);
    } catch (IOException e) {
      throw new NorteRexException(e);
    }
  }

  /**
   * Always throws AssertFailedException; reason names the change kind and duplicate the repeated
   * path. The message lists the four change lists, the index entries with stage and raw path bytes
   * in hex, the recursive HEAD tree and all config values. Each part writes its own error message
   * into the text instead of aborting the dump.
   */
  public void throwDump(String reason, String duplicate) {
    StringBuilder out = new StringBuilder();
    out.append("ADDED:\n");
    for (StatusChange entry : added) {
      out.append(entry.getOldFile());
      out.append("\t");
      out.append(entry.getNewFile());
      out.append("\n");
    }
    out.append("REMOVED:\n");
    for (StatusChange entry : removed) {
      out.append(entry.getOldFile());
      out.append("\t");
      out.append(entry.getNewFile());
      out.append("\n");
    }
    out.append("UNTRACKED:\n");
    for (StatusChange entry : untracked) {
      out.append(entry.getOldFile());
      out.append("\t");
      out.append(entry.getNewFile());
      out.append("\n");
    }
    out.append("MISSING:\n");
    for (StatusChange entry : missing) {
      out.append(entry.getOldFile());
      out.append("\t");
      out.append(entry.getNewFile());
      out.append("\n");
    }
    out.append("DUPLICATE:\n");
    out.append(duplicate);
    out.append("\n");
    out.append("INDEX:\n");
    try {
      // Makes the NorteRexException catch compile even if nothing below declares that exception.
      if (false) throw (NorteRexException) null;
      IndexCache index = repository.getIndex(false);
      if (index != null) {
        // The empty prefix selects every index entry.
        for (DirCacheEntry dcEntry : index.getIndex().getCache().getEntriesWithin("")) {
          out.append(dcEntry.getPathString());
          out.append(" ");
          out.append(dcEntry.getStage());
          out.append(" [");
          try {
            TextUtils.appendHexBytes(new ByteArrayInputStream(dcEntry.getRawPath()), out);
          } catch (IOException e) { /* ignore */ }
          out.append(" ]");
          out.append("\n");
        }
      } else {
        out.append("NULL");
        out.append("\n");
      }
    } catch (NorteRexException ex) {
      out.append(ex.getMessage());
      out.append("\n");
    }
    out.append("HEAD:\n");
    try {
      if (false) throw (NorteRexException) null;
      Repository jgitRepository = repository.getRepository();
      TreeWalk w = new TreeWalk(jgitRepository);
      // An unresolvable HEAD gives null and leaves this section empty.
      ObjectId head = jgitRepository.resolve("HEAD");
      RevCommit headCommit = head == null ? null : new RevWalk(jgitRepository).parseCommit(head);
      if (headCommit != null) {
        w.reset(headCommit.getTree());
        w.setRecursive(true);
        while (w.next()) {
          out.append(w.getPathString());
          out.append(" [");
          try {
            TextUtils.appendHexBytes(new ByteArrayInputStream(w.getRawPath()), out);
          } catch (IOException e) { /* ignore */ }
          out.append(" ]");
          out.append("\n");
        }
      }
    } catch (NorteRexException | IOException e) {
      out.append(e.getMessage());
      out.append("\n");
    }
    out.append("CONFIG:\n");
    try {
      if (false) throw (NorteRexException) null;
      StoredConfig config = repository.getConfig();
      for (String section : config.getSections()) {
        for (String setting : config.getNames(section)) {
          out.append(section);
          out.append(".");
          out.append(setting);
          out.append("=");
          // A null subsection reads section-level values; a key without a value is printed as
          // "null".
          out.append(config.getString(section, null, setting));
          out.append("\n");
        }
        for (String subsection : config.getSubsections(section)) {
          for (String setting : config.getNames(section, subsection)) {
            out.append(section);
            out.append(".");
            out.append(subsection);
            out.append(".");
            out.append(setting);
            out.append("=");
            out.append(config.getString(section, subsection, setting));
            out.append("\n");
          }
        }
      }
    } catch (NorteRexException ex) {
      out.append(ex.getMessage());
    }
    throw new AssertFailedException(reason, out.toString());
  }

  /**
   * Times each phase in milliseconds. Without content detection the content time and both counts
   * are zero; otherwise the counts are the sizes of the untracked and missing lists.
   */
  private RenameResult runDetection(RenameHandler handler) throws IOException {
    long nameStart = System.currentTimeMillis();
    detectExactRenames(handler);
    long nameEnd = System.currentTimeMillis();
    if (!contentDetection) {
      return new RenameResult(nameEnd - nameStart, 0, 0, 0);
    }
    detectContentRenames(handler);
    long contentEnd = System.currentTimeMillis();
    return new RenameResult(nameEnd - nameStart, contentEnd - nameEnd, untracked.size(), missing.size());
  }

  @SneakyThrows
  private void detectExactRenames(RenameHandler handler) throws IOException {
    // Removed entries become deletes and added entries become adds, each with its stored blob id,
    // and the detector compares them using objects read from the repository.
    RenameDetector rd = RenameFinder.createDetector(new GitRepository2(repository.getRepository()));
    Map<String, StatusChange> byPath = new HashMap<>();

    for (StatusChange change : removed) {
      String path = change.getOldFile().toRelativeString();
      rd.add(DiffEntries.delete(path, Checks.checkNotNull(change.getObjectId())));
      // Maps the relative path string back to its change; removed and added paths cannot collide
      // because addEntry forbids repeated paths.
      byPath.put(path, change);
    }
    // With nothing removed no rename is possible, so the added entries are never given to the
    // detector.
    if (byPath.isEmpty()) {
      return;
    }

    for (StatusChange change : added) {
      String path = change.getOldFile().toRelativeString();
      rd.add(DiffEntries.add(path, Checks.checkNotNull(change.getObjectId())));
      byPath.put(path, change);
    }

    Set<UnixPath> seenPaths = new HashSet<>();
    List<DiffEntry> es;
    es = rd.compute(repository.getRepository().newObjectReader(), NullProgressMonitor.INSTANCE);
    for (DiffEntry ent : es) {
      if (ent.getChangeType() == ChangeType.RENAME) {
        StatusChange removed = byPath.get(ent.getOldPath());
        StatusChange added = byPath.get(ent.getNewPath());
        // Each change may take part in at most one rename; this local set shadows the seenPaths
        // field.
        Checks.check(seenPaths.add(removed.getOldFile()));
        Checks.check(seenPaths.add(added.getOldFile()));
        handler.handleRename(removed, added, ent.getScore());
      }
    }
  }

  @SneakyThrows
  private void detectContentRenames(RenameHandler handler) throws IOException {
    // Content matching needs the scanner to read and hash working files; without it this phase
    // does nothing.
    if (config == null) {
      return;
    }

    RenameDetector rd = RenameFinder.createDetector(new GitRepository2(repository.getRepository()));
    Map<String, StatusChange> byPath = new HashMap<>();
    Map<ObjectId, Long> sizes = new HashMap<>();
    ObjectReader objectReader = repository.getRepository().getObjectDatabase().newReader();
    // Blobs above the detector's big-file threshold are left out: missing entries are skipped here
    // and the reader factory is given the same limit.
    int limit = rd.getBigFileThreshold();

    Set<String> addedAndDeleted = new HashSet<>();

    for (StatusChange change : missing) {
      String path = change.getOldFile().toRelativeString();
      ObjectId oid = Checks.checkNotNull(change.getObjectId());
      // Sizes of missing blobs are kept so StatusContentSource can answer size and open for them
      // from the object database.
      long size = objectReader.getObjectSize(oid, Constants.OBJ_BLOB);
      if (size > limit) {
        continue;
      }
      DiffEntry diffEntry = DiffEntries.delete(path, oid);
      addDiffEntry(diffEntry, rd, addedAndDeleted);
      byPath.put(path, change);
      sizes.put(oid, size);
    }
    // No eligible missing entry means no deletes to match, so untracked files are not hashed at
    // all.
    if (sizes.isEmpty()) {
      return;
    }

    Map<ObjectId, BlobSource> workingFiles = new HashMap<>();
    BlobIdComputer hasher = config.getIndexInfo();
    FileBlobSourceFactory factory = config.createReader(limit);
    for (StatusChange change : untracked) {
      String path = change.getOldFile().toRelativeString();
      // A null reader skips the file, and its path never enters byPath.
      BlobSource cr = factory.getReader(change.getOldFile());
      if (cr == null) {
        continue;
      }
      byPath.put(path, change);
      try {
        if (false) throw (IOException) null;
        // The callback receives the data from filterAndConsume, computes its blob id, registers
        // the file as an add under that id and keeps its source in workingFiles so the content can
        // be read again by id. The data is returned unchanged.
        hasher.filterAndConsume(cr, null, progress,
          (raw, estimatedSize) -> {
            ObjectId id = hasher.computeBlobId(raw, estimatedSize, progress);
            DiffEntry diffEntry = DiffEntries.add(path, id);
            addDiffEntry(diffEntry, rd, addedAndDeleted);
            workingFiles.put(id, cr);
            return raw;
          }, null);
      }
      catch (IOException e) {
        // A hashing failure is logged and detection goes on with the remaining files.
        LOG.error(e.getMessage(), e);
      }
    }

    // Both sides of the pair use one source, which serves missing blobs from the object database
    // and untracked ones from workingFiles.
    ContentSource contents = new StatusContentSource(this, sizes, objectReader, workingFiles, hasher);
    Set<UnixPath> seenPaths = new HashSet<>();
    List<DiffEntry> es;
    es = rd.compute(new ContentSource.Pair(contents, contents), NullProgressMonitor.INSTANCE);
    for (DiffEntry ent : es) {
      if (ent.getChangeType() == ChangeType.RENAME) {
        StatusChange removed = byPath.get(ent.getOldPath());
        StatusChange added = byPath.get(ent.getNewPath());
        // A change landing in two renames breaks the pairing; the exception message lists both
        // change lists and every computed entry.
        if (seenPaths.add(removed.getOldFile()) && seenPaths.add(added.getOldFile())) {
          handler.handleRename(removed, added, ent.getScore());
        }
        else {
          StringBuilder sb = new StringBuilder();
          sb.append("UNTRACKED:\n");
          for (StatusChange untracked : untracked) {
            sb.append(untracked.getOldFile());
            sb.append("\t");
            sb.append(untracked.getNewFile());
            sb.append("\n");
          }
          sb.append("MISSING:\n");
          for (StatusChange missing : missing) {
            sb.append(missing.getOldFile());
            sb.append("\t");
            sb.append(missing.getNewFile());
            sb.append("\n");
          }
          sb.append("ENTRIES:\n");
          for (DiffEntry e : es) {
            sb.append(e.toString());
            sb.append("\n");
          }
          throw new RegistrationException(sb.toString());
        }
      }
    }
  }

  /**
   * Accepts only ADD and DELETE entries. addedAndDeleted spans both sides, so a path that is both
   * missing and untracked, or repeated on one side, ends in throwDump.
   */
  private void addDiffEntry(DiffEntry diffEntry, RenameDetector rd, Set<String> addedAndDeleted) {
    String path;
    ChangeType type = diffEntry.getChangeType();
    if (type == ChangeType.ADD) {
      path = diffEntry.getNewPath();
    }
    else if (type == ChangeType.DELETE) {
      path = diffEntry.getOldPath();
    }
    else {
      throw new RegistrationException(String.valueOf(type));
    }
    if (!addedAndDeleted.add(path)) {
      throwDump(type == ChangeType.ADD ? "added" : "deleted", path);
    }
    rd.add(diffEntry);
  }

}

/*
 * Fans one stream of edit events out to a list of EditorEntry objects, one per log entry, each
 * with its own receiver and branch handler. currentPath follows the enter and leave calls, and
 * findIndex maps it to the entry whose log records that path or its nearest parent, searching from
 * the last entry back. Entries before that index are suspended for the subtree through their
 * counters, so enter and leave calls must stay paired. Branch-level calls go to the handlers, and
 * flush chains them by giving each later handler the previous one's base as its only parent.
 */
package norterex;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Set;

import lombok.SneakyThrows;
import org.eclipse.jgit.lib.ObjectId;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.tmatesoft.svn.core.SVNPropertyValue;

// FIXME: rename
public class RevisionEditor extends NoOpEditor implements ChangeReceiver {
  final GitSvnRepository nodeFactory;
  final SvnRemote repository;
  /**
   * Read by each EditorEntry to choose its history filter and revision tracker.
   */
  final boolean dirMode;
  final boolean keepProps;

  final boolean verifyPaths;
  final boolean fetchContent;
  final boolean trackRenames;
  final boolean strictMode;
  final String rootPath;
  final TransferStats logOptions;

  /**
   * EditorEntry objects in the order added; findIndex returns an index into this list, and several
   * fan-out loops start from that index.
   */
  private final ArrayList entries;
  /**
   * Path below the branch root, relative to currentRevision's local path; joined on enter, cut to
   * its parent on leave, and empty at the root, which is what hasChanges checks.
   */
  private String currentPath;

  /**
   * Set by openWithRevision, addWithCopy and copyFrom; with more than one entry, findIndex reads
   * its local path for relative lookups, so one of these must run first.
   */
  private BranchBinding currentRevision;
  /**
   * When true, flush skips the matchesPath check and leaves out only suspended entries.
   */
  private boolean recursive;
  /**
   * Copied into each entry's editor when the entry is created, so it must be set before addEntry.
   */
  PropertyRuleSet listener;

  final EditFlag pathSelector;

  public RevisionEditor(GitSvnRepository nodeFactory, SvnRemote repository, EditFlag pathSelector, boolean dirMode, boolean keepProps, boolean verifyPaths, boolean fetchContent, boolean trackRenames, boolean strictMode, String rootPath, TransferStats logOptions) {
    this.nodeFactory = nodeFactory;
    this.repository = repository;
    this.pathSelector = pathSelector;
    this.keepProps = keepProps;
    this.verifyPaths = verifyPaths;
    this.fetchContent = fetchContent;
    this.trackRenames = trackRenames;
    this.strictMode = strictMode;
    this.rootPath = rootPath;
    this.logOptions = logOptions;
    this.entries = new ArrayList();
    this.currentPath = "";
    this.dirMode = dirMode;
    this.recursive = false;
  }

  @Override
  public void enterDirectory(String path, boolean isDir, boolean descend) {
    // currentPath is updated first because the index below is computed for the entered path.
    currentPath = PathUtils3.joinPaths(currentPath, path);

    // Without descend, no entry is selected by path. Entries that are already suspended get one
    // more suspend level, so the matching leaveDirectory resume stays balanced.
    if (!descend) {
      for (EditorEntry jf : (ArrayList<EditorEntry>) entries) {
        if (jf.isSuspended()) {
          jf.suspend();
          continue;
        }

        jf.getEditor().enterDirectory(path, isDir, descend);
      }
    } else {
      // Example: entries r10, r11, r12 under local path trunk, entering a, where only r11's log
      // records trunk/a; the search from r12 back finds r11, the index is 1, r10 is suspended, and
      // r11 and r12 get the event.
      int index = findIndex(currentPath, true);
      if (index == -1) {
        // FIXME: possible at all?
        index = 0;
      }

      // Entries before the owning index are suspended for this subtree, along with those already
      // suspended. Each of them is then resumed exactly once in leaveDirectory or leaveFile.
      for (int i = 0; i < entries.size(); i++) {
        EditorEntry jf = (EditorEntry) entries.get(i);
        if (jf.isSuspended() || i < index) {
          jf.suspend();
        }
      }

      // Entries suspended before this call stay skipped here too, since their counter was raised
      // once more above.
      for (int i = index; i < entries.size(); i++) {
        EditorEntry jf = (EditorEntry) entries.get(i);
        if (!jf.isSuspended()) {
          jf.getEditor().enterDirectory(path, isDir, descend);
        }
      }
    }
  }

  @Override
  public void leaveDirectory() {
    // This mirrors enterDirectory. Every suspended entry drops one suspend level instead of receiving
    // the event, which keeps pendingCount matched to the nesting depth.
    currentPath = PathUtils3.getParentPath(currentPath);
    for (EditorEntry jf : (ArrayList<EditorEntry>) entries) {
      if (jf.isSuspended()) {
        jf.resume();
        continue;
      }

      jf.getEditor().leaveDirectory();
    }
  }

  @Override
  public void enterFile(String path, boolean isDir, boolean descend) {
    currentPath = PathUtils3.joinPaths(currentPath, path);

    int index = findIndex(currentPath, true);
    if (index == -1) {
      // FIXME: possible at all?
      index = 0;
    }

    // Same suspension rule as the descend branch of enterDirectory. The call must stay paired with
    // leaveFile.
    for (int i = 0; i < entries.size(); i++) {
      EditorEntry jf = (EditorEntry) entries.get(i);
      if (jf.isSuspended() || i < index) {
        jf.suspend();
      }
    }

    for (int i = index; i < entries.size(); i++) {
      EditorEntry jf = (EditorEntry) entries.get(i);
      if (!jf.isSuspended()) {
        jf.getEditor().enterFile(path, isDir, descend);
      }
    }
  }

  @Override
  public void leaveFile() {
    // getParentPath undoes the join from enterFile, and each resume below answers a suspend made
    // there.
    currentPath = PathUtils3.getParentPath(currentPath);

    for (EditorEntry jf : (ArrayList<EditorEntry>) entries) {
      if (jf.isSuspended()) {
        jf.resume();
        continue;
      }

      jf.getEditor().leaveFile();
    }
  }

  @Override
  public void deletePath(String path) {
    // The index comes from the deleted item's full path rather than currentPath, while the path
    // handed on stays relative.
    for (int index = findIndex(PathUtils3.joinPaths(currentPath, path), true); index < entries.size(); index++) {
      EditorEntry jf = (EditorEntry) entries.get(index);
      if (!jf.isSuspended()) {
        jf.getEditor().deletePath(path);
      }
    }
  }

  @Override
  public void setBaseNode(CommitHash node) {
    // Each entry that is not suspended gets the node, with no index lookup.
    for (EditorEntry jf : (ArrayList<EditorEntry>) entries) {
      if (jf.isSuspended()) {
        continue;
      }

      jf.getEditor().setBaseNode(node);
    }
  }

  @Override
  public void applyNode(GitTreeEntry record) {
    // Unlike setBaseNode, this skips no suspended entries. Every entry from the owning index
    // onwards gets the record.
    for (int index = findIndex(currentPath, true); index < entries.size(); index++) {
      ((EditorEntry) entries.get(index)).getEditor().applyNode(record);
    }
  }

  @Override
  public CommitHash getNode() {
    int index = findIndex(currentPath, true);
    if (index == -1) {
      return null;
    }
    return ((EditorEntry) entries.get(index)).getEditor().getNode();
  }

  @Override
  public void reset() {
    for (EditorEntry jf : (ArrayList<EditorEntry>) entries) {
      if (jf.isSuspended()) {
        continue;
      }

      jf.getEditor().reset();
    }
  }

  @Override
  public void applyDeltaBytes(byte[] bytes, int offset, int length) {
    int index = findIndex(currentPath, true);

    // The blob is written once, and the same node goes to each entry from the owning index on,
    // suspended or not.
    CommitHash node = this.nodeFactory.writeBlobRange(bytes, offset, length);
    for (int i = index; i < entries.size(); i++) {
      ((EditorEntry) entries.get(i)).getEditor().setBaseNode(node);
    }
  }

  @Override
  public void applyDeltaStream(InputStream stream, long revision) {
    int index = findIndex(currentPath, true);

    CommitHash node = this.nodeFactory.writeBlobStream(stream, revision);
    for (int i = index; i < entries.size(); i++) {
      ((EditorEntry) entries.get(i)).getEditor().setBaseNode(node);
    }
  }

  @Override
  public boolean hasChanges() {
    return currentPath.length() == 0;
  }

  @Override
  public void copyFrom(BranchBinding binding, long rev, String path, long revision) {
    this.currentRevision = binding;

    // FIXME: review
    for (EditorEntry jf : (ArrayList<EditorEntry>) entries) {
      // Each entry passes its own revision in place of rev, and suspended or disabled entries are
      // included.
      jf.getEditor().copyFrom(binding, jf.getRevision(), path, revision);
    }
  }

  @SneakyThrows
  @Override
  public void setFileProperty(String name, SVNPropertyValue value) {
    // Names that isNotWcProperty rejects are dropped before any lookup, so they reach no entry.
    if (!PropertiesManager.isNotWcProperty(name)) {
      return;
    }

    int index = findIndex(currentPath, true);
    if (index == -1) {
      throw new GitException("Cannot find log record for property changing operation");
    }

    for (int i = index; i < entries.size(); i++) {
      ((EditorEntry) entries.get(i)).getEditor().setFileProperty(name, value);
    }
  }

  @SneakyThrows
  @Override
  public void setDirProperty(String name, SVNPropertyValue value) {
    if (!PropertiesManager.isNotWcProperty(name)) {
      return;
    }

    int index = findIndex(currentPath, true);
    if (index == -1) {
      throw new GitException("Cannot find log record for property changing operation");
    }

    for (int i = index; i < entries.size(); i++) {
      ((EditorEntry) entries.get(i)).getEditor().setDirProperty(name, value);
    }
  }

  @Override
  public void setStrict(boolean readOnly) {
    // Strict mode reaches entries only through setRecursive; a direct call throws.
    throw new UnsupportedOperationException();
  }

  @Override
  public void commit() {
    // Each entry commits in list order, suspended or not.
    for (EditorEntry jf : (ArrayList<EditorEntry>) entries) {
      jf.getEditor().commit();
    }
  }

  @Override
  public void abort() {
    // Only entries from the owning index on are aborted.
    for (int index = findIndex(currentPath, true); index < entries.size(); index++) {
      ((EditorEntry) entries.get(index)).getEditor().abort();
    }
  }

  @Override
  public Attributes2 getReport() {
    int index = findIndex(currentPath, true);
    // Only the owning entry's editor supplies the report.
    return ((EditorEntry) entries.get(index)).getEditor().getReport();
  }

  @Override
  public void openWithRevision(@NotNull BranchBinding binding, long revision) {
    // FIXME: review
    this.currentRevision = binding;

    // Re-enables every entry, undoing the narrowing applied by addWithCopy.
    for (EditorEntry jf : (ArrayList<EditorEntry>) entries) {
      jf.setEnabled(true);
      jf.getHandler().openWithRevision(binding, revision);
    }
  }

  @Override
  public void addWithCopy(@NotNull BranchBinding binding, @Nullable String path, long revision) {
    // FIXME: review
    this.currentRevision = binding;

    // currentRevision is set just above, so this relative lookup of the empty path resolves to the
    // binding's own local path; the entry whose log records it is then the only one enabled and
    // the only handler that gets the add.
    int index = findIndex("", true);
    for (EditorEntry jf : (ArrayList<EditorEntry>) entries) {
      jf.setEnabled(false);
    }
    EditorEntry jf = (EditorEntry) entries.get(index);
    jf.setEnabled(true);
    jf.getHandler().addWithCopy(binding, path, revision);
  }

  @Override
  public void flush() {
    // Holds the base of the last handler that reported one, null until then.
    CommitHash ns = null;

    for (EditorEntry jf : (ArrayList<EditorEntry>) entries) {
      // An entry is skipped when suspended or, unless recursive, when matchesPath finds no link
      // between the binding and its log.
      if (jf.isSuspended() || !recursive && !matchesPath(currentRevision, jf)) {
        continue;
      }

      BranchEditor jo = jf.getHandler();
      HistoryFilter jr = jo.getMerger();

      if (ns != null) {
        ObjectId id = CommitHash.toObjectId(ns);
        // The fixed parent lasts only for this flush; the original merger is put back right after.
        jo.setMerger(new FixedCommitParents(this, id));
      }
      jo.flush();

      if (ns != null) {
        jo.setMerger(jr);
      }

      CommitHash last = jo.getBase();
      // A null base leaves ns as it was: with entries A, B, C where A's base is X and B's is null,
      // C still gets X as its parent.
      if (last == null) {
        // FIXME: possible?
      } else {
        ns = last;
      }
    }
  }

  @Override
  public void openRootNode(@NotNull BranchBinding binding) {
    // This lookup is absolute: the binding's local path is used as given, without joining
    // currentRevision's local path or currentPath.
    int index = findIndex(binding.getLocal(), false);
    ((EditorEntry) entries.get(index)).getHandler().openRootNode(binding);
  }

  @Override
  public void changeDirProperty(@NotNull String s, SVNPropertyValue value) {
    // Each handler gets the change, suspended or disabled.
    for (EditorEntry jf : (ArrayList<EditorEntry>) entries) {
      jf.getHandler().changeDirProperty(s, value);
    }
  }

  public void clearEntries() {
    entries.clear();
  }

  /**
   * Entry order is the order used by findIndex and flush, so callers must add entries in that
   * order.
   */
  public void addEntry(ChangeSource entry) {
    // The entry reads this editor's settings and listener now, so they must be in place before
    // adding.
    EditorEntry jf = new EditorEntry(this, entry);
    entries.add(jf);
  }

  public long[] revisions() {
    long[] revs = new long[entries.size()];
    for (int i = 0; i < entries.size(); i++) {
      revs[i] = ((EditorEntry) entries.get(i)).getRevision();
    }
    return revs;
  }

  /**
   * True for an empty local path; otherwise each changed path in the entry's log is compared with
   * the local path by matchesSegments in both directions, and the second direction counts only
   * when that changed path has a copy source.
   */
  private boolean matchesPath(BranchBinding binding, EditorEntry jf) {
    String local = binding.getLocal();
    if (local.length() == 0) {
      return true;
    }

    ChangeList changes = jf.getEntry().getCommitRef();
    for (String s1 : (Set<String>) changes.getEntryPaths()) {
      if (PathUtils3.matchesSegments(s1, local, false)) {
        return true;
      }
      if (PathUtils3.matchesSegments(local, s1, true)) {
        if (changes.getEntry(s1).hasCopyFromPath()) {
          return true;
        }
      }
    }

    return false;
  }

  @SneakyThrows
  private int findIndex(String path, boolean relative) {
    // FIXME: relative
    if (entries.size() == 1) {
      return 0;
    }

    if (relative) {
      path = PathUtils3.joinPaths(currentRevision.getLocal(), path);
    }
    // The branch root itself maps to the first entry.
    if (path.length() == 0) {
      return 0;
    }

    // Tries the path, then its parents; the do-while checks the first parent even when it is
    // empty, but stops before checking any later empty one.
    ChangeEntry2 change = findLogEntry(path);
    if (change == null) {
      String parent = PathUtils3.getParentPath(path);
      do {
        change = findLogEntry(parent);
        if (change != null) {
          break;
        }
        parent = PathUtils3.getParentPath(parent);
      } while (parent.length() > 0);
    }

    if (change == null) {
      // Before failing, each entry's log is written at verbose level, last entry first, with
      // action, path and any copy source.
      LogSink sink = Diagnostics.getLogger();
      sink.verbose("Cannot find path " + path + " among log entries:");
      for (int i = entries.size() - 1; i >= 0; i--) {
        ChangeSource source = ((EditorEntry) entries.get(i)).getEntry();
        sink.verbose("r" + source.getTimeMillis());
        ChangeList list = source.getCommitRef();
        for (String p : (Set<String>) list.getEntryPaths()) {
          ChangeEntry2 entry1 = list.getEntry(p);
          StringBuilder builder = new StringBuilder();
          builder.append(entry1.getAction());
          builder.append(' ');
          builder.append(p);
          if (entry1.isCopied()) {
            builder.append(" from ");
            builder.append(entry1.getCopyFromPath());
            builder.append(':');
            builder.append(entry1.getCopyFromRevision());
          }
          sink.verbose(builder.toString());
        }
        sink.verbose("======");
      }

      throw new IssueException(IssueType.MAYBE_ISSUE4129, "Cannot find " + path + " among log entries");
    }

    return indexOfChange(change);
  }

  private int indexOfChange(@NotNull ChangeEntry2 change) {
    // Entries are matched by revision number, so with duplicate revisions the first such entry
    // wins.
    for (int i = 0; i < entries.size(); i++) {
      if (((EditorEntry) entries.get(i)).getRevision() == change.getRevision()) {
        return i;
      }
    }

    throw new InternalError("Change with revision "+change.getRevision()+" is not present among the revisions");
  }

  private ChangeEntry2 findLogEntry(String path) {
    // Searches from the last entry back, so when several logs record the path, the latest-added
    // entry's change is returned.
    for (int i = entries.size() - 1; i >= 0; i--) {
      ChangeEntry2 change = ((EditorEntry) entries.get(i)).getEntry().getCommitRef().getEntry(path);
      if (change != null) {
        return change;
      }
    }
    return null;
  }

  @Override
  public void setCallback(PropertyRuleSet listener) {
    this.listener = listener;
  }

  public void setRecursive(boolean recursive) {
    this.recursive = recursive;
    // Also sent to each entry's editor as strict mode; entries added later do not get it.
    for (EditorEntry jf : (ArrayList<EditorEntry>) entries) {
      jf.getEditor().setStrict(recursive);
    }
  }

  public void setOption(@NotNull RefTransferListener option) {
    // This setter and the ones below reach only entries already added.
    for (EditorEntry jf : (ArrayList<EditorEntry>) entries) {
      jf.getHandler().setNotifier(option);
    }
  }

  public void setNotifier(@NotNull AtticRefStrategy notifier) {
    for (EditorEntry jf : (ArrayList<EditorEntry>) entries) {
      jf.getHandler().setCallback(notifier);
    }
  }

  public void setSink(@NotNull ConflictResolver sink) {
    for (EditorEntry jf : (ArrayList<EditorEntry>) entries) {
      jf.getHandler().setPolicy(sink);
    }
  }

  public void setFilter(@Nullable EditorDelegate2 filter) {
    for (EditorEntry jf : (ArrayList<EditorEntry>) entries) {
      // A null filter is passed to each handler as is.
      jf.getHandler().setVisitor(filter);
    }
  }

  public void setObserver(@Nullable NodeCache observer) {
    for (EditorEntry jf : (ArrayList<EditorEntry>) entries) {
      jf.getHandler().setReporter(observer);
    }
  }

  public void setCallbackSet(@NotNull CommitMessageFormatter2 callbackSet) {
    for (EditorEntry jf : (ArrayList<EditorEntry>) entries) {
      jf.getHandler().setLogger(callbackSet);
    }
  }
}

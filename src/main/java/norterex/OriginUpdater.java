/*
 * Finds origin candidates for the selected blame line and stores them in the blame model.
 * `updateOrigin` runs on the UI thread and skips work when the model already matches and no other
 * run is pending. It clears the model when inputs are missing, then picks a `ContentCalculator`
 * and submits a `ModificationPopulator` to its own executor. The `pending` field, guarded by this
 * object's monitor, records the location being populated. `OriginUpdateTask` clears it when the
 * run ends, and `OriginUpdateCallback` writes the result back.
 */
package norterex;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.jetbrains.annotations.Nullable;

public class OriginUpdater {
  
  private static final Logger2 LOG = LoggerFactory.getLogger("deepgit.updating");
  
  private final DiffExecutor taskQueue;
  private final DialogParent dialogParent;
  final BlameModel blame;
  private final FileBackedCache context;
  private final Disposable disposable;
  
  // Location whose origin changes are currently being populated
  BlameLocation pending;
  
  public OriginUpdater(BlameModel blame, FileBackedCache context, TaskContext ctx,
      Disposable disposable, DialogParent listener) {
    this.blame = blame;
    this.context = context;
    this.disposable = disposable;
    // Each updater owns a separate executor built from the task context.
    this.taskQueue = new DiffExecutorImpl(ctx);
    this.dialogParent = listener;
  }
  
  public void updateOrigin() {
    if (!isNotDisposed()) {
      return;
    }
    BlameLocation position = blame.getBlameLinePosition();
    BlameLocation originLinesMatch = blame.getOriginLinesMatch();
    BlameLocation pendingNow;
    synchronized (this) {
      pendingNow = pending;
    }
    // Skip when the model already shows this position and either nothing is pending or the pending
    // run is for this same position.
    if (Objects.equals(position, originLinesMatch) &&
        (pendingNow == null || Objects.equals(position, pendingNow))) {
      return;
    }
    DockTreeNode blameContent = blame.getBlameContent();
    List<StateItem> blameLines = blame.getBlameLines();
    Credentials segments = blame.getBlameSegments();
    Commit commit = segments != null ? segments.getRepository() : null;
    if (commit == null || blame.getBlameSource() == null || !position.isComplete()) {
      // Nothing to populate, clear the origin changes
      blame.setOriginLinesMatch(new BlameLocation(null, null, null, null), null,
          new ArrayList<>(), new ArrayList<>(), null);
      return;
    }
    Charset charset = blame.getCharset();
    boolean ignoreCase = blame.getIgnoreCase();
    boolean showAllLines = blame.getShowAllLines();
    // The position is complete at this point, so its line is non-null and is used as an index into
    // the blame lines.
    StateItem lineEntry = blameLines != null
        ? blameLines.get(Assertions.checkNotNull(position.getLine()))
        : null;
    FileLine fileLine = lineEntry != null
        ? lineEntry.getContext()
        : null;
    Commit lineCommit = fileLine != null
        ? fileLine.getCommit()
        : null;
    SourcedPath targetPath = lineCommit != null
        ? lineCommit.getSourcedPath()
        : null;
    Node2 node = blame.getBlameSource();
    BlockSplit linesMatch = fileLine != null && node != null
        ? LinesMatchCreator.createLinesMatch(fileLine, commit, node, ignoreCase, showAllLines)
        : null;
    // The first element of the match is the previous change; the second is a Boolean flag that
    // must be true for population to go ahead.
    Change previousLinesMatch = linesMatch != null ? (Change) linesMatch.getFirst() : null;
    if (blameLines == null || blameContent == null || targetPath == null || linesMatch == null ||
        !(Boolean) linesMatch.getSecond()) {
      // Nothing to populate, clear the origin changes
      blame.setOriginLinesMatch(new BlameLocation(null, null, null, null), null,
          new ArrayList<>(), new ArrayList<>(), null);
      return;
    }
    LOG.debug("Updating origin candidates for " + position);
    // A run for this exact position is already in flight, so no second one is submitted.
    if (Objects.equals(pendingNow, position)) {
      return;
    }
    int lineIndex = Assertions.checkNotNull(position.getLine());
    ContentCalculator changes;
    // For a line that was created, only regions on the same ref as the previous change count as
    // origins; no text matching is done. A creation has no alias: its ref is the one before.
    if (previousLinesMatch != null && previousLinesMatch.getType() == ChangeMode.CREATION) {
      ContentCalculator creationMatcher = (lines, repository, matchCtx, cancel) -> {
        List<OriginKey> matches = new ArrayList<>();
        for (ConflictRegion region : lines) {
          // Keeps only regions whose ref name equals the path on the before side of the previous
          // change; each kept region becomes an `OriginKey` with a null third argument.
          if (!region.getRefName().equals(previousLinesMatch.getBefore().getPath())) {
            continue;
          }
          matches.add(new OriginKey(region, previousLinesMatch, null));
        }
        return matches;
      };
      changes = creationMatcher;
    } else {
      int start = lineIndex;
      while (start > 0 && Objects.equals(lineOf(blameLines.get(start - 1)), lineOf(lineEntry))) {
        start--;
      }
      int end = lineIndex;
      while (end < blameLines.size() - 1 &&
          Objects.equals(lineOf(blameLines.get(end + 1)), lineOf(lineEntry))) {
        end++;
      }
      List<String> blockLines = new ArrayList<>();
      for (int i = start; i <= end; i++) {
        // Each block line's text comes from the blame content tree, decoded with the model's
        // charset.
        blockLines.add(blameContent.getChild(i).getText(charset));
      }
      LineMatchMode matchMode = ignoreCase ? LineMatchMode.IGNORE_CASE : LineMatchMode.EXACT;
      // The calculator receives the target path and source, the block text, its start index, the
      // selected line's offset within the block, a case-sensitive or case-insensitive line
      // matcher, and the previous change.
      OriginCalculator calculator = new OriginCalculator(targetPath.getPath(), targetPath.getSource(),
          blockLines, start, lineIndex - start, charset, matchMode.createMatcher(), previousLinesMatch);
      changes = calculator;
    }
    LOG.debug("Populating changes for " + position + " " + targetPath + " (previousLinesMatch=" +
        previousLinesMatch + ")");
    // `pending` is set before submitting, so a repeated call for the same position returns early
    // at the in-flight check above.
    synchronized (this) {
      pending = position;
    }
    ReadOptions diffOptions = new ReadOptions(blame.getIgnoreBlankLines(), blame.getCharset());
    ModificationPopulator populator = new ModificationPopulator(
        Assertions.checkNotNull(position.getCommit()), targetPath.getSource(), changes, diffOptions, context,
        new OriginUpdateCallback(this, changes, position, targetPath),
        disposable, dialogParent);
    // `OriginUpdateTask` resets `pending` when the populator finishes or fails.
    taskQueue.submit(new OriginUpdateTask(this, populator));
  }
  
  private boolean isNotDisposed() {
    UiThread.checkSwtThread();
    return !disposable.isDisposed();
  }
  
  /**
   * Returns the path of the commit a blame entry is attributed to, or null when the entry has no
   * context or commit; used to group adjacent lines into one block.
   */
  @Nullable
  private static SourcedPath lineOf(StateItem entry) {
    FileLine line = entry.getContext();
    if (line == null) {
      return null;
    }
    Commit commit = line.getCommit();
    return commit != null
        ? commit.getSourcedPath()
        : null;
  }
  
}

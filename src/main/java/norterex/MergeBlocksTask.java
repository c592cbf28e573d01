/*
 * Compares the left and right documents each against the common ancestor and passes the per-side
 * results to a MergeCallback. doMerge records the three modification counts, then reads all lines
 * on the UI thread through MergeBlocksRunnable, which skips the read if any count moved. Back on
 * the task thread each side is diffed with BlockDiffer, its ranges are joined across runs of
 * matched ancestor lines by matchBlocks, and BlockComparer builds the blocks handed to the
 * callback. Cancellation surfaces as DiffCancelledException from the checker and ends the run
 * without a callback.
 */
package norterex;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

public final class MergeBlocksTask implements BackgroundTask {
  final ThreeWayMerge model;
  final ModelListener listener;
  private final MergeCallback callback;
  private final LineMatcher resolverFactory;
  private final TextNormalizer matcher;
  private final CompareOptions options;
  private long lastLeftStamp;
  private long lastRightStamp;
  private long lastOtherStamp;

  public MergeBlocksTask(@NotNull ThreeWayMerge model, @NotNull ModelListener listener, @NotNull MergeCallback callback, @NotNull LineMatcher resolverFactory, @NotNull TextNormalizer matcher, @NotNull CompareOptions options) {
    this.model = model;
    this.listener = listener;
    this.callback = callback;
    this.resolverFactory = resolverFactory;
    this.matcher = matcher;
    this.options = options;
  }

  @Override
  public String getName() {
    return "Merge-Blocks";
  }

  @Override
  public void execute(@NotNull CancelToken token) {
    try {
      this.doMerge(token);
    } catch (DiffCancelledException ignored) {
    }

  }

  /**
   * The documents' modification counts are the change stamps; the left is compared with lastLeftStamp, the
   * right with lastOtherStamp and the ancestor with lastRightStamp.
   */
  boolean isStale() {
    long leftStamp = this.model.getLeftDocument().getModCount();
    long rightStamp = this.model.getRightDocument().getModCount();
    long baseStamp = this.model.getAncestorDocument().getModCount();
    // True only while all three counts still equal what doMerge recorded, that is when nothing was
    // edited since.
    return leftStamp == this.lastLeftStamp && rightStamp == this.lastOtherStamp && baseStamp == this.lastRightStamp;
  }

  private void doMerge(CancelToken token) throws DiffCancelledException {
    // The counts are captured before syncExec so that an edit made before the runnable runs makes
    // it skip the read.
    this.lastLeftStamp = this.model.getLeftDocument().getModCount();
    this.lastOtherStamp = this.model.getRightDocument().getModCount();
    TextDocumentAdapter baseDoc = this.model.getAncestorDocument();
    this.lastRightStamp = baseDoc.getModCount();
    MergeBlocksRunnable runnable = new MergeBlocksRunnable(this, baseDoc);
    UiThread.syncExec(runnable);
    // Null blocks mean the runnable found an edit or a closed ancestor and read nothing; the run
    // then ends without calling back.
    if (runnable.leftBlocks != null && runnable.rightBlocks != null) {
      HashSet leftBlocks = new HashSet();
      HashSet rightBlocks = new HashSet();
      // Passed to BlockDiffer and BlockComparer; it turns a cancelled token into
      // DiffCancelledException.
      CancelChecker checker = () -> {
        if (token.isCancelled()) {
          throw new DiffCancelledException();
        }
      };

      List leftList = matchBlocks(runnable.leftBlocks, leftBlocks, checker, runnable.matchedBlocks);
      List rightList = matchBlocks(runnable.rightBlocks, rightBlocks, checker, runnable.matchedBlocks);
      BlockSplit leftSplit = BlockComparer.buildBlocks(runnable.leftBlocks, leftList, leftBlocks, this.resolverFactory, this.options, checker);
      BlockSplit rightSplit = BlockComparer.buildBlocks(runnable.rightBlocks, rightList, rightBlocks, this.resolverFactory, this.options, checker);
      this.callback.onMerged((List)leftSplit.getFirst(), (List)rightSplit.getFirst(), (BlockList)leftSplit.getSecond(), (BlockList)rightSplit.getSecond(), this);
    }
  }

  BlockLines resolveBlock(@NotNull TextDocumentAdapter doc) {
    final TextDocumentAdapter baseDoc = this.model.getAncestorDocument();
    // The ancestor is always the right side, so right positions in the returned lines are ancestor
    // line indices, matching positions in the node list from collectBlocks.
    return new BlockLines(doc.getAllLines(), baseDoc.getAllLines());
  }

  // Merges the ranges that touch a run of matched lines into one range and records it in the set.
  private List matchBlocks(@NotNull BlockLines lines, @NotNull Set set, @NotNull CancelChecker checker, @NotNull List nodes) throws DiffCancelledException {
    List list = (new BlockDiffer(lines, this.matcher, checker, this.options.getDifferOption())).getBlocks();
    if (list.isEmpty()) {
      return list;
    }

    // index walks the diff ranges and nodeIndex the ancestor lines; both only move forward.
    int index = 0;
    int nodeIndex = 0;
    List result = new ArrayList();
    while (true) {
      int firstMatched = -1;
      for (; nodeIndex < lines.getRightLength(); ++nodeIndex) {
        if (((DiffItem)nodes.get(nodeIndex)).isMatched()) {
          firstMatched = nodeIndex;
          break;
        }
      }

      // Ranges ending before the next matched run are copied unchanged; with no matched line left,
      // every remaining range is.
      for (; index < list.size() && (firstMatched == -1 || ((DiffLineRange)list.get(index)).getRightEnd() < firstMatched); ++index) {
        result.add(list.get(index));
      }

      if (firstMatched == -1 || index == list.size()) {
        return result;
      }

      int lastMatched = firstMatched;
      for (; nodeIndex < lines.getRightLength() && ((DiffItem)nodes.get(nodeIndex)).isMatched(); ++nodeIndex) {
        lastMatched = nodeIndex;
      }

      int oldStart = index;
      DiffLineRange baseRange = (DiffLineRange)list.get(oldStart);
      int newStart = baseRange.getLeftStart();
      int newOtherStart = baseRange.getRightStart();

      for (; index < list.size() && ((DiffLineRange)list.get(index)).getRightStart() <= lastMatched; ++index) {
      }

      int len = index > oldStart ? index - 1 : index;
      DiffLineRange secondRange = (DiffLineRange)list.get(len);
      int newEnd = secondRange.getLeftEnd();
      int newOtherEnd = secondRange.getRightEnd();
      DiffLineRange newRange = new DiffLineRange(newStart, newEnd, newOtherStart, newOtherEnd);
      result.add(newRange);
      // Only ranges built here go into the set; copied ones do not.
      set.add(newRange);
      index = len + 1;
    }
  }

  static List collectBlocks(TextDocumentAdapter document) {
    ArrayList list = new ArrayList();

    for(int i = 0; i < document.getLineCount(); ++i) {
      // Each ancestor line's object passes through Assertions.checkNotNull in line order, so list
      // position equals line index.
      list.add(Assertions.checkNotNull(document.getLineObject(i)));
    }

    return list;
  }
}

/*
 * Computes line diffs for a left/right document pair in a background task and paints the outcome
 * onto both sides. compute builds a BlockComparer from the current settings, stores it in
 * currentTask and submits it to the executor. DiffUpdateCallback drops any result whose task is no
 * longer currentTask, then runs applyDiff on the UI thread. applyDiff rebuilds both DiffLineList
 * sets, tags each line's TextBlockWrapper with one of a linked pair of blocks, and reports the
 * counts of each kind of change through the diff. compute and applyDiff both check that they are
 * on the UI thread.
 */
package norterex;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Schedules diff computations with {@link BlockComparer} and applies their results to a {@link TwoSidedDiff}.
 */
public final class DiffUpdater {

    /**
     * Target model; DiffUpdateCallback reads it directly to pass it to applyDiff.
     */
    final TwoSidedDiff diff;
    private final DiffExecutor executor;
    private final boolean async;
    /**
     * Most recently created task; the callback compares each finished task against it, so results
     * of superseded computations are discarded.
     */
    BlockComparer currentTask;

    /**
     * Ranges must ascend on both sides and must not overlap, or the assertions below fail; every
     * line not covered by a range is reset to SAME.
     */
    public static void applyDiff(TwoSidedDiff diff, List ranges, @Nullable BlockList blocks) {
        UiThread.checkSwtThread();

        DiffLineList leftLines = diff.getLeftLines();
        DiffLineList rightLines = diff.getRightLines();

        leftLines.clear();
        rightLines.clear();

        TextDocumentAdapter leftSide = diff.getLeftModel();
        TextDocumentAdapter rightSide = diff.getRightModel();

        int prevLeft = -1;
        int prevRight = -1;
        int linesLeft = 0;
        int linesRight = 0;
        int rangeCount = 0;
        for (DiffLineRange r : (List<DiffLineRange>) ranges) {
            int leftStart = r.getLeftStart();
            int rightStart = r.getRightStart();
            // Ends are inclusive, so a side with end = start - 1 holds no lines; for example left
            // 4..3 gives 0 lines and right 2..5 gives 4.
            int left = r.getLeftEnd() - r.getLeftStart() + 1;
            int right = r.getRightEnd() - r.getRightStart() + 1;
            // Ranges empty on the left, ranges empty on the right and ranges with lines on both
            // sides are counted separately and passed in that order to notifyLineChange.
            if (left == 0) {
                linesLeft += 1;
            } else if (right == 0) {
                linesRight += 1;
            } else {
                rangeCount++;
            }

            Assertions.check(leftStart >= prevLeft);
            Assertions.check(rightStart >= prevRight);

            // Lines between the previous range and this one are unchanged, so a gap must exist on
            // both sides at once; for example prevLeft 3 and leftStart 7 give 3 SAME lines (4..6).
            if (prevLeft + 1 < leftStart) {
                Assertions.check(prevRight + 1 < rightStart);

                clearRange(diff, prevLeft + 1, prevRight + 1, leftStart - (prevLeft + 1), rightStart - (prevRight + 1), leftSide, rightSide);
            }

            // The empty side gets DELETED, the side facing an empty side gets ADDED, and otherwise
            // both get CHANGED; linking lets each side find its counterpart.
            LinkedBlock linked1 = chooseLineKind(leftLines, left, right);
            LinkedBlock linked2 = chooseLineKind(rightLines, right, left);
            linked1.setLinked(linked2);

            applyLineKind(linked1, leftStart, left, leftSide);
            applyLineKind(linked2, rightStart, right, rightSide);

            // For an empty side the end is start - 1, so the next gap still begins at start; for
            // example left 4..3 leaves prevLeft at 3 and the next gap starts at 4.
            prevLeft = r.getLeftEnd();
            prevRight = r.getRightEnd();
        }

        if (prevLeft < leftSide.getLineCount() - 1
            || prevRight < rightSide.getLineCount() - 1) {
            clearRange(diff, prevLeft + 1, prevRight + 1, leftSide.getLineCount() - (prevLeft + 1), rightSide.getLineCount() - (prevRight + 1), leftSide, rightSide);
        }

        // Per-line highlights are only assigned when block data came with the result; each side
        // gets its own setter and line count.
        if (blocks != null) {
            blocks.assignAll((line, highlights) -> setLineHighlights(line, highlights, leftSide), (line, highlights) -> setLineHighlights(line, highlights, rightSide), leftSide.getLineCount(), rightSide.getLineCount());
        }

        // Wrapping is turned on exactly when block data is present and turned off otherwise.
        boolean enableBlocks = blocks != null;
        leftSide.setWrapping(enableBlocks);
        rightSide.setWrapping(enableBlocks);

        diff.setChanges(ranges);
        diff.notifyLineChange(linesLeft, linesRight, rangeCount);
    }

    /**
     * Creates an updater for the given diff.
     *
     * @param diff target diff model updated when computation finishes
     * @param async passed on to the created comparison tasks
     * @param main task context for the executor that runs the tasks
     */
    public DiffUpdater(@NotNull TwoSidedDiff diff, boolean async, @NotNull TaskContext main) {
        this.diff = diff;
        this.async = async;

        this.executor = new DiffExecutorImpl(main);
    }

    /** Starts a new diff computation, or clears the diff when a side is not valid. */
    public void compute(DiffViewSettings compareSettings) {
        // Must be called on the UI thread; a result is applied only if its task is still
        // currentTask when it finishes.
        UiThread.checkSwtThread();

        synchronized (this) {
            // Without valid content on both sides no task runs; the empty range list resets every
            // line to SAME and reports zero counts.
            if (!diff.isLeftValid() || !diff.isRightValid()) {
                applyDiff(diff, new ArrayList(), null);
                return;
            }

            // Replacing currentTask before submitting makes the callback ignore results from any
            // earlier task that is still running.
            currentTask = createTask(diff, compareSettings, new DiffUpdateCallback(this), async);
        }

        executor.submit(currentTask);
    }

    /** Cancels the running computation. */
    public synchronized void cancel() {
        executor.cancelAll();
    }

    /**
     * Lines without a wrapper object are skipped; a null highlights list is passed on as is.
     */
    private static void setLineHighlights(int line, @Nullable List highlights, TextDocumentAdapter target) {
        TextBlockWrapper block = (TextBlockWrapper) target.getLineObject(line);
        if (block == null)
            return;
        block.setChildren(highlights);
    }

    /**
     * Marks a gap as unchanged on both sides with a freshly linked SAME pair and removes the child
     * highlights left on those lines by an earlier diff.
     */
    private static void clearRange(TwoSidedDiff diff, int leftStart, int rightStart, int left, int right, TextDocumentAdapter leftSide, TextDocumentAdapter rightSide) {
        LinkedBlock linked1 = new LinkedBlock(diff.getLeftLines(), LineMarker.SAME);
        LinkedBlock linked2 = new LinkedBlock(diff.getRightLines(), LineMarker.SAME);
        linked1.setLinked(linked2);

        applyLineKind(linked1, leftStart, left, diff.getLeftModel());
        applyLineKind(linked2, rightStart, right, diff.getRightModel());

        for (int i = 0; i < left; i++) {
            HistoryEntry segment = leftSide.getLineObject(leftStart + i);
            if (segment != null) {
                segment.setChildren(null);
            }
        }

        for (int i = 0; i < right; i++) {
            HistoryEntry segment = rightSide.getLineObject(rightStart + i);
            if (segment != null) {
                segment.setChildren(null);
            }
        }
    }

    private static void applyLineKind(LinkedBlock linked, int start, int lines, TextDocumentAdapter target) {
        // Lines at or beyond the document's line count are not visited, so a range running past
        // the end is clipped; lines without a wrapper are skipped.
        for (int line = start; line < start + lines; line++) {
            if (line >= target.getLineCount()) {
                break;
            }
            TextBlockWrapper block = (TextBlockWrapper) target.getLineObject(line);
            if (block == null) {
                continue;
            }
            block.setValue(linked);
        }
    }

    /**
     * Called once per side with the counts swapped; a side with no lines requires lines on the
     * other side.
     */
    private static LinkedBlock chooseLineKind(DiffLineList target, int lines, int oppositeLines) {
        LinkedBlock linked;
        if (lines == 0) {
            Assertions.check(oppositeLines > 0);
            linked = new LinkedBlock(target, LineMarker.DELETED);
        } else if (oppositeLines == 0) {
            linked = new LinkedBlock(target, LineMarker.ADDED);
        } else {
            linked = new LinkedBlock(target, LineMarker.CHANGED);
        }
        return linked;
    }

    /**
     * Takes a copy of both documents' lines when the task is created; whether they pass
     * FileComparer.isCompatible decides how the matcher is built.
     */
    private static BlockComparer createTask(TwoSidedDiff diff, DiffViewSettings compareSettings, DiffResultCallback callback, boolean async) {
        WordSplitMode lineMatchingMode = compareSettings.getGutter();

        List left = Arrays.asList(diff.getLeftModel().getAllLines());
        List right = Arrays.asList(diff.getRightModel().getAllLines());
        boolean checkedMatcher = FileComparer.isCompatible(left, right);

        LineMatcher matcher = lineMatchingMode.createMatcher(compareSettings.isSyncScrolling(), compareSettings.getLayout(), checkedMatcher);
        TextNormalizer compareNormalizer = compareSettings.toRenderOptions();
        return new BlockComparer(callback, diff, compareNormalizer, matcher, async, compareSettings.getRendering());
    }
}

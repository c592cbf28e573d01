/*
 * Background job that loads two versions of a file, diffs them line by line and hands the outcome
 * to a preview on the UI thread. execute wraps performCompare: it reports the compared path to a
 * progress callback and clears it afterwards, turns a diff cancellation into an empty preview and
 * any other failure into an error display. performCompare loads the input, optionally copies it,
 * and calls buildResult with a checker that aborts once the token is cancelled. buildResult runs a
 * block diff on line-end-trimmed text, and buildChanges then adds lines the diff treated as equal
 * but whose TextUtils.lineEnding values differ.
 */
package norterex;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class ComparePreviewJob implements BackgroundTask {

    /**
     * Diff blocks are computed only when both sides have lines and both are text or both binary;
     * otherwise blocks stay empty and merge stays null, e.g. a file with no left lines previews
     * with no blocks. The binary flag passed on is true if either side is binary, and name is used
     * for both sides.
     */
    public static PreviewData buildResult(@Nullable Object tab,
                                          @Nullable List linesLeft,
                                          boolean binaryLeft,
                                          @NotNull SelectionMode leftSel,
                                          @Nullable List linesRight,
                                          boolean binaryRight,
                                          @NotNull SelectionMode rightSel,
                                          DiffViewSettings settings,
                                          @Nullable String name,
                                          boolean addition,
                                          @Nullable String label,
                                          CancelChecker cancelChecker) throws DiffCancelledException {
        if (leftSel == null) throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", 3));
        if (rightSel == null) throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", 6));
        List blocks = Collections.emptyList();
        BlockList merge = null;
        if (linesLeft != null && linesRight != null && binaryLeft == binaryRight) {
            // The original arrays are kept for buildChanges and the layout; only the differ sees
            // the trimmed copies.
            String[] orig = (String[]) linesLeft.toArray(new String[linesLeft.size()]);
            String[] mod = (String[]) linesRight.toArray(new String[linesRight.size()]);
            String[] normalizedOrig = normalizeLines(orig);
            String[] normalizedMod = normalizeLines(mod);
            StringArrayPair normalizedFiles = new StringArrayPair(normalizedOrig, normalizedMod);
            TextNormalizer normalization = settings.toRenderOptions();
            CompareOptions renderSettings = settings.getRendering();
            // The cancel checker is passed down so a long diff can stop by throwing
            // DiffCancelledException.
            List compareBlocks = new BlockDiffer(normalizedFiles, normalization, cancelChecker, renderSettings.getDifferOption()).getBlocks();
            blocks = buildChanges(orig, mod, compareBlocks);
            StringArrayPair files = new StringArrayPair(orig, mod);
            boolean identical = FileComparer.isCompatible(linesLeft, linesRight);
            LineMatcher matcher = settings.getGutter().createMatcher(settings.isSyncScrolling(), settings.getLayout(), identical);
            // buildBlocks returns a pair: the first element replaces blocks, the second becomes
            // the merge list.
            BlockSplit result = BlockComparer.buildBlocks(files, blocks, new HashSet(), matcher, renderSettings, cancelChecker);
            blocks = (List) result.getFirst();
            merge = (BlockList) result.getSecond();
        }
        boolean binary = binaryLeft || binaryRight;
        return new PreviewData(tab, linesLeft, linesRight, blocks, merge, leftSel, rightSel, name, name, binary, addition, label);
    }

    private static final Logger2 LOG = LoggerFactory.getLogger("sc.comparePreview.packet");

    private final Object context;
    private final PreviewContentSource source;
    /**
     * When set, the loaded input is replaced by CompareInput.copy before use.
     */
    private final boolean sidesSwapped;
    private final ChangesPreview listener;
    private final DiffViewSettings settings;
    private final ValueCallback progress;
    /**
     * Read inside the UI call when a result is shown, giving its scroll mode.
     */
    private final ObjectSupplier resultSupplier;
    /**
     * Passed to loadContent as its first argument.
     */
    private final boolean enabled;

    public ComparePreviewJob(Object context, PreviewContentSource source, boolean sidesSwapped, ChangesPreview listener, DiffViewSettings settings, ValueCallback progress, @NotNull ObjectSupplier resultSupplier, boolean enabled) {
        if (resultSupplier == null) throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", 6));
        this.context = context;
        this.source = source;
        this.sidesSwapped = sidesSwapped;
        this.listener = listener;
        this.settings = settings;
        this.progress = progress;
        this.resultSupplier = resultSupplier;
        this.enabled = enabled;
    }

    @Override
    public String getName() {
        return "Compare-Preview";
    }

    /**
     * progress gets null in finally, so the reported path is cleared even after errors. A
     * DiffCancelledException shows an empty preview with no scrolling; anything else is logged and
     * shown as an error; both reach the listener through UiThread.syncExecUnless.
     */
    @Override
    public void execute(@NotNull CancelToken cancelToken) {
        if (cancelToken == null) throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", 0));
        progress.accept(source.getContent());
        try {
            performCompare(cancelToken);
        } catch (DiffCancelledException e) {
            UiThread.syncExecUnless(() -> ComparePreviewJob.this.listener.showContent(ComparePreviewJob.this.context, null, null, ScrollMode.NONE), ComparePreviewJob.this.listener);
        } catch (Throwable e) {
            LOG.error("", e);
            UiThread.syncExecUnless(() -> ComparePreviewJob.this.listener.showError(ComparePreviewJob.this.context, e), ComparePreviewJob.this.listener);
        } finally {
            progress.accept(null);
        }
    }

    private void performCompare(@NotNull final CancelToken cancelToken) throws IOException, DiffCancelledException {
        if (cancelToken == null) throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", 0));
        CompareInput input;
        try {
            // A TaskCancelledException while loading returns without touching the preview, unlike
            // a cancellation during diffing, which execute turns into an empty preview.
            input = source.loadContent(enabled, cancelToken);
        } catch (TaskCancelledException ignored) {
            return;
        }

        // No input clears the preview.
        if (input == null) {
            UiThread.syncExecUnless(() -> ComparePreviewJob.this.listener.showContent(ComparePreviewJob.this.context, null, null, ScrollMode.NONE), ComparePreviewJob.this.listener);
            return;
        }

        if (this.sidesSwapped) {
            input = CompareInput.copy(input);
        }

        ComparedFile leftFile = input.getLeftDocument();
        ComparedFile rightFile = input.getRightDocument();
        // A missing file gives null lines, which makes buildResult skip the diff.
        List orig = leftFile.exists() ? leftFile.getLines() : null;
        List mod = rightFile.exists() ? rightFile.getLines() : null;
        SelectionMode specLeft = input.getLeftSpec();
        SelectionMode specRight = input.getRightSpec();
        UnixPath path = this.source.getContent();
        // The too-large flag of either side goes in as the addition argument; the checker lambda
        // tests the token each time it is called and throws to unwind the whole diff.
        PreviewData previewData = buildResult(this.context, orig, leftFile.isBinary(), specLeft, mod, rightFile.isBinary(), specRight, this.settings, path.getName(), leftFile.isTooLarge() || rightFile.isTooLarge(), input.getLabel(), () -> {
            if (cancelToken == null) throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", 0));
            if (cancelToken.isCancelled()) throw new DiffCancelledException();
        });
        // The scroll mode is taken from resultSupplier inside the UI call, at display time.
        UiThread.syncExecUnless(() -> ComparePreviewJob.this.listener.showContent(ComparePreviewJob.this.context, ComparePreviewJob.this.source, previewData, (ScrollMode) ComparePreviewJob.this.resultSupplier.getObject()), ComparePreviewJob.this.listener);
    }

    /**
     * Rebuilds the change list in order: for each differ block it scans the gap before it, adds
     * the block, then moves both cursors past the block's inclusive ends, and finally scans the
     * tail. E.g. with 5 left and 6 right lines and one block covering left 2..2 and right 2..3,
     * the gaps are [0,2) on both sides, then left [3,5) and right [4,6). Each gap must be equally
     * long on both sides, which collectDiffs asserts, so blocks must be sorted and
     * non-overlapping.
     */
    private static List buildChanges(String[] left, String[] right, List blocks) {
        List changes = new ArrayList(blocks.size());
        int pos1 = 0;
        int pos2 = 0;
        for (DiffLineRange block : (List<DiffLineRange>) blocks) {
            collectDiffs(pos1, block.getLeftStart(), left,
                    pos2, block.getRightStart(), right, changes);
            changes.add(block);
            pos1 = block.getLeftEnd() + 1;
            pos2 = block.getRightEnd() + 1;
        }

        collectDiffs(pos1, left.length, left,
                pos2, right.length, right, changes);
        return changes;
    }

    private static void collectDiffs(int lStart, int lEnd, String[] left,
                                     int rStart, int rEnd, String[] right, List changes) {
        Assertions.check(lEnd - lStart == rEnd - rStart);
        DiffLineRange current = null;
        int l = lStart;
        int r = rStart;
        while (l < lEnd) {
            String leftLine = left[l];
            String rightLine = right[r];
            String leftNorm = TextUtils.lineEnding(leftLine);
            String rightNorm = TextUtils.lineEnding(rightLine);
            if (Objects.equals(leftNorm, rightNorm)) {
                current = null;
            } else {
                // The scan stops at the first difference where either value is empty, leaving
                // later lines of the gap unchecked.
                if (leftNorm.length() == 0 || rightNorm.length() == 0) {
                    // an empty line may only differ at the very end of a side
                    Assertions.check(l == left.length - 1 || r == right.length - 1);
                    break;
                }
                if (current != null) {
                    current.extend();
                } else {
                    current = new DiffLineRange(l, l, r, r);
                    changes.add(current);
                }
            }
            l++;
            r++;
        }
    }

    /**
     * Returns a new array with each element passed through LineList.trimLineEnd, leaving the input
     * intact for later stages.
     */
    @NotNull
    private static String[] normalizeLines(String[] lines) {
        String[] normalized = new String[lines.length];
        for (int i = 0; i < lines.length; i++) {
            normalized[i] = LineList.trimLineEnd(lines[i]);
        }
        if (normalized == null) throw new IllegalStateException(String.format("@NotNull method must not return null"));
        return normalized;
    }
}

package norterex;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Background task that splits each change range of a compared pair into aligned blocks and reports
 * them to a callback; results are dropped when either side's version changes before the lines are
 * read.
 */
public class BlockComparer implements BackgroundTask {
    private final DiffResultCallback writer;
    private final DiffModel pair;
    private final TextNormalizer wordScorer;
    private final LineMatcher aligner;
    private final boolean useAligner;
    private final CompareOptions options;
    private long lastVersionA;
    private long lastVersionB;

    /**
     * Ranges empty on a side, skipped, unmatched, or matched with no aligned lines pass through
     * unsplit; only ranges with aligned lines produce a DiffBlock, and then their split ranges
     * replace the original. Cancellation is checked after each range.
     */
    public static BlockSplit<List<DiffLineRange>, BlockList> buildBlocks(DiffLineSource lineSource2, List<DiffLineRange> sourceRanges, Set<DiffLineRange> skippedRanges, LineMatcher aligner, CompareOptions options, CancelChecker cancellation) throws DiffCancelledException {
        // Initialize result collections
        List<DiffBlock> diffBlocks = new ArrayList<>();
        // Receives every range that is not turned into a DiffBlock, in source order, plus the pre,
        // main and post ranges of split blocks.
        List<DiffLineRange> simpleMatchRanges = new ArrayList<>();

        // Iterate through all source change ranges
        for (DiffLineRange sourceRange : sourceRanges) {
            // Ranges that are empty on one side or skipped are kept as they are
            if (!isSplittable(sourceRange) || skippedRanges.contains(sourceRange)) {
                simpleMatchRanges.add(sourceRange);
                continue;
            }

            // Extract lines from left and right sources
            List<String> leftLines = new ArrayList<>();
            List<String> rightLines = new ArrayList<>();

            // End indexes are inclusive, so a range 3..5 reads three lines.
            for (int i = sourceRange.getLeftStart(); i <= sourceRange.getLeftEnd(); i++) {
                leftLines.add(lineSource2.getLeftLine(i));
            }

            for (int i = sourceRange.getRightStart(); i <= sourceRange.getRightEnd(); i++) {
                rightLines.add(lineSource2.getRightLine(i));
            }

            // Match lines between left and right sides
            SideLists matchResult = aligner.match(leftLines, rightLines, true, cancellation);

            // Check if matching succeeded
            if (matchResult != null) {
                // Computed before alignBlock, which can strip the anchor segments out of the
                // lists.
                boolean hasAlignedLines = !SideLists.isEmpty(matchResult);

                // Process matched lines
                AttributeResult<SideLists, DiffLineRange, List<DiffLineRange>> alignedResult;
                // Without splitting, the whole range becomes the block and is also the only range
                // reported.
                if (options.shouldSplitBlocks()) {
                    // Split off leading and trailing lines that only hold whitespace around an anchor
                    alignedResult = alignBlock(
                            sourceRange,
                            matchResult,
                            leftLines,
                            rightLines
                    );
                } else {
                    // Keep the whole range as a single block
                    List<DiffLineRange> ranges = Collections.singletonList(sourceRange);
                    alignedResult = new AttributeResult<>(
                            matchResult,
                            sourceRange,
                            ranges
                    );
                }

                // Blocks start at the main range, so a split-off leading part shifts the block
                // start past those lines.
                SideLists alignedMatch = alignedResult.getFirst();

                // Add changed lines to diff blocks
                if (hasAlignedLines) {
                    DiffLineRange range = alignedResult.getSecond();
                    diffBlocks.add(
                            new DiffBlock(
                                    range.getLeftStart(),
                                    range.getRightStart(),
                                    alignedMatch
                            )
                    );
                    // Also add the resulting ranges
                    simpleMatchRanges.addAll(alignedResult.getThird());
                } else {
                    simpleMatchRanges.add(sourceRange);
                }
            } else {
                // If matching failed, keep the original range
                simpleMatchRanges.add(sourceRange);
            }

            // Check if operation should be cancelled
            cancellation.checkCancelled();
        }

        // Return result
        return new BlockSplit<>(simpleMatchRanges, new BlockList(diffBlocks));
    }

    /**
     * Check if a line range is splittable
     * @param range The line range to check
     * @return true if the range has at least one line on each side
     */
    public static boolean isSplittable(DiffLineRange range) {
        // Ends are inclusive, so end == start is one line and end == start - 1 marks an empty
        // side.
        return range.getLeftEnd() - range.getLeftStart() >= 0 && range.getRightEnd() - range.getRightStart() >= 0;
    }

    /**
     * Creates a block comparer.
     *
     * @param writer Receives the computed change ranges and blocks
     * @param pair The compared model supplying both sides
     * @param wordScorer Passed to the block differ
     * @param aligner Aligns the lines of each change range
     * @param useAligner Whether change ranges are computed by the block differ instead of taken from the model
     * @param options Comparison options
     */
    public BlockComparer(@NotNull DiffResultCallback writer,
                         @NotNull DiffModel pair,
                         @NotNull TextNormalizer wordScorer,
                         @NotNull LineMatcher aligner,
                         boolean useAligner,
                         CompareOptions options) {
        // Initialize fields
        this.writer = writer;
        this.pair = pair;
        this.wordScorer = wordScorer;
        this.aligner = aligner;
        this.useAligner = useAligner;
        this.options = options;
    }

    /**
     * Get the name of this background task
     * @return The task name as "Compare-Block-Builder"
     */
    @Override
    public final String getName() {
        return "Compare-Block-Builder";
    }

    /**
     * Executes a cancelable compare operation. This task will do nothing and will exit early without error if canceled in the middle of a compare.
     */
    @Override
    public final void execute(@NotNull CancelToken token) {
        try {
            // Call compareAll, which throws DiffCancelledException if operation is canceled
            compareAll(token);
        } catch (DiffCancelledException e) {
            // DiffCancelledException is a control flow exception, not an error
            // The operation will exit cleanly without throwing the exception to the caller
        }
    }

    /**
     * True only while neither side's version has moved since compareAll recorded them.
     */
    final boolean isSourceUnchanged() {
        long leftVersion = this.pair.getLeftSnapshot().getVersion();
        long rightVersion = this.pair.getRightSnapshot().getVersion();
        return leftVersion == lastVersionA && rightVersion == lastVersionB;
    }

    /**
     * Read on the UI thread; returning null from the key tells compareAll to give up.
     */
    protected StringArrayPair computeCached(@NotNull CacheKey key, @Nullable Disposable disposable) {
        return (StringArrayPair) UiThread.syncEvaluate(key, disposable);
    }

    /**
     * The versions are recorded before the UI-thread read so that an edit in between yields null
     * and the run ends without reporting.
     */
    private void compareAll(@NotNull CancelToken token) throws DiffCancelledException {
        // Cache source versions for later change detection
        this.lastVersionA = this.pair.getLeftSnapshot().getVersion();
        this.lastVersionB = this.pair.getRightSnapshot().getVersion();

        // Get the string arrays from the pair, unless the sources changed or the pair was disposed
        StringArrayPair stringPair = computeCached(() -> {
            if (!this.isSourceUnchanged()) {
                return null;
            }
            if (pair.isDisposed()) {
                return null;
            }

            TextSource leftSnapshot = this.pair.getLeftSnapshot();
            TextSource rightSnapshot = this.pair.getRightSnapshot();
            String[] leftLines = leftSnapshot.getLines();
            String[] rightLines = rightSnapshot.getLines();

            return new StringArrayPair(leftLines, rightLines);
        }, null);

        if (stringPair == null) {
            return;
        }

        // Turns token cancellation into DiffCancelledException, which execute swallows, so a
        // cancelled compare reports nothing.
        CancelChecker checker = () -> {
            if (token.isCancelled()) {
                throw new DiffCancelledException();
            }
        };

        // Compute the diff
        List<DiffLineRange> sourceRanges;
        if (useAligner) {
            BlockDiffer differ = new BlockDiffer(stringPair, wordScorer, checker, options.getDifferOption());
            sourceRanges = differ.getBlocks();
        } else {
            // Copied because the list is handed to buildBlocks and on to the callback.
            sourceRanges = new ArrayList<>(this.pair.getChanges());
        }

        // Build block splits from the diff ranges
        BlockSplit<List<DiffLineRange>, BlockList> split = BlockComparer.buildBlocks(
                stringPair,
                sourceRanges,
                new HashSet<>(),
                aligner,
                options,
                checker
        );

        // Report the results back to the callback
        writer.onDiffComplete(
                split.getFirst(),
                null,
                split.getSecond(),
                this
        );
    }

    /**
     * Detaches lines at the start or end of a range that are whitespace-only and whose sole
     * segment links to an empty anchor segment on the other side. Those lines become their own
     * one-sided range, and the anchor is replaced by gap segments covering the whitespace. At most
     * one side may have such leading lines and at most one such trailing lines.
     */
    private static AttributeResult<SideLists, DiffLineRange, List<DiffLineRange>> alignBlock(DiffLineRange range, SideLists sides, List<String> leftLines, List<String> rightLines) {
        // Extract line lists from both sides
        List[] left = sides.getLeftLists();
        // One segment list per line of the range.
        Assertions.check(left.length == range.getLeftEnd() - range.getLeftStart() + 1);

        List[] right = sides.getRightLists();
        Assertions.check(right.length == range.getRightEnd() - range.getRightStart() + 1);

        // Initialize result ranges to start with the original input range
        DiffLineRange mainRange = range;
        DiffLineRange preBlockRange = null;   // Range of lines split off before the main block
        DiffLineRange postBlockRange = null;  // Range of lines split off after the main block

        // Find an empty anchor segment preceded only by whitespace at the beginning of the block
        HistoryLine leadingLeft = findLeadingAnchor(left, leftLines);
        HistoryLine leadingRight = findLeadingAnchor(right, rightLines);

        // Count how many lines at the beginning are linked to the other side's anchor
        int leadingCount = countLeadingMatches(left, leftLines, leadingRight);
        int leadingCount2 = countLeadingMatches(right, rightLines, leadingLeft);

        // Only one side can lead with lines attached to the other side's anchor.
        Assertions.check(leadingCount == 0 || leadingCount2 == 0);

        // If such lines were found at the beginning, extract them from the main block
        if (leadingCount > 0) {
            // The lines before the main block are in this range
            preBlockRange = new DiffLineRange(
                    range.getLeftStart(), range.getLeftStart() + leadingCount - 1,
                    range.getRightStart(), range.getRightStart() - 1
            );

            // Update main block to exclude the split off lines
            mainRange = new DiffLineRange(
                    range.getLeftStart() + leadingCount, range.getLeftEnd(),
                    range.getRightStart(), range.getRightEnd()
            );

            // Remove the leading anchor from the right side
            Assertions.check(right[0].remove(leadingRight));
            // Drops the split-off line lists and prunes links into them from the new first line.
            left = copyLines(left, leadingCount, left.length);
            leftLines = leftLines.subList(leadingCount, leftLines.size());
            // Replaces the removed anchor with a gap pair so the anchor line's leading whitespace
            // stays linked to the other side.
            addLeadingGap(leadingRight, right, left);
        } else if (leadingCount2 > 0) {
            preBlockRange = new DiffLineRange(
                    range.getLeftStart(), range.getLeftStart() - 1,
                    range.getRightStart(), range.getRightStart() + leadingCount2 - 1
            );

            mainRange = new DiffLineRange(
                    range.getLeftStart(), range.getLeftEnd(),
                    range.getRightStart() + leadingCount2, range.getRightEnd()
            );

            Assertions.check(left[0].remove(leadingLeft));
            right = copyLines(right, leadingCount2, right.length);
            rightLines = rightLines.subList(leadingCount2, rightLines.size());
            addLeadingGap(leadingLeft, left, right);
        }

        // Similar logic for trailing lines at the end of the block
        HistoryLine trailingLeft = findTrailingAnchor(left, leftLines);
        HistoryLine trailingRight = findTrailingAnchor(right, rightLines);
        int trailingCount = countTrailingMatches(left, leftLines, trailingRight);
        int trailingCount2 = countTrailingMatches(right, rightLines, trailingLeft);
        // At least one side must keep all of its lines, since only one side can be trimmed at the
        // end.
        Assertions.check((trailingCount == left.length - 1)
                || (trailingCount2 == right.length - 1));

        if (trailingCount < left.length - 1) {
            // Example: main left 12..14 with trailingCount 1 gives post left 14..14, right empty,
            // and main left 12..13.
            postBlockRange = new DiffLineRange(
                    mainRange.getLeftStart() + trailingCount + 1, mainRange.getLeftEnd(),
                    mainRange.getRightEnd() + 1, mainRange.getRightEnd()
            );
            mainRange = new DiffLineRange(
                    mainRange.getLeftStart(), mainRange.getLeftStart() + trailingCount,
                    mainRange.getRightStart(), mainRange.getRightEnd()
            );
            Assertions.check(right[right.length - 1].remove(trailingRight));
            left = copyLines(left, 0, trailingCount + 1);
            addTrailingGap(
                    trailingRight,
                    right,
                    left,
                    rightLines.get(rightLines.size() - 1).length(),
                    leftLines.get(trailingCount).length()
            );
        } else if (trailingCount2 < right.length - 1) {
            postBlockRange = new DiffLineRange(
                    mainRange.getLeftEnd() + 1, mainRange.getLeftEnd(),
                    mainRange.getRightStart() + trailingCount2 + 1, mainRange.getRightEnd()
            );
            mainRange = new DiffLineRange(
                    mainRange.getLeftStart(), mainRange.getLeftEnd(),
                    mainRange.getRightStart(), mainRange.getRightStart() + trailingCount2
            );
            Assertions.check(left[left.length - 1].remove(trailingLeft));
            right = copyLines(right, 0, trailingCount2 + 1);
            addTrailingGap(
                    trailingLeft,
                    left,
                    right,
                    leftLines.get(leftLines.size() - 1).length(),
                    rightLines.get(trailingCount2).length()
            );
        }

        List<DiffLineRange> ranges = new ArrayList<>();

        if (preBlockRange != null) {
            ranges.add(preBlockRange);
        }

        ranges.add(mainRange);

        if (postBlockRange != null) {
            ranges.add(postBlockRange);
        }

        SideLists modifiedLines = new SideLists(left, right);

        // The main range places the DiffBlock; the list gives pre, main and post in order.
        return new AttributeResult<>(modifiedLines, mainRange, ranges);
    }

    @NotNull
    private static List[] copyLines(List[] lines, int fromIndex, int toIndex) {
        List[] result = Arrays.copyOfRange(lines, fromIndex, toIndex);

        // Collect all segments that remain in the copied range
        Set segmentsToKeep = new HashSet();
        for (List lineSet : result) {
            segmentsToKeep.addAll(lineSet);
        }

        if (fromIndex > 0) {
            for (Object obj : result[0]) {
                HistoryLine historyLine = (HistoryLine)obj;
                SegmentBuilder segment = historyLine.getOwner();
                SegmentBuilder.retainOnly(segment, segmentsToKeep);
            }
        }

        // Lines were cut off after the copied range only when toIndex is below the original
        // length.
        if (toIndex < lines.length) {
            int lastIndex = result.length - 1;
            for (Object obj : result[lastIndex]) {
                HistoryLine historyLine = (HistoryLine)obj;
                SegmentBuilder segment = historyLine.getOwner();
                SegmentBuilder.retainOnly(segment, segmentsToKeep);
            }

        }

        return result;
    }

    private static void addLeadingGap(HistoryLine anchorLine, List[] anchorLines, List[] otherLines) {
        // The anchor is empty, so its start is the width of the leading whitespace.
        int gapSize = anchorLine.getStart();

        if (gapSize <= 0) {
            return;
        }

        // Pair of linked segments covering the whitespace before the anchor
        SegmentBuilder anchorSegment = new SegmentBuilder();
        SegmentBuilder otherSegment = new SegmentBuilder();
        anchorSegment.setParent(otherSegment);

        // Inserted at index 0 so the gap precedes every other segment of the first line.
        HistoryLine anchorGap = anchorSegment.addSpan(0, gapSize, false);
        anchorLines[0].add(0, anchorGap);

        // Zero-width counterpart at column 0 keeps the link pair one segment per side.
        HistoryLine otherGap = otherSegment.addSpan(0, 0, false);
        otherLines[0].add(0, otherGap);
    }

    private static void addTrailingGap(HistoryLine anchorLine, List[] anchorLines,
                                       List[] otherLines, int lineLength, int otherLineLength) {
        // Only needed if text follows the anchor's end position
        if (anchorLine.getEnd() >= lineLength) {
            return; // No trailing gap needed
        }

        // Create two linked segments for the gap
        SegmentBuilder anchorSegment = new SegmentBuilder();
        SegmentBuilder otherSegment = new SegmentBuilder();
        anchorSegment.setParent(otherSegment);

        // Gap from anchor end to end of line on the anchor side
        HistoryLine anchorGap = new HistoryLine(
                anchorSegment,
                anchorLine.getEnd(),
                lineLength,
                false
        );
        anchorLines[anchorLines.length - 1].add(anchorGap);

        // Empty counterpart at the end of the other side's last line
        HistoryLine otherGap = new HistoryLine(
                otherSegment,
                otherLineLength,
                otherLineLength,
                false
        );
        otherLines[otherLines.length - 1].add(otherGap);
    }

    @Nullable
    private static HistoryLine findLeadingAnchor(List[] lines, List originalLines) {
        // Verify that the number of line lists matches the number of original lines
        Assertions.check(lines.length == originalLines.size());

        // Get the first list of segments from the first line
        List firstLineSegments = lines[0];

        // Check if there are any segments in the first line
        if (firstLineSegments.isEmpty()) {
            return null;
        }

        // Get the first segment of the first line
        HistoryLine firstSegment = (HistoryLine) firstLineSegments.get(0);

        // Only an empty segment (start position equals end position) can be an anchor
        if (firstSegment.getStart() != firstSegment.getEnd()) {
            return null;
        }

        // Get the text content of the first line
        String originalText = (String) originalLines.get(0);

        // Check if all characters before the segment are inline space
        for (int i = 0; i < firstSegment.getStart(); ++i) {
            if (!TokenDiff.isInlineSpace(originalText.charAt(i))) {
                return null;
            }
        }

        return firstSegment;
    }

    /**
     * Counts leading lines, each holding exactly one segment that links to anchor and being
     * whitespace apart from that segment. If every line matches it returns lines.length - 1 rather
     * than lines.length, so at least one line stays.
     */
    private static int countLeadingMatches(List[] lines, List originalLines, @Nullable HistoryLine anchor) {
        // If anchor is null, return 0
        if (anchor == null) {
            return 0;
        }

        // Loop through each line
        for (int i = 0; i < lines.length; ++i) {

            // Get the current line's segments
            List currentLineSegments = lines[i];
            if (currentLineSegments.size() != 1) {
                return i;
            }

            HistoryLine currentAnchor = (HistoryLine) currentLineSegments.get(0);
            // Segment linked to the current line's segment
            HistoryLine linkedAnchor = currentAnchor.getOwner().getParent().getFirstSpan();

            // If the anchor doesn't match, return current index
            if (linkedAnchor != anchor) {
                return i;
            }

            String originalText = (String) originalLines.get(i);

            if (!isWhitespaceOnly(currentAnchor, originalText)) {
                return i;
            }
        }

        return lines.length - 1;
    }

    @Nullable
    private static HistoryLine findTrailingAnchor(List[] lines, List originalLines) {
        // Verify that the number of line lists matches the number of original lines
        Assertions.check(lines.length == originalLines.size());

        // Get the last list of segments from the last line
        List lastLineSegments = lines[lines.length - 1];

        // Check if there are any segments in the last line
        if (lastLineSegments.isEmpty()) {
            return null;
        }

        // Get the last segment of the last line
        HistoryLine lastSegment = (HistoryLine) lastLineSegments.get(lastLineSegments.size() - 1);

        // Only an empty segment (start position equals end position) can be an anchor
        if (lastSegment.getStart() != lastSegment.getEnd()) {
            return null;
        }

        // Get the text content of the last line
        String originalText = (String) originalLines.get(originalLines.size() - 1);

        // Check if all characters from end position to end of string are inline space
        for (int i = lastSegment.getStart(); i < originalText.length(); ++i) {
            if (!TokenDiff.isInlineSpace(originalText.charAt(i))) {
                return null;
            }
        }

        return lastSegment;
    }

    /**
     * Returns the index of the last line to keep; lines.length - 1 means none are trimmed,
     * including when anchor is null. If every line matches, the loop ends at -1 and 0 is returned,
     * so the first line stays.
     */
    private static int countTrailingMatches(List[] lines, List originalLines, @Nullable HistoryLine anchor) {
        // Start from the last line index (lines.length - 1)
        int onLength = lines.length - 1;

        // If anchor is null, return onLength (lines.length - 1)
        if (anchor == null) {
            return onLength;
        }

        // Loop backwards through each line
        for (; onLength >= 0; --onLength) {

            // Get the current line's segments
            List currentLineSegments = lines[onLength];
            if (currentLineSegments.size() != 1) {
                return onLength;
            }

            // Get the only segment of the current line
            HistoryLine currentAnchor = (HistoryLine) currentLineSegments.get(0);
            // Segment linked to the current line's segment
            HistoryLine linkedAnchor = currentAnchor.getOwner().getParent().getFirstSpan();

            // If the anchor doesn't match, return current index
            if (linkedAnchor != anchor) {
                return onLength;
            }

            String originalText = (String) originalLines.get(onLength);

            if (!isWhitespaceOnly(currentAnchor, originalText)) {
                return onLength;
            }
        }

        return onLength + 1;
    }

    /**
     * Checks text around the segment, not inside it; the segment's own span may hold any
     * characters.
     */
    private static boolean isWhitespaceOnly(HistoryLine line, String text) {
        // Check everything before the segment start
        for (int i = 0; i < line.getStart(); ++i) {
            if (!TokenDiff.isInlineSpace(text.charAt(i))) {
                return false;
            }
        }

        // Check from the segment end to end of line
        for (int i = line.getEnd(); i < text.length(); ++i) {
            if (!TokenDiff.isInlineSpace(text.charAt(i))) {
                return false;
            }
        }

        return true;
    }

}

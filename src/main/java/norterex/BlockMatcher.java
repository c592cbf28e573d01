/*
 * Finds where one line of the current text came from in an old text, using token-level alignment.
 * match indexes a window of current lines around curLineIndex and the whole old text, then builds
 * forward and reversed DiffMatrix instances. It gathers alignments over four ranges made from the
 * current line and up to three non-blank neighbours on each side. Qualifying alignments are
 * widened by extendAlignment and turned into ConnectorMatch objects, which may be trimmed by
 * extendBackward and extendForward, and a match is kept only when no kept match covers it. Files
 * listed in the origins.traceFiles property have their scanned alignments dumped to the log.
 */
package norterex;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;

import org.jetbrains.annotations.Nullable;

public class BlockMatcher implements OriginMatcher {

    private static final Logger2 log = LoggerFactory.getLogger("deepgit.core.origins.calculation.block");

    /**
     * When true, the neighbour search in match takes at most as many non-blank lines per side as
     * the old text has lines, capped at three.
     */
    private final static boolean applyVicinityOptimization = SystemProps.getBooleanProperty ("origins.applyVicinityOptimization", true);
    /**
     * Default is 100 * 100 / 2 / 100 = 50. match uses (50 - 1) / 2 = 24 lines on each side of
     * curLineIndex as its window into the current text.
     */
    private final static int maximumSimilarityBlockSize = SystemProps.getIntProperty ("origins.maximumSimilarityBlockSize", 1, Integer.MAX_VALUE, 100 * 100 / 2 / 100);
    /**
     * Default is 50 * 100 * 50 * 100 = 25,000,000. It is compared against DiffMatrix.cellCount of
     * the two token arrays, and match returns an empty list above it.
     */
    private final static int maximumComputationSize = SystemProps.getIntProperty ("origins.maximumComputationSize", 1, Integer.MAX_VALUE, maximumSimilarityBlockSize * 100 * maximumSimilarityBlockSize * 100);

    /**
     * Holds TraceRange entries built once at class load from the "origins.traceFiles" property.
     */
    private final static List traceRanges = new ArrayList();

    static {
        // Each entry has the form path[@id][:first-last].
        for (String traceFileSpec : (Iterable<String>) TextUtils.tokenize(SystemProps.getStringProperty("origins.traceFiles", ""), ";")) {
            // For "src/A.java:10-20", first becomes 10 and last 20. A number that does not parse
            // keeps its default of 0 or 1000000.
            int colon = traceFileSpec.indexOf(":");
            int first = 0;
            int last = 1000000;
            if (colon >= 0) {
                int dash = traceFileSpec.indexOf("-", colon);
                if (dash >= 0) {
                    first = parseIntOrDefault(traceFileSpec.substring(colon + 1, dash), first);
                    last = parseIntOrDefault(traceFileSpec.substring(dash + 1), last);
                }
                // A colon with no dash after it still cuts off the suffix, but the range stays at
                // its defaults.
                traceFileSpec = traceFileSpec.substring(0, colon);
            }
            int at = traceFileSpec.indexOf("@");
            TextSource2 ref = null;
            // The text starting at '@' is checked with ObjectIds.isValidSha. If the check fails,
            // ref stays null, which isTraced treats as matching any source.
            if (at >= 0) {
                String refSha = traceFileSpec.substring(at);
                ref = ObjectIds.isValidSha(refSha) ? ObjectIds.fromSha(refSha) : null;
                traceFileSpec = traceFileSpec.substring(0, at);
            }
            log.info("Tracing " + traceFileSpec + (ref != null ? "@" + ref.getValue() : "") + " between " + first + "-" + last);
            // Specs written with the platform separator are stored with '/' instead.
            traceFileSpec = traceFileSpec.replace(File.separatorChar, '/');
            traceRanges.add(new TraceRange(traceFileSpec, ref, first, last));
        }
    }

    /**
     * Lower bound for ChangeScorer.computeSimilarity; alignments and matches scoring below it are
     * dropped.
     */
    private final double minSimilarity;
    /**
     * When true, each match's line boundaries are narrowed by extendBackward and then
     * extendForward.
     */
    private final boolean optimizeBoundaries;
    private final LinearAlignmentScorer lineComparator;

    public BlockMatcher(double minSimilarity, Scoring scoring, boolean optimizeBoundaries) {
        this.minSimilarity = minSimilarity;
        this.optimizeBoundaries = optimizeBoundaries;
        this.lineComparator = new LinearAlignmentScorer(scoring);
    }

    /**
     * Returns the ConnectorMatch list for line curLineIndex of curLines against oldLines. The list
     * is empty when the token matrix would be too large or when no alignment over the current line
     * reaches minSimilarity. debugOldPath and fn only select trace logging, and startIndex only
     * shifts the logged line number.
     */
    @Override
    public List match(final List curLines, final int curLineIndex, final List oldLines, final @Nullable SourcedPath debugOldPath, final int fn, final int startIndex) {
        log.debug(() -> "Calculating matches for " + curLines.size() + " current lines and " + oldLines.size() + " old lines; curLineIndex=" + curLineIndex + "; debugOldPathId=" + debugOldPath);
        long start = System.currentTimeMillis();
        try {
            LowerCaseResolver textFilter = new LowerCaseResolver(new BlankTokenFilter(new WordTokenizer()));
            // Window bounds: for curLineIndex 10 and 100 lines, first is max(0, 10 - 24) = 0 and
            // last is min(100, 34) = 34. Only this window of the current text is indexed, while
            // the old text is indexed whole.
            int firstStartDiffIndex = Math.max(0, curLineIndex - (maximumSimilarityBlockSize - 1) / 2);
            int lastStartDiffIndex = Math.min(curLines.size(), curLineIndex + (maximumSimilarityBlockSize - 1) / 2);
            TextIndex curText = TextIndex.create(curLines, textFilter, firstStartDiffIndex, lastStartDiffIndex);
            TextIndex oldText = TextIndex.create(oldLines, textFilter, 0, oldLines.size());
            String[] curLinesFormatted = curText.getTexts();
            String[] oldLinesFormatted = oldText.getTexts();
            // This guard runs before either matrix is built; over the limit the method logs a
            // warning and returns no matches.
            if (DiffMatrix.cellCount(curLinesFormatted, oldLinesFormatted) > maximumComputationSize) {
                log.warn("Maximum computation size exceeded.");
                return Collections.emptyList();
            }
            int curNeighbourLineIndex = curLineIndex;
            // Walks up from curLineIndex inside the window, skipping blank lines, until it has
            // passed up to three non-blank ones. With vicinity optimization on and a one-line old
            // text, only one neighbour is taken. curNeighbourLineIndex stays at curLineIndex when
            // none is found.
            int maximumNeighbours = applyVicinityOptimization ? Math.min(oldLines.size(), 3) : 3;
            for (int i = curLineIndex - 1; i >= firstStartDiffIndex && maximumNeighbours > 0; i--) {
                String line = (String) curLines.get(i);
                if (!TextUtils.isNullOrBlank(line)) {
                    curNeighbourLineIndex = i;
                    maximumNeighbours--;
                }
            }
            int curNeighbourEndIndex = curLineIndex;
            maximumNeighbours = applyVicinityOptimization ? Math.min(oldLines.size(), 3) : 3;
            // Same walk downward, stopping before lastStartDiffIndex, to find the last line of the
            // block.
            for (int i = curLineIndex + 1; i < lastStartDiffIndex && maximumNeighbours > 0; i++) {
                String line = (String) curLines.get(i);
                if (!TextUtils.isNullOrBlank(line)) {
                    curNeighbourEndIndex = i;
                    maximumNeighbours--;
                }
            }

            final int fromLineIndex = curNeighbourLineIndex;
            final int endIndex = curNeighbourEndIndex;
            log.debug(() -> "  fromLineIndex=" + fromLineIndex + ";toLineIndex=" + endIndex);
            // The reversed matrix is built from both token arrays in reverse order, so a search
            // there runs backwards from a forward index i mirrored as count - i - 1.
            DiffMatrix matrix = DiffMatrix.create(curLinesFormatted, oldLinesFormatted, lineComparator);
            DiffMatrix reverseMatrix = DiffMatrix.create(reverseLines(curLinesFormatted), reverseLines(oldLinesFormatted), lineComparator);
            int curGlobalBlockStart = curText.getOffset(curNeighbourLineIndex);
            int curGlobalStart = curText.getOffset(curLineIndex);
            int curGlobalEnd = curText.getOffset(curLineIndex + 1) - 1;
            int curGlobalBlockEnd = curText.getOffset(endIndex + 1) - 1;
            List results = new ArrayList();
            List scannedResults = new ArrayList();
            // One-element holder so addAlignments can record the estimated old line across all
            // four calls; only the first qualifying alignment sets it.
            Integer[] oldLineIndex = new Integer[1];
            // Four searches share results and scannedResults: the whole block, block start to line
            // end, the line alone, then line start to block end on the reversed matrix. Entries
            // reach results only through addUnique, so repeats across searches are not stored
            // twice.
            addAlignments(matrix, reverseMatrix, false, curLineIndex, curText, oldText, results, scannedResults, oldLineIndex, curGlobalBlockStart, curGlobalBlockEnd);
            addAlignments(matrix, reverseMatrix, false, curLineIndex, curText, oldText, results, scannedResults, oldLineIndex, curGlobalBlockStart, curGlobalEnd);
            addAlignments(matrix, reverseMatrix, false, curLineIndex, curText, oldText, results, scannedResults, oldLineIndex, curGlobalStart, curGlobalEnd);
            addAlignments(matrix, reverseMatrix, true, curLineIndex, curText, oldText, results, scannedResults, oldLineIndex, curGlobalStart, curGlobalBlockEnd);
            // Logging only; the result is unaffected.
            if (debugOldPath != null && isTraced(fn, debugOldPath)) {
                logMatchings(firstStartDiffIndex, lastStartDiffIndex, curText, oldLines, oldText, scannedResults, debugOldPath, startIndex + curLineIndex, startIndex);
            }
            final ArrayList bestMatches = new ArrayList();
            // No alignment over the current line reached minSimilarity, so there is no anchor for
            // a match.
            if (oldLineIndex[0] == null) {
                return bestMatches;
            }

            final int finalOldLineIndex = oldLineIndex[0];
            log.debug(() -> "  oldLineIndex=" + finalOldLineIndex);
            // Orders candidates by rightStart - leftStart, ascending. Collections.sort is stable,
            // so ties keep the order in which the four searches found them.
            Collections.sort(results, Comparator.comparingInt((AlignedPair result) -> result.getRightStart() - result.getLeftStart()));
            for (AlignedPair result1 : (List<AlignedPair>) results) {
                int curAlignmentStart = result1.getLeftStart();
                int oldAlignmentStart = result1.getRightStart();
                int curAlignmentEnd = result1.getLeftEnd();
                int oldAlignmentEnd = result1.getRightEnd();
                TextItem curStartPos = curText.getItem(curAlignmentStart);
                TextItem oldStartPos = curText.getItem(oldAlignmentStart);
                TextItem curEndPos = oldText.getItem(curAlignmentEnd);
                TextItem oldEndPos = oldText.getItem(oldAlignmentEnd);
                double similarity = ChangeScorer.computeSimilarity(curAlignmentStart, oldAlignmentStart, result1, curText);
                log.debug(() -> "  result: (" + curAlignmentStart + "," + oldAlignmentStart + ") - (" + curAlignmentEnd + "," + oldAlignmentEnd + ") - similarity=" + similarity);
                // Candidates below minSimilarity are skipped before any boundary work.
                if (similarity < minSimilarity) continue;
                ConnectorMatch connectorMatch = new ConnectorMatch(curStartPos.line, curStartPos.column, oldStartPos.line, oldStartPos.column,
                                                                   Math.max(curStartPos.line, Math.min(oldStartPos.line, curLineIndex)),
                                                                   curEndPos.line, curEndPos.column, oldEndPos.line, oldEndPos.column, Math.max(curEndPos.line, Math.min(oldEndPos.line, finalOldLineIndex)), similarity);
                ConnectorMatch preferredResult = connectorMatch;
                // Trimming works from the end first, then from the start of the already trimmed
                // match, both against the same partial alignment.
                if (optimizeBoundaries) {
                    preferredResult = extendBackward(connectorMatch, curText, oldText, result1);
                    preferredResult = extendForward(preferredResult, curText, oldText, result1);
                }

                final ConnectorMatch finalPreferredResult = preferredResult;
                log.debug(() -> "  ... best match");
                // Kept matches that the new one covers are removed first, and the new one is then
                // added only if no remaining match covers it. As a result, no match in bestMatches
                // is covered by another match in it.
                bestMatches.removeAll(filterMatches(finalPreferredResult, bestMatches, true));
                if (filterMatches(finalPreferredResult, bestMatches, false).isEmpty()) {
                    bestMatches.add(finalPreferredResult);
                }
            }
            return bestMatches;
        } finally {
            log.debug("  done in " + (System.currentTimeMillis() - start) + "ms.");
        }
    }

    /**
     * Searches the current-text token range curFrom..curTo for hunks, on the reversed matrix when
     * reverse is true, and records every alignment in scannedResults. Alignments that reach
     * minSimilarity and touch the current line's tokens set oldLineIndex if it is unset. Their
     * extended forms are then added to results in forward coordinates.
     */
    private void addAlignments(DiffMatrix matrix, DiffMatrix reverseMatrix, boolean reverse,
                               int curLineIndex, TextIndex curText, TextIndex oldText,
                               List results, List scannedResults, Integer[] oldLineIndex,
                               int curFrom, int curTo) {
        // Mirrors the range for the reversed matrix: with 100 tokens, curFrom 10 and curTo 20
        // become left 79 and right 89.
        int left = reverse ? curText.getTextCount() - curTo - 1 : curFrom;
        int right = reverse ? curText.getTextCount() - curFrom - 1 : curTo;
        CellSelector selector = new CellSelector(left, right, null, null, true);
        CellSelector newSelector = new CellSelector(left, right, null, null, false);
        DiffMatrix m = reverse ? reverseMatrix : matrix;
        DiffMatrix rm = reverse ? matrix : reverseMatrix;
        // A null hunk list is logged as too many starts, and this range then contributes nothing;
        // the other searches still run.
        ItemList hunks = m.buildHunks(false, selector, Integer.valueOf(10));
        if (hunks == null) {
            log.warn("Too many starts.");
            return;
        }
        final List alignments = hunks.getItems();
        log.debug(() -> "  alignments=" + alignments.size());
        for (AlignedPair a0 : (List<AlignedPair>) alignments) {
            AlignedPair a = a0;
            // Reversed hunks are mirrored back so scannedResults and the checks below use forward
            // offsets. a0 keeps the unmirrored form, because extendAlignment searches the same
            // matrix m.
            if (reverse) {
                a = reverseAlignment(a, curText.getTextCount(), oldText.getTextCount());
            }

            scannedResults.add(a);
            // An alignment qualifies when it reaches minSimilarity, its left start is at or before
            // the current line's last token, and its right start is at or after the line's first
            // token.
            if (ChangeScorer.computeSimilarity(a.getLeftStart(), a.getRightStart(), a, curText) >= minSimilarity &&
                    a.getLeftStart() <= curText.getOffset(curLineIndex + 1) - 1 && curText.getOffset(curLineIndex) <= a.getRightStart()) {
                int aCurLineIndex = curText.getItem(a.getLeftStart()).line;
                int aOldLineIndex = oldText.getItem(a.getLeftEnd()).line;
                if (oldLineIndex[0] == null) {
                    oldLineIndex[0] = aOldLineIndex + (curLineIndex - aCurLineIndex);
                }
                List extendedResults = extendAlignment(a0, m, rm, curText.getTextCount(), oldText.getTextCount(), newSelector);
                for (AlignedPair t : (List<AlignedPair>) extendedResults) {
                    t = reverse ? reverseAlignment(t, curText.getTextCount(), oldText.getTextCount()) : t;
                    addUnique(results, t);
                }
            }
        }
    }

    /**
     * Checks trace entries in order. A name starting with '/' must equal the path exactly, and any
     * other name must be a suffix of it. The first entry that also matches the ref, or has none,
     * decides alone, by whether fileNumber lies within its bounds inclusive. If no entry matches,
     * the result is false.
     */
    private boolean isTraced(int fileNumber, SourcedPath curFile) {
        for (Iterator iterator = traceRanges.iterator(); iterator.hasNext(); ) {
            TraceRange entry = (TraceRange) iterator.next();
            if (entry.name.startsWith("/") ? !entry.name.equals(curFile.getPath().getPath()) : !curFile.getPath().getPath().endsWith(entry.name)) continue;
            if (entry.ref != null && entry.ref.equals(curFile.getSource()) || entry.ref == null) {
                return entry.column <= fileNumber && fileNumber <= entry.row;
            }
        }
        return false;
    }

    /**
     * Re-runs the hunk search with selector and, for each hunk that encloses curResult, searches
     * reverseMatrix backward from the hunk's right start and right end to stretch them. Returns
     * the distinct widened alignments with score 0, or an empty list if any search reports too
     * many starts.
     */
    private static List extendAlignment(AlignedPair curResult, DiffMatrix matrix, DiffMatrix reverseMatrix, int curAllLines, int oldAllLines, CellSelector selector) {
        ItemList hunks = matrix.buildHunks(false, selector, Integer.valueOf(10));
        if (hunks == null) {
            log.warn("Too many starts.");
            return Collections.emptyList();
        }
        List alignmentsExtended = hunks.getItems();
        log.debug(() -> "  extendedResults=" + alignmentsExtended.size());
        ArrayList extendedResults = new ArrayList();
        for (AlignedPair a : (List<AlignedPair>) alignmentsExtended) {
            AlignedPair aE;
            int curLeftStart = a.getLeftStart();
            int oldLeftStart = a.getRightStart();
            int curLeftEnd = a.getLeftEnd();
            int oldLeftEnd = a.getRightEnd();
            // Skips hunks that do not enclose curResult, meaning their left bounds come after it
            // or their right bounds come before it. Also skips hunks whose left start or left end
            // exceeds the matching right value.
            if (curLeftStart > curResult.getLeftStart() || oldLeftStart < curResult.getRightStart() ||
                    curLeftEnd > curResult.getLeftEnd() || oldLeftEnd < curResult.getRightEnd() ||
                    curLeftStart > oldLeftStart || curLeftEnd > oldLeftEnd) continue;
            String[] aCurEx = a.getLeft();
            String[] aOldEx = a.getRight();
            // The selector sits at the mirrored positions of the hunk's right start, counted in
            // current tokens, and right end, counted in old tokens; each is passed twice.
            CellSelector newSelector = new CellSelector(curAllLines - oldLeftStart - 1, curAllLines - oldLeftStart - 1, oldAllLines - oldLeftEnd - 1, oldAllLines - oldLeftEnd - 1, false);
            ItemList reverseHunks = reverseMatrix.buildHunks(false, newSelector, Integer.valueOf(10));
            if (reverseHunks == null) {
                log.warn("Too many starts.");
                return Collections.emptyList();
            }
            List reverseAlignments = reverseHunks.getItems();
            // Only the first reverse hit is used; its left and right starts are mirrored back into
            // the new right start and right end. Its token lists pass through reverseRange from
            // index 1, which drops element 0 and reverses the rest, before being appended.
            if (reverseAlignments.size() > 0) {
                AlignedPair first = (AlignedPair)reverseAlignments.get(0);
                oldLeftStart = curAllLines - first.getLeftStart() - 1;
                oldLeftEnd = oldAllLines - first.getLeftEnd() - 1;
                aCurEx = concatLines(aCurEx, reverseRange(first.getLeft(), 1, first.getLeft().length));
                aOldEx = concatLines(aOldEx, reverseRange(first.getRight(), 1, first.getRight().length));
            }

            aE = new AlignedPair(aCurEx, aOldEx, curLeftStart, oldLeftStart, curLeftEnd, oldLeftEnd, 0);
            addUnique(extendedResults, aE);
        }
        return extendedResults;
    }

    /**
     * Appends result unless an entry with the same four bounds and equal left and right token
     * arrays is already present. The scan is linear, so each call costs time in proportion to the
     * list size.
     */
    private static void addUnique(List results, AlignedPair result) {
        for (AlignedPair a : (List<AlignedPair>) results) {
            if (a.getLeftStart() != result.getLeftStart() || a.getRightStart() != result.getRightStart() ||
                    a.getLeftEnd() != result.getLeftEnd() || a.getRightEnd() != result.getRightEnd() ||
                    !Arrays.equals(a.getLeft(), result.getLeft()) || !Arrays.equals(a.getRight(), result.getRight())) continue;
            return;
        }
        results.add(result);
    }

    /**
     * Logs each scanned alignment with its similarity, then the current and old token lines with
     * '*' under tokens that both sides share.
     */
    private static void logMatchings(int curAllLines, int fileLength2, TextIndex cur, List oldLines, TextIndex oldText, List results, SourcedPath curFile, int curLineIndex, int contentStart) {
        log.info("Matchings for " + curFile + ", current line " + contentStart + ", old block start " + curLineIndex);
        for (AlignedPair curResult : (List<AlignedPair>) results) {
            double similarity = ChangeScorer.computeSimilarity(curResult.getLeftStart(), curResult.getRightStart(), curResult, cur);
            log.info("Matching " + curResult + ": " + similarity);
            log.info("Current lines");
            logLines(curAllLines, fileLength2, cur, curResult.getLeftStart(), curResult.getRightStart(), commonLines(curResult.getLeft(), curResult.getRight()));
            log.info("Old lines");
            logLines(0, oldLines.size(), oldText, curResult.getLeftEnd(), curResult.getRightEnd(), commonLines(curResult.getRight(), curResult.getLeft()));
        }
    }

    /**
     * Pairs the two arrays by index, skipping null entries of the first; equal pairs keep the
     * token and the others become null. For example, {a,null,b} against {a,x,c} gives {a,null}.
     */
    private static String[] commonLines(String[] aCurEx, String[] aOldEx) {
        ArrayList lines = new ArrayList();
        for (int i = 0; i < aCurEx.length; i++) {
            if (aCurEx[i] == null) continue;
            lines.add(Objects.equals((Object) aCurEx[i], (Object) aOldEx[i]) ? aCurEx[i] : null);
        }
        return (String[]) lines.toArray(new String[lines.size()]);
    }

    /**
     * Prints each line from startIndex to endIndex - 1 as a 7-wide line number followed by its
     * tokens. A second row puts '*' under each token offset within matchingStart..matchingEnd
     * whose commonLines entry is non-null.
     */
    private static void logLines(int startIndex, int endIndex, TextIndex textIndex, int matchingStart, int matchingEnd, String[] commonLines) {
        String[] texts = textIndex.getTexts();
        for (int i = startIndex; i < endIndex; i++) {
            StringBuilder aCurText = new StringBuilder();
            StringBuilder aCurLineMatching = new StringBuilder();
            aCurText.append(TextUtils.padAt(String.valueOf(i), 7, 0, ' '));
            aCurText.append(": ");
            aCurLineMatching.append(TextUtils.padAt("", 7, 0, ' '));
            aCurLineMatching.append(": ");
            int start = textIndex.getOffset(i);
            int end = textIndex.getOffset(i + 1) - 1;
            for (int j = start; j <= end; j++) {
                String text = texts[j];
                aCurText.append(text);
                aCurText.append(" ");
                boolean isMatching = matchingStart <= j && j <= matchingEnd && commonLines[j - matchingStart] != null;
                aCurLineMatching.append(TextUtils.padEnd("", text.length(), isMatching ? '*' : ' '));
                aCurLineMatching.append(" ");
            }
            log.info(aCurText);
            log.info(aCurLineMatching);
        }
    }

    private static ConnectorMatch extendForward(ConnectorMatch match, TextIndex curText, TextIndex oldText, AlignedPair partialAlignment) {
        int curLineIndex = partialAlignment.getRightStart();
        int curLineStart = match.getLeftLine();
        int curLineStartDiff = match.getLeftStart();
        int curLineEndDiff = match.getLeftEnd();
        int oldLineStartDiff = match.getRightStart();
        int oldLineEndDiff = match.getRightEnd();
        int oldLineIndex = oldLineStartDiff + 1;
        for (int curLineIndexDiff = curLineStartDiff + 1; curLineIndexDiff <= Math.min(curLineStart, curLineEndDiff) && oldLineIndex <= oldLineEndDiff; curLineIndexDiff++, oldLineIndex++) {
            ConnectorMatch newMatch;
            int curLineStartOffset = curText.getOffset(curLineIndexDiff);
            int oldLineStartOffset = oldText.getOffset(oldLineIndex);
            double similarity = ChangeScorer.computeSimilarity(curLineStartOffset, curLineIndex, partialAlignment, curText);
            // Strict comparison, so an equal similarity also ends the walk.
            if (similarity <= match.getSimilarity()) break;
            int aCurLineStartDiff = curLineStartOffset;
            int aOldLineStartDiff = oldLineStartOffset;
            newMatch = new ConnectorMatch(curLineIndexDiff, curText.getItem(aCurLineStartDiff).column, curLineEndDiff, match.getLeftEndColumn(), Math.max(curLineStartDiff, Math.min(curLineIndexDiff, match.getLeftLine())), oldLineIndex, oldText.getItem(aOldLineStartDiff).column, oldLineEndDiff, match.getRightEndColumn(), Math.max(oldLineStartDiff, Math.min(oldLineIndex, match.getRightLine())), similarity);
            match = newMatch;
        }
        return match;
    }

    /**
     * Mirror of extendForward for the end. It moves the end line up from one above the current
     * end, stopping above max(left start, getLeftLine()) and the old start. It accepts each step
     * only while the similarity up to that line's last token strictly improves, and takes the new
     * end column from that token.
     */
    private static ConnectorMatch extendBackward(ConnectorMatch match, TextIndex curText, TextIndex oldText, AlignedPair partialAlignment) {
        int curLineIndex = partialAlignment.getLeftStart();
        int curLineStart = match.getLeftLine();
        int curLineStartDiff = match.getLeftStart();
        int curLineEndDiff = match.getLeftEnd();
        int oldLineStartDiff = match.getRightStart();
        int oldLineEndDiff = match.getRightEnd();
        int curLineIndexDiff = curLineEndDiff - 1;
        int oldLineIndex = oldLineEndDiff - 1;
        while (curLineIndexDiff >= Math.max(curLineStartDiff, curLineStart) && oldLineIndex >= oldLineStartDiff) {
            int curLineEndOffset = curText.getOffset(curLineIndexDiff + 1) - 1;
            int oldLineEndOffset = oldText.getOffset(oldLineIndex + 1) - 1;
            double similarity = ChangeScorer.computeSimilarity(curLineIndex, curLineEndOffset, partialAlignment, curText);
            if (similarity <= match.getSimilarity()) break;
            int aCurLineEndDiff = curLineEndOffset;
            int aOldLineEndDiff = oldLineEndOffset;
            match = new ConnectorMatch(curLineStartDiff, match.getLeftStartColumn(), curLineIndexDiff, curText.getItem(aCurLineEndDiff).column, Math.max(curLineStartDiff, Math.min(curLineIndexDiff, match.getLeftLine())), oldLineStartDiff, match.getRightStartColumn(), oldLineIndex, oldText.getItem(aOldLineEndDiff).column, Math.max(oldLineStartDiff, Math.min(oldLineIndex, match.getRightLine())), similarity);
            curLineIndexDiff--;
            oldLineIndex--;
        }
        return match;
    }


    /**
     * With up true, returns the entries that connectorMatch covers; with up false, returns the
     * entries that cover connectorMatch.
     */
    private static List filterMatches(ConnectorMatch connectorMatch, List connectorMatches, boolean up) {
        ArrayList filteredConnectorMatches = new ArrayList();
        for (ConnectorMatch aConnectorMatch0 : (List<ConnectorMatch>) connectorMatches) {
            ConnectorMatch aConnectorMatch = aConnectorMatch0;
            if (up && connectorMatch.covers(aConnectorMatch) || !up && aConnectorMatch.covers(connectorMatch)) {
                filteredConnectorMatches.add(aConnectorMatch);
            }
        }
        return filteredConnectorMatches;
    }

    /**
     * Maps an alignment between forward and mirrored coordinates. The left and right starts swap
     * as count - x - 1 over curAllLines, the end pair does the same over oldAllLines, and the
     * token lists are reversed. Applying it twice gives back the original bounds.
     */
    private static AlignedPair reverseAlignment(AlignedPair a, int curAllLines, int oldAllLines) {
        AlignedPair reverseA = new AlignedPair(
                reverseLines(a.getLeft()), reverseLines(a.getRight()),
                curAllLines - a.getRightStart() - 1,
                curAllLines - a.getLeftStart() - 1,
                oldAllLines - a.getRightEnd() - 1,
                oldAllLines - a.getLeftEnd() - 1, a.getScore());
        return reverseA;
    }

    private static String[] reverseLines(String[] lines) {
        return reverseRange(lines, 0, lines.length);
    }

    /**
     * Returns elements start to end-1 of lines in reverse order, e.g. start 1 on {a,b,c} gives
     * {c,b}.
     */
    private static String[] reverseRange(String[] lines, int start, int end) {
        String[] reverseLines = new String[end - start];
        for (int i = start; i < end; i++) {
            reverseLines[i - start] = lines[end - 1 - (i - start)];
        }
        return reverseLines;
    }

    /**
     * Joins the arrays in argument order into one new array; called with no arrays it returns an
     * empty one.
     */
    private static String[] concatLines(String[] ... linesArray) {
        int size = 0;
        for (String[] lines : linesArray) {
            size += lines.length;
        }
        String[] concatLines = new String[size];
        int pos = 0;
        for (String[] lines : linesArray) {
            System.arraycopy(lines, 0, concatLines, pos, lines.length);
            pos += lines.length;
        }
        return concatLines;
    }

    /**
     * Falls back to defaultValue for text that Integer.parseInt rejects, such as "" or "1x".
     */
    private static int parseIntOrDefault(String s, int defaultValue) {
        try {
            return Integer.parseInt(s);
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

}

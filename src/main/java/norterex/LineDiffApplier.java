/*
 * Compares two blocks of text lines and records which parts correspond on per-line nodes.
 * applyMatch cuts the blocks named by a Change out of the old and new line lists, compares them
 * with a FileComparer and passes the resulting ranges to each node by index through
 * BlockList.assignAll. clearBoth only resets nodes.
 */
package norterex;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.Nullable;

class LineDiffApplier {

    public static void clearBoth(@Nullable List lines, @Nullable List nodes) {
        if (lines != null) {
            clearAll(lines);
        }
        if (nodes != null) {
            clearAll(nodes);
        }
    }

    public static void applyMatch(
            Change prototype,
            List lines,
            List oldNodes,
            List newLines,
            List newNodes,
            boolean ignoreAll) {
        // Each line list must pair one-to-one with its node list, because assignAll addresses the
        // nodes by the same index.
        Assertions.check(newLines.size() == newNodes.size());
        Assertions.check(lines.size() == oldNodes.size());
        // Clearing comes before any early return, so all nodes end with null ranges when an empty
        // block returns early.
        clearAll(oldNodes);
        clearAll(newNodes);

        WordTokenizer wordTokenizer = new WordTokenizer();
        LineRange originatingBlock = prototype.getCurrent();
        LineRange currentBlock = prototype.getBefore();
        List originalLines = extractLines(lines, originatingBlock);
        List newExtractedLines = extractLines(newLines, currentBlock);
        // extractLines returns nothing when a range's end is below its start, and then no
        // comparison runs.
        if (originalLines.isEmpty() || newExtractedLines.isEmpty()) {
            return;
        }
        BlockList result;
        try {
            SideLists match = new FileComparer(
                    wordTokenizer,
                    ignoreAll ? IgnoreMode.IGNORE_ALL : IgnoreMode.NONE,
                    false,
                    false).match(originalLines, newExtractedLines, false, CancelChecker.DUMMY);
            List blocks = new ArrayList<>();
            if (match != null) {
                blocks.add(new DiffBlock(originatingBlock.getStart(), currentBlock.getStart(), match));
            }
            result = new BlockList(blocks);
        } catch (DiffCancelledException e) {
            throw new RegistrationException(e);
        }
        result.assignAll(
                (i, range) -> ((StateItem) oldNodes.get(i)).setRanges(range),
                (i, range) -> ((LineState) newNodes.get(i)).setRanges(range),
                oldNodes.size(),
                newNodes.size());
    }

    private static void clearAll(List nodes) {
        for (LineEntry node : (List<LineEntry>) nodes) {
            node.setRanges(null);
        }
    }

    private static List extractLines(List lines, LineRange nodes) {
        List result = new ArrayList<>();
        // Both ends are inclusive: range 3..5 yields three lines, and each gets a trailing newline
        // after a check that it has none.
        for (int currentBlockLineNumber = nodes.getStart(); currentBlockLineNumber <= nodes.getEnd(); currentBlockLineNumber++) {
            String line = (String) lines.get(currentBlockLineNumber);
            Assertions.check(!line.endsWith("\r") && !line.endsWith("\n"));
            result.add(line + "\n");
        }
        return result;
    }
}

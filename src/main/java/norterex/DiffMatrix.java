/*
 * Aligns two line arrays with a dynamic-programming table. create fills a score matrix and a
 * backtrack-move matrix, each one row and one column larger than the inputs, with gap scores on
 * the border and scorer-decided values inside. buildHunks walks back from the best cells an
 * AlignmentResult picks, following the move bits it returns, and emits each path as two
 * equal-length line arrays where null marks a gap. The scorer and the result object decide every
 * score and move; this class only stores and traverses them.
 */
package norterex;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.Nullable;

public class DiffMatrix {
    private final String[] oldLines;
    private final String[] newLines;
    private final int[][] scores;
    private final byte[][] moves;

    /**
     * Counts only the inner cells that fillCell computes, not the border row and column; 3 old and
     * 4 new lines give 12. The int product wraps for very large inputs.
     */
    public static int cellCount(String[] oldLines, String[] newLines) {
        return oldLines.length * newLines.length;
    }

    /**
     * Creates a new matrix from the given lines and scorer.
     */
    public static DiffMatrix create(String[] oldLines, String[] newLines, AlignmentScorer scorer) {
        int[][] scores = new int[oldLines.length + 1][newLines.length + 1];
        byte[][] moves = new byte[oldLines.length + 1][newLines.length + 1];

        // initialize first cell
        scores[0][0] = 0;
        moves[0][0] = 0;

        // initialize first column (old file lines)
        if (newLines.length > 0) {
            // When the other side is empty, the border stays at score 0 and move 0, because
            // scoreGap needs a line from that side.
            for (int i = 1; i <= oldLines.length; i++) {
                scores[i][0] = scorer.scoreGap(oldLines[i - 1], newLines[0], i - 1, -1);
                moves[i][0] = 4;
            }
        }

        // initialize first row (new file lines)
        if (oldLines.length > 0) {
            for (int i = 1; i <= newLines.length; i++) {
                scores[0][i] = scorer.scoreGap(oldLines[0], newLines[i - 1], -1, i - 1);
                moves[0][i] = 2;
            }
        }
        // precompute a token for each line
        Token[] oldTokens = new Token[oldLines.length];
        for (int i = 0; i < oldTokens.length; i++) {
            oldTokens[i] = new Token(oldLines[i]);
        }
        Token[] newTokens = new Token[newLines.length];
        for (int i = 0; i < newTokens.length; i++) {
            newTokens[i] = new Token(newLines[i]);
        }

        // initialize rest of cells for both: old and new file lines
        CellState cellState = new CellState();
        for (int i = 1; i <= oldLines.length; i++) {
            for (int j = 1; j <= newLines.length; j++) {

                scorer.fillCell(oldTokens[i - 1], newTokens[j - 1], i - 1, j - 1,
                        scores[i - 1][j - 1],
                        scores[i - 1][j],
                        scores[i][j - 1],
                        cellState);
                scores[i][j] = cellState.score;
                moves[i][j] = cellState.backtrack;
            }
        }
        return new DiffMatrix(oldLines, newLines, scores, moves);
    }

    private DiffMatrix(String[] oldLines, String[] newLines, int[][] scores, byte[][] moves) {
        this.oldLines = oldLines;
        this.newLines = newLines;
        this.scores = scores;
        this.moves = moves;
    }

    /**
     * Builds aligned hunks by backtracking this matrix; returns null if there are more best cells than the limit.
     */
    @Nullable
    public ItemList buildHunks(boolean allPaths, AlignmentResult result, @Nullable Integer limit) {

        // backtrack
        List<Cell> bestCells = result.findBestCells(scores);
        // The limit is checked before any backtracking, so a null return costs only findBestCells.
        if (limit != null && bestCells.size() > limit) {
            return null;
        }
        List<AlignedPair> hunks = new ArrayList<>();

        for (Cell cell : bestCells) {
            int score = scores[cell.row][cell.column];
            // Each best cell seeds a FIFO queue of partial paths; with allPaths, tie moves add
            // branches that this same loop traces.
            List<GraphBuilder> queue = new ArrayList<>();
            queue.add(GraphBuilder.create(cell.row, cell.column));
            while (queue.size() > 0) {
                GraphBuilder node = queue.remove(0);
                List<String> oldSide = node.nodes;
                List<String> newSide = node.edges;

                int row = node.x;
                int col = node.y;

                // Walks toward the origin; a zero move stops early and leaves row and col at the
                // path's start.
                while (row > 0 || col > 0) {
                    int nr = row;
                    int nc = col;

                    // move bits: 8 = both lines, 4 = old line only, 2 = new line only, 0 = stop
                    byte move = result.traceBack(row, col, scores[row][col], moves[row][col]);
                    if (move == 0) {
                        break;
                    }
                    boolean first = false;
                    // Bits are tried in order 8, 4, 2 and only the first set bit moves this path;
                    // move 12 steps diagonally, and its 4 bit only queues a branch at (row-1, col)
                    // when allPaths is set.
                    if ((move & 8) == 8) {
                        nr--;
                        nc--;
                        oldSide.add(oldLines[nr]);
                        newSide.add(newLines[nc]);
                        first = true;
                    }
                    if ((move & 4) == 4) {
                        if (first) {
                            if (allPaths) {
                                GraphBuilder branch = GraphBuilder.copyWith(node, row - 1, col);
                                //noinspection ConstantConditions
                                branch.nodes.set(branch.nodes.size() - 1, oldLines[row - 1]);
                                branch.edges.set(branch.edges.size() - 1, null);
                                queue.add(branch);
                            }
                        } else {
                            nr--;
                            oldSide.add(oldLines[nr]);
                            newSide.add(null);
                        }
                        first = true;
                    }
                    if ((move & 2) == 2) {
                        if (first) {
                            if (allPaths) {
                                GraphBuilder branch = GraphBuilder.copyWith(node, row, col - 1);
                                //noinspection ConstantConditions
                                branch.nodes.set(branch.nodes.size() - 1, null);
                                branch.edges.set(branch.edges.size() - 1, newLines[col - 1]);
                                queue.add(branch);
                            }
                        } else {
                            nc--;
                            oldSide.add(null);
                            newSide.add(newLines[nc]);
                        }
                    }
                    row = nr;
                    col = nc;
                }
                // Lines were collected from the end backwards; reversing restores file order.
                Collections.reverse(oldSide);
                Collections.reverse(newSide);
                // Both sides grow together, so this only drops paths that took no step.
                if (oldSide.size() > 0 && newSide.size() > 0) {
                    AlignedPair hunk = new AlignedPair(
                            oldSide.toArray(new String[oldSide.size()]),
                            newSide.toArray(new String[newSide.size()]),
                            row - 1 + 1, node.x - 1,
                            col - 1 + 1, node.y - 1,
                            score);
                    hunks.add(hunk);
                }
            }
        }
        return new ItemList(hunks);
    }
}

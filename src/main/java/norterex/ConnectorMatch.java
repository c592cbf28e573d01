package norterex;

/**
 * A block of one text matched to a block of another, each side given by its start and end
 * position (line and column) and the line the match is anchored at, with the similarity of the two
 * blocks.
 */
public class ConnectorMatch {
    private final int leftStart;
    private final int leftStartColumn;
    private final int leftEnd;
    private final int leftEndColumn;
    private final int leftLine;
    private final int rightStart;
    private final int rightStartColumn;
    private final int rightEnd;
    private final int rightEndColumn;
    private final int rightLine;
    private final double similarity;

    public ConnectorMatch(int leftStart, int leftStartColumn, int leftEnd, int leftEndColumn, int leftLine,
                          int rightStart, int rightStartColumn, int rightEnd, int rightEndColumn, int rightLine,
                          double similarity) {
        this.leftStart = leftStart;
        this.leftStartColumn = leftStartColumn;
        this.leftEnd = leftEnd;
        this.leftEndColumn = leftEndColumn;
        this.leftLine = leftLine;
        this.rightStart = rightStart;
        this.rightStartColumn = rightStartColumn;
        this.rightEnd = rightEnd;
        this.rightEndColumn = rightEndColumn;
        this.rightLine = rightLine;
        this.similarity = similarity;
    }

    public int getLeftStart() {
        return leftStart;
    }

    public int getLeftStartColumn() {
        return leftStartColumn;
    }

    public int getLeftEnd() {
        return leftEnd;
    }

    public int getLeftEndColumn() {
        return leftEndColumn;
    }

    public int getLeftLine() {
        return leftLine;
    }

    public int getRightStart() {
        return rightStart;
    }

    public int getRightStartColumn() {
        return rightStartColumn;
    }

    public int getRightEnd() {
        return rightEnd;
    }

    public int getRightEndColumn() {
        return rightEndColumn;
    }

    public int getRightLine() {
        return rightLine;
    }

    public double getSimilarity() {
        return similarity;
    }

    /**
     * Whether this match contains the other one on both sides, comparing line first, then column.
     */
    public boolean covers(ConnectorMatch other) {
        return !isBefore(other.leftStart, other.leftStartColumn, leftStart, leftStartColumn)
                && !isBefore(leftEnd, leftEndColumn, other.leftEnd, other.leftEndColumn)
                && !isBefore(other.rightStart, other.rightStartColumn, rightStart, rightStartColumn)
                && !isBefore(rightEnd, rightEndColumn, other.rightEnd, other.rightEndColumn);
    }

    private static boolean isBefore(int line, int column, int otherLine, int otherColumn) {
        return line < otherLine || line == otherLine && column < otherColumn;
    }
}

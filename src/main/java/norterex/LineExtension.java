/*
 * Holds an immutable pair of line spans, one in the current node list and one in the earlier
 * counterpart list, each with a start, an end and a focus line, plus the earlier node list itself.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

class LineExtension {

    final int currentStart;
    final int currentEnd;
    final int currentLine;
    final int previousStart;
    final int previousEnd;
    final int previousLine;
    /**
     * The node list that the previous indexes refer to; it must not be null.
     */
    final DockTreeNode previousNodes;

    /**
     * Rejects any side whose focus line lies outside its inclusive start..end range; the failure
     * message lists start, line and end.
     */
    public LineExtension(
            int currentStart,
            int currentEnd,
            int currentLine,
            int previousStart,
            int previousEnd,
            int previousLine,
            @NotNull DockTreeNode previousNodes) {
        Assertions.check(currentStart <= currentLine && currentLine <= currentEnd, String.valueOf(currentStart + " " + currentLine + " " + currentEnd));
        Assertions.check(previousStart <= previousLine && previousLine <= previousEnd, String.valueOf(previousStart + " " + previousLine + " " + previousEnd));
        this.currentStart = currentStart;
        this.currentEnd = currentEnd;
        this.currentLine = currentLine;
        this.previousStart = previousStart;
        this.previousEnd = previousEnd;
        this.previousLine = previousLine;
        this.previousNodes = previousNodes;
    }

    @Override
    public String toString() {
        return "Extension{" +
                "currentStart=" + currentStart +
                ", currentEnd=" + currentEnd +
                ", currentLine=" + currentLine +
                ", previousStart=" + previousStart +
                ", previousEnd=" + previousEnd +
                ", previousLine=" + previousLine +
                ", previousNodes=" + previousNodes +
                '}';
    }
}

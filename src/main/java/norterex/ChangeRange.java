package norterex;

/**
 * A range of lines on the left side and the matching range on the right side of a diff; the
 * ends are inclusive.
 */
public class ChangeRange {
    private final int leftStart;
    private final int leftEnd;
    private final int rightStart;
    private final int rightEnd;

    public ChangeRange(int leftStart, int leftEnd, int rightStart, int rightEnd) {
        this.leftStart = leftStart;
        this.leftEnd = leftEnd;
        this.rightStart = rightStart;
        this.rightEnd = rightEnd;
    }

    public int getLeftStart() {
        return leftStart;
    }

    public int getLeftEnd() {
        return leftEnd;
    }

    public int getRightStart() {
        return rightStart;
    }

    public int getRightEnd() {
        return rightEnd;
    }

    @Override
    public String toString() {
        return "[" + leftStart + ".." + leftEnd + "] <-> [" + rightStart + ".." + rightEnd + "]";
    }
}

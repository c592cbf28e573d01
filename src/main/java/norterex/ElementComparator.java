package norterex;

/**
 * Compares the elements of a left and a right sequence by index, across the sides and within
 * each side, for the diff and the sliding of its changes.
 */
public interface ElementComparator {
    int getLeftCount();

    int getRightCount();

    /**
     * Whether the left element equals the right one.
     */
    boolean linesEqual(int leftIndex, int rightIndex) throws DiffCancelledException;

    /**
     * Whether two elements of the left sequence are equal.
     */
    boolean sameLeftLine(int index1, int index2) throws DiffCancelledException;

    /**
     * Whether two elements of the right sequence are equal.
     */
    boolean sameRightLine(int index1, int index2) throws DiffCancelledException;
}

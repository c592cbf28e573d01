package norterex;

/**
 * The two sides the diff search runs over: their lengths and whether a left and a right line
 * match.
 */
public interface DiffSource {
    int getLeftLength();

    int getRightLength();

    /**
     * Whether the left line matches the right line, as the diff search compares them.
     */
    boolean normalizedLinesEqual(int leftLine, int rightLine) throws DiffCancelledException;
}

package norterex;

/**
 * Ids of the compared lines of both sides of a diff: equal lines have equal ids, so that a line
 * whose id does not occur on the other side can have no match there.
 */
public interface LineIds {
    /**
     * The ids of the compared lines of the left side, by position.
     */
    int[] getLeftIds();

    /**
     * The ids of the compared lines of the right side, by position.
     */
    int[] getRightIds();
}

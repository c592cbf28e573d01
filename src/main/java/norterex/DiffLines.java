package norterex;

/**
 * The lines of both sides of a diff, and the line each compared position stands for, so that the
 * matches found among the compared positions can be marked on the lines.
 */
public interface DiffLines {
    /**
     * The number of lines of the left side.
     */
    int getOldCount();

    /**
     * The number of lines of the right side.
     */
    int getNewCount();

    /**
     * The left line of a compared position.
     */
    int getOldIndex(int index);

    /**
     * The right line of a compared position.
     */
    int getNewIndex(int index);
}

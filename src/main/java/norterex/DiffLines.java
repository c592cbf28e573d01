package norterex;

/**
 * The lines of both sides of a diff, and the line each compared position stands for, so that the
 * matches found among the compared positions can be marked on the lines.
 */
public interface DiffLines {
    int getLeftLength();

    int getRightLength();

    /**
     * The left line of a compared position.
     */
    int getLeftLine(int index);

    /**
     * The right line of a compared position.
     */
    int getRightLine(int index);
}

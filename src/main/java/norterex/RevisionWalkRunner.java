package norterex;

/**
 * Revision walk runner.
 */
public class RevisionWalkRunner {
}

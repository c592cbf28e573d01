package norterex;

/**
 * A clone preparer.
 */
public class ClonePreparer {
}

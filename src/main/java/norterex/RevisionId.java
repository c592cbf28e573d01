package norterex;

/**
 * Revision id.
 */
public class RevisionId {
}

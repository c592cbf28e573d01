package norterex;

/**
 * Revision key.
 */
public class RevisionKey {
}

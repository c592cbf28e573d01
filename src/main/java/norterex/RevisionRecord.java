package norterex;

/**
 * Revision record.
 */
public class RevisionRecord {
}

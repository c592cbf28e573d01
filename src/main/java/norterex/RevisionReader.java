package norterex;

/**
 * Revision reader.
 */
public class RevisionReader {
}

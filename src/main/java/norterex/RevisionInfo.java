package norterex;

/**
 * Revision info.
 */
public class RevisionInfo {
}

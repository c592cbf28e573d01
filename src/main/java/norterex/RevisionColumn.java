package norterex;

/**
 * Revision column.
 */
public class RevisionColumn {
}

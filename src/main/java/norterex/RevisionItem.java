package norterex;

/**
 * Revision item.
 */
public class RevisionItem {
}

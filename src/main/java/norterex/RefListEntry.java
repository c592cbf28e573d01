package norterex;

/**
 * Ref list entry.
 */
public class RefListEntry {
}

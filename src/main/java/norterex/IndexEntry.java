package norterex;

/**
 * GMDOC IndexEntry.
 */
public class IndexEntry {
}

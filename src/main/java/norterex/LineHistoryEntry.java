package norterex;

/**
 * GMDOC LineHistoryEntry.
 */
public class LineHistoryEntry {
}

package norterex;

/**
 * GMDOC JournalEntry.
 */
public class JournalEntry {
}

package norterex;

/**
 * An entry of the journal: a commit or a pending change of a branch.
 */
public class JournalEntry {
}

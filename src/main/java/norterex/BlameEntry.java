package norterex;

/**
 * A blame entry, as used by Credentials.
 */
public class BlameEntry {
}

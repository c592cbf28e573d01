package norterex;

/**
 * GMDOC GitConfigEntries.
 */
public class GitConfigEntries {
}

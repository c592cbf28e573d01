package norterex;

/**
 * GMDOC GitlinkEntry.
 */
public class GitlinkEntry {
}

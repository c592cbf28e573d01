package norterex;

/**
 * Status entry.
 */
public class StatusEntry {
}

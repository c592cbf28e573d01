package norterex;

/**
 * Staged entry.
 */
public interface StagedEntry {
}

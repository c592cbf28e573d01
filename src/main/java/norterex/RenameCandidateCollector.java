package norterex;

/**
 * Rename candidate collector.
 */
public class RenameCandidateCollector {
}

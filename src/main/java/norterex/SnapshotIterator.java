package norterex;

/**
 * Snapshot iterator.
 */
public class SnapshotIterator {
}

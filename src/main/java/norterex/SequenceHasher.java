package norterex;

/**
 * Sequence hasher.
 */
public class SequenceHasher {
}

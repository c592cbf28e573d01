package norterex;

/**
 * Rename pair.
 */
public class RenamePair {
}

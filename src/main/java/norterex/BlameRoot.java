package norterex;

/**
 * A blame root, as used by BlameGenerator2.
 */
public class BlameRoot {
}

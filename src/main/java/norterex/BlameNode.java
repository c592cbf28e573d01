package norterex;

/**
 * A blame node, as used by BlameGenerator2.
 */
public class BlameNode {
}

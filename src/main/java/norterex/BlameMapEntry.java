package norterex;

/**
 * A blame map entry, as used by BlameGenerator2.
 */
public class BlameMapEntry {
}

package norterex;

/**
 * Part entry.
 */
public class PartEntry {
}

package norterex;

/**
 * Remove entry.
 */
public class RemoveEntry {
}

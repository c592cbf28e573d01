package norterex;

/**
 * Rename stats.
 */
public class RenameStats {
}

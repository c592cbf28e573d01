package norterex;

/**
 * Rename result.
 */
public class RenameResult {
}

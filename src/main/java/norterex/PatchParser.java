package norterex;

/**
 * Patch parser.
 */
public class PatchParser {
}

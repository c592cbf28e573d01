package norterex;

/**
 * Patch reader.
 */
public class PatchReader {
}

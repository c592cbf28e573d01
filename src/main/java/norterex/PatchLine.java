package norterex;

/**
 * Patch line.
 */
public class PatchLine {
}

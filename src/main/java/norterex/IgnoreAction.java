package norterex;

/**
 * The Ignore command: adds the selected files or a pattern to an ignore file.
 */
public class IgnoreAction {
}

package norterex;

/**
 * A node of the ignore dialog's file tree: a file or directory and whether it will be ignored.
 */
public class IgnoreStatusText {
}

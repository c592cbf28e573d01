package norterex;

/**
 * Lets the user choose the ignore file a pattern is added to.
 */
public class IgnoreLocationPanel {
}

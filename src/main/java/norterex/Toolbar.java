package norterex;

/**
 * Toolbar.
 */
public class Toolbar {
}

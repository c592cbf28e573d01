package norterex;

/**
 * Listener that is told about rename.
 */
public class RenameListener {
}

package norterex;

/**
 * Opens a blame of the older version of the selected line, to follow the line back in history.
 */
public class GoDeeperAction {
}

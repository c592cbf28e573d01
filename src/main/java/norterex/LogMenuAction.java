package norterex;

/**
 * The menu command that opens the log of the selected repository or file.
 */
public class LogMenuAction {
}

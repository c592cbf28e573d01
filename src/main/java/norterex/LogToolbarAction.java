package norterex;

/**
 * The toolbar command that opens the log of the selected repository.
 */
public class LogToolbarAction {
}

package norterex;

/**
 * Show command.
 */
public class ShowCommand {
}

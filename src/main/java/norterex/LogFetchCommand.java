package norterex;

/**
 * GMDOC LogFetchCommand.
 */
public class LogFetchCommand {
}

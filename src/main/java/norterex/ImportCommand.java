package norterex;

/**
 * GMDOC ImportCommand.
 */
public class ImportCommand {
}

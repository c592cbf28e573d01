package norterex;

/**
 * An export command.
 */
public class ExportCommand {
}

package norterex;

/**
 * GMDOC LsFilesCommand.
 */
public class LsFilesCommand {
}

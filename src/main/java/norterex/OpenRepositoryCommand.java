package norterex;

/**
 * Runs the open repository command.
 */
public class OpenRepositoryCommand {
}

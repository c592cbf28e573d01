package norterex;

/**
 * Submodule status command.
 */
public class SubmoduleStatusCommand {
}

package norterex;

/**
 * Unresolve command.
 */
public class UnresolveCommand {
}

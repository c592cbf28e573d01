package norterex;

/**
 * Server command.
 */
public interface ServerCommand {
}

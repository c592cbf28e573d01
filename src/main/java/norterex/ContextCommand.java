package norterex;

/**
 * A context command.
 */
public abstract class ContextCommand {
}

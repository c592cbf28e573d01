package norterex;

/**
 * A command context.
 */
public interface CommandContext2 {
}

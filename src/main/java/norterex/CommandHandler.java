package norterex;

/**
 * Called back to handle command.
 */
public interface CommandHandler {
}

package norterex;

/**
 * A node action that reports success through its result.
 */
public interface NodeCommand {
  /**
   * Executes the command.
   */
  boolean execute();
}

package norterex;

/**
 * A command log status.
 */
public class CommandLogStatus {
}

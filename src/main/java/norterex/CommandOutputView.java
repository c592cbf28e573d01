package norterex;

/**
 * The command output view.
 */
public class CommandOutputView {
}

package norterex;

/**
 * A forget command.
 */
public class ForgetCommand {
}

package norterex;

/**
 * A checkout command.
 */
public class CheckoutCommand {
}

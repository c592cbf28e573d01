package norterex;

/**
 * The checkout toolbar action.
 */
public class CheckoutToolbarAction {
}

package norterex;

/**
 * The checkout menu action.
 */
public class CheckoutMenuAction {
}

package norterex;

/**
 * GMDOC HgCheckoutAction.
 */
public class HgCheckoutAction {
}

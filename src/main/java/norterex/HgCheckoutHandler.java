package norterex;

/**
 * GMDOC HgCheckoutHandler.
 */
public class HgCheckoutHandler {
}

package norterex;

/**
 * Handles the checkout command in a Mercurial log.
 */
public class HgCheckoutHandler {
}

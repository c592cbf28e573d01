package norterex;

/**
 * Stripe bar.
 */
public class StripeBar {
}

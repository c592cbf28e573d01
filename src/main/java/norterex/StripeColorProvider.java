package norterex;

/**
 * Stripe color provider.
 */
public interface StripeColorProvider<T> {
}

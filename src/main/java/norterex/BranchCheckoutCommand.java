package norterex;

/**
 * A branch checkout command, as used by CheckoutStep.
 */
public class BranchCheckoutCommand {
}

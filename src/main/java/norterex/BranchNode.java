package norterex;

/**
 * A branch node, as used by AbstractDispatchHandler, AnchoredRefSelector, CheckoutAction and others.
 */
public class BranchNode {
}

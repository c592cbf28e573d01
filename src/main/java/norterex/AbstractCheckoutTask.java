package norterex;

/**
 * Base class of abstract checkout tasks; extended by AddBranchTask, CancellableOperation, CheckoutTask2 and others.
 */
public abstract class AbstractCheckoutTask {
}

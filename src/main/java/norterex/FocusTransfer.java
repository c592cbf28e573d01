package norterex;

/**
 * A focus transfer.
 */
public abstract class FocusTransfer {
}

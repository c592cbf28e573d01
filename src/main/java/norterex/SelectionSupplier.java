package norterex;

/**
 * Selection supplier.
 */
public interface SelectionSupplier {
}

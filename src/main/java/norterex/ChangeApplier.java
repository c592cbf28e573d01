package norterex;

/**
 * A change applier.
 */
public interface ChangeApplier {
}

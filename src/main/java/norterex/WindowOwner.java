package norterex;

/**
 * Window owner.
 */
public interface WindowOwner {
}

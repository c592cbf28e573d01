package norterex;

/**
 * State owner.
 */
public interface StateOwner {
}

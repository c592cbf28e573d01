package norterex;

/**
 * Tree states.
 */
public interface TreeStates {
}

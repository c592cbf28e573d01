package norterex;

/**
 * Part config state.
 */
public class PartConfigState {
}

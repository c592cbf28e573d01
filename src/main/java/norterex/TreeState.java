package norterex;

/**
 * Tree state.
 */
public class TreeState {
}

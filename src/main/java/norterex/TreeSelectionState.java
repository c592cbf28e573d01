package norterex;

/**
 * Tree selection state.
 */
public class TreeSelectionState {
}

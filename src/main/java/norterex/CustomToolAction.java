package norterex;

/**
 * The custom tool action.
 */
public interface CustomToolAction {
}

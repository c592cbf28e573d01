package norterex;

/**
 * Tree selection callback.
 */
public interface TreeSelectionCallback {
}

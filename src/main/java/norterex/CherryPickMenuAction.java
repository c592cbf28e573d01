package norterex;

/**
 * The cherry pick menu action.
 */
public class CherryPickMenuAction {
}

package norterex;

/**
 * GMDOC LogOpenRepositoriesAction.
 */
public class LogOpenRepositoriesAction {
}

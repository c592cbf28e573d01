package norterex;

/**
 * GMDOC GoDeeperAction.
 */
public class GoDeeperAction {
}

package norterex;

/**
 * The finish feature toolbar action.
 */
public class FinishFeatureToolbarAction {
}

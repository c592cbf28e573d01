package norterex;

/**
 * Base class of action controllers; extended by SetTrackingAction.
 */
public abstract class ActionController {
}

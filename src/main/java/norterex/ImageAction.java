package norterex;

/**
 * GMDOC ImageAction.
 */
public abstract class ImageAction {
}

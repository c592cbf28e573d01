package norterex;

/**
 * A control options.
 */
public interface ControlOptions extends VisibilityListener {
}

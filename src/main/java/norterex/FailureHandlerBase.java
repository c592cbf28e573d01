package norterex;

/**
 * A failure handler base.
 */
public abstract class FailureHandlerBase {
}

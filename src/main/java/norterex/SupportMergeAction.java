package norterex;

/**
 * Support merge action.
 */
public class SupportMergeAction {
}

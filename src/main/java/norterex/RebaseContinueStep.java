package norterex;

/**
 * Rebase continue step.
 */
public class RebaseContinueStep {
}

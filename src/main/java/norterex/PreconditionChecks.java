package norterex;

/**
 * Precondition checks.
 */
public class PreconditionChecks {
}

package norterex;

/**
 * Signals a failure of the typecheck failure kind.
 */
public class TypecheckFailureError extends Error {
}

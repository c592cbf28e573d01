package norterex;

/**
 * A fatal severity.
 */
public class FatalSeverity {
}

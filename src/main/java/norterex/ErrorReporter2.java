package norterex;

/**
 * An error reporter.
 */
public interface ErrorReporter2 {
}

package norterex;

/**
 * Reports errors that end the application start.
 */
public final class ApplicationErrors {
}

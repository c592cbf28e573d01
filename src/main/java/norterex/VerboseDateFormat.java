package norterex;

/**
 * Verbose date format.
 */
public interface VerboseDateFormat {
}

package norterex;

/**
 * An error info.
 */
public interface ErrorInfo {
}

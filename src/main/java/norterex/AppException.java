package norterex;

/**
 * Thrown when app fails; raised and caught by RefGroupProvider.
 */
public class AppException extends RuntimeException {
}

package norterex;

/**
 * Refresh request.
 */
public class RefreshRequest {
}

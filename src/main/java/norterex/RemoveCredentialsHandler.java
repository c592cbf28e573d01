package norterex;

/**
 * Handles remove credentials.
 */
public class RemoveCredentialsHandler {
}

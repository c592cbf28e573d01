package norterex;

/**
 * User credentials.
 */
public interface UserCredentials {
}

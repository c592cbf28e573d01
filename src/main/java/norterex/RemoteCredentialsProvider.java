package norterex;

/**
 * Provides remote credentials.
 */
public class RemoteCredentialsProvider {
}

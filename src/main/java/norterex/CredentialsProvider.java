package norterex;

/**
 * Provides the credentials.
 */
public interface CredentialsProvider {
}

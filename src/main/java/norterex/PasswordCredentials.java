package norterex;

/**
 * Password credentials.
 */
public class PasswordCredentials {
}

package norterex;

/**
 * Stores passwords.
 */
public class PasswordStore {
}

package norterex;

/**
 * Asks for the master password of the password store.
 */
public class PasswordStoreUi {
}

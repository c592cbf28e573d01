package norterex;

/**
 * A credentials store.
 */
public interface CredentialsStore {
}

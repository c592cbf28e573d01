package norterex;

/**
 * A credential entry.
 */
public interface CredentialEntry {
}

package norterex;

/**
 * A credential session.
 */
public interface CredentialSession {
}

package norterex;

/**
 * Base of every server certificate handler.
 */
public abstract class ServerCertificateHandler {
}

package norterex;

/**
 * Opens the private key files of client certificates.
 */
public class KeyFileFactory {
}

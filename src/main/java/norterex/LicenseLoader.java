package norterex;

/**
 * Loads and verifies a licence file with the public key of the licence server.
 */
public class LicenseLoader {
}

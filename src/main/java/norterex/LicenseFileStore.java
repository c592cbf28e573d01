package norterex;

/**
 * Stores the license in a file of the settings directory.
 */
public class LicenseFileStore {
}

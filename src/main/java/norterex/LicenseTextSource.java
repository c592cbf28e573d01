package norterex;

/**
 * The texts that the licence pages show.
 */
public interface LicenseTextSource {
}

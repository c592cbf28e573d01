package norterex;

/**
 * GMDOC LicenseTextSource.
 */
public interface LicenseTextSource {
}

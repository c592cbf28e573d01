package norterex;

/**
 * GMDOC LicenseLoader.
 */
public class LicenseLoader {
}

package norterex;

/**
 * GMDOC LicenseMatchFactory.
 */
public class LicenseMatchFactory {
}

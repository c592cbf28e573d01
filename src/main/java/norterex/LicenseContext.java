package norterex;

/**
 * GMDOC LicenseContext.
 */
public class LicenseContext {
}

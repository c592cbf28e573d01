package norterex;

/**
 * Finds the licence offer that applies to an operating system.
 */
public class LicenseMatchFactory {
}

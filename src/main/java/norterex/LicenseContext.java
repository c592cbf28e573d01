package norterex;

/**
 * What a licence step needs to know: the installation and the current licence.
 */
public class LicenseContext {
}

package norterex;

/**
 * GMDOC LicenseMatch.
 */
public class LicenseMatch {
}

package norterex;

/**
 * GMDOC LicenseParser.
 */
public class LicenseParser extends DateParser {
}

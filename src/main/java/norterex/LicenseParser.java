package norterex;

/**
 * Reads the fields and dates of a licence.
 */
public class LicenseParser extends DateParser {
}

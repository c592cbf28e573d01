package norterex;

/**
 * Messages about the license to show after start.
 */
public class LicenseMessages {
}

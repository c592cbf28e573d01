package norterex;

/**
 * Which licence offer applies to the current operating system.
 */
public class LicenseMatch {
}

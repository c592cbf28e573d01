package norterex;

/**
 * A build version, as used by ConnectionPage.
 */
public class BuildVersion {
}

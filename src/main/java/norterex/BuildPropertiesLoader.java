package norterex;

/**
 * Locates the files of the installation updates.
 */
public final class BuildPropertiesLoader {
}

package norterex;

/**
 * Version source.
 */
public interface VersionSource {
}

package norterex;

/**
 * User directory.
 */
public interface UserDirectory {
}

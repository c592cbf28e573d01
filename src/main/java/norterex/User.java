package norterex;

/**
 * User.
 */
public interface User {
}

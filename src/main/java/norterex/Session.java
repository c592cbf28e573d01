package norterex;

/**
 * Session.
 */
public interface Session {
}

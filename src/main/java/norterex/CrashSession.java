package norterex;

/**
 * A crash session.
 */
public interface CrashSession {
}

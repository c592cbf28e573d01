package norterex;

/**
 * An environment session.
 */
public interface EnvironmentSession {
}

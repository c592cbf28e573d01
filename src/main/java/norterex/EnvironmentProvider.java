package norterex;

/**
 * Provides the environment.
 */
public interface EnvironmentProvider {
}

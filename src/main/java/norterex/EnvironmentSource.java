package norterex;

/**
 * An environment source.
 */
public interface EnvironmentSource {
}

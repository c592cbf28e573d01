package norterex;

/**
 * Submodule config.
 */
public interface SubmoduleConfig {
}

package norterex;

/**
 * The configuration of a hosting service as loaded for a repository.
 */
public class LoadedConfig {
}

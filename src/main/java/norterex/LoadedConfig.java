package norterex;

/**
 * GMDOC LoadedConfig.
 */
public class LoadedConfig {
}

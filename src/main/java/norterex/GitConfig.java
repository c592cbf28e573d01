package norterex;

/**
 * GMDOC GitConfig.
 */
public class GitConfig {
}

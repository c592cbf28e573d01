package norterex;

/**
 * Tree config.
 */
public interface TreeConfig {
}

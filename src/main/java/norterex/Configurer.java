package norterex;

/**
 * A configurer.
 */
public class Configurer {
}

package norterex;

/**
 * Registry.
 */
public class Registry {
}

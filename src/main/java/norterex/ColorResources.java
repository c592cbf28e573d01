package norterex;

/**
 * A color resources.
 */
public interface ColorResources {
}

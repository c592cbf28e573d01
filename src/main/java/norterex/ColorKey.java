package norterex;

/**
 * A color key.
 */
public interface ColorKey {
}
